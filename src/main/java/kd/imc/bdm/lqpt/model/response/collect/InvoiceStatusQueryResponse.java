/*
 * Reply to the invoice status query for one invoice, held as twelve fields with a getter and a
 * setter each and no logic or validation. Only kprq is typed as Date; every other field is a raw
 * String.
 */
package kd.imc.bdm.lqpt.model.response.collect;

import java.util.Date;

/**
 * 发票状态查询-返回参数
 */
public class InvoiceStatusQueryResponse {

    private String fpdm;
    private String fphm;
    /**
     * kprq is a Date here but a String in InvoiceDeductResultItem, so copying it between the two
     * classes needs a conversion.
     */
    private Date kprq;
    /**
     * The status and flag fields from here down are kept as String values, and this class enforces
     * no set of allowed codes.
     */
    private String fpzt;
    private String ycpzzt;
    private String hzsdbs;
    private String fpyt;
    private String rzzt;
    private String cpyycbs;
    private String cktsldm;
    private String zzsyhyt;
    private String xfsyt;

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

    /**
     * Returns the stored Date, which is null until setKprq is called.
     */
    public Date getKprq() {
        return kprq;
    }

    public void setKprq(Date kprq) {
        this.kprq = kprq;
    }

    public String getFpzt() {
        return fpzt;
    }

    public void setFpzt(String fpzt) {
        this.fpzt = fpzt;
    }

    public String getYcpzzt() {
        return ycpzzt;
    }

    public void setYcpzzt(String ycpzzt) {
        this.ycpzzt = ycpzzt;
    }

    public String getHzsdbs() {
        return hzsdbs;
    }

    public void setHzsdbs(String hzsdbs) {
        this.hzsdbs = hzsdbs;
    }

    public String getFpyt() {
        return fpyt;
    }

    public void setFpyt(String fpyt) {
        this.fpyt = fpyt;
    }

    public String getRzzt() {
        return rzzt;
    }

    public void setRzzt(String rzzt) {
        this.rzzt = rzzt;
    }

    public String getCpyycbs() {
        return cpyycbs;
    }

    public void setCpyycbs(String cpyycbs) {
        this.cpyycbs = cpyycbs;
    }

    public String getCktsldm() {
        return cktsldm;
    }

    public void setCktsldm(String cktsldm) {
        this.cktsldm = cktsldm;
    }

    public String getZzsyhyt() {
        return zzsyhyt;
    }

    public void setZzsyhyt(String zzsyhyt) {
        this.zzsyhyt = zzsyhyt;
    }

    public String getXfsyt() {
        return xfsyt;
    }

    public void setXfsyt(String xfsyt) {
        this.xfsyt = xfsyt;
    }
}
