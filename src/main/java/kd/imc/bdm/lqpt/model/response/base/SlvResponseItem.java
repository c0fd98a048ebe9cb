/*
 * Describes one available tax rate: its scene, the rate, a preferential-rate flag with its
 * matching rate, the scene status, and the validity and stop dates. Every field, rates and dates
 * included, is plain text kept exactly as received. No value is parsed, checked or converted here,
 * so callers must parse any number or date they compare.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 可用税率
 */
public class SlvResponseItem {

    /** 场景性质 */
    private String csxz;

    /** 税率/征收率 */
    private String slzsl;

    /** 优惠税率标志 */
    private String yslbz;

    /** 对应优惠税率 */
    private String dyysl;

    /** 场景状态 */
    private String cszt;

    /** 有效期起 */
    private String yxqq;

    /** 有效期止 */
    private String yxqz;

    /** 停用日期 */
    private String tyrq;

    public String getCsxz() {
        return csxz;
    }

    public void setCsxz(String csxz) {
        this.csxz = csxz;
    }

    /**
     * The rate is text, not a number; "0.13" and "13%" would both be stored unchanged.
     */
    public String getSlzsl() {
        return slzsl;
    }

    public void setSlzsl(String slzsl) {
        this.slzsl = slzsl;
    }

    public String getYslbz() {
        return yslbz;
    }

    public void setYslbz(String yslbz) {
        this.yslbz = yslbz;
    }

    public String getDyysl() {
        return dyysl;
    }

    public void setDyysl(String dyysl) {
        this.dyysl = dyysl;
    }

    public String getCszt() {
        return cszt;
    }

    public void setCszt(String cszt) {
        this.cszt = cszt;
    }

    public String getYxqq() {
        return yxqq;
    }

    public void setYxqq(String yxqq) {
        this.yxqq = yxqq;
    }

    public String getYxqz() {
        return yxqz;
    }

    public void setYxqz(String yxqz) {
        this.yxqz = yxqz;
    }

    public String getTyrq() {
        return tyrq;
    }

    public void setTyrq(String tyrq) {
        this.tyrq = tyrq;
    }
}
