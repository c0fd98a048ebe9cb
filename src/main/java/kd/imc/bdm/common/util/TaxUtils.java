/*
 * Resolves links between tax numbers, organizations (bdm_org) and enterprises by loading records
 * through BusinessDataServiceHelper. getOrgDynamicObjectByTaxNo looks for org records first and
 * falls back to the org reference stored on the enterprise. getEnterpriseDynamicObjectByOrg and
 * getEpInfoByOrg go the other way, from an org to its enterprise data, and isTobaccoMark is a
 * plain code check.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 税号与组织、企业的对应关系。组织 bdm_org.epinfo 指向企业 bdm_enterprise_baseinfo（number 为税号），
 * 主账套组织 enterprisemainorg 为 "1"。
 */
public class TaxUtils {

    private TaxUtils() {
    }

    /**
     * 税号对应的组织：优先主账套组织，否则任一绑定该税号的组织，再否则企业上登记的 org；都没有返回 null
     */
    public static DynamicObject getOrgDynamicObjectByTaxNo(String taxNo) {
        QFilter byTaxNo = new QFilter("epinfo.number", "=", taxNo);
        DynamicObject[] orgs = BusinessDataServiceHelper.load("bdm_org", "id,number,name,epinfo,enterprisemainorg", byTaxNo.toArray());
        if (orgs != null && orgs.length > 0) {
            for (DynamicObject org : orgs) {
                // When several orgs share the tax number, the one flagged "1" wins; without one,
                // the first element of the loaded array is returned.
                if ("1".equals(org.getString("enterprisemainorg"))) {
                    return org;
                }
            }
            return orgs[0];
        }
        DynamicObject ep = BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "id,org", new QFilter("number", "=", taxNo).toArray());
        if (ep == null || ep.get("org") == null) {
            return null;
        }
        // The org field may arrive as a loaded object or as a raw id; only the id form needs the
        // second load below.
        if (ep.get("org") instanceof DynamicObject) {
            return (DynamicObject) ep.get("org");
        }
        return BusinessDataServiceHelper.loadSingle("bdm_org", "id,number,name,epinfo,enterprisemainorg",
                new QFilter("id", "=", DynamicObjectUtil.getDynamicObjectLongValue(ep.get("org"))).toArray());
    }

    /**
     * 组织绑定的企业(bdm_enterprise_baseinfo)，未绑定或组织不存在时返回 null
     */
    public static DynamicObject getEnterpriseDynamicObjectByOrg(long orgId) {
        DynamicObject org = BusinessDataServiceHelper.loadSingle("bdm_org", "id,epinfo", new QFilter("id", "=", orgId).toArray());
        return org == null ? null : org.getDynamicObject("epinfo");
    }

    /**
     * 组织所绑定企业的企业信息(bdm_enterprise_info，以 epinfo 指向企业)，没有时返回 null
     */
    public static DynamicObject getEpInfoByOrg(DynamicObject org) {
        long epId = DynamicObjectUtil.getDynamicObjectLongValue(org.get("epinfo"));
        // An id of 0 counts as no enterprise bound, so no query is run.
        if (epId == 0L) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle("bdm_enterprise_info",
                PropertieUtil.getAllPropertiesSplitByComma("bdm_enterprise_info", true),
                new QFilter("epinfo", "=", epId).toArray());
    }

    /**
     * 企业资质是否卷烟企业：1、2 为卷烟资质
     */
    public static boolean isTobaccoMark(String epQualification) {
        return "1".equals(epQualification) || "2".equals(epQualification);
    }
}
