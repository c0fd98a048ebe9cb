/*
 * Lists the e-tax service paths. Each begins with a slash because AllEleServiceHelper.post appends
 * the path directly to the configured base address.
 */
package kd.imc.bdm.common.constant.allele;

/**
 * 全电(电子税局)服务接口，路径拼在税控云地址(bdm_ismc_config_url)之后
 */
public enum AllEleInterfaceTypeEnum {
    LOGIN_CHECK("/kapi/app/etax/login/check"),
    SET_DEFAULT_ACCOUNT("/kapi/app/etax/account/default"),
    ACTIVE_CODE("/kapi/app/etax/active"),
    COMPANY_QUERY("/kapi/app/etax/company/query");

    private final String requestPath;

    AllEleInterfaceTypeEnum(String requestPath) {
        this.requestPath = requestPath;
    }

    public String getRequestPath() {
        return requestPath;
    }
}
