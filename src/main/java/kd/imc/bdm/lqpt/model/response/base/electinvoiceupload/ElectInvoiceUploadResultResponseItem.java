/*
 * Holds one invoice's upload outcome: its number, a status code and a message. The status stays a
 * string, so callers compare it with the two-character codes; nothing here validates it.
 */
package kd.imc.bdm.lqpt.model.response.base.electinvoiceupload;

/**
 * 单张发票上传结果：status 00 成功、01 处理中、02 失败、03 电票生成中
 */
public class ElectInvoiceUploadResultResponseItem {

    /** 发票号码 */
    private String fphm;

    /** 处理状态 */
    private String status;

    /** 处理信息 */
    private String message;

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
