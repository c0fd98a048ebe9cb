/*
 * Records that the current user may enter data for an organization by writing one
 * bdm_input_permission row for each user and org pair.
 */
package kd.imc.bdm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

/**
 * 录入人员的组织权限：配置企业的人员获得该组织的权限
 */
public class InputPermissionUtils {

    private static final String ENTITY = "bdm_input_permission";

    private InputPermissionUtils() {
    }

    /** 给当前用户保存组织权限，已有时不重复保存 */
    public static void savePermission(long orgId) {
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("user", "=", userId).and("org", "=", orgId);
        // The existence check on both user and org keeps a repeated call for the same pair from
        // adding another row.
        if (QueryServiceHelper.exists(ENTITY, filter.toArray())) {
            return;
        }
        DynamicObject permission = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        permission.set("user", userId);
        permission.set("org", orgId);
        ImcSaveServiceHelper.save(permission);
    }
}
