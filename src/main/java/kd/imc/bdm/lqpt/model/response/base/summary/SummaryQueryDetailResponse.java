/*
 * Response row for the summary information query, carrying one month's blue-invoice and
 * red-invoice counts, amounts and tax as plain getters and setters. Each field except ptbh carries
 * a BeanFieldAnnotation naming a dynamic field key, which pairs the field with that key by
 * annotation rather than by its own name.
 */
package kd.imc.bdm.lqpt.model.response.base.summary;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 汇总信息查询返回字段
 */
public class SummaryQueryDetailResponse  {

    /**
     * ptbh has no BeanFieldAnnotation, so it is the one field here with no dynamic field key.
     */
    private String ptbh;  //平台编号
    @BeanFieldAnnotation(dynamicFiled = "summarymonth")
    private String yf; //月份
    @BeanFieldAnnotation(dynamicFiled = "bluenum")
    private Integer lzfpsl; //蓝字发票数量
    /**
     * Amounts and tax use BigDecimal and counts use Integer, so any of them is null rather than
     * zero until its setter is called.
     */
    @BeanFieldAnnotation(dynamicFiled = "blueamount")
    private BigDecimal lzfpje; //蓝字发票金额
    @BeanFieldAnnotation(dynamicFiled = "bluetax")
    private BigDecimal lzfpse; //蓝字发票税额
    @BeanFieldAnnotation(dynamicFiled = "rednum")
    private Integer hzfpsl; //红字发票数量
    @BeanFieldAnnotation(dynamicFiled = "redamount")
    private BigDecimal hzfpje; //红字发票金额
    @BeanFieldAnnotation(dynamicFiled = "redtax")
    private BigDecimal hzfpse; //红字发票税额

    public String getPtbh() {
        return ptbh;
    }

    public void setPtbh(String ptbh) {
        this.ptbh = ptbh;
    }

    public String getYf() {
        return yf;
    }

    public void setYf(String yf) {
        this.yf = yf;
    }

    public Integer getLzfpsl() {
        return lzfpsl;
    }

    public void setLzfpsl(Integer lzfpsl) {
        this.lzfpsl = lzfpsl;
    }

    public BigDecimal getLzfpje() {
        return lzfpje;
    }

    public void setLzfpje(BigDecimal lzfpje) {
        this.lzfpje = lzfpje;
    }

    public BigDecimal getLzfpse() {
        return lzfpse;
    }

    public void setLzfpse(BigDecimal lzfpse) {
        this.lzfpse = lzfpse;
    }

    public Integer getHzfpsl() {
        return hzfpsl;
    }

    public void setHzfpsl(Integer hzfpsl) {
        this.hzfpsl = hzfpsl;
    }

    public BigDecimal getHzfpje() {
        return hzfpje;
    }

    public void setHzfpje(BigDecimal hzfpje) {
        this.hzfpje = hzfpje;
    }

    public BigDecimal getHzfpse() {
        return hzfpse;
    }

    public void setHzfpse(BigDecimal hzfpse) {
        this.hzfpse = hzfpse;
    }
}
