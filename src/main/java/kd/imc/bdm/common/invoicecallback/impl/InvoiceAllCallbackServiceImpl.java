/*
 * Sends one combined callback covering every invoice of a bill, for all-callback logs whose
 * business system code starts with 3std1 and resolves through CallbackHelperUtil.
 * queryBillAllInvoice finds the bill's invoices through sim_bill_inv_relation, and for red
 * issuance it swaps in invoices found via red confirm bills or red info rows. callBack sends at
 * once for an open callback on a bill with validstate "2". Otherwise it sends only when
 * checkInvoiceAllIssueOrRed finds every invoice finished, cancelled or matched by a red invoice,
 * and in the red case the list is replaced by those red invoices first. sendMsg2BusinessSystem
 * converts the invoices to InvoiceVo and posts them through SendCallBackHelper.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.dto.CallbackLogVo;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.IssuePolicyHelper;
import kd.imc.bdm.common.helper.callback.ApiCallBackHelper;
import kd.imc.bdm.common.helper.callback.SendCallBackHelper;
import kd.imc.bdm.common.invoicecallback.AbstractInvoiceCallBackServiceImpl;
import kd.imc.bdm.common.openapi.BizControlVo;
import kd.imc.bdm.common.openapi.CallbackResponseVo;
import kd.imc.bdm.common.openapi.InvoiceVo;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.collections.CollectionUtils;

public class InvoiceAllCallbackServiceImpl extends AbstractInvoiceCallBackServiceImpl {


    @Override
    public boolean support(CallbackLogVo callbackLogVo) {
        String businessSystemCode = callbackLogVo.getBusinessSystemCode();

        // All three conditions must hold. The prefix check runs before the lookup, so codes
        // without the 3std1 prefix never reach CallbackHelperUtil.
        return CallBackLogTypeEnum.allCallback.getValue().equals(callbackLogVo.getCallbackType()) &&
                businessSystemCode.startsWith("3std1") && CallbackHelperUtil.getBusinessSystemByCode(businessSystemCode) != null;
    }

    @Override
    public CallbackResponseVo callBack(CallbackLogVo callbackLogVo, DynamicObject bill) {
        // The list is modified in place later: checkInvoiceAllIssueOrRed may replace its contents
        // before it is sent.
        List<DynamicObject> invoices = queryBillAllInvoice(bill, callbackLogVo);
        // No invoice issued yet (e.g. no red confirm bill issued): nothing to send.
        if (invoices.isEmpty()) {
            // A null response means no callback was sent; the final return uses null the same way
            // when the invoices are not all complete.
            return null;
        }

        // 开票回调且单据validstate为2时直接回调
        if (OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType()) &&
                "2".equals(bill.getString("validstate"))) {
            // validstate "2" skips the completeness check, so invoices that are still in progress
            // are sent as well.
            return sendMsg2BusinessSystem(bill, invoices, callbackLogVo);
        }

        // 校验是否全部发票都开完/都作废/都红冲了
        if (checkInvoiceAllIssueOrRed(bill, callbackLogVo, invoices)) {
            return sendMsg2BusinessSystem(bill, invoices, callbackLogVo);
        }
        return null;
    }

    /**
     * Chooses the rule by business type. Open requires each issuestatus to be ok or failed, cancel
     * requires invoicestatus "6", and any other type requires a red invoice in the same org that
     * names this invoice by original code and number. The first invoice that fails stops the check
     * with false; an empty list returns true.
     */
    private boolean checkInvoiceAllIssueOrRed(DynamicObject bill, CallbackLogVo callbackLogVo, List<DynamicObject> invoices) {
        List<DynamicObject> redInvoice = new ArrayList<>(invoices.size());
        for (DynamicObject invoiceObj : invoices) {
            if (OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType()) ||
                    OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode().equals(callbackLogVo.getBusinessType())) {
                if (OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType())) {
                    // Both ok and failed count as final, so a failed issuance does not hold the
                    // callback back.
                    ImmutableSet<String> finalIssueStatuses = ImmutableSet.of(IssueStatusEnum.ok.getCode(), IssueStatusEnum.failed.getCode());
                    if (!finalIssueStatuses.contains(invoiceObj.getString("issuestatus"))) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info(String.format("%s\u5b58\u5728\u6ca1\u6709\u5f00\u7968\u7ed3\u675f\u7684\u53d1\u7968", bill.getString("billno")));
                        }
                        return false;
                    }
                } else {
                    if (!"6".equals(invoiceObj.getString("invoicestatus"))) {
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info(String.format("%s\u5b58\u5728\u6ca1\u6709\u4f5c\u5e9f\u6210\u529f\u7684\u53d1\u7968", bill.getString("billno")));
                        }
                        return false;
                    }
                }
            } else {
                // One red invoice is looked up per original with loadSingle, so only a single red
                // counterpart is taken for each.
                QFilter qFilter = new QFilter("orgid", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("orgid")))
                        .and("originalinvoicecode", "=", invoiceObj.getString("invoicecode"))
                        .and("originalinvoiceno", "=", invoiceObj.getString("invoiceno"));
                DynamicObject redObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                        PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                        qFilter.toArray());
                if (redObj == null) {
                    if (LOGGER.isInfoEnabled()) {
                        LOGGER.info(String.format("%s\u5b58\u5728\u6ca1\u6709\u7ea2\u51b2\u7684\u53d1\u7968", bill.getString("billno")));
                    }
                    return false;
                }
                redInvoice.add(redObj);
            }
        }
        // In the red branch the caller's list is emptied and refilled with the red counterparts,
        // so the callback describes the red invoices. Example: blue A and B with reds A' and B'
        // leave [A', B'].
        if (CollectionUtils.isNotEmpty(redInvoice)) {
            invoices.clear();
            invoices.addAll(redInvoice);
        }
        return true;
    }

    private CallbackResponseVo sendMsg2BusinessSystem(DynamicObject bill, List<DynamicObject> invoices, CallbackLogVo callbackLogVo) {
        List<InvoiceVo> invoiceVoList = new ArrayList<>(invoices.size());
        // 获取回调日志的businessType判断是否是开票
        boolean isIssue = OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType()) ||
                OpenApiCallbackInterfaceCodeEnum.INVOICE_RED.getCode().equals(callbackLogVo.getBusinessType()) ||
                OpenApiCallbackInterfaceCodeEnum.ALLE_INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType());
        for (DynamicObject invoice : invoices) {
            // One missing file aborts the whole batch with null, so no partial callback is sent.
            if (isIssue && InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                // 仅回调校验电票文件
                if (!InvoiceCallBackServiceImpl.checkFileExists(invoice.getDate("issuetime"), invoice.getString("invoiceno"))) {
                    return null;
                }
            }
            InvoiceVo invoiceVo = ApiCallBackHelper.invoiceDynamicConvert2InvoiceVo(invoice, callbackLogVo.getBusinessType());
            // 批次单据编号
            invoiceVo.setBillNo(bill.getString("billno"));
            invoiceVoList.add(invoiceVo);
        }
        DynamicObject callbackLog = BusinessDataServiceHelper.loadSingle(callbackLogVo.getId(), "invsm_callback_log");
        // Control settings are taken from the first invoice only. The list is non-empty here
        // because callBack returns early when it is empty, and the red swap only happens when
        // there are red invoices.
        BizControlVo bizControlVo = IssuePolicyHelper.getBizControlVo(invoices.get(0));

        // The log's callback message is passed only when some converted invoice has no invoice
        // number; when every invoice has one, null is passed instead.
        boolean allIssueSuccess = invoiceVoList.stream().allMatch(inv -> StringUtils.isNotBlank(inv.getInvoiceNum()));
        return SendCallBackHelper.sendCallBackHttpRequest(allIssueSuccess ? null : callbackLogVo.getCallbackMessage(),
                callbackLog, JSONObject.toJSONString(invoiceVoList), false, bizControlVo);
    }

    /**
     * Relation rows give target ids, which are deduplicated with distinct. An empty final id list
     * loads no invoices, and callBack then returns null.
     */
    private List<DynamicObject> queryBillAllInvoice(DynamicObject bill, CallbackLogVo callbackLogVo) {
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "tbillid",
                new QFilter("sbillid", "=", bill.getPkValue()).toArray());

        List<Long> invIdList = Stream.of(relations).map(o -> o.getLong("tbillid"))
                .distinct().collect(Collectors.toList());
        // 开红票时，按红字确认单/红字信息表的状态取已开具的发票
        if (OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType()) ||
                OpenApiCallbackInterfaceCodeEnum.ALLE_INVOICE_OPEN.getCode().equals(callbackLogVo.getBusinessType())) {
            // For red issuance, the relation ids are read as red confirm bill ids. They are
            // replaced by the invoices whose confirm issuestatus is "0", found by number alone. If
            // no confirm bill matches, the original ids stay. If none has that status, the list
            // ends up empty, no invoice loads and callBack sends nothing.
            if (InvoiceUtils.isAllEInvoice(callbackLogVo.getInvoiceType()) &&
                    IssueType.RED_INVOICE.getTypeCode().equals(callbackLogVo.getIssueType())) {
                DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                        String.join(",", "issuestatus", "invoiceno"),
                        new QFilter("id", "in", invIdList).toArray());
                if (redConfirms.length != 0) {
                    invIdList.clear();
                    for (DynamicObject redConfirm : redConfirms) {
                        if ("0".equals(redConfirm.getString("issuestatus"))) {
                            QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo("", redConfirm.getString("invoiceno"));
                            DynamicObject invoiceObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", qFilter.toArray());
                            // Only the primary key is used, so the invoice is loaded with no extra
                            // fields.
                            invIdList.add((Long) invoiceObj.getPkValue());
                        }
                    }
                }
            } else if (InvoiceUtils.isSpecialInvoice(callbackLogVo.getInvoiceType()) &&
                    IssueType.RED_INVOICE.getTypeCode().equals(callbackLogVo.getIssueType())) {
                // Same replacement for special invoices via sim_red_info. Only rows with status
                // "4" contribute, and their invoice is found by both code and number. If the
                // matched rows all have other statuses, the list ends up empty.
                DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info",
                        String.join(",", "status", "invoicecode", "invoiceno"),
                        new QFilter("id", "in", invIdList).toArray());
                if (redInfos.length != 0) {
                    invIdList.clear();
                    for (DynamicObject redInfo : redInfos) {
                        if ("4".equals(redInfo.getString("status"))) {
                            QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo(
                                    redInfo.getString("invoicecode"), redInfo.getString("invoiceno"));
                            DynamicObject invoiceObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", qFilter.toArray());
                            invIdList.add((Long) invoiceObj.getPkValue());
                        }
                    }
                }
            }
        }
        DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true),
                new QFilter("id", "in", invIdList).toArray());
        // Returned as a List because checkInvoiceAllIssueOrRed clears and refills the list it is
        // given.
        return Arrays.stream(invoices).collect(Collectors.toList());
    }

}
