package kd.imc.bdm.lqpt.model.response.items;

import java.math.BigDecimal;

/**
 * 抵扣统计结果明细行
 */
public class StatisResultItem {

    /** 凭证类型 */
    private String pzlx;

    /** 份数 */
    private Integer fs;

    /** 金额 */
    private BigDecimal je;

    /** 税额 */
    private BigDecimal se;

    /** 有效抵扣税额 */
    private BigDecimal yxdkse;

    public String getPzlx() {
        return pzlx;
    }

    public void setPzlx(String pzlx) {
        this.pzlx = pzlx;
    }

    public Integer getFs() {
        return fs;
    }

    public void setFs(Integer fs) {
        this.fs = fs;
    }

    public BigDecimal getJe() {
        return je;
    }

    public void setJe(BigDecimal je) {
        this.je = je;
    }

    public BigDecimal getSe() {
        return se;
    }

    public void setSe(BigDecimal se) {
        this.se = se;
    }

    public BigDecimal getYxdkse() {
        return yxdkse;
    }

    public void setYxdkse(BigDecimal yxdkse) {
        this.yxdkse = yxdkse;
    }
}
