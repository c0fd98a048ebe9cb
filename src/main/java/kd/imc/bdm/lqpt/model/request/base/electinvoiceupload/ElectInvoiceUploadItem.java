/*
 * One detail line of an electronic invoice upload. Most fields carry a BeanFieldAnnotation naming
 * the data-entity field they map to. hwhyslwfwmc and fphxz have no annotation and must be set
 * directly. Quantity and unit price are strings, while amount, rate, tax and tax-inclusive amount
 * are BigDecimal. The class has only plain getters and setters with no checks.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 电子发票上传明细行（fpmxList）
 */
public class ElectInvoiceUploadItem {

    /** 明细序号 */
    @BeanFieldAnnotation(dynamicFiled = "seq")
    private int mxxh;

    /** 项目名称 */
    @BeanFieldAnnotation(dynamicFiled = "goodsname")
    private String xmmc;

    /** 货物或应税劳务、服务名称 */
    private String hwhyslwfwmc;

    /** 商品服务简称 */
    @BeanFieldAnnotation(dynamicFiled = "simplegoodsname")
    private String spfwjc;

    /** 商品和服务税收分类合并编码 */
    @BeanFieldAnnotation(dynamicFiled = "goodscode")
    private String sphfwssflhbbm;

    /** 规格型号 */
    @BeanFieldAnnotation(dynamicFiled = "specification")
    private String ggxh;

    /** 单位 */
    @BeanFieldAnnotation(dynamicFiled = "unit")
    private String dw;

    /** 数量 */
    @BeanFieldAnnotation(dynamicFiled = "num")
    private String sl;

    /** 单价 */
    @BeanFieldAnnotation(dynamicFiled = "unitprice")
    private String dj;

    /** 金额 */
    @BeanFieldAnnotation(dynamicFiled = "amount")
    private BigDecimal je;

    /** 税率 */
    @BeanFieldAnnotation(dynamicFiled = "taxrate")
    private BigDecimal slv;

    /** 税额 */
    @BeanFieldAnnotation(dynamicFiled = "tax")
    private BigDecimal se;

    /** 含税金额 */
    @BeanFieldAnnotation(dynamicFiled = "taxamount")
    private BigDecimal hsje;

    /** 发票行性质：00 正常行，01 折扣行，02 被折扣行 */
    private String fphxz;

    public int getMxxh() {
        return mxxh;
    }

    /**
     * A primitive int, so a line never given a number reports 0; it maps from the entity field
     * seq.
     */
    public void setMxxh(int mxxh) {
        this.mxxh = mxxh;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getHwhyslwfwmc() {
        return hwhyslwfwmc;
    }

    /**
     * Carries no mapping annotation, so it stays null unless set here.
     */
    public void setHwhyslwfwmc(String hwhyslwfwmc) {
        this.hwhyslwfwmc = hwhyslwfwmc;
    }

    public String getSpfwjc() {
        return spfwjc;
    }

    public void setSpfwjc(String spfwjc) {
        this.spfwjc = spfwjc;
    }

    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    public String getSl() {
        return sl;
    }

    /**
     * Quantity is a string, so any formatting or scale stays exactly as the caller supplies it.
     */
    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getDj() {
        return dj;
    }

    /**
     * Unit price is likewise a string.
     */
    public void setDj(String dj) {
        this.dj = dj;
    }

    public BigDecimal getJe() {
        return je;
    }

    public void setJe(BigDecimal je) {
        this.je = je;
    }

    public BigDecimal getSlv() {
        return slv;
    }

    /**
     * Stored as given; nothing here checks the rate against the amount and the tax.
     */
    public void setSlv(BigDecimal slv) {
        this.slv = slv;
    }

    public BigDecimal getSe() {
        return se;
    }

    public void setSe(BigDecimal se) {
        this.se = se;
    }

    public BigDecimal getHsje() {
        return hsje;
    }

    public void setHsje(BigDecimal hsje) {
        this.hsje = hsje;
    }

    public String getFphxz() {
        return fphxz;
    }

    /**
     * Not annotated either; the codes 00, 01 and 02 are not validated on set.
     */
    public void setFphxz(String fphxz) {
        this.fphxz = fphxz;
    }
}
