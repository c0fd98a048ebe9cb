/*
 * Holds the real-estate-sale specific elements of an invoice upload as plain fields with getters
 * and setters, with no mapping annotations and no validation.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.math.BigDecimal;

/**
 * 不动产销售特定要素（bdcxstdys）
 */
public class ElecInvoiceUploadEstateSale {

    /** 不动产坐落地址 */
    private String bdczldz;

    /** 跨地市标志 Y/N */
    private String kdsbz;

    /** 面积单位代码 */
    private String bdcdwdm;

    /** 实际成交含税金额 */
    private BigDecimal sjcjhsje;

    /** 核定计税价格 */
    private BigDecimal hdjsjg;

    public String getBdczldz() {
        return bdczldz;
    }

    public void setBdczldz(String bdczldz) {
        this.bdczldz = bdczldz;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        // Expected to be Y or N, but any string is stored as given.
        this.kdsbz = kdsbz;
    }

    public String getBdcdwdm() {
        return bdcdwdm;
    }

    public void setBdcdwdm(String bdcdwdm) {
        this.bdcdwdm = bdcdwdm;
    }

    public BigDecimal getSjcjhsje() {
        return sjcjhsje;
    }

    public void setSjcjhsje(BigDecimal sjcjhsje) {
        // Both amounts are BigDecimal and null until set; nothing compares the deal price with the
        // assessed price.
        this.sjcjhsje = sjcjhsje;
    }

    public BigDecimal getHdjsjg() {
        return hdjsjg;
    }

    public void setHdjsjg(BigDecimal hdjsjg) {
        this.hdjsjg = hdjsjg;
    }
}
