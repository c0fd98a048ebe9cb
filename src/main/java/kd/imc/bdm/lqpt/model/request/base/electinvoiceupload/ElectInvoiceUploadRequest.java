/*
 * Holds the body of an invoice upload call, and its LqAbilityAnnotation ties it to ability
 * ABILITY_KAIPIAO, service code QDFPSC and a service class given as a string. Most fields carry a
 * BeanFieldAnnotation whose dynamicFiled names a source field, and the items tag also gives
 * ElectInvoiceUploadItem as the element class for fpmxList. The tobacco, estate-lease and
 * estate-sale requests extend this class and inherit every field, tag and accessor; the result
 * lookup request extends LqptRequest directly instead. Accessors are plain get/set pairs over
 * private fields, except the getters of sfzsxsfyhzhbq and sfzsgmfyhzhbq, which turn a blank value
 * into N when read.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElectInvoiceUploadAddition;

import org.apache.commons.lang3.StringUtils;

/**
 * 电子发票上传-普通商品【202007】（不包含烟草）
 */
@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_KAIPIAO, service = "QDFPSC", className = "kd.imc.bdm.lqpt.service.ability.ElectInvoiceUploadAbilityService")
public class ElectInvoiceUploadRequest extends LqptRequest {

    /**
     * 发票号码
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String fphm;

    /**
     * A BeanFieldAnnotation names a source field in dynamicFiled; for example, lzfpbz takes
     * issuetype. Untagged fields such as ptbh name no source field.
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetype")
    private String lzfpbz;

    private String ptbh;

    /**
     * fppz takes invoicetype. The tobacco and estate subclasses inherit this same tag, so changing
     * it changes their mapping too.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String fppz;

    /**
     * gmfzrrbz takes buyerproperty. It is a String, so whatever form the source value has is not
     * converted here.
     */
    @BeanFieldAnnotation(dynamicFiled = "buyerproperty")
    private String gmfzrrbz;

    /**
     * Special-type code read from specialtype. The estate subclasses add their own elements for
     * such invoices.
     */
    @BeanFieldAnnotation(dynamicFiled = "specialtype")
    private String tdys;

    /**
     * qyDm, cezslxDm, sgfplxDm, ckywsyzcDm and zzsjzjtDm are untagged code strings, so no source
     * field is named for them.
     */
    private String qyDm;

    private String cezslxDm;

    private String sgfplxDm;

    private String ckywsyzcDm;

    /**
     * This is the last of the five untagged code strings. The seller fields that follow go back to
     * tagged mappings.
     */
    private String zzsjzjtDm;

    /**
     * 销售方纳税人识别号
     */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String xsfnsrsbh;

    /**
     * 销售方名称
     */
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String xsfmc;

    /**
     * 销售方地址
     */
    @BeanFieldAnnotation(dynamicFiled = "saleraddr")
    private String xsfdz;

    /**
     * 销售方电话
     */
    @BeanFieldAnnotation(dynamicFiled = "salertelno")
    private String xsfdh;

    /**
     * 销售方开户行
     */
    @BeanFieldAnnotation(dynamicFiled = "salerbank")
    private String xsfkhh;

    /**
     * 销售方账号
     */
    @BeanFieldAnnotation(dynamicFiled = "salerbankacc")
    private String xsfzh;

    /**
     * 购买方纳税人识别号
     */
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String gmfnsrsbh;

    /**
     * 购买方名称
     */
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String gmfmc;

    /**
     * 购买方地址
     */
    @BeanFieldAnnotation(dynamicFiled = "buyeraddr")
    private String gmfdz;

    /**
     * 购买方电话
     */
    @BeanFieldAnnotation(dynamicFiled = "buyertelno")
    private String gmfdh;

    /**
     * 购买方开户行
     */
    @BeanFieldAnnotation(dynamicFiled = "buyerbank")
    private String gmfkhh;

    /**
     * 购买方账号
     */
    @BeanFieldAnnotation(dynamicFiled = "buyerbankacc")
    private String gmfzh;

    /**
     * 购买方经办人
     */
    private String gmfjbr;

    /**
     * 经办人身份证号
     */
    private String jbrsfzhm;
    /**
     * 经办人联系电话
     */
    private String gmfjbrlxdh;

    /**
     * 为空时默认 N
     */
    private String sfzsxsfyhzhbq;

    /**
     * 为空时默认 N
     */
    private String sfzsgmfyhzhbq;

    /**
     * 合计金额
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal hjje;

    /**
     * 税款
     */
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal hjse;

