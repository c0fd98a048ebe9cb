/*
 * Callback payload for one invoice in the standard format. Each field's BeanFieldAnnotation names
 * the invoice property it is copied from when ApiCallBackHelper builds it through
 * DynamicObjectUtil.dynamicObject2Bean. When fastjson writes it, the JSON keys follow the getter
 * names, so renaming a property changes the key sent to business systems. The items entry becomes
 * a list of InvoiceDetailVo rows; ApiCallBackHelper numbers them, or removes them for cancel
 * callbacks.
 */
package kd.imc.bdm.common.openapi;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;

/**
 * 回调给业务系统的发票信息，明细行为 InvoiceDetailVo
 */
public class InvoiceVo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Copied from billno, the same property RelationHelper.getRedTBillId uses to find the original
     * bill.
     */
    @BeanFieldAnnotation(dynamicFiled = "billno")
    private String billNo;
    @BeanFieldAnnotation(dynamicFiled = "invoicecode")
    private String invoiceCode;
    /**
     * The source property is invoiceno, but the JSON key follows this field's name, invoiceNum.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String invoiceNum;
    /**
     * Written as text in yyyy-MM-dd HH:mm:ss form rather than as a timestamp number.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private Date invoiceDate;
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoiceType;
    /**
     * Holds the issuetype code that RelationHelper.isRedInvoice compares with the red-invoice type
     * code.
     */
    @BeanFieldAnnotation(dynamicFiled = "issuetype")
    private String issueType;
    @BeanFieldAnnotation(dynamicFiled = "invoicestatus")
    private String invoiceStatus;
    /**
     * serialNo carries the invoice's orderno property.
     */
    @BeanFieldAnnotation(dynamicFiled = "orderno")
    private String serialNo;
    /**
     * The seller fields are copied from salertaxno and salername.
     */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String salerTaxpayerId;
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String salerName;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxpayerId;
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;
    /**
     * The amount fields are BigDecimal, so invoiceamount, totaltax and totalamount pass through
     * without floating-point rounding.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal invoiceAmount;
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal totalTaxAmount;
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal totalAmount;
    /**
     * These are the same code and number RelationHelper.getOriBlueInvoiceRelation uses to find a
     * red invoice's blue invoice.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoicecode")
    private String originalInvoiceCode;
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String originalInvoiceNum;
    /**
     * InvoiceCallBackServiceImpl.checkFileExists treats a non-blank pdffileurl as a sign that the
     * layout file exists.
     */
    @BeanFieldAnnotation(dynamicFiled = "pdffileurl")
    private String pdfUrl;
    @BeanFieldAnnotation(dynamicFiled = "remark")
    private String remark;
    /**
     * classType makes the copier build InvoiceDetailVo elements from the rows of the items entry.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = InvoiceDetailVo.class)
    private List<InvoiceDetailVo> invoiceDetail;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceNum() {
        return invoiceNum;
    }

    public void setInvoiceNum(String invoiceNum) {
        this.invoiceNum = invoiceNum;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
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

    public String getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(String invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSalerTaxpayerId() {
        return salerTaxpayerId;
    }

    public void setSalerTaxpayerId(String salerTaxpayerId) {
        this.salerTaxpayerId = salerTaxpayerId;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getBuyerTaxpayerId() {
        return buyerTaxpayerId;
    }

    public void setBuyerTaxpayerId(String buyerTaxpayerId) {
        this.buyerTaxpayerId = buyerTaxpayerId;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setTotalTaxAmount(BigDecimal totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getOriginalInvoiceNum() {
        return originalInvoiceNum;
    }

    public void setOriginalInvoiceNum(String originalInvoiceNum) {
        this.originalInvoiceNum = originalInvoiceNum;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<InvoiceDetailVo> getInvoiceDetail() {
        return invoiceDetail;
    }

    /**
     * ApiCallBackHelper passes null here for cancel callbacks; fastjson then leaves the detail
     * array out of the JSON by default.
     */
    public void setInvoiceDetail(List<InvoiceDetailVo> invoiceDetail) {
        this.invoiceDetail = invoiceDetail;
    }
}
