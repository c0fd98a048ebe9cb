/*
 * Sends invoice-issuing callbacks to business systems and records each attempt as a callback log
 * record. An error callback builds a log, turns the invoice into either an all-e-invoice request
 * or a standard invoice VO, saves the log, and then posts it through sendCallBackHttpRequest. That
 * method wraps the payload with a return code, Base64-encodes or encrypts it per business system,
 * and sets the log's status from the response. End-of-issue callbacks branch on whether the
 * invoice is linked to original bills: an unlinked invoice gets an error callback or goes to
 * CallbackHelperUtil.pushCallBackLogToMQ, while a linked one gets a single bill-level log written
 * under a distributed lock and published to a queue. The retry entry points reload the invoice or
 * bill named in a log and send again.
 */
package kd.imc.bdm.common.helper.callback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.ParamConfigConstant;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.ConfigCacheHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.RelationHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceAllCallbackServiceImpl;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.openapi.BizControlVo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.openapi.alle.AllEInvoiceRequestDTO;
import kd.imc.bdm.common.openapi.helper.AllEApiHelper;
import kd.imc.bdm.common.util.AesUtil;
import kd.imc.bdm.common.util.Base64Util;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.MqPublishUtils;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.lang3.StringUtils;

public class SendCallBackHelper {

    private static final Log LOGGER = LogFactory.getLog(SendCallBackHelper.class);

    /**
     * Default callback_message written to the log when a callback carries no error text.
     */
    private static final String STR_ALL_SUCCESS = "单据全部开票成功";

    public static int getCallBackTimeOut() {
        int timeout = ConfigCacheHelper.getIntegerValueByParamConfig("sim_callback_request_timeout");
        // A configured value of 0 counts as unset and becomes the 600000 default; any non-zero
        // value, including a negative one, is returned unchanged.
        if (timeout == 0) {
            timeout = 600000;
        }
        return timeout;
    }

    /**
     * 失败后正常回调
     *
     * @param errorMsg
     *            失败信息
     * @param invoiceDynamicObject
     *            发票信息
     * @param businessType
     *            业务类型
     * @param systemSource
     *            业务系统
     * @param callbackUrl
     *            callbackUrl
     */
    public static void normalExecuteErrorCallBack(String errorMsg, DynamicObject invoiceDynamicObject, String businessType,
        String systemSource, String callbackUrl) {

        // 存储回调日志
        DynamicObject callbackDynamic = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
        callbackDynamic.set("create_time", new Date());
        String billNo;
        // Any buyertype other than "4" or "11" keeps the invoice's own bill number and logs an
        // invoiceError callback. Those two codes instead resolve the originating bill number
        // through the bill–invoice relation and log a billError callback.
        if (!"4".equals(invoiceDynamicObject.getString("buyertype")) && !"11".equals(invoiceDynamicObject.getString("buyertype"))) {
            billNo = invoiceDynamicObject.getString("billno");
            callbackDynamic.set("callbacktype", CallBackLogTypeEnum.invoiceError.getValue());
        } else {
            billNo = ApiCallBackHelper.getOriBillNoByBillInvRelation(invoiceDynamicObject);
            callbackDynamic.set("callbacktype", CallBackLogTypeEnum.billError.getValue());
            // 关联多个原单据时，callbackbillno字段设置为发票的单据号
            if (billNo.contains(",")) {
                billNo = invoiceDynamicObject.getString("billno");
            }
        }
        callbackDynamic.set("business_fid", invoiceDynamicObject.get("id"));
        callbackDynamic.set("callback_message", errorMsg);
        callbackDynamic.set("business_type", businessType);
        callbackDynamic.set("business_system_code", systemSource);
        callbackDynamic.set("callbackbillno", billNo);
        // Starts at 0; handlerErrorCallBackTask resends only while this count is below 3.
        callbackDynamic.set("retry_times", 0);
        callbackDynamic.set("callback_url", callbackUrl);
        callbackDynamic.set("invoicetype", invoiceDynamicObject.getString("invoicetype"));
        callbackDynamic.set("issuetype", invoiceDynamicObject.getString("issuetype"));
        callbackDynamic.set("org", invoiceDynamicObject.get("orgid"));

        String data;
        // The parameter is negated: the all-e-invoice payload is used only when the org's
        // alle_callback_type is false and datahash is one of the two ALLE values checked below.
        boolean alleCallback = !SystemParameterHelper.getInvsmParameterBoolean(DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid")),
                "alle_callback_type");
        if (alleCallback && ("ALLE.INVOICE.OPEN".equals(invoiceDynamicObject.getString("datahash")) || "ALLE.INVOICE.RED".equals(invoiceDynamicObject.getString("datahash")))){
            AllEInvoiceRequestDTO invoiceVo = new AllEApiHelper().transferAllEInvoiceVO(invoiceDynamicObject);
            data = JSON.toJSONString(invoiceVo);
        } else {
            InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoiceDynamicObject, businessType);
            // Overrides the VO's bill number so the payload carries the same number stored in
            // callbackbillno, which can be the invoice's own number when several bills are linked.
            invoiceVo.setBillNo(billNo);
            data = JSON.toJSONString(invoiceVo);
        }

