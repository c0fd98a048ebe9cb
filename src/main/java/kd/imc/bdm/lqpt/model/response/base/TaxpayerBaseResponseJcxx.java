/*
 * Carries the taxpayer's base details as strings: name, status, type, registration type, industry,
 * tax authority and business address. Values are stored as given. No code is checked here, so a
 * status other than the two documented codes is kept unchanged and reaches callers as is.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 纳税人基础信息（字段名与 bdm_enterprise_info 属性同名）
 */
public class TaxpayerBaseResponseJcxx {

    /** 纳税人名称 */
    private String nsrmc;

    /** 纳税人状态代码：03 正常，09 报验 */
    private String nsrztdm;

    /** 纳税人类型代码 */
    private String nsrlxdm;

    /** 登记注册类型代码 */
    private String djzclxdm;

    /** 行业代码 */
    private String hydm;

    /** 主管税务机关代码 */
    private String zgswjgdm;

    /** 生产经营地址 */
    private String scjydz;

    public String getNsrmc() {
        return nsrmc;
    }

    public void setNsrmc(String nsrmc) {
        this.nsrmc = nsrmc;
    }

    public String getNsrztdm() {
        return nsrztdm;
    }

    public void setNsrztdm(String nsrztdm) {
        this.nsrztdm = nsrztdm;
    }

    public String getNsrlxdm() {
        return nsrlxdm;
    }

    public void setNsrlxdm(String nsrlxdm) {
        this.nsrlxdm = nsrlxdm;
    }

    public String getDjzclxdm() {
        return djzclxdm;
    }

    public void setDjzclxdm(String djzclxdm) {
        this.djzclxdm = djzclxdm;
    }

    public String getHydm() {
        return hydm;
    }

    public void setHydm(String hydm) {
        this.hydm = hydm;
    }

    /**
     * The tax authority code is kept as text and is not resolved to a name here.
     */
    public String getZgswjgdm() {
        return zgswjgdm;
    }

    public void setZgswjgdm(String zgswjgdm) {
        this.zgswjgdm = zgswjgdm;
    }

    /**
     * The address is free text with no length or format check.
     */
    public String getScjydz() {
        return scjydz;
    }

    public void setScjydz(String scjydz) {
        this.scjydz = scjydz;
    }
}