    /**
     * 价税合计
     */
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal jshj;

    /**
     * 收款方银行名称
     */
    private String skyhmc;
    /**
     * 收款方银行账号
     */
    private String skyhzh;
    /**
     * 结算方式
     */
    private String jsfs;

    /**
     * Untagged, like the payee bank fields above it.
     */
    private String ysxwfsd;
    /**
     * 开票人
     */
    @BeanFieldAnnotation(dynamicFiled = "drawer")
    private String kpr;
    /**
     * 开票人证件号码
     */
    private String kprzjhm;
    /**
     * 开票人证件类型
     */
    private String kprzjlx;
    /**
     * 收款人姓名
     */
    @BeanFieldAnnotation(dynamicFiled = "payee")
    private String skrxm;
    /**
     * 复核人姓名
     */
    @BeanFieldAnnotation(dynamicFiled = "reviewer")
    private String fhrxm;
    /**
     * 对应正数发票号码
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String dylzfphm;
    /**
     * 信息表编号（红字确认单编号）
     */
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String hzqrxxdbh;
    /**
     * 红字确认单UUID
     */
    @BeanFieldAnnotation(dynamicFiled = "govuuid")
    private String hzqrduuid;
    /**
     * 备注
     */
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String bz;

    /**
     * ip, macdz, cpuid and zbxlh name no source field.
     */
    private String ip;

    /**
     * MAC地址
     */
    private String macdz;

    /**
     * CPUID
     */
    private String cpuid;

    /**
     * 主板序列号
     */
    private String zbxlh;

    /**
     * 开票日期
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private Date kprq;

    /**
     * Untagged flag string with no source field.
     */
    private String kdsbz;

    /**
     * 商品清单
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = ElectInvoiceUploadItem.class)
    private List<ElectInvoiceUploadItem> fpmxList;

    /**
     * 附加要素清单
     */
    private List<ElectInvoiceUploadAddition> fjysList;

    /**
     * Untagged, unlike fpmxList, so no element class is declared for its entries.
     */
    private List<ElectInvoiceUpladDeducItem> cekcList;