        // The log is saved before sending, and the saved object replaces the local one, so the
        // update at the end of sendCallBackHttpRequest writes to the stored record.
        callbackDynamic = (DynamicObject) ImcSaveServiceHelper.save(callbackDynamic);
        BizControlVo bizControlVo = IssuePolicyHelper.getBizControlVo(invoiceDynamicObject);
        sendCallBackHttpRequest(errorMsg, callbackDynamic, data, bizControlVo);
    }

    /**
     * 回调请求
     *
     * @param errorMsg
     *            失败消息
     * @param dataJson
     *            请求数据
     * @param callBackLogDynamicObject
     *            回调日志
     */
    public static void sendCallBackHttpRequest(String errorMsg, DynamicObject callBackLogDynamicObject, String dataJson, BizControlVo bizControlVo) {
        // Delegates with isSave true, so the log is updated and the return value, always null on
        // that path, is dropped.
        sendCallBackHttpRequest(errorMsg, callBackLogDynamicObject, dataJson, true, bizControlVo);
    }

    /**
     * 回调请求
     *
     * @param errorMsg
     *            失败消息
     * @param dataJson
     *            请求数据
     * @param callBackLogDynamicObject
     *            回调日志
     * @param isSave
     *            true更新回调日志，false直接返回回调响应
     */
    public static CallbackResponseVo sendCallBackHttpRequest(String errorMsg, DynamicObject callBackLogDynamicObject, String dataJson, boolean isSave, BizControlVo bizControlVo) {
        // 回调
        Map<String, Object> requestDataMap = new HashMap<>(4);
        // The log's business_type is sent as interfaceCode, so the receiver sees the same type the
        // log was filed under.
        requestDataMap.put("interfaceCode", callBackLogDynamicObject.getString("business_type"));
        // Stores the current request trace id in callback_content before anything can fail, so
        // even a failed attempt keeps it.
        callBackLogDynamicObject.set("callback_content", RequestContext.get().getTraceId());
        try {

            // A blank errorMsg means success: returnCode "0", no billNo in the map, and the log
            // message is reset to the default text.
            if (StringUtils.isBlank(errorMsg)) {
                requestDataMap.put("returnCode", "0");
                requestDataMap.put("returnMsg", "success");
                // 设置callbackMessage默认值
                callBackLogDynamicObject.set("callback_message", STR_ALL_SUCCESS);
            } else {
                // The RPA confirm-status code is chosen by substring match of that error's name
                // inside errorMsg; any other error text gets the generic FAIL code.
                if (errorMsg.contains(ErrorType.RPA_CONFIRM_STATUS_ERROR.getName())) {
                    requestDataMap.put("returnCode", ErrorType.RPA_CONFIRM_STATUS_ERROR.getCode());
                } else {
                    requestDataMap.put("returnCode", ErrorType.FAIL.getCode());
                }
                requestDataMap.put("billNo", callBackLogDynamicObject.getString("callbackbillno"));
                requestDataMap.put("returnMsg", errorMsg);

            }

            if (bizControlVo != null) {
                requestDataMap.put("bizControl", bizControlVo);
            }

            // 存储出去的报文信息
            callBackLogDynamicObject.set("callback_content_tag", dataJson);

            LOGGER.info("sendCallBackHttpRequest request dataJson " + dataJson);
            // The XKQJ system receives the JSON payload as plain Base64 in UTF-8; every other
            // system gets it through AesUtil.getData with its own business-system config.
            if ("XKQJ".equals(callBackLogDynamicObject.getString("business_system_code"))) {
                requestDataMap.put("data", Base64Util.encode(dataJson, "UTF-8"));
            } else {
                requestDataMap.put("data", AesUtil.getData(
                        CallbackHelperUtil.getBusinessSystemByCode(callBackLogDynamicObject.getString("business_system_code")), 0, dataJson));
            }

            String callBackUrl = callBackLogDynamicObject.getString("callback_url");
            callBackLogDynamicObject.set("update_time", new Date());
            // Status "1" is set before posting and becomes "0" only on a success response, so a
            // failed reply or an exception leaves "1" in the saved log.
            callBackLogDynamicObject.set("callback_status", "1");
            LOGGER.info("sendCallBackHttpRequest request url " + callBackUrl);
            LOGGER.info("sendCallBackHttpRequest request requestDataMap " + JSON.toJSONString(requestDataMap));

            // The callback config is looked up by business system code, and the result, possibly
            // null, goes straight to getPostResult together with the URL and map.
            DynamicObject easCallBackConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config",
                    PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_config"),
                    new QFilter("business_system_code", "=", callBackLogDynamicObject.getString("business_system_code")).toArray());

            String result = ApiCallBackHelper.getPostResult(easCallBackConfig, callBackLogDynamicObject.getString("business_system_code"), callBackUrl,
                    requestDataMap, dataJson);
            LOGGER.info("sendCallBackHttpRequest response " + result);
            // With isSave false, the raw result is turned into a response VO and returned; the
            // status, content and time set on the log above are not saved.
            if (!isSave) {
                CallbackResponseVo responseVo = new CallbackResponseVo();
                ApiCallBackHelper.setResponse(responseVo, null, result);
                return responseVo;
            }
            JSONObject json = JSON.parseObject(result);

            // Either flag is enough: {"success":false,"errorCode":"0"} counts as success, as does
            // {"success":true} with no errorCode.
            if (Boolean.TRUE.equals(json.getBoolean("success")) || "0".equals(json.getString("errorCode"))) {
                callBackLogDynamicObject.set("callback_status", "0");
                callBackLogDynamicObject.set("callback_result", "0");
            } else {
                String message = String.format("回调方返回失败:%s", result);
                // Keeps at most the first 80 characters, so a 120-character failure text is stored
                // cut to 80 while the full result appears only in the info log.
                callBackLogDynamicObject.set("callback_message", message.length() > 80 ? message.substring(0, 80) : message);
            }
        } catch (Exception e) {
            // Exceptions are logged at info level. When isSave is true the method falls through to
            // the update below, keeping status "1" and the trace id.
            LOGGER.info("sendCallBackHttpRequest response error" + e.getMessage());
            if (!isSave) {
                return CallbackResponseVo.valueOfError(ErrorType.FAIL.getCode(), e.getMessage());
            }
        }
        // Persists everything set above on the save path, whether the post succeeded, failed or
        // threw.
        ImcSaveServiceHelper.update(callBackLogDynamicObject);
        return null;
    }

    /**
     * 全部开票完成后回调
     *
     * @param invObj
     *            发票信息
     * @param businessType
     *            businessType
     * @param callbackUrl
     *            callbackUrl
     * @param errorMsg
     *            errorMsg
     */
    public static void invoiceAllEndCallback(DynamicObject invObj, String businessType, String callbackUrl, String errorMsg) {
        try {
            DynamicObject[] relationObjs = RelationHelper.getRelationByInvoice(invObj);
            // No relation means an invoice-level callback. For both red and non-red invoices the
            // outcome is the same: an error callback when errorMsg is non-empty, otherwise the
            // invoice is handed to pushCallBackLogToMQ.
            if (relationObjs.length == 0) {
                // 非红票正常回调
                if (!IssueType.RED_INVOICE.getTypeCode().equals(invObj.getString("issuetype"))) {
                    createNormalCallbackLog(errorMsg, invObj, businessType, callbackUrl);
                } else {
                    // 红票失败时记录错误回调日志
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        normalExecuteErrorCallBack(errorMsg, invObj, businessType, invObj.getString("systemsource"), callbackUrl);
                    } else {
                        CallbackHelperUtil.pushCallBackLogToMQ(invObj, invObj.getString("systemsource"), businessType, callbackUrl);
                    }
                }
            } else {
                // Linked invoices produce one bill-level log, keyed on the first related original
                // bill.
                createBillCallbackLog(invObj, businessType, callbackUrl, errorMsg, relationObjs);
            }
        } catch (MsgException e) {
            LOGGER.info(String.format("invoiceAllEndCallback %s", e.getErrorMsg()));
        } catch (Exception e) {
            LOGGER.error("invoiceAllEndCallback Exception ", e);
        }

    }

    /**
     * 创建普通全部开终端回调
     */
    private static void createNormalCallbackLog(String errorMsg, DynamicObject invObj, String businessType, String callbackUrl) {
        if (StringUtils.isNotEmpty(errorMsg)) {
            normalExecuteErrorCallBack(errorMsg, invObj, businessType, invObj.getString("systemsource"), callbackUrl);
        } else {
            CallbackHelperUtil.pushCallBackLogToMQ(invObj, invObj.getString("systemsource"), businessType, callbackUrl);
        }
    }

    /**
     * 创建账单类型全部开票终端回调
     */
    private static void createBillCallbackLog(DynamicObject invObj, String businessType, String callbackUrl, String errorMsg, DynamicObject[] relationObjs) {
        // Only the first relation's source bill number and id are used, even when the invoice is
        // linked to several bills.
        String billNo = relationObjs[0].getString("sbillno");
        // The lock key combines the bill number with the allCallback type, so concurrent end
        // events for invoices of the same bill run the find-or-create below one at a time.
        DLock lock = DLock.create(billNo + "createCallbackLog" + CallBackLogTypeEnum.allCallback.getValue());
        try {
            lock.lock();
            // An existing log with the same bill number, URL and business type is reused instead
            // of a second one being created; its status and result are cleared below so it reads
            // as unsent again.
            QFilter qFilter = new QFilter("callbackbillno", "=", relationObjs[0].get("sbillno")).and("callback_url", "=", callbackUrl)
                    .and("business_type", "=", businessType);
            DynamicObject callbackLogDynamic = BusinessDataServiceHelper.loadSingle("invsm_callback_log",
                    PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_log"), qFilter.toArray());
            if (null == callbackLogDynamic) {
                callbackLogDynamic = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
                callbackLogDynamic.set("create_time", new Date());
                callbackLogDynamic.set("business_type", businessType);
                callbackLogDynamic.set("business_system_code", invObj.getString("systemsource"));
                callbackLogDynamic.set("callbackbillno", relationObjs[0].get("sbillno"));
                callbackLogDynamic.set("callback_url", callbackUrl);
                callbackLogDynamic.set("invoicetype", invObj.getString("invoicetype"));
                callbackLogDynamic.set("issuetype", invObj.getString("issuetype"));
                callbackLogDynamic.set("org", invObj.get("orgid"));
            } else {
                callbackLogDynamic.set("callback_status", "");
                callbackLogDynamic.set("callback_result", "");
            }
            // The retry count, callback type and bill id are reset on every end event, for a new
            // log and a reused one alike.
            callbackLogDynamic.set("retry_times", 0);
            callbackLogDynamic.set("callbacktype", CallBackLogTypeEnum.allCallback.getValue());
            callbackLogDynamic.set("business_fid", relationObjs[0].get("sbillid"));

            String invoiceCode = invObj.getString("invoicecode");
            if (StringUtils.isNotBlank(invoiceCode)) {
                callbackLogDynamic.set("invoicecode", invObj.getString("invoicecode"));
            }

            String invoiceNo = invObj.getString("invoiceno");
            if (StringUtils.isNotBlank(invoiceNo)) {
                callbackLogDynamic.set("invoiceno", invObj.getString("invoiceno"));
            }

            // 设置发票回调错误信息
            callbackLogDynamic.set("callback_message", errorMsg);

            // Saving and publishing both happen while the lock is held, so the queued message
            // carries the fields as just saved.
            ImcSaveServiceHelper.save(callbackLogDynamic);
            CallbackLogVo callbackLogVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callbackLogDynamic);
            MqPublishUtils.publish("imc", "imc.sim.api_queue", JSON.toJSONString(callbackLogVo));
        } finally {
            // Released in finally, so a failed save or publish still frees the bill's lock.
            lock.unlock();
        }
    }

    /**
     * 重试
     *
     * @param callBackLogDynamicObject
     *            回调日志
     */
    public static void handlerErrorCallBackTask(DynamicObject callBackLogDynamicObject) {

        // Once three attempts are counted the log is ignored, and the count no longer changes.
        int retryTimes = callBackLogDynamicObject.getInt("retry_times");
        if (retryTimes < 3) {
            try {
                // 构造发票请求数据
                QFilter qFilter = new QFilter("id", "=", callBackLogDynamicObject.get("business_fid"));
                DynamicObject invoiceDynamicObject = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), qFilter.toArray());
                // If the invoice no longer exists, nothing is sent and the retry count stays the
                // same.
                if (invoiceDynamicObject != null) {
                    // 根据数据库中发票信息生成发票VO
                    InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoiceDynamicObject,
                            callBackLogDynamicObject.getString("business_type"));
                    invoiceVo.setBillNo(callBackLogDynamicObject.getString("callbackbillno"));
                    // 获取配置 需要重试回调的系统
                    Map<String, String> botpErrorCallBackConfig = ImcConfigUtil.getValue("botp_bill_need_error_callback");
                    String systemSource = callBackLogDynamicObject.getString("business_system_code");
                    String businessType = callBackLogDynamicObject.getString("business_type");
                    // 业务系统开启了错误回调配置
                    if (ParamConfigConstant.ErrorCallBack.YES.equals(botpErrorCallBackConfig.get(systemSource))) {
                        // 重试回调系统单据
                        CallbackHelperUtil.sendCallBackMsgBOTP(invoiceDynamicObject, systemSource, businessType, false);
                    } else {
                        // 否则就是走常规重试回调
                        // 根据组织参数判断是否使用全电报文回调
                        String data;
                        boolean alleCallback = !SystemParameterHelper.getInvsmParameterBoolean(
                                DynamicObjectUtil.getDynamicObjectLongValue(invoiceDynamicObject.get("orgid")), "alle_callback_type");
                        if (alleCallback && ("ALLE.INVOICE.OPEN".equals(invoiceDynamicObject.getString("datahash"))
                                || "ALLE.INVOICE.RED".equals(invoiceDynamicObject.getString("datahash")))) {
                            data = JSON.toJSONString(new AllEApiHelper().transferAllEInvoiceVO(invoiceDynamicObject));
                        } else {
                            data = JSON.toJSONString(invoiceVo);
                        }
                        BizControlVo bizControlVo = IssuePolicyHelper.getBizControlVo(invoiceDynamicObject);
                        // The log's stored callback_message is passed as the error text, so a
                        // resent error log again carries a failure returnCode. If the message is
                        // blank it is reported as success instead.
                        sendCallBackHttpRequest(callBackLogDynamicObject.getString("callback_message"), callBackLogDynamicObject, data, bizControlVo);
                    }
                    // Incremented after either branch, so the HTTP path updates the log twice:
                    // once inside sendCallBackHttpRequest and once here with the new count. An
                    // exception before this line skips the increment.
                    callBackLogDynamicObject.set("retry_times", retryTimes + 1);
                    ImcSaveServiceHelper.update(callBackLogDynamicObject);
                }
            } catch (Exception e) {
                LOGGER.error("handlerErrorCallBackTask", e);
            }
        }
    }

    /**
     * 重新发送单据的整单回调日志(allCallback)：单据的发票都到终态时一次回调全部发票并按应答更新日志
     *
     * @param callBackLogDynamicObject
     *            整单回调日志
     */
    public static void handlerAllCallBackTask(DynamicObject callBackLogDynamicObject, boolean checkRetryTimes) {
        try {
            // business_fid of a bill-level log holds the original bill id, as set in
            // createBillCallbackLog, so the bill is loaded by that id.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle("sim_original_bill", "",
                    new QFilter("id", "=", callBackLogDynamicObject.get("business_fid")).toArray());
            if (bill == null) {
                LOGGER.info("handlerAllCallBackTask bill not found " + callBackLogDynamicObject.get("business_fid"));
                return;
            }
            CallbackLogVo callbackLogVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callBackLogDynamicObject);
            // The all-callback service decides from the bill and the log VO whether to send, and
            // returns the receiver's response.
            CallbackResponseVo responseVo = new InvoiceAllCallbackServiceImpl().callBack(callbackLogVo, bill);
            // null: invoices of the bill are still being issued, nothing was sent
            if (responseVo != null) {
                // Only a non-null response updates the log, passing true as the third argument;
                // otherwise the log is left as it was.
                CallbackHelperUtil.updateCallbackLog(callBackLogDynamicObject, responseVo, true);
            }
        } catch (Exception e) {
            LOGGER.error("handlerAllCallBackTask", e);
        }
    }
}
