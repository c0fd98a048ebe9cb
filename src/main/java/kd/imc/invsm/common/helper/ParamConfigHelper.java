/*
 * Registers the current tenant with the ISMC service and can undo that registration.
 * initIsmcAuthInfo loads or creates the tenant's bdm_premission_info record and fills in local
 * credentials. It calls serverAuthWithoutDataBaseSource only when the remote credentials are
 * blank. That method signs a request and sends it through an in-process biz service for private
 * deployments, or over HTTP otherwise. It then hands the reply to handlerResponse, which decrypts
 * it and rewrites the bdm_ismc_config rows. unInit uses the same dispatch with oprType unInit and,
 * on success, deletes the stored configuration and credentials and clears related caches.
 */
package kd.imc.invsm.common.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.HttpClientUtils;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.util.IsmcToken;
import kd.imc.bdm.common.util.AES128;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.EncrypteUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.bdm.common.util.ViewUtil;

public class ParamConfigHelper {


    private static Log logger = LogFactory.getLog(ParamConfigHelper.class);

    /**
     * Sent as userpd in every registration request built by createRequestMap.
     */
    private static final String P_D = "<DEFAULT_USER_PASSWORD>";


    /**
     * paramMap must hold bdm_ismc_config_deploy and, for the HTTP path, the url, optional
     * url_proxy and accountid entries. The method adds the sign to paramMap, which handlerResponse
     * later needs. authObj receives the returned remote app id and secret but is not saved here.
     */
    public static void serverAuthWithoutDataBaseSource(DynamicObject authObj, Map<String, String> paramMap) throws Exception {
        String deploy = paramMap.get("bdm_ismc_config_deploy");
        String msgId = UUID.next();
        // Computed by EncrypteUtil.enc2Hex over the tenant id, the formatted current date, the
        // literal md5Hex and the msgId characters from index 16 on. Its first 16 characters later
        // serve as the AES key for the reply.
        String sign = EncrypteUtil.enc2Hex(RequestContext.get().getTenantId() + DateUtils.format(new Date()) + "md5Hex" + msgId.substring(16));
        Map<String, String> params = createRequestMap(authObj, sign);
        params.put("msgId", msgId);
        String data ;
        // Any deploy value other than imc_deploy_private, including null, takes the HTTP path.
        if ("imc_deploy_private".equals(deploy)) {
            //调用私有化
            data = (String) DispatchServiceHelper.invokeBizService("ismc", "dim", "TenantRegister", "tenantRegister", new Object[]{params});
        } else {
            //调用云端
            String ismcUrl = paramMap.get("bdm_ismc_config_url");
            String proxy = paramMap.get("bdm_ismc_config_url_proxy");
            // The token is obtained first and appended to the register URL as a query parameter,
            // so a failed login throws before any request is sent.
            String accessToken = IsmcToken.login(ismcUrl, proxy, "register", "<REGISTER_PASSWORD>", paramMap.get("bdm_ismc_config_accountid"), "register");
            data = HttpClientUtils.postjson(ismcUrl + "/kapi/app/dim/register?access_token=" + accessToken,null,  SerializationUtils.toJsonString(params));
        }
        JSONObject jsonData = JSONObject.parseObject(data);
        // Stored so that handlerResponse can derive the decryption key from the same sign that was
        // sent.
        paramMap.put("sign", sign);
        handlerResponse(jsonData, authObj, paramMap);
    }

    /**
     * Both imctenantId and imcappid carry the local app id from authObj, and the user fields are
     * fixed values.
     */
    private static Map<String, String> createRequestMap(DynamicObject authObj, String sign) {
        Map<String, String> params = new HashMap<>();
        params.put("tenantId", RequestContext.get().getTenantId());
        params.put("tenantName", RequestContext.get().getTenantInfo().getName());
        params.put("sign", sign);
        params.put("accountId", RequestContext.get().getAccountId());
        params.put("imctenantId", authObj.getString("imcappid"));
        params.put("imcappid", authObj.getString("imcappid"));
        params.put("imcsecret", authObj.getString("imcsecret"));
        params.put("user", "disanfangfapiaoshangchuan");
        params.put("userpd", P_D);
        params.put("usertype", "UserName");
        params.put("logintype", "2");
        //同步到云端
        params.put("requesturl", authObj.getString("requesturl"));
        return params;
    }

