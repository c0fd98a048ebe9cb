/*
 * Builds the ORM filter that finds an invoice by its number and, when one is given, by its code as
 * well.
 */
package kd.imc.bdm.common.util;

import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票查询条件
 */
public class InvoiceQueryUtil {

    private InvoiceQueryUtil() {
    }

    /**
     * 按发票代码和号码查询；代码为空(全电发票)时只按号码
     */
    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        QFilter filter = new QFilter("invoiceno", "=", invoiceNo);
        // With a blank code the filter matches every invoice that has that number.
        if (StringUtils.isNotBlank(invoiceCode)) {
            filter.and("invoicecode", "=", invoiceCode);
        }
        return filter;
    }
}
