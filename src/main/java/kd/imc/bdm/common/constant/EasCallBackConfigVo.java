/*
 * Carries one business system's callback sign-in settings. Each annotated field is copied to or
 * from the column named in its annotation, while cover travels only with the request.
 */
package kd.imc.bdm.common.constant;

import java.io.Serializable;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 业务系统回调鉴权初始化参数，按 BeanFieldAnnotation 存入 invsm_callback_config（每个业务系统编码一行）。
 * cover 不入库：1 表示已存在时强制覆盖。
 */
public class EasCallBackConfigVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The annotation value is the column name used by the copy, so renaming a Java field does not
     * change storage but editing the annotation does.
     */
    @BeanFieldAnnotation(dynamicFiled = "business_system_code")
    private String businessSystemCode;
    /** 接口前缀，如 http://host:port */
    @BeanFieldAnnotation(dynamicFiled = "url")
    private String url;
    @BeanFieldAnnotation(dynamicFiled = "login_url")
    private String loginUrl;
    @BeanFieldAnnotation(dynamicFiled = "business_url")
    private String businessUrl;
    @BeanFieldAnnotation(dynamicFiled = "user")
    private String user;
    @BeanFieldAnnotation(dynamicFiled = "tenant_id")
    private String tenantId;
    /**
     * Primitive long, so an unset creator is copied as 0 rather than null.
     */
    @BeanFieldAnnotation(dynamicFiled = "creator")
    private long creator;
    /**
     * It has no annotation, so the annotation-driven copy leaves this flag out; an unset value is
     * 0, which is not the overwrite value 1.
     */
    private int cover;

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getBusinessUrl() {
        return businessUrl;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getCreator() {
        return creator;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }
}
