/*
 * Wraps a business system's parsed BOTP callback JSON so callers can test whether it is an
 * auto-push system and read its callback settings.
 */
package kd.imc.bdm.common.dto;

import com.alibaba.fastjson.JSONObject;

/**
 * 业务系统的自动下推(BOTP)回调配置：callBackConfig 含 cloudid、appid、servicename、methodname
 */
public class AutoBotpConfigVo {

    private final JSONObject callBackConfig;

    public AutoBotpConfigVo(JSONObject callBackConfig) {
        this.callBackConfig = callBackConfig;
    }

    /**
     * 配置了回调微服务的系统才是自动下推系统
     */
    public boolean isAutoBotpSystem() {
        // True only when a config exists and its servicename key holds a non-null value; an empty
        // string still counts.
        return callBackConfig != null && callBackConfig.getString("servicename") != null;
    }

    public JSONObject getCallBackConfig() {
        return callBackConfig;
    }
}
