/*
 * Sends JSON requests to the e-tax service at the address stored under the bdm_ismc_config
 * parameter and wraps each reply in AllEleResponseDTO. post is the single route to the network: it
 * reads the base address, adds the tenant id to the body, appends the request path and maps the
 * success, description and data fields of the reply. eleLogin builds a login-check body from a
 * request DTO and passes it to post. Connection and parsing failures come back as failure results.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.HttpClientUtils;
import kd.imc.bdm.common.dto.allele.AllEleLoginRequestDTO;
import kd.imc.bdm.common.dto.allele.AllEleLoginResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * 全电(电子税局)服务调用：服务部署在税控云上，地址取参数配置 bdm_ismc_config_url
 */
public class AllEleServiceHelper {

    private static final Log LOGGER = LogFactory.getLog(AllEleServiceHelper.class);

    private AllEleServiceHelper() {
    }

    /**
     * 电子税局账号登录检查；operationType 不为空时发起登录。调用失败时返回失败结果，不抛异常
     */
    public static AllEleResponseDTO<AllEleLoginResponseDTO> eleLogin(String taxNo, AllEleLoginRequestDTO request) {
        JSONObject body = new JSONObject();
        body.put("taxNo", taxNo);
        body.put("account", request.getAccount());
        body.put("checkAuth", request.getCheckAuth());
        body.put("operationType", request.getOperationType());
        // The request path is not put into the body; it only selects the endpoint.
        return post(request.getRequest_path(), body, AllEleLoginResponseDTO.class);
    }

    /**
     * 以 JSON 调用一个全电服务，返回的 data 转为 dataType；未配置地址、连接失败或返回无法解析时返回失败结果
     */
    public static <T> AllEleResponseDTO<T> post(String path, JSONObject body, Class<T> dataType) {
        String baseUrl = ImcConfigUtil.getValue("bdm_ismc_config", "bdm_ismc_config_url");
        // Without a base address no call is made; the blank check covers null and whitespace.
        if (StringUtils.isBlank(baseUrl)) {
            return AllEleResponseDTO.fail("未配置税控云地址，请先在参数配置中初始化税控云");
        }
        // Adds tenantId to the caller's own body object, so the caller sees it after the call.
        body.put("tenantId", RequestContext.get().getTenantId());
        try {
            // The address is the base plus the path with no separator added, which is why every
            // path in AllEleInterfaceTypeEnum begins with a slash.
            String result = HttpClientUtils.postjson(baseUrl + path, null, body.toJSONString());
            JSONObject json = JSON.parseObject(result);
            AllEleResponseDTO<T> response = new AllEleResponseDTO<>();
            // A reply without success yields null here, which getSuccess later reads as false.
            response.setSuccess(json.getBoolean("success"));
            response.setDescription(json.getString("description"));
            // Converts the data field to the requested type; a missing field leaves data null.
            response.setData(json.getObject("data", dataType));
            return response;
        } catch (Exception e) {
            LOGGER.error("调用全电服务失败:" + path, e);
            return AllEleResponseDTO.fail(e.getMessage());
        }
    }
}