    public String getFphm() {
        // Returns fphm exactly as stored. No default or trimming is applied, unlike the two flag
        // getters further down.
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getLzfpbz() {
        // lzfpbz comes from issuetype as a raw string. This class gives the value no meaning of
        // its own.
        return lzfpbz;
    }

    public void setLzfpbz(String lzfpbz) {
        this.lzfpbz = lzfpbz;
    }

    public String getPtbh() {
        return ptbh;
    }

    public void setPtbh(String ptbh) {
        this.ptbh = ptbh;
    }

    public String getFppz() {
        return fppz;
    }

    public void setFppz(String fppz) {
        this.fppz = fppz;
    }

    public String getGmfzrrbz() {
        return gmfzrrbz;
    }

    public void setGmfzrrbz(String gmfzrrbz) {
        this.gmfzrrbz = gmfzrrbz;
    }

    public String getTdys() {
        // This is the raw code read from specialtype. Nothing in this class picks the lease or
        // sale subclass from it; the caller decides which request type to build.
        return tdys;
    }

    public void setTdys(String tdys) {
        this.tdys = tdys;
    }

    public String getQyDm() {
        return qyDm;
    }

    public void setQyDm(String qyDm) {
        this.qyDm = qyDm;
    }

    public String getCezslxDm() {
        return cezslxDm;
    }

    public void setCezslxDm(String cezslxDm) {
        // cezslxDm has no default. A request that never calls setCezslxDm returns null here.
        this.cezslxDm = cezslxDm;
    }

    public String getSgfplxDm() {
        return sgfplxDm;
    }

    public void setSgfplxDm(String sgfplxDm) {
        this.sgfplxDm = sgfplxDm;
    }

    public String getCkywsyzcDm() {
        return ckywsyzcDm;
    }

    public void setCkywsyzcDm(String ckywsyzcDm) {
        this.ckywsyzcDm = ckywsyzcDm;
    }

    public String getZzsjzjtDm() {
        return zzsjzjtDm;
    }

    public void setZzsjzjtDm(String zzsjzjtDm) {
        this.zzsjzjtDm = zzsjzjtDm;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        // xsfnsrsbh is copied from salertaxno. It is stored without any format or length check.
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    public String getXsfdz() {
        return xsfdz;
    }

    public void setXsfdz(String xsfdz) {
        this.xsfdz = xsfdz;
    }

    public String getXsfdh() {
        return xsfdh;
    }

    public void setXsfdh(String xsfdh) {
        this.xsfdh = xsfdh;
    }

    public String getXsfkhh() {
        return xsfkhh;
    }

    public void setXsfkhh(String xsfkhh) {
        this.xsfkhh = xsfkhh;
    }

    public String getXsfzh() {
        return xsfzh;
    }

    public void setXsfzh(String xsfzh) {
        this.xsfzh = xsfzh;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        // gmfmc from buyername is returned as set. A null stays null, because no blank default
        // applies to it.
        this.gmfmc = gmfmc;
    }

    public String getGmfdz() {
        return gmfdz;
    }

    public void setGmfdz(String gmfdz) {
        this.gmfdz = gmfdz;
    }

    public String getGmfdh() {
        return gmfdh;
    }

    public void setGmfdh(String gmfdh) {
        this.gmfdh = gmfdh;
    }

    public String getGmfkhh() {
        return gmfkhh;
    }

    public void setGmfkhh(String gmfkhh) {
        this.gmfkhh = gmfkhh;
    }

    public String getGmfzh() {
        return gmfzh;
    }

    public void setGmfzh(String gmfzh) {
        this.gmfzh = gmfzh;
    }

    public String getGmfjbr() {
        return gmfjbr;
    }

    public void setGmfjbr(String gmfjbr) {
        this.gmfjbr = gmfjbr;
    }

    public String getJbrsfzhm() {
        return jbrsfzhm;
    }

    public void setJbrsfzhm(String jbrsfzhm) {
        // jbrsfzhm is untagged, like the other fields next to gmfjbr, so only an explicit setter
        // call or an unshown mapper can fill it.
        this.jbrsfzhm = jbrsfzhm;
    }

    public String getGmfjbrlxdh() {
        return gmfjbrlxdh;
    }

    public void setGmfjbrlxdh(String gmfjbrlxdh) {
        this.gmfjbrlxdh = gmfjbrlxdh;
    }

    /**
     * Blank counts as unset: null, empty and whitespace-only values all read back as N. The stored
     * field still keeps whatever was set.
     */
    public String getSfzsxsfyhzhbq() {
        // The value is tested with isBlank, not isEmpty. For example, a stored " " gives N, while
        // a stored "Y" passes through unchanged.
        return StringUtils.isBlank(sfzsxsfyhzhbq) ? "N" : sfzsxsfyhzhbq;
    }

    /**
     * Stores the value as given; the N default is applied only when reading.
     */
    public void setSfzsxsfyhzhbq(String sfzsxsfyhzhbq) {
        this.sfzsxsfyhzhbq = sfzsxsfyhzhbq;
    }

    /**
     * Same N default as getSfzsxsfyhzhbq, applied to the buyer-side flag.
     */
    public String getSfzsgmfyhzhbq() {
        // No case change is made, so a stored "y" comes back as "y". Only blank input is replaced
        // with N.
        return StringUtils.isBlank(sfzsgmfyhzhbq) ? "N" : sfzsgmfyhzhbq;
    }

    public void setSfzsgmfyhzhbq(String sfzsgmfyhzhbq) {
        // Blank input is also stored. After setSfzsgmfyhzhbq(""), the field holds "" but the
        // getter still returns N.
        this.sfzsgmfyhzhbq = sfzsgmfyhzhbq;
    }

    /**
     * Amounts are held as BigDecimal with the caller's scale; this class does no rounding.
     */
    public BigDecimal getHjje() {
        return hjje;
    }

    public void setHjje(BigDecimal hjje) {
        // No check ties hjje, hjse and jshj together. For example, setting 100.00 here and 13.00
        // on hjse leaves jshj as it was until setJshj is called.
        this.hjje = hjje;
    }

    public BigDecimal getHjse() {
        return hjse;
    }

    public void setHjse(BigDecimal hjse) {
        this.hjse = hjse;
    }

    public BigDecimal getJshj() {
        // jshj maps to totalamount separately and is not worked out from hjje plus hjse. It keeps
        // whatever scale the caller gave.
        return jshj;
    }

    public void setJshj(BigDecimal jshj) {
        this.jshj = jshj;
    }

    public String getSkyhmc() {
        return skyhmc;
    }

    public void setSkyhmc(String skyhmc) {
        // skyhmc and skyhzh are untagged payee bank strings. They are separate from the seller
        // bank fields xsfkhh and xsfzh, which are tagged.
        this.skyhmc = skyhmc;
    }

    public String getSkyhzh() {
        return skyhzh;
    }

    public void setSkyhzh(String skyhzh) {
        this.skyhzh = skyhzh;
    }

    public String getJsfs() {
        return jsfs;
    }

    public void setJsfs(String jsfs) {
        this.jsfs = jsfs;
    }

    public String getYsxwfsd() {
        return ysxwfsd;
    }

    public void setYsxwfsd(String ysxwfsd) {
        this.ysxwfsd = ysxwfsd;
    }

    public String getKpr() {
        return kpr;
    }

    public void setKpr(String kpr) {
        // kpr is filled from drawer. The related kprzjhm and kprzjlx are untagged, so they have to
        // be set on their own.
        this.kpr = kpr;
    }

    public String getKprzjhm() {
        return kprzjhm;
    }

    public void setKprzjhm(String kprzjhm) {
        this.kprzjhm = kprzjhm;
    }

    public String getKprzjlx() {
        return kprzjlx;
    }

    public void setKprzjlx(String kprzjlx) {
        this.kprzjlx = kprzjlx;
    }

    public String getSkrxm() {
        return skrxm;
    }

    public void setSkrxm(String skrxm) {
        this.skrxm = skrxm;
    }

    public String getFhrxm() {
        return fhrxm;
    }

    public void setFhrxm(String fhrxm) {
        this.fhrxm = fhrxm;
    }

    public String getDylzfphm() {
        // dylzfphm maps to originalinvoiceno, and it sits next to hzqrxxdbh and hzqrduuid. The
        // code sets no rule on when these three are filled.
        return dylzfphm;
    }

    public void setDylzfphm(String dylzfphm) {
        this.dylzfphm = dylzfphm;
    }

    public String getHzqrxxdbh() {
        return hzqrxxdbh;
    }

    public void setHzqrxxdbh(String hzqrxxdbh) {
        // Stores hzqrxxdbh from infocode as given. It is not checked against hzqrduuid.
        this.hzqrxxdbh = hzqrxxdbh;
    }

    public String getHzqrduuid() {
        return hzqrduuid;
    }

    public void setHzqrduuid(String hzqrduuid) {
        this.hzqrduuid = hzqrduuid;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        // bz takes remark as a plain string, with no length limit applied here.
        this.bz = bz;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        // ip is stored as given. Like macdz, cpuid and zbxlh, it is not filled by any tag.
        this.ip = ip;
    }

    public String getMacdz() {
        return macdz;
    }

    public void setMacdz(String macdz) {
        this.macdz = macdz;
    }

    public String getCpuid() {
        return cpuid;
    }

    public void setCpuid(String cpuid) {
        this.cpuid = cpuid;
    }

    public String getZbxlh() {
        return zbxlh;
    }

    public void setZbxlh(String zbxlh) {
        this.zbxlh = zbxlh;
    }

    /**
     * Carries the full Date from issuetime, time part included. This class does not format it.
     */
    public Date getKprq() {
        // Returns the same mutable Date object that was set. Calling setTime on the returned value
        // changes this request's kprq.
        return kprq;
    }

    public void setKprq(Date kprq) {
        // Keeps the caller's Date reference and does not copy it. A later change to that Date
        // shows up here.
        this.kprq = kprq;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        // kdsbz has no default. Unlike the two N-defaulted flags, a blank value is returned as
        // stored.
        this.kdsbz = kdsbz;
    }

    /**
     * Returns the stored list itself, so caller changes show up in this request. It is null if
     * never set.
     */
    public List<ElectInvoiceUploadItem> getFpmxList() {
        return fpmxList;
    }

    /**
     * Keeps a reference to the caller's list without copying it.
     */
    public void setFpmxList(List<ElectInvoiceUploadItem> fpmxList) {
        this.fpmxList = fpmxList;
    }

    public List<ElectInvoiceUploadAddition> getFjysList() {
        // fjysList has no BeanFieldAnnotation, so no element class is declared for it. It is
        // returned by reference and is null if never set.
        return fjysList;
    }

    public void setFjysList(List<ElectInvoiceUploadAddition> fjysList) {
        this.fjysList = fjysList;
    }

    public List<ElectInvoiceUpladDeducItem> getCekcList() {
        // cekcList is returned by reference, like fpmxList. Changes the caller makes to the
        // returned list change this request.
        return cekcList;
    }

    public void setCekcList(List<ElectInvoiceUpladDeducItem> cekcList) {
        // Kept by reference like setFpmxList. Passing null clears the list.
        this.cekcList = cekcList;
    }
}
