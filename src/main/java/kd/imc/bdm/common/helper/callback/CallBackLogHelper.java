/*
 * Records callback log entries in invsm_callback_log for an invoice, reusing a matching log when
 * one exists instead of saving a duplicate. addCallbackLog first maps an invoice-open business
 * type to the red code for red invoices. On the success path it then looks for an existing
 * non-error log through queryDBLogObj, and only when none is found does it build a log with
 * createCallBackObj and save it. For sources that CallbackHelperUtil marks as receivable issue
 * bills, the log points at the original bill, which getFiBillRelation finds directly or, for red
 * invoices, through red information, red confirmation or blue invoice records. Any exception is
 * logged and turns into a null return.
 */
package kd.imc.bdm.common.helper.callback;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;

public class CallBackLogHelper {

    private static final Log LOGGER = LogFactory.getLog(CallBackLogHelper.class);
    /**
     * 生成回调日志（红冲逻辑生成的推送日志回调类型为红冲）
     */
    public static DynamicObject addCallbackLog(DynamicObject invObj,String businessSystemCode,String businessType,String callbackUrl) {
    	// Defaults isSuccess to true, so this overload may hand back an existing log rather than
    	// create one.
    	return addCallbackLog(invObj,businessSystemCode,businessType,callbackUrl,true);
    }
    
    /**
     * Returns the reused or newly saved log, or null when a bill-source relation is missing or any
     * exception is thrown, so callers must handle null.
     */
    public static DynamicObject addCallbackLog(DynamicObject invObj,String businessSystemCode,String businessType,String callbackUrl,boolean isSuccess){
        try {
            String issueType = invObj.getString("issuetype");
            // Only the open code is rewritten. For example, INVOICE_OPEN with a red issuetype
            // becomes INVOICE_RED, so red logs are stored and matched under their own type, and
            // other business types pass through unchanged.
            if(OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(businessType)){
                businessType = IssueType.RED_INVOICE.getTypeCode().equals(issueType)? OpenApiCallbackInterfaceCodeEnum.INVOICE_RED.getCode():OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode();
            }
            // Stays empty on the failure path, which skips the lookup and always creates a fresh
            // error log.
            DynamicObject[] callBackLogs = new DynamicObject[0];
            if (isSuccess){
                callBackLogs = queryDBLogObj(invObj, businessSystemCode, businessType, callbackUrl);
            }
            // When several logs match, the first one loaded is used, and it is returned as loaded
            // without any update or save.
            if(callBackLogs.length>0){
                LOGGER.info("addCallbackLogFromQuery");
                return callBackLogs[0];
            }

            DynamicObject callBackObj = createCallBackObj(invObj, businessSystemCode, businessType, callbackUrl, issueType, isSuccess);
            // A null here means a bill source had no bill relation, so nothing is saved and null
            // is returned.
            if(null != callBackObj){
                SaveServiceHelper.save(new DynamicObject[]{callBackObj});
            }
            return callBackObj;
        }catch (Exception e){
            LOGGER.error("生成回调日志记录异常", e);
            return null;
        }

    }

    /**
     * Builds an unsaved log that the caller must save, or returns null for a bill source with no
     * relation.
     */
    public static DynamicObject createCallBackObj(DynamicObject invObj,String businessSystemCode,String businessType, String callbackUrl, String issueType, boolean isSuccess){
        Date time = new Date();
        DynamicObject callbackDynamic = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
        callbackDynamic.set("business_type", businessType);
        callbackDynamic.set("business_system_code", businessSystemCode);

        // For the bill source, the log refers to the original bill's id and number; otherwise
        // business_fid is the invoice id.
        if (CallbackHelperUtil.isFromArIssueBill(businessSystemCode)) {
            DynamicObject billRelation = getFiBillRelation(invObj);
            if (billRelation == null) {
                return null;
            }
            callbackDynamic.set("callbacktype", "bill");
            callbackDynamic.set("callbackbillno", billRelation.getString("sbillno"));
            callbackDynamic.set("business_fid", billRelation.getLong("sbillid"));

        } else {
            callbackDynamic.set("callbacktype", "invoice");
            callbackDynamic.set("business_fid", invObj.get("id"));
        }

        // The error type replaces the bill or invoice type set above, and both lookups exclude
        // error types, so error logs are never reused.
        if (!isSuccess){
            callbackDynamic.set("callbacktype", CallBackLogTypeEnum.invoiceError.getValue());
        }

        // New logs start with zero retries, callback_result "1", and equal create and update
        // times. invoicecode, invoiceno, callback_url, business_system_code and business_type are
        // all written here and are all compared by the invoice-source lookup.
        callbackDynamic.set("retry_times", 0);
        callbackDynamic.set("create_time", time);
        callbackDynamic.set("update_time", time);
        callbackDynamic.set("callback_result", "1");
        callbackDynamic.set("callback_url", callbackUrl);
        callbackDynamic.set("invoicetype", invObj.get("invoicetype"));
        callbackDynamic.set("invoicecode", invObj.get("invoicecode"));
        callbackDynamic.set("invoiceno", invObj.get("invoiceno"));
        callbackDynamic.set("invoicestatus", invObj.get("invoicestatus"));
        callbackDynamic.set("issuetype", issueType);
        callbackDynamic.set("callback_message", "");
        callbackDynamic.set("org", invObj.get("orgid"));
        // targetsystem is always "systemsource" here, so logs made by this method are never
        // excluded by the "originalbill" condition in the invoice-source lookup.
        callbackDynamic.set("targetsystem", "systemsource");

        return callbackDynamic;
    }