    /**
     * 处理来自云端的 注册响应信息
     */
    private static void handlerResponse(JSONObject jsonData, DynamicObject authObj, Map<String, String> paramMap) {
        // Everything below shares one transaction. A non-0000 errorCode, a failed decryption or a
        // failed save marks it for rollback, together with the deletes and saves made inside it.
        TXHandle tx = TX.required();
        try {
            if (!"0000".equals(jsonData.getString("errorCode"))) {
                throw new Exception(jsonData.getString("message"));
            }
            String respData = jsonData.getString("data");
            //注册时使用requestSign
            respData = AES128.decrypt(respData, paramMap.get("sign").substring(0, 16));
            JSONObject json = JSONObject.parseObject(respData);
            if (logger.isInfoEnabled()) {
                //日志中不输出密钥
                JSONObject logJson = new JSONObject(new HashMap<>(json));
                logJson.remove("appsecuret");
                logger.info("授权信息数据 === " + logJson.toJSONString());
            }
            authObj.set("imscappid", json.getString("appid"));
            authObj.set("imscsecret", json.getString("appsecuret"));
            //清空参数配置
            removeIsmcConfig();
            List<DynamicObject> list = createParamConfigObjs(json, paramMap);
            ImcSaveServiceHelper.save(list);

        } catch (Exception ex) {
            tx.markRollback();
            logger.error("serverAuth失败", ex);
            // Every failure reaches the caller as a MsgException carrying the original message.
            throw new MsgException(ex,ex.getMessage());
        } finally {
            if (null!=tx){
                tx.close();
            }
        }
    }

    /**
     * Builds unsaved rows: three copied from paramMap, then one for each key of the decrypted
     * reply. For example, a reply key appid becomes config_key bdm_ismc_config_appid with the
     * reply's value.
     */
    private static List<DynamicObject> createParamConfigObjs(JSONObject json, Map<String, String> paramMap) {
        List<DynamicObject> list = new ArrayList<>(8);
        DynamicObject url = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        url.set("config_type", "bdm_ismc_config");
        url.set("config_key", "bdm_ismc_config_url");
        url.set("config_value", paramMap.get("bdm_ismc_config_url"));
        list.add(url);

        DynamicObject account = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        account.set("config_type", "bdm_ismc_config");
        account.set("config_key", "bdm_ismc_config_accountid");
        account.set("config_value", paramMap.get("bdm_ismc_config_accountid"));
        list.add(account);


        DynamicObject deploy = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
        deploy.set("config_type", "bdm_ismc_config");
        deploy.set("config_key", "bdm_ismc_config_deploy");
        deploy.set("config_value", paramMap.get("bdm_ismc_config_deploy"));
        list.add(deploy);
        json.forEach((key, value) -> {
            String configKey = "bdm_ismc_config_" + key;
            // Reply keys accountid and url are skipped, so the values taken from paramMap are the
            // only ones stored under those keys.
            if (!"bdm_ismc_config_accountid".equals(configKey) && !"bdm_ismc_config_url".equals(configKey)) {
                DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("invsm_param_configuration");
                obj.set("config_type", "bdm_ismc_config");
                obj.set("config_key", configKey);
                obj.set("config_value", value);
                list.add(obj);
            }
        });
        return list;
    }

    public static void initIsmcAuthInfo(Map<String, String> paramMap) throws Exception {
        // Only an active record (validstatus 0) whose imcappid equals the tenant id is reused.
        QFilter filter = new QFilter("validstatus", "=", "0").and("imcappid", "=", RequestContext.get().getTenantId());
        //查是不是存在初始化
        DynamicObject authObj = BusinessDataServiceHelper.loadSingle("bdm_premission_info", "fileurl,imscappid,imcappid,imcsecret,imscsecret,requesturl", filter.toArray());
        if (authObj == null) {
            authObj = BusinessDataServiceHelper.newDynamicObject("bdm_premission_info");
            authObj.set("validstatus", "0");
        }
        //初始化授权
        if (StringUtils.isBlank(authObj.getString("imcappid")) || StringUtils.isBlank(authObj.getString("imcsecret"))) {
            authObj.set("imcappid", RequestContext.get().getTenantId());
            authObj.set("imcsecret", UUID.next());
            //url
            authObj.set("requesturl", RequestContext.get().getClientFullContextPath());
        }
        // Remote registration runs only when either remote value is missing, so a call after a
        // successful registration sends nothing to ISMC.
        if (StringUtils.isBlank(authObj.getString("imscappid")) || StringUtils.isBlank(authObj.getString("imscsecret"))) {
            //ismc服务器授权获取信息
            serverAuthWithoutDataBaseSource(authObj, paramMap);
        }
        //同步新的IMSC授权信息
        SaveServiceHelper.save(new DynamicObject[]{authObj});
    }

