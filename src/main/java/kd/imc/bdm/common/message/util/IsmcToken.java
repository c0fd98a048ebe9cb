/*
 * Gets and caches access tokens for the tax-control cloud. login posts the app credentials to
 * /api/login.do and returns data.access_token from a "0000" reply. getRequestUrl reads
 * bdm_ismc_config, takes the token cached under bdm_ismc_access_token or logs in with the current
 * user id, caches the new token with timeout 3600, and appends it to the page URL. removeCache
 * clears the key so the next call logs in again.
 */
package kd.imc.bdm.common.message.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.HttpClientUtils;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 税控系统云的访问令牌：login 用应用凭据换取 access_token；实例按 bdm_ismc_config 配置取令牌(缓存)并拼接云端页面地址
 */
public class IsmcToken {

    /**
     * The key is fixed and has no user part, so a token cached by one login is reused by later
     * callers until it expires or removeCache runs.
     */
    private static final String TOKEN_CACHE_KEY = "bdm_ismc_access_token";

    private static final int TOKEN_TIMEOUT = 3600;

    /**
     * 登录税控系统云，返回 access_token；有代理地址时经代理访问。失败时抛出 MsgException(云端的提示)
     */
    public static String login(String url, String proxy, String appId, String appSecret, String accountId, String user) {
        // A non-blank proxy replaces the base URL entirely, and the login path is appended to
        // whichever base is chosen.
        String base = StringUtils.isNotBlank(proxy) ? proxy : url;
        JSONObject body = new JSONObject();
        body.put("appId", appId);
        body.put("appSecret", appSecret);
        body.put("accountId", accountId);
        body.put("user", user);
        JSONObject resp;
        try {
            resp = JSON.parseObject(HttpClientUtils.postjson(base + "/api/login.do", null, body.toJSONString()));
        } catch (Exception e) {
            // Connection or parse failures are wrapped with the original exception kept as the
            // cause.
            throw new MsgException(e, "连接税控系统云失败：" + e.getMessage());
        }
        // Any errorCode other than "0000" fails, with the cloud's message as the error text.
        if (resp == null || !"0000".equals(resp.getString("errorCode"))) {
            throw new MsgException(resp == null ? "税控系统云无响应" : resp.getString("message"));
        }
        return resp.getJSONObject("data").getString("access_token");
    }

    /**
     * 税控系统云页面地址：配置的云地址 + url + 当前令牌
     */
    public String getRequestUrl(String url) {
        Map<String, String> config = ImcConfigUtil.getValue("bdm_ismc_config");
        String base = config.get("bdm_ismc_config_url");
        if (StringUtils.isBlank(base)) {
            throw new MsgException("税控系统云未初始化");
        }
        // Uses "&" when url already has a query string and "?" otherwise, so base B and
        // "/page?x=1" give "B/page?x=1&access_token=T".
        return base + url + (url.contains("?") ? "&" : "?") + "access_token=" + getAccessToken(config);
    }

    private String getAccessToken(Map<String, String> config) {
        // A blank cached value counts as missing and forces a fresh login.
        String token = CacheHelper.get(TOKEN_CACHE_KEY);
        if (StringUtils.isBlank(token)) {
            token = login(config.get("bdm_ismc_config_url"), config.get("bdm_ismc_config_url_proxy"), config.get("bdm_ismc_config_appid"),
                    config.get("bdm_ismc_config_appsecuret"), config.get("bdm_ismc_config_accountid"), RequestContext.get().getUserId());
            CacheHelper.put(TOKEN_CACHE_KEY, token, TOKEN_TIMEOUT);
        }
        return token;
    }

    public void removeCache() {
        CacheHelper.remove(TOKEN_CACHE_KEY);
    }
}
