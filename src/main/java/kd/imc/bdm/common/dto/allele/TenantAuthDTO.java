/*
 * Holds the tenant credentials from activation. saveAuthAndEpInfo copies all four onto each
 * imported account; setDefault signs with clientId, tenantNo and clientSecret and encrypts its
 * data with encKey.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 全电租户授权信息(激活码导入时下发，保存在电子税局账号 bdm_einvoice_account 上)
 */
public class TenantAuthDTO {
    private String clientId;
    /**
     * In setDefault this value only enters the signature input and is not placed in the request
     * body.
     */
    private String clientSecret;
    /** 16 位数据加密密钥 */
    private String encKey;
    private String tenantNo;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public String getTenantNo() {
        return tenantNo;
    }

    public void setTenantNo(String tenantNo) {
        this.tenantNo = tenantNo;
    }
}
