/*
 * Carries the outcome of one platform call: an error code, a message, a success flag and the bound
 * reply object. The two-argument constructor and the single-ErrorCode constructor derive success
 * from the code. The constructor that takes a flag sets success directly.
 */
package kd.imc.bdm.lqpt.model.response;

import kd.bos.exception.ErrorCode;
import kd.imc.bdm.lqpt.constant.LqptErrorCode;

/**
 * 乐企调用结果：errcode 为 "0000" 时成功，data 为与请求类对应的返回对象
 */
public class LqptResponse {

    private String errcode;
    private String description;
    private boolean success;
    private Object data;

    public LqptResponse() {
    }

    public LqptResponse(ErrorCode errorCode) {
        this(errorCode.getCode(), errorCode.getMessage());
    }

    /**
     * The flag is taken as given, so a non-success code can still be marked successful, and the
     * reverse.
     */
    public LqptResponse(ErrorCode errorCode, boolean success) {
        this.errcode = errorCode.getCode();
        this.description = errorCode.getMessage();
        this.success = success;
    }

    /**
     * A null errcode gives success false, because equals is called on the success code and not on
     * the argument.
     */
    public LqptResponse(String errcode, String description) {
        this.errcode = errcode;
        this.description = description;
        this.success = LqptErrorCode.SUCCESS.getCode().equals(errcode);
    }

    /**
     * 成功结果
     */
    public static LqptResponse ok(Object data) {
        LqptResponse response = new LqptResponse(LqptErrorCode.SUCCESS);
        response.setData(data);
        return response;
    }

    /**
     * Returns the same field as isSuccess.
     */
    public boolean success() {
        return success;
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
