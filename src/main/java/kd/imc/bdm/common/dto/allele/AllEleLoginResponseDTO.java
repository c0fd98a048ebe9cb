/*
 * Holds the data of an e-tax login check, parsed from the data object of the service reply.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * 电子税局账号登录检查结果
 */
public class AllEleLoginResponseDTO {
    /** 税局账号类型：1 开票，2 收票，3 开票+收票；-1 或空表示未登录 */
    private Integer etaxAccountType;
    private Boolean needAuth;
    /** 登录方式，见 AllEleLonType */
    private String loginType;
    /**
     * Session name and web page address returned by the service; this class only stores them.
     */
    private String longLinkName;
    private String loginWebUrl;

    public Integer getEtaxAccountType() {
        return etaxAccountType;
    }

    public void setEtaxAccountType(Integer etaxAccountType) {
        this.etaxAccountType = etaxAccountType;
    }

    /**
     * Returns false when the service sent no needAuth, so callers never unbox a null.
     */
    public Boolean getNeedAuth() {
        return Boolean.TRUE.equals(needAuth);
    }

    public void setNeedAuth(Boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getLongLinkName() {
        return longLinkName;
    }

    public void setLongLinkName(String longLinkName) {
        this.longLinkName = longLinkName;
    }

    public String getLoginWebUrl() {
        return loginWebUrl;
    }

    public void setLoginWebUrl(String loginWebUrl) {
        this.loginWebUrl = loginWebUrl;
    }
}
