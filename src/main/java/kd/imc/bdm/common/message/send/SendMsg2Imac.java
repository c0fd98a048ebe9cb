/*
 * Registers the current tenant with the mobile cloud. It builds a JSON body from the request
 * context's tenant id and the bdm_ismc_config_move_cloud entries of the given map, then POSTs it
 * to the configured base URL plus /api/tenant/register. The reply is wrapped in a MsgResponse.
 * Failures are logged and returned as a FAIL response instead of being thrown.
 */
package kd.imc.bdm.common.message.send;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * 移动云消息发送
 */
public class SendMsg2Imac {

    private static final Log LOGGER = LogFactory.getLog(SendMsg2Imac.class);

    private SendMsg2Imac() {
    }

    /**
     * 向移动云注册当前租户，成功时 respData 为云端返回的数据(含 publicKey)；连接失败时 errorCode 为 "9999"
     */
    public static MsgResponse registerImc(Map<String, String> paramMap) {
        JSONObject body = new JSONObject();
        body.put("tenantId", RequestContext.get().getTenantId());
        // A missing map key gives a null value, and fastjson leaves null fields out when
        // serializing by default, so absent settings drop out of the body.
        body.put("accountId", paramMap.get("bdm_ismc_config_move_cloud_accountid"));
        body.put("appId", paramMap.get("bdm_ismc_config_move_cloud_appid"));
        body.put("appSecret", paramMap.get("bdm_ismc_config_move_cloud_appsecuret"));
        body.put("user", paramMap.get("bdm_ismc_config_move_cloud_user"));
        body.put("tenantName", paramMap.get("bdm_ismc_config_move_cloud_tenantname"));
        body.put("open3app", paramMap.get("bdm_ismc_config_move_cloud_open3app"));
        body.put("open3appPwd", paramMap.get("bdm_ismc_config_move_cloud_open3app_pwd"));
        body.put("mobile", paramMap.get("bdm_ismc_config_move_cloud_open3app_user"));
        try {
            String url = paramMap.get("bdm_ismc_config_move_cloud_url") + "/api/tenant/register";
            JSONObject resp = JSON.parseObject(HttpClientUtils.postjson(url, null, body.toJSONString()));
            // data is serialized back to JSON text, so respData is a string whatever shape the
            // cloud returns; a missing data field leaves it null.
            Object data = resp.get("data");
            return new MsgResponse(resp.getString("errorCode"), resp.getString("message"), data == null ? null : JSON.toJSONString(data));
        } catch (Exception e) {
            LOGGER.error("移动云注册失败", e);
            return new MsgResponse(ErrorType.FAIL.getCode(), "移动云注册失败：" + e.getMessage(), null);
        }
    }
}
