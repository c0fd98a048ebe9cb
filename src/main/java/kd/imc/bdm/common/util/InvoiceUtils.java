/*
 * Classifies invoice type codes against two fixed code lists: the all-electronic types and the
 * tax-control special types.
 */
package kd.imc.bdm.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 发票票种判断。票种代码：004 增值税专用发票、028 增值税电子专用发票；
 * 数电票 081 电子发票（增值税专用发票）、082 电子发票（普通发票）、085 数电纸质专票、086 数电纸质普票。
 */
public class InvoiceUtils {

    /**
     * The list is unmodifiable because getAllEInvoiceType hands out this same instance, so callers
     * that try to add get UnsupportedOperationException.
     */
    private static final List<String> ALL_E_TYPES = Collections.unmodifiableList(Arrays.asList("081", "082", "085", "086"));

    private static final List<String> SPECIAL_TYPES = Collections.unmodifiableList(Arrays.asList("004", "028"));

    private InvoiceUtils() {
    }

    /**
     * 全部数电票票种代码
     */
    public static List<String> getAllEInvoiceType() {
        return ALL_E_TYPES;
    }

    /**
     * 是否数电票
     */
    public static boolean isAllEInvoice(String invoiceType) {
        // Matching uses exact string equality, so "81" and " 081" are not recognised.
        return invoiceType != null && ALL_E_TYPES.contains(invoiceType);
    }

    /**
     * 是否税控专票（纸质专票、电子专票），其红冲走红字信息表
     */
    public static boolean isSpecialInvoice(String invoiceType) {
        return invoiceType != null && SPECIAL_TYPES.contains(invoiceType);
    }
}
