/*
 * Unchecked exception that carries an error code and a message. Constructors without a code
 * default to ErrorType.FAIL, and the cause-taking constructor keeps the original exception as its
 * cause.
 */
package kd.imc.bdm.common.message.exception;

import kd.imc.bdm.common.message.constant.ErrorType;

/**
 * 业务消息异常（非受检），带错误码和错误信息
 */
public class MsgException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String errorCode;
    /**
     * Equals the Throwable message in every constructor, so callers can read it without depending
     * on getMessage.
     */
    private final String errorMsg;

    public MsgException(String errorMsg) {
        this(ErrorType.FAIL.getCode(), errorMsg);
    }

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public MsgException(Throwable cause, String errorMsg) {
        super(errorMsg, cause);
        this.errorCode = ErrorType.FAIL.getCode();
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
