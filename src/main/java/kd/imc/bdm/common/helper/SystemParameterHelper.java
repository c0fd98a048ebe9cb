/*
 * Reads an organization-level parameter of the invsm app from the parameter cache and turns it
 * into a boolean.
 */
package kd.imc.bdm.common.helper;

import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 发票服务(invsm)应用的组织级参数
 */
public class SystemParameterHelper {

    private static final String INVSM_APP = "invsm";
    /** 组织参数的视图类型 */
    private static final String ORG_VIEW_TYPE = "15";

    private SystemParameterHelper() {
    }

    /**
     * 组织参数的布尔值，未设置时为 false
     */
    public static boolean getInvsmParameterBoolean(long orgId, String paramKey) {
        // The app id, the organization view type and the org id together select which
        // organization's parameter set is read.
        AppParam appParam = new AppParam();
        appParam.setAppId(INVSM_APP);
        appParam.setViewType(ORG_VIEW_TYPE);
        appParam.setOrgId(orgId);
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(appParam, paramKey);
        // A Boolean is returned as is; otherwise only the text "true" in any case, or "1", counts
        // as true, and null or any other value is false.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }
}
