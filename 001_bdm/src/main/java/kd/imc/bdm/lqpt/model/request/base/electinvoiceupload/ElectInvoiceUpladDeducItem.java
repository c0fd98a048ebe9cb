package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;

/**
 * 差额扣除凭证（cekcList）
 */
public class ElectInvoiceUpladDeducItem {

    /** 序号 */
    private int xh;

    /** 凭证类型 */
    private String pzlx;

    /** 发票代码 */
    private String fpdm;

    /** 发票号码 */
    private String fphm;

    /** 凭证号码 */
    private String pzhm;

    /** 开具日期 */
    private String kjrq;

    /** 凭证合计金额 */
    private BigDecimal hjje;

    /** 扣除额 */
    private BigDecimal kce;

    /** 备注 */
    private String bz;

    /** 本次扣除金额 */
    private BigDecimal bckcje;

    public int getXh() {
        return xh;
    }

    public void setXh(int xh) {
        this.xh = xh;
    }

    public String getPzlx() {
        return pzlx;
    }

    public void setPzlx(String pzlx) {
        this.pzlx = pzlx;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getPzhm() {
        return pzhm;
    }

    public void setPzhm(String pzhm) {
        this.pzhm = pzhm;
    }

    public String getKjrq() {
        return kjrq;
    }

    public void setKjrq(String kjrq) {
        this.kjrq = kjrq;
    }

    public BigDecimal getHjje() {
        return hjje;
    }

    public void setHjje(BigDecimal hjje) {
        this.hjje = hjje;
    }

    public BigDecimal getKce() {
        return kce;
    }

    public void setKce(BigDecimal kce) {
        this.kce = kce;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public BigDecimal getBckcje() {
        return bckcje;
    }

    public void setBckcje(BigDecimal bckcje) {
        this.bckcje = bckcje;
    }
}
