/*
 * Callback payload for one invoice in the all-electronic format. Its BeanFieldAnnotation mappings
 * read the same invoice properties as InvoiceVo, but under different JSON names and with fewer
 * fields: there is no invoice code, status, order number, original code, PDF link or remark. It
 * adds redConfirmNo from infocode and carries the same InvoiceDetailVo rows under items.
 */
package kd.imc.bdm.common.openapi.alle;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.openapi.InvoiceDetailVo;

/**
 * 全电发票报文格式的回调发票信息
 */
public class AllEInvoiceRequestDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    @BeanFieldAnnotation(dynamicFiled = "billno")
    private String billNo;
    /**
     * Only the invoice number is mapped; this payload has no invoice code field.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceno")
    private String invoiceNo;
    /**
     * Uses the same yyyy-MM-dd HH:mm:ss text form as InvoiceVo's invoiceDate.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    @BeanFieldAnnotation(dynamicFiled = "issuetime")
    private Date issueTime;
    @BeanFieldAnnotation(dynamicFiled = "invoicetype")
    private String invoiceType;
    @BeanFieldAnnotation(dynamicFiled = "issuetype")
    private String issueType;
    /**
     * sellerTaxNo and sellerName read salertaxno and salername, which InvoiceVo exposes as
     * salerTaxpayerId and salerName.
     */
    @BeanFieldAnnotation(dynamicFiled = "salertaxno")
    private String sellerTaxNo;
    @BeanFieldAnnotation(dynamicFiled = "salername")
    private String sellerName;
    @BeanFieldAnnotation(dynamicFiled = "buyertaxno")
    private String buyerTaxNo;
    @BeanFieldAnnotation(dynamicFiled = "buyername")
    private String buyerName;
    /**
     * amount and taxAmount read invoiceamount and totaltax, so their JSON keys differ from
     * InvoiceVo's invoiceAmount and totalTaxAmount.
     */
    @BeanFieldAnnotation(dynamicFiled = "invoiceamount")
    private BigDecimal amount;
    @BeanFieldAnnotation(dynamicFiled = "totaltax")
    private BigDecimal taxAmount;
    @BeanFieldAnnotation(dynamicFiled = "totalamount")
    private BigDecimal totalAmount;
    /**
     * Only the original number is carried; originalinvoicecode is not mapped.
     */
    @BeanFieldAnnotation(dynamicFiled = "originalinvoiceno")
    private String originalInvoiceNo;
    /**
     * redConfirmNo is filled from the invoice property infocode, which InvoiceVo does not carry.
     */
    @BeanFieldAnnotation(dynamicFiled = "infocode")
    private String redConfirmNo;
    /**
     * Rows from items become InvoiceDetailVo, the same detail type InvoiceVo uses.
     */
    @BeanFieldAnnotation(dynamicFiled = "items", classType = InvoiceDetailVo.class)
    private List<InvoiceDetailVo> items;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public Date getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(Date issueTime) {
        this.issueTime = issueTime;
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

    public String getSellerTaxNo() {
        return sellerTaxNo;
    }

    public void setSellerTaxNo(String sellerTaxNo) {
        this.sellerTaxNo = sellerTaxNo;
    }

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getOriginalInvoiceNo() {
        return originalInvoiceNo;
    }

    public void setOriginalInvoiceNo(String originalInvoiceNo) {
        this.originalInvoiceNo = originalInvoiceNo;
    }

    public String getRedConfirmNo() {
        return redConfirmNo;
    }

    public void setRedConfirmNo(String redConfirmNo) {
        this.redConfirmNo = redConfirmNo;
    }

    public List<InvoiceDetailVo> getItems() {
        return items;
    }

    public void setItems(List<InvoiceDetailVo> items) {
        this.items = items;
    }
}
