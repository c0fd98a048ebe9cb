/*
 * Holds one industry mapping of a tax classification code: the industry code and name, and up to
 * two collection-item codes, each paired with its name. The pairs are fixed fields numbered 1 and
 * 2, not a list, so there is no slot for a third mapping. All values are plain strings with no
 * checks.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 税收分类编码的行业征收品目
 */
public class SpbmResponseItemHy {

    /** 行业代码 */
    private String hydm;

    /** 对应的行业 */
    private String dydhy;

    /** 对应征收品目1 */
    private String hydydzspm1;

    /** 对应征收品目名称1 */
    private String hydydzsmc1;

    /** 对应征收品目2 */
    private String hydydzspm2;

    /** 对应征收品目名称2 */
    private String hydydzsmc2;

    public String getHydm() {
        return hydm;
    }

    public void setHydm(String hydm) {
        this.hydm = hydm;
    }

    public String getDydhy() {
        return dydhy;
    }

    public void setDydhy(String dydhy) {
        this.dydhy = dydhy;
    }

    /**
     * The first item code; its name is in hydydzsmc1.
     */
    public String getHydydzspm1() {
        return hydydzspm1;
    }

    public void setHydydzspm1(String hydydzspm1) {
        this.hydydzspm1 = hydydzspm1;
    }

    public String getHydydzsmc1() {
        return hydydzsmc1;
    }

    public void setHydydzsmc1(String hydydzsmc1) {
        this.hydydzsmc1 = hydydzsmc1;
    }

    public String getHydydzspm2() {
        return hydydzspm2;
    }

    public void setHydydzspm2(String hydydzspm2) {
        this.hydydzspm2 = hydydzspm2;
    }

    public String getHydydzsmc2() {
        return hydydzsmc2;
    }

    public void setHydydzsmc2(String hydydzsmc2) {
        this.hydydzsmc2 = hydydzsmc2;
    }
}
