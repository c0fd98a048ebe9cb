/*
 * Serializable result of one callback, holding a success flag, an error code, a message, a status
 * and the raw reply. valueOfSuccess and valueOfError build preset results, while
 * ApiCallBackHelper.setResponse fills one from the reply text.
 */
package kd.imc.bdm.common.openapi;

import java.io.Serializable;

/**
 * 回调结果：业务系统(或其微服务)的应答
 */
public class CallbackResponseVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;
    private String errorCode;
    private String message;
    private String status;
    /** 应答原文 */
    private String data;

    /**
     * Uses error code "0", the same value setResponse accepts as success in a reply; data stays
     * null.
     */
    public static CallbackResponseVo valueOfSuccess(String message, String status) {
        CallbackResponseVo vo = new CallbackResponseVo();
        vo.setSuccess(true);
        vo.setErrorCode("0");
        vo.setMessage(message);
        vo.setStatus(status);
        return vo;
    }

    /**
     * success is false, and status and data stay null.
     */
    public static CallbackResponseVo valueOfError(String errorCode, String message) {
        CallbackResponseVo vo = new CallbackResponseVo();
        vo.setSuccess(false);
        vo.setErrorCode(errorCode);
        vo.setMessage(message);
        return vo;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
