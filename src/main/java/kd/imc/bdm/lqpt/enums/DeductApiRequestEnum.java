/*
 * Pairs each deduction API type code with the request model class for that call, so code that
 * holds only the code string can look up the class through getClazzByType. The thirteen codes as
 * declared are all distinct, so a lookup matches at most one constant.
 */
package kd.imc.bdm.lqpt.enums;

import kd.imc.bdm.lqpt.model.request.deduct.ApplyConfirmStatisRequest;
import kd.imc.bdm.lqpt.model.request.deduct.ApplyDeductStatisRequest;
import kd.imc.bdm.lqpt.model.request.deduct.ConfirmStatisQueryRequest;
import kd.imc.bdm.lqpt.model.request.deduct.DeductCustomResultRequest;
import kd.imc.bdm.lqpt.model.request.deduct.DeductCustomUploadRequest;
import kd.imc.bdm.lqpt.model.request.deduct.DeductInvoiceResultRequest;
import kd.imc.bdm.lqpt.model.request.deduct.DeductInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.request.deduct.DeductStatisQueryRequest;
import kd.imc.bdm.lqpt.model.request.deduct.TaxPeriodCustomResultRequest;
import kd.imc.bdm.lqpt.model.request.deduct.TaxPeriodDeductResultRequest;
import kd.imc.bdm.lqpt.model.request.deduct.TaxPeriodStatusRequest;
import kd.imc.bdm.lqpt.model.request.deduct.UnDeductInitDownRequest;
import kd.imc.bdm.lqpt.model.request.deduct.UnDeductInitFeedBackRequest;

public enum DeductApiRequestEnum {
    TAX_PERIOD_STATUS("HQDQSKSSQYDQSKSSQTJZT", TaxPeriodStatusRequest.class),
    DEDUCT_INVOICE("PLFPDKGX", DeductInvoiceUploadRequest.class),
    DEDUCT_INVOICE_QUERY("CXFPDKGXCLJG", DeductInvoiceResultRequest.class),
    DEDUCT_CUSTOM("PLHGJKSDKGX", DeductCustomUploadRequest.class),
    DEDUCT_CUSTOM_QUERY("CXHGJKSDKGXCLJG", DeductCustomResultRequest.class),
    APPLY_DEDUCT_STATISTICS("SQCXDKTJ", ApplyDeductStatisRequest.class),
    QUERY_DEDUCT_STATISTICS("CXTJCLJG", DeductStatisQueryRequest.class),
    APPLY_CONFIRM_STATISTICS("SQQRDKTJ", ApplyConfirmStatisRequest.class),
    QUERY_CONFIRM_STATISTICS("CXQRTJCLJG", ConfirmStatisQueryRequest.class),
    TAX_PERIOD_DEDUCT_RESULT("HQDQSKSSQFPDKGXCLJG", TaxPeriodDeductResultRequest.class),
    TAX_PERIOD_CUSTOM_RESULT("HQDQSKSSQHGJKSDKGXCLJG", TaxPeriodCustomResultRequest.class),
    UNDEDUCT_INIT_DOWN("WGXSJCSHQDXZSQDKGX", UnDeductInitDownRequest.class),
    UNDEDUCT_INIT_FEEDBACK("WGXSJCSHQDXZSQFKDKGX", UnDeductInitFeedBackRequest.class);

    /**
     * Code string that getClazzByType matches exactly, case included.
     */
    private String type;
    /**
     * Raw Class, so lookups return an untyped class and callers must cast whatever they build from
     * it.
     */
    private Class clazz;

    DeductApiRequestEnum(String type, Class clazz){
        this.type = type;
        this.clazz = clazz;
    }

    public String getType() {
        return type;
    }

    /**
     * Writes into the single shared constant, so every later getType or getClazzByType call in the
     * same JVM sees the new value.
     */
    public void setType(String type) {
        this.type = type;
    }


    public Class getClazz() {
        return clazz;
    }

    /**
     * As with setType, the change applies to the one shared constant and every later lookup.
     */
    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }


    /**
     * 按类型获取对应的请求类，未找到时返回null
     */
    public static Class getClazzByType(String type) {
        // Scans values() in declaration order and stops at the first equal code; for example
        // "PLFPDKGX" yields DeductInvoiceUploadRequest.class, while "plfpdkgx" or a null argument
        // yields null because equals is case-sensitive and false for null.
        Class clazz = null;
        for (DeductApiRequestEnum entity : DeductApiRequestEnum.values()) {
            if (entity.getType().equals(type)) {
                clazz = entity.getClazz();
                break;
            }
        }
        return clazz;
    }
}
