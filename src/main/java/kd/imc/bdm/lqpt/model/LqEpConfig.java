/*
 * A mutable holder for what one call to the Leqi platform needs for an enterprise. It has only
 * getters and setters and does no validation. It starts with a 10-second connect timeout and a
 * 30-second read timeout, which callers may overwrite.
 */
package kd.imc.bdm.lqpt.model;

/**
 * 调用乐企的企业配置：税号、接入单位/使用单位平台编号、秘钥、地址、代理、超时、沙箱测试标识
 */
public class LqEpConfig {

    /**
     * Taxpayer identification number of the enterprise.
     */
    private String nsrsbh;
    /** 接入单位平台编号 */
    private String jrdwptbh;
    /** 使用单位平台编号 */
    private String sydwptbh;
    private String lqSecret;
    /**
     * Root address of the platform; null until set.
     */
    private String baseUrl;
    /**
     * Optional proxy setting; it stays null unless set, and its format is not checked here.
     */
    private String proxy;
    /** 连接超时毫秒 */
    private int connectTimeout = 10000;
    /** 读取超时毫秒 */
    private int socketTimeout = 30000;
    /** 沙箱测试标识，"1" 为沙箱 */
    private String sxcsbz;

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getJrdwptbh() {
        return jrdwptbh;
    }

    public void setJrdwptbh(String jrdwptbh) {
        this.jrdwptbh = jrdwptbh;
    }

    public String getSydwptbh() {
        return sydwptbh;
    }

    public void setSydwptbh(String sydwptbh) {
        this.sydwptbh = sydwptbh;
    }

    public String getLqSecret() {
        return lqSecret;
    }

    public void setLqSecret(String lqSecret) {
        this.lqSecret = lqSecret;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public String getSxcsbz() {
        return sxcsbz;
    }

    public void setSxcsbz(String sxcsbz) {
        this.sxcsbz = sxcsbz;
    }
}
