/*
 * Builds callbacks to business systems and sends them. invoiceDynamicConvert2InvoiceVo maps an
 * invoice to an InvoiceVo. getPostResult gets an access_token when an auth config is given, POSTs
 * the request map as JSON and records an ApiLogService entry for the reply or the exception.
 * setResponse turns the reply text into a CallbackResponseVo. getOriBillNoByBillInvRelation
 * supplies the source bill numbers linked to an invoice.
 */
package kd.imc.bdm.common.helper.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.util.HttpClientUtils;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.openapi.helper.AllEApiHelper;
import kd.imc.bdm.common.service.ApiLogService;
import kd.imc.bdm.common.util.DynamicObjectUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 回调业务系统：报文组装、请求发送及应答解析
 */
public class ApiCallBackHelper {

    private ApiCallBackHelper() {
    }

    /**
     * 发票关联的原始单据编号，多个时逗号分隔，没有关联时为空串
     */
    public static String getOriBillNoByBillInvRelation(DynamicObject invoice) {
        // Blank numbers are dropped and duplicates are removed in first-seen order, so relations
        // to bills A, A and B give "A,B".
        return Stream.of(RelationHelper.getRelationByInvoice(invoice)).map(r -> r.getString("sbillno"))
                .filter(StringUtils::isNotBlank).distinct().collect(Collectors.joining(","));
    }

    /**
     * 发票转为回调报文，明细行按顺序编行号；作废回调不带明细
     */
    public static InvoiceVo invoiceDynamicConvert2InvoiceVo(DynamicObject invoice, String businessType) {
        InvoiceVo invoiceVo = DynamicObjectUtil.dynamicObject2Bean(InvoiceVo.class, invoice);
        // A cancel callback has its detail list set to null. Every other business type keeps the
        // details and has their rows numbered by AllEApiHelper.
        if (OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode().equals(businessType)) {
            invoiceVo.setInvoiceDetail(null);
        } else {
            AllEApiHelper.numberDetailRows(invoiceVo.getInvoiceDetail());
        }
        return invoiceVo;
    }

    /**
     * 把回调请求 POST 到回调地址并记接口日志；业务系统配置了回调鉴权(invsm_callback_config)时先登录取 token
     */
    public static String getPostResult(DynamicObject easCallBackConfig, String businessSystemCode, String callBackUrl,
            Map<String, Object> requestDataMap, String dataJson) throws Exception {
        // Checked before login and logging, so a missing URL fails at once with a MsgException and
        // no request is sent.
        if (StringUtils.isBlank(callBackUrl)) {
            throw new MsgException("回调地址为空");
        }
        Map<String, String> header = new HashMap<>(2);
        header.put("Content-Type", "application/json;charset=UTF-8");
        // The same timeout value is passed twice to postjson, for both the login call and the
        // callback call.
        int timeout = SendCallBackHelper.getCallBackTimeOut();
        if (easCallBackConfig != null) {
            // Login runs before the log entry is created, so a failed login throws and leaves no
            // API log entry.
            header.put("access_token", login(easCallBackConfig, timeout));
        }
        // The first argument joins the system code and the map's interfaceCode entry, so system S
        // and interface X give "S:X".
        ApiLogService apiLog = new ApiLogService(businessSystemCode + ":" + requestDataMap.get("interfaceCode"), callBackUrl, dataJson);
        String result;
        try {
            result = HttpClientUtils.postjson(callBackUrl, header, JSON.toJSONString(requestDataMap), timeout, timeout);
        } catch (Exception e) {
            // The exception message is logged and the same exception is rethrown, so callers still
            // see the failure.
            apiLog.saveLog(e.getMessage());
            throw e;
        }
        apiLog.saveLog(result);
        return result;
    }

    /**
     * Posts user and tenantid to url plus login_url with no extra headers and returns the token
     * field of the JSON reply. A null reply or a blank token raises MsgException quoting the raw
     * reply.
     */
    private static String login(DynamicObject config, int timeout) throws Exception {
        JSONObject body = new JSONObject();
        body.put("user", config.getString("user"));
        body.put("tenantid", config.getString("tenant_id"));
        String result = HttpClientUtils.postjson(config.getString("url") + config.getString("login_url"), null, body.toJSONString(), timeout, timeout);
        JSONObject json = JSON.parseObject(result);
        String token = json == null ? null : json.getString("token");
        if (StringUtils.isBlank(token)) {
            throw new MsgException("回调鉴权登录失败:" + result);
        }
        return token;
    }

    /**
     * 解析应答：success 为 true 或 errorCode 为 "0" 视为成功；非 JSON 应答为失败
     */
    public static void setResponse(CallbackResponseVo responseVo, Exception e, String result) {
        // The raw reply is stored first, so it is kept even when parsing fails.
        responseVo.setData(result);
        JSONObject json;
        try {
            // A parse error is handled like a null parse result: both end in the format-error
            // branch below.
            json = JSON.parseObject(result);
        } catch (Exception ex) {
            json = null;
        }
        if (json == null) {
            responseVo.setSuccess(false);
            responseVo.setErrorCode(ErrorType.FAIL.getCode());
            responseVo.setMessage("回调方返回格式错误:" + result);
            return;
        }
        // Either condition is enough, so {"success":false,"errorCode":"0"} still counts as
        // success.
        responseVo.setSuccess(Boolean.TRUE.equals(json.getBoolean("success")) || "0".equals(json.getString("errorCode")));
        responseVo.setErrorCode(json.getString("errorCode"));
        // Takes the first non-blank of message, errorMsg and the raw reply text.
        responseVo.setMessage(StringUtils.firstNonBlank(json.getString("message"), json.getString("errorMsg"), result));
    }
}
