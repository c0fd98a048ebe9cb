/*
 * Lists callback log types; each value string equals the constant name and is what the
 * callbacktype column stores.
 */
package kd.imc.bdm.common.enums;

/**
 * 回调日志类型(invsm_callback_log.callbacktype)
 */
public enum CallBackLogTypeEnum {
    /** 发票失败回调 */
    invoiceError("invoiceError"),
    /** 单据失败回调 */
    billError("billError"),
    /** 单据全部发票开完后的整单回调 */
    allCallback("allCallback");

    private final String value;

    CallBackLogTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
