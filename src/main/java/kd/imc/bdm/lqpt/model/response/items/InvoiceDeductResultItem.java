/*
 * One row of invoice deduction detail, holding twelve String fields with plain getters and setters
 * and no logic. Dates, periods and status flags are all kept as text, so nothing here parses or
 * checks their format.
 */
package kd.imc.bdm.lqpt.model.response.items;

/**
 * 抵扣明细的返回类
 *
 */
public class InvoiceDeductResultItem {

    /**
     * kprq is a String here but a Date in InvoiceStatusQueryResponse; the two classes also share
     * fpdm, fphm, fpzt and cpyycbs.
     */
    private String kprq;
    private String fpdm;
    private String fphm;
    private String ckznxzmbh;
    private String skssq;
    private String cljg;
    /**
     * gxsj is stored as given with no date parsing, so its format is whatever the reply carries.
     */
    private String gxsj;
    private String fpzt;
    private String sfycpz;
    private String sdzt;
    private String hxyt;
    private String cpyycbs;

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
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

    public String getCkznxzmbh() {
        return ckznxzmbh;
    }

    public void setCkznxzmbh(String ckznxzmbh) {
        this.ckznxzmbh = ckznxzmbh;
    }

    public String getSkssq() {
        return skssq;
    }

    public void setSkssq(String skssq) {
        this.skssq = skssq;
    }

    public String getCljg() {
        return cljg;
    }

    public void setCljg(String cljg) {
        this.cljg = cljg;
    }

    public String getGxsj() {
        return gxsj;
    }

    public void setGxsj(String gxsj) {
        this.gxsj = gxsj;
    }

    public String getFpzt() {
        return fpzt;
    }

    public void setFpzt(String fpzt) {
        this.fpzt = fpzt;
    }

    /**
     * sfycpz is a String rather than a Boolean, so any flag value passes through unchanged.
     */
    public String getSfycpz() {
        return sfycpz;
    }

    public void setSfycpz(String sfycpz) {
        this.sfycpz = sfycpz;
    }

    public String getSdzt() {
        return sdzt;
    }

    public void setSdzt(String sdzt) {
        this.sdzt = sdzt;
    }

    public String getHxyt() {
        return hxyt;
    }

    public void setHxyt(String hxyt) {
        this.hxyt = hxyt;
    }

    public String getCpyycbs() {
        return cpyycbs;
    }

    public void setCpyycbs(String cpyycbs) {
        this.cpyycbs = cpyycbs;
    }
}