    /**
     * 通过日志管理查已存在记录
     */
    private static DynamicObject[] queryDBLogObj(DynamicObject invObj,String businessSystemCode,String businessType, String callbackUrl){
        QFilter qFilter;
        // Error logs are never reused, whatever the source.
        String[] errorTypes = {CallBackLogTypeEnum.billError.getValue(), CallBackLogTypeEnum.invoiceError.getValue()};
        if (CallbackHelperUtil.isFromArIssueBill(businessSystemCode)) {

            // For the receivable bill source, a match needs only a non-error log with the bill
            // number from batchbelong and, if given, the business type; URL, system code and
            // invoice are not compared.
            qFilter = new QFilter("callbackbillno", "=", invObj.getString("batchbelong"))
                    .and("callbacktype", "not in", errorTypes);
            if (StringUtils.isNotEmpty(businessType)){
                qFilter.and("business_type", "=", businessType);
            }

        } else {

            // For invoice sources every listed field must match exactly, so a different callback
            // URL or system code leads to a new log being created.
            qFilter = new QFilter("callbacktype", "not in", errorTypes)
                    .and("invoicecode", "=", invObj.get("invoicecode"))
                    .and("invoiceno", "=", invObj.get("invoiceno"))
                    .and("callback_url", "=", callbackUrl)
                    .and("business_system_code", "=", businessSystemCode)
                    .and("business_type", "=", businessType)
                    .and("targetsystem", "!=", "originalbill");

        }

        return BusinessDataServiceHelper.load("invsm_callback_log",
                PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_log", true), qFilter.toArray());

    }

    public static DynamicObject getFiBillRelation(DynamicObject invObj) {
        // Finds the sim_bill_inv_relation row, holding only sbillid and sbillno, that links the
        // invoice to its original bill.
        DynamicObject billRelation = getOriginalBillFromVatInvoiceId(invObj.get("id"));
        // 红票没有直接关联时，通过红字信息表/红字确认单/原蓝票查找原始单据
        if (billRelation == null && IssueType.RED_INVOICE.getTypeCode().equals(invObj.getString("issuetype"))) {
            String invoiceType = invObj.getString("invoicetype");
            // 专票的origininvoiceTable中的origininvoice_id是取的红字发票信息表id
            if (InvoiceUtils.isSpecialInvoice(invoiceType)) {
                DynamicObject redInfo = BusinessDataServiceHelper.loadSingle(
                        "sim_red_info", "", new QFilter("invoicecode", "=", invObj.getString("invoicecode"))
                                .and("invoiceno", "=", invObj.getString("invoiceno")).toArray());
                // Each branch returns null as soon as its intermediate record is missing, so for a
                // bill source no log gets created.
                if (redInfo == null) {
                    return null;
                }
                billRelation = getOriginalBillFromVatInvoiceId(redInfo.getPkValue());
            } else if (InvoiceUtils.isAllEInvoice(invoiceType)) {
                QFilter qFilter;
                // The red confirmation is found by using infocode as its number when infocode is
                // present, otherwise by the invoice number.
                if (StringUtils.isNotBlank(invObj.getString("infocode"))) {
                    qFilter = new QFilter("number", "=", invObj.getString("infocode"));
                } else {
                    qFilter = new QFilter("invoiceno", "=", invObj.getString("invoiceno"));
                }
                DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", "", qFilter.toArray());
                if (redConfirm == null) {
                    return null;
                }
                billRelation = getOriginalBillFromVatInvoiceId(redConfirm.getPkValue());
            } else {
                // Other red invoice types trace back through originalinvoicecode and
                // originalinvoiceno to the blue invoice, whose id is then used to look up the
                // relation.
                QFilter qFilter = new QFilter("invoicecode", "=", invObj.getString("originalinvoicecode"))
                        .and("invoiceno", "=", invObj.getString("originalinvoiceno"));
                DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", qFilter.toArray());
                if (blueInvoice == null) {
                    return null;
                }
                billRelation = getOriginalBillFromVatInvoiceId(blueInvoice.getPkValue());
            }
        }
        return billRelation;
    }

    /**
     * 通过发票id获取原始单据关联关系
     * @param invoiceId 发票id
     * @return 原始单据
     */
    private static DynamicObject getOriginalBillFromVatInvoiceId(Object invoiceId) {
        // Matches tbillid against the given id, which per the branches above may be an invoice,
        // red information or red confirmation id. Rows whose isdelete is "Y" are ignored.
        return BusinessDataServiceHelper.loadSingle(
                "sim_bill_inv_relation", String.join(",", "sbillid", "sbillno"),
                new QFilter("tbillid", "=", invoiceId)
                .and("isdelete", "!=", "Y").toArray());
    }

}
