/*
 * Lists interface error codes with display names. FAIL's code is the default used by MsgException,
 * by the mobile-cloud registration fallback and by the handling of unreadable callback replies.
 */
package kd.imc.bdm.common.message.constant;

/**
 * 接口返回的错误码及其说明
 */
public enum ErrorType {
    SUCCESS("0000", "成功"),
    FAIL("9999", "失败"),
    EMPTY_PARAM("1001", "参数为空"),
    RPA_CONFIRM_STATUS_ERROR("1310", "RPA确认状态异常");

    private final String code;
    private final String name;

    ErrorType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
