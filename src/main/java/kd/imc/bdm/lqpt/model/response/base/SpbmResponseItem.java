/*
 * Describes one tax classification code entry as received from the platform. It holds the code,
 * names, parent code, VAT and consumption-tax settings, keywords, external mappings, start and
 * stop dates, and a nested list of industry collection items. Every field except that list is a
 * string kept as given, with no parsing or validation. The nested list holds SpbmResponseItemHy
 * entries that are bound together with this item.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.util.List;

/**
 * 税收分类编码
 */
public class SpbmResponseItem {

    /** 商品和服务税收分类合并编码 */
    private String sphfwssflhbbm;

    /** 商品和服务名称 */
    private String sphfwmc;

    /** 父级编码 */
    private String fjbm;

    /** 特定要素类型代码 */
    private String tdyslxdm;

    /** 差额征税 */
    private String cezs;

    /** 是否汇总项 */
    private String bzs;

    /** 即征即退代码 */
    private String jzjtdm;

    /** 商品和服务分类简称 */
    private String sphfwfljc;

    /** 说明 */
    private String sm;

    /** 增值税税率 */
    private String zzssl;

    /** 征收率 */
    private String zsl;

    /** 增值税特殊管理 */
    private String zzstsgl;

    /** 增值税政策依据 */
    private String zzszcyj;

    /** 增值税特殊内容代码 */
    private String zzstsnrdm;

    /** 消费税管理 */
    private String xfsgl;

    /** 消费税政策依据 */
    private String xfszcyj;

    /** 消费税特殊内容代码 */
    private String xfstsnrdm;

    /** 关键字 */
    private String gjz;

    /** 是否汇总项 */
    private String sfhzx;

    /** 对应统计局编码 */
    private String dytjjbm;

    /** 海关进出口商品品目 */
    private String hgjcksppm;

    /** 启用日期 */
    private String qyrq;

    /** 停用日期 */
    private String tyrq;

    /** 行业对应征收品目 */
    private List<SpbmResponseItemHy> zspmList;

    /**
     * The merged code identifies the entry; nothing here enforces its uniqueness or format.
     */
    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
    }

    public String getSphfwmc() {
        return sphfwmc;
    }

    public void setSphfwmc(String sphfwmc) {
        this.sphfwmc = sphfwmc;
    }

    /**
     * The parent code is stored as text only; no link to the parent entry is resolved in this
     * class.
     */
    public String getFjbm() {
        return fjbm;
    }

    public void setFjbm(String fjbm) {
        this.fjbm = fjbm;
    }

    public String getTdyslxdm() {
        return tdyslxdm;
    }

    public void setTdyslxdm(String tdyslxdm) {
        this.tdyslxdm = tdyslxdm;
    }

    public String getCezs() {
        return cezs;
    }

    public void setCezs(String cezs) {
        this.cezs = cezs;
    }

    /**
     * Carries the same label as sfhzx but is a separate field; each is set and read on its own,
     * and this class keeps no rule that ties them together.
     */
    public String getBzs() {
        return bzs;
    }

    public void setBzs(String bzs) {
        this.bzs = bzs;
    }

    public String getJzjtdm() {
        return jzjtdm;
    }

    public void setJzjtdm(String jzjtdm) {
        this.jzjtdm = jzjtdm;
    }

    public String getSphfwfljc() {
        return sphfwfljc;
    }

    public void setSphfwfljc(String sphfwfljc) {
        this.sphfwfljc = sphfwfljc;
    }

    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    /**
     * The VAT rate is received text, not a number; callers parse it before doing arithmetic.
     */
    public String getZzssl() {
        return zzssl;
    }

    public void setZzssl(String zzssl) {
        this.zzssl = zzssl;
    }

    /**
     * The collection rate is kept as text, independently of zzssl.
     */
    public String getZsl() {
        return zsl;
    }

    public void setZsl(String zsl) {
        this.zsl = zsl;
    }

    public String getZzstsgl() {
        return zzstsgl;
    }

    public void setZzstsgl(String zzstsgl) {
        this.zzstsgl = zzstsgl;
    }

    public String getZzszcyj() {
        return zzszcyj;
    }

    public void setZzszcyj(String zzszcyj) {
        this.zzszcyj = zzszcyj;
    }

    public String getZzstsnrdm() {
        return zzstsnrdm;
    }

    public void setZzstsnrdm(String zzstsnrdm) {
        this.zzstsnrdm = zzstsnrdm;
    }

    public String getXfsgl() {
        return xfsgl;
    }

    public void setXfsgl(String xfsgl) {
        this.xfsgl = xfsgl;
    }

    public String getXfszcyj() {
        return xfszcyj;
    }

    public void setXfszcyj(String xfszcyj) {
        this.xfszcyj = xfszcyj;
    }

    public String getXfstsnrdm() {
        return xfstsnrdm;
    }

    public void setXfstsnrdm(String xfstsnrdm) {
        this.xfstsnrdm = xfstsnrdm;
    }

    public String getGjz() {
        return gjz;
    }

    public void setGjz(String gjz) {
        this.gjz = gjz;
    }

    /**
     * Read and written independently of bzs.
     */
    public String getSfhzx() {
        return sfhzx;
    }

    public void setSfhzx(String sfhzx) {
        this.sfhzx = sfhzx;
    }

    public String getDytjjbm() {
        return dytjjbm;
    }

    public void setDytjjbm(String dytjjbm) {
        this.dytjjbm = dytjjbm;
    }

    public String getHgjcksppm() {
        return hgjcksppm;
    }

    public void setHgjcksppm(String hgjcksppm) {
        this.hgjcksppm = hgjcksppm;
    }

    /**
     * The start date is a string in whatever format the reply uses; no date parsing happens here.
     */
    public String getQyrq() {
        return qyrq;
    }

    public void setQyrq(String qyrq) {
        this.qyrq = qyrq;
    }

    /**
     * The stop date is text; comparing it with qyrq is left to callers.
     */
    public String getTyrq() {
        return tyrq;
    }

    public void setTyrq(String tyrq) {
        this.tyrq = tyrq;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this item; it
     * is null until set.
     */
    public List<SpbmResponseItemHy> getZspmList() {
        return zspmList;
    }

    /**
     * Keeps the given list reference as it is.
     */
    public void setZspmList(List<SpbmResponseItemHy> zspmList) {
        this.zspmList = zspmList;
    }
}
