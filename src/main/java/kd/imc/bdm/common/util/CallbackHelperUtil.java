/*
 * Connects invoice callback logs to the business systems that receive callbacks. A log is created
 * and published to a message queue as JSON. The handler later reloads the stored log and its
 * invoice, passes them to the first strategy that supports the log, and records the result on the
 * log. The BOTP path skips the log and calls the blank-items strategy directly.
 */
package kd.imc.bdm.common.util;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.callback.CallBackLogHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.BlankItemsCallBackServiceImpl;
import kd.imc.bdm.common.invoicecallback.impl.InvoiceAllCallbackServiceImpl;
import kd.imc.bdm.common.openapi.CallbackResponseVo;

import org.apache.commons.lang3.StringUtils;

/**
 * 回调日志的推送与处理
 */
public class CallbackHelperUtil {

    private static final Log LOGGER = LogFactory.getLog(CallbackHelperUtil.class);

    /** 回调来源：手工重新回调(计入重试次数) */
    public static final int CALLBACK_BY_HAND = 2;

    /**
     * Order matters: callbackHandler uses the first strategy whose support accepts the log, so the
     * all-invoice strategy is tried before the blank-items one.
     */
    private static final List<AbstractInvoiceCallBackServiceImpl> STRATEGIES = Arrays.asList(
            new InvoiceAllCallbackServiceImpl(), new BlankItemsCallBackServiceImpl());

    private CallbackHelperUtil() {
    }

    /**
     * 业务系统配置(invsm_app_access_config)，编码为空或未配置时返回 null
     */
    public static DynamicObject getBusinessSystemByCode(String businessSystemCode) {
        if (StringUtils.isBlank(businessSystemCode)) {
            return null;
        }
        // Only these five fields are loaded, and they include encryption_type and aes_pwds, which
        // AesUtil.getData reads.
        return BusinessDataServiceHelper.loadSingle("invsm_app_access_config", "code,name,encryption_type,aes_pwds,is_valid",
                new QFilter("code", "=", businessSystemCode).toArray());
    }

    /**
     * 来源为应收(AR_*)开票单的业务系统，按单据回调
     */
    public static boolean isFromArIssueBill(String businessSystemCode) {
        return businessSystemCode != null && businessSystemCode.startsWith("AR_");
    }

    /**
     * 生成(或复用)发票回调日志并发布到 imc.sim.api_queue
     */
    public static void pushCallBackLogToMQ(DynamicObject invObj, String businessSystemCode, String businessType, String callbackUrl) {
        DynamicObject callbackLog = CallBackLogHelper.addCallbackLog(invObj, businessSystemCode, businessType, callbackUrl);
        // When addCallbackLog returns null nothing is published, and only the invoice number is
        // logged.
        if (callbackLog == null) {
            LOGGER.info("pushCallBackLogToMQ no callback log for " + invObj.getString("invoiceno"));
            return;
        }
        // The log is flattened to a CallbackLogVo and sent as JSON. callbackHandler parses the
        // same shape back and reloads the stored log by its id.
        CallbackLogVo callbackLogVo = DynamicObjectUtil.dynamicObject2Bean(CallbackLogVo.class, callbackLog);
        MqPublishUtils.publish("imc", "imc.sim.api_queue", JSON.toJSONString(callbackLogVo));
    }

    /**
     * 通过业务系统的BOTP回调微服务回写系统单据(isSuccess 为 false 时带失败码)
     */
    public static CallbackResponseVo sendCallBackMsgBOTP(DynamicObject invoice, String businessSystemCode, String businessType, boolean isSuccess) {
        CallbackLogVo callbackLogVo = new CallbackLogVo();
        callbackLogVo.setBusinessSystemCode(businessSystemCode);
        callbackLogVo.setBusinessType(businessType);
        // The callback type "invoice" marks success. Otherwise the invoiceError enum value is sent
        // as the callback type.
        callbackLogVo.setCallbackType(isSuccess ? "invoice" : CallBackLogTypeEnum.invoiceError.getValue());
        // A new blank-items strategy is called directly, with no support check and no callback
        // log, so the info line is the only record of this call.
        CallbackResponseVo response = new BlankItemsCallBackServiceImpl().callBack(callbackLogVo, invoice);
        LOGGER.info("sendCallBackMsgBOTP " + JSON.toJSONString(response));
        return response;
    }

    /**
     * 处理一条回调日志：交给第一个支持它的回调策略并记录结果；没有策略支持时按失败重试的方式回调
     *
     * @param callbackLogJson CallbackLogVo 的 JSON
     * @param source {@link #CALLBACK_BY_HAND} 计入重试次数
     */
    public static void callbackHandler(String callbackLogJson, int source) {
        CallbackLogVo callbackLogVo = JSON.parseObject(callbackLogJson, CallbackLogVo.class);
        // A message without an id is dropped in the same way as a log that is not found. The
        // stored log supplies business_fid, which is used as the sim_vatinvoice id.
        DynamicObject callbackLog = callbackLogVo.getId() == null ? null
                : BusinessDataServiceHelper.loadSingle("invsm_callback_log", "",
                        new QFilter("id", "=", callbackLogVo.getId()).toArray());
        if (callbackLog == null) {
            LOGGER.info("callbackHandler callback log not found " + callbackLogJson);
            return;
        }
        for (AbstractInvoiceCallBackServiceImpl strategy : STRATEGIES) {
            if (!strategy.support(callbackLogVo)) {
                continue;
            }
            // The invoice is loaded with all sim_vatinvoice properties, and only after a strategy
            // accepts the log.
            DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                    new QFilter("id", "=", callbackLog.get("business_fid")).toArray());
            if (invoice == null) {
                LOGGER.info("callbackHandler no invoice for callback log " + callbackLogVo.getId());
                return;
            }
            CallbackResponseVo response = strategy.callBack(callbackLogVo, invoice);
            // A null response leaves the log untouched, including its retry count.
            if (response != null) {
                updateCallbackLog(callbackLog, response, source == CALLBACK_BY_HAND);
            }
            return;
        }
        // Reached only when no strategy supports the log; the stored log is passed to the
        // error-callback task handler.
        SendCallBackHelper.handlerErrorCallBackTask(callbackLog);
    }

    /**
     * 按回调结果更新回调日志：成功状态为 "0"，失败为 "1" 并记录失败信息(最多 80 字)
     */
    public static void updateCallbackLog(DynamicObject callbackLog, CallbackResponseVo response, boolean countRetry) {
        // Status and result both take "0" or "1". The message is written only on failure, so an
        // earlier failure message is still there after a later success.
        String status = response.isSuccess() ? "0" : "1";
        callbackLog.set("callback_status", status);
        callbackLog.set("callback_result", status);
        if (!response.isSuccess()) {
            String message = String.format("回调方返回失败:%s", response.getMessage());
            // The 8-character prefix counts toward the 80 limit: a 90-character returned message
            // makes 98 characters, which are cut to 80, keeping 72 characters of the returned
            // message.
            callbackLog.set("callback_message", message.length() > 80 ? message.substring(0, 80) : message);
        }
        callbackLog.set("update_time", new Date());
        if (countRetry) {
            // Only runs started by hand (source 2) increase retry_times, so a log at 3 becomes 4.
            callbackLog.set("retry_times", callbackLog.getInt("retry_times") + 1);
        }
        ImcSaveServiceHelper.update(callbackLog);
    }
}
