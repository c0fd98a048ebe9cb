/*
 * Holds one callback log row. Every field carries a BeanFieldAnnotation that names its column, so
 * DynamicObjectUtil can copy the whole row in both directions, and the class is Serializable so it
 * can be published to the message queue.
 */
package kd.imc.bdm.common.dto;

import java.io.Serializable;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 回调日志(invsm_callback_log)，发布到消息队列及回调策略使用
 */
public class CallbackLogVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the log row; it is a Long so a log that has not been saved can leave it null.
     */
    @BeanFieldAnnotation(dynamicFiled = "id")
    private Long id;
    /**
     * Boxed Long, so a missing business id stays null instead of becoming 0.
     */
    @BeanFieldAnnotation(dynamicFiled = "business_fid")
    private Long businessFid;
    @BeanFieldAnnotation(dynamicFiled = "business_system_code")
    private String businessSystemCode;
    /**
     * Holds an interface code such as INVOICE.OPEN from OpenApiCallbackInterfaceCodeEnum, whose
     * comment names this column.
     */
    @BeanFieldAnnotation(dynamicFiled = "business_type")
    private String businessType;
    /**
     * Holds one of the CallBackLogTypeEnum values: invoiceError, billError or allCallback. The
     * Java name differs from the column callbacktype only in case.
     */
    @BeanFieldAnnotation(dynamicFiled = "callbacktype")
    private String callbackType;
    @BeanFieldAnnotation(dynamicFiled = "callbackbillno")
    private String callbackBillNo;
    @BeanFieldAnnotation(dynamicFiled = "callback_url")
    private String callbackUrl;
    @BeanFieldAnnotation(dynamicFiled = "callback_message")
    private String callbackMessage;
    /**
     * Column documented by InvoiceType, for example 025 for the volume paper invoice.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoiceType;
    /**
     * Column documented by IssueType, where 1 marks a red invoice.
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetype")
    private String issueType;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBusinessFid() {
        return businessFid;
    }

    public void setBusinessFid(Long businessFid) {
        this.businessFid = businessFid;
    }

    public String getBusinessSystemCode() {
        return businessSystemCode;
    }

    public void setBusinessSystemCode(String businessSystemCode) {
        this.businessSystemCode = businessSystemCode;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(String callbackType) {
        this.callbackType = callbackType;
    }

    public String getCallbackBillNo() {
        return callbackBillNo;
    }

    public void setCallbackBillNo(String callbackBillNo) {
        this.callbackBillNo = callbackBillNo;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCallbackMessage() {
        return callbackMessage;
    }

    public void setCallbackMessage(String callbackMessage) {
        this.callbackMessage = callbackMessage;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getIssueType() {
        return issueType;
    }

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }
}
