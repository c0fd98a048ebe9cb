/*
 * Describes an e-tax login check. AllEleServiceHelper.eleLogin uses request_path only as the
 * service path and sends the other three fields in the JSON body together with the tax number.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 电子税局账号登录检查请求
 */
public class AllEleLoginRequestDTO {
    /** 服务路径，见 AllEleInterfaceTypeEnum */
    private String request_path;
    private String account;
    /** 是否同时检查实名认证 */
    private Boolean checkAuth;
    /** 登录操作类型：1 开票，2 收票；为空时只查询登录状态 */
    private String operationType;

    public String getRequest_path() {
        return request_path;
    }

    public void setRequest_path(String request_path) {
        this.request_path = request_path;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Boolean getCheckAuth() {
        return checkAuth;
    }

    public void setCheckAuth(Boolean checkAuth) {
        this.checkAuth = checkAuth;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }
}
