/*
 * Holds an error code, a message and response data text, all set once through the constructor with
 * no setters. SendMsg2Imac fills it from the cloud reply or from a caught exception.
 */
package kd.imc.bdm.common.message.model;

/**
 * 消息云/移动云接口的响应：errorCode 为 "0000" 表示成功，respData 为响应的业务数据(JSON 文本)
 */
public class MsgResponse {

    private String errorCode;

    private String errorMsg;

    private String respData;

    public MsgResponse(String errorCode, String errorMsg, String respData) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.respData = respData;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getRespData() {
        return respData;
    }
}