    /**
     * 反初始化
     */
    public static boolean unInit(AbstractFormPlugin formPlugin) {
        // Reads the settings stored by createParamConfigObjs, so the deploy mode, url and account
        // come from the last registration.
        Map<String, String> ismcParams = ImcConfigUtil.getValue("bdm_ismc_config");
        String data;
        String msgId = UUID.next();
        String sign = EncrypteUtil.enc2Hex(RequestContext.get().getTenantId() + DateUtils.format(new Date()) + "md5Hex" + msgId.substring(16));
        Map<String, String> params = new HashMap<String, String>();
        params.put("tenantId", RequestContext.get().getTenantId());
        params.put("accountId", RequestContext.get().getAccountId());
        params.put("tenantName", RequestContext.get().getTenantInfo().getName());
        params.put("msgId", msgId);
        params.put("sign", sign);
        // The same biz service and register endpoint as registration are used, and oprType selects
        // the unInit operation. Unlike registration, no app credentials are sent.
        params.put("oprType", "unInit");

        if ("imc_deploy_private".equals(ismcParams.get("bdm_ismc_config_deploy"))) {
            data = (String) DispatchServiceHelper.invokeBizService("ismc", "dim", "TenantRegister", "tenantRegister", new Object[]{params});
        } else {
            String accessToken;
            try {
                String proxy = ismcParams.get("bdm_ismc_config_url_proxy");
                accessToken = IsmcToken.login(ismcParams.get("bdm_ismc_config_url"), proxy, "register", "<REGISTER_PASSWORD>", ismcParams.get("bdm_ismc_config_accountid"), "register");
            } catch (Exception e) {
                // On login failure the user is asked, under the callback id forceUninit, whether
                // to force the uninitialisation. The method then returns false without touching
                // local data.
                ViewUtil.openNormalConfirm(formPlugin, "当前无法连接到税控系统云，是否强制初始化？", "forceUninit");
                return false;
            }
            try {
                // A failed post aborts with an exception instead of offering a forced run.
                data = HttpClientUtils.postjson(ismcParams.get("bdm_ismc_config_url") + "/kapi/app/dim/register?access_token=" + accessToken,null, SerializationUtils.toJsonString(params));
            } catch (Exception e) {
                logger.error("反初始化失败", e);
                throw new MsgException(e, "反初始化失败");
            }
        }

        JSONObject jsonData = JSONObject.parseObject(data);
        handlerUnInitResponse(jsonData);
        // True means the server answered 0000 and the local setup was removed.
        return true;
    }

    /**
     * Local data is removed only after errorCode 0000, and that removal shares one transaction
     * with its rollback.
     */
    private static void handlerUnInitResponse(JSONObject jsonData) {
        TXHandle tx = TX.required();
        try {
            if (!"0000".equals(jsonData.getString("errorCode"))) {
                throw new MsgException(jsonData.getString("message"));
            }
            removeIsmcSetup();
        } catch (Exception ex) {
            tx.markRollback();
            logger.error("serverAuth失败", ex);
            // The original exception is rethrown unchanged; only unchecked exceptions can reach
            // this point.
            throw ex;
        } finally {
            if (null!=tx){
                tx.close();
            }
        }
    }

    public static void removeIsmcSetup() {
        removeIsmcConfig();
        // The filter 1 = 1 matches every row, so all bdm_premission_info records are deleted, not
        // just the current tenant's.
        DeleteServiceHelper.delete("bdm_premission_info",new QFilter("1","=",1).toArray());
    }

    private static void removeIsmcConfig() {
        // Deletes every stored ISMC setting, then drops the config cache, two cached entries and
        // the cached token so later reads do not see the old values.
        DeleteServiceHelper.delete("invsm_param_configuration",new QFilter("config_type","=","bdm_ismc_config").toArray());
        ImcConfigUtil.removeCache("bdm_ismc_config");
        CacheHelper.remove("dim_sync_config");
        CacheHelper.remove("cache_component_request_url");
        IsmcToken token = new IsmcToken();
        token.removeCache();
    }
}
