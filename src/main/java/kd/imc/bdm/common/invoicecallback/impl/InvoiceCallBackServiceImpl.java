/*
 * Checks whether sim_vatinvoice has a record with the given invoice number, and the given issue
 * time when one is passed, whose pdffileurl is not blank.
 */
package kd.imc.bdm.common.invoicecallback.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票回调的公共校验
 */
public class InvoiceCallBackServiceImpl {

    private InvoiceCallBackServiceImpl() {
    }

    /**
     * 电子发票的版式文件是否已生成(该开票时间、号码的发票有 pdf 文件地址)
     */
    public static boolean checkFileExists(Date issueTime, String invoiceNo) {
        QFilter filter = new QFilter("invoiceno", "=", invoiceNo);
        // A null issue time drops the time condition, so the lookup then matches on invoice number
        // alone.
        if (issueTime != null) {
            filter.and("issuetime", "=", issueTime);
        }
        DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "pdffileurl", filter.toArray());
        // No matching invoice, or a blank pdffileurl, gives false.
        return invoice != null && StringUtils.isNotBlank(invoice.getString("pdffileurl"));
    }
}
