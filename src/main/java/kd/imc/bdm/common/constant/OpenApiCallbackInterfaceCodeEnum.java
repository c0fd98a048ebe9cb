/*
 * Gives the interface codes written to callback logs and callback messages; getCode returns the
 * dotted text, which differs from the constant name.
 */
package kd.imc.bdm.common.constant;

/**
 * 开放接口回调的接口编码(回调日志 business_type，回调报文 interfaceCode)
 */
public enum OpenApiCallbackInterfaceCodeEnum {
    INVOICE_OPEN("INVOICE.OPEN"),
    INVOICE_RED("INVOICE.RED"),
    INVOICE_CANCEL("INVOICE.CANCEL"),
    ALLE_INVOICE_OPEN("ALLE.INVOICE.OPEN");

    private final String code;

    OpenApiCallbackInterfaceCodeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
