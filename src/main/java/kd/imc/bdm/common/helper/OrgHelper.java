/*
 * Walks the bdm_org tree level by level from one organization, with one query per level, and
 * collects descendants whose enterprisemainorg is not "1". An organization with that flag is
 * skipped and never joins the next parent list, so its subtree is never queried. The start id is
 * added first only when containSelf is true.
 */
package kd.imc.bdm.common.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 组织(bdm_org)查询
 */
public class OrgHelper {

    private OrgHelper() {
    }

    /**
     * 组织下未绑定自己企业的下级组织：逐级向下查找，绑定了企业的组织(enterprisemainorg 为 1)及其下级不计入
     *
     * @param orgId       组织ID
     * @param containSelf 结果是否包含该组织本身
     */
    public static List<Long> getChildrenOrgIdsNotBindEnterprise(Long orgId, boolean containSelf) {
        List<Long> orgIds = new ArrayList<>();
        if (containSelf) {
            orgIds.add(orgId);
        }
        // Each pass queries the children of the whole current level at once, and the loop ends
        // when a level adds no new ids.
        List<Long> parents = Collections.singletonList(orgId);
        while (!parents.isEmpty()) {
            List<Long> children = new ArrayList<>();
            for (DynamicObject org : QueryServiceHelper.query("bdm_org", "id,enterprisemainorg", new QFilter("parent", "in", parents).toArray())) {
                Long id = org.getLong("id");
                // Skipping the start id and ids already collected means a cycle in parent links
                // adds nothing new, so the loop still ends. contains is a linear scan, so this
                // check costs more as the result grows.
                if ("1".equals(org.getString("enterprisemainorg")) || id.equals(orgId) || orgIds.contains(id)) {
                    continue;
                }
                orgIds.add(id);
                children.add(id);
            }
            parents = children;
        }
        return orgIds;
    }
}
