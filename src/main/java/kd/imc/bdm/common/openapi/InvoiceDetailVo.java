/*
 * Holds one invoice detail line as a serializable bean. Each mapped field carries a
 * BeanFieldAnnotation naming its dynamic-field key, and fields marked JSONField(serialize=false)
 * are left out of fastjson output. A line can be filled through the no-argument constructor and
 * setters, the twelve-argument constructor builds an ordinary line, and the nine-argument
 * constructor builds a discount line with negated money. Several getters do not return the raw
 * field: detail id and goods code turn null or empty into an empty string, while quantity, price
 * and tax-inclusive price pass through BigDecimalUtil.getBigDecimalStr.
 */
package kd.imc.bdm.common.openapi;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanFieldAnnotation;
import kd.imc.bdm.common.util.BigDecimalUtil;

import org.apache.commons.lang3.StringUtils;

public class InvoiceDetailVo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Read back through getDetailId, which never returns null.
	 */
	@BeanFieldAnnotation(dynamicFiled="id")
	private String detailId;

	@BeanFieldAnnotation(dynamicFiled="billsourceid")
	private String billSourceId;

	@BeanFieldAnnotation(dynamicFiled="seq")
	private int seq;

	/**
	 * Maps to the "spbm" key, while revenueCode maps to the "goodscode" key, so the field names
	 * and keys do not line up one to one.
	 */
	@JSONField(serialize=false)
	@BeanFieldAnnotation(dynamicFiled="spbm")
	private String goodsCode; // 商品代码
	@BeanFieldAnnotation(dynamicFiled="goodsname")
	private String goodsName;
	@BeanFieldAnnotation(dynamicFiled="specification")
	private String specification;
	@BeanFieldAnnotation(dynamicFiled="unit")
	private String units;
	@BeanFieldAnnotation(dynamicFiled="num")
	private String quantity;
	@BeanFieldAnnotation(dynamicFiled="unitprice")
	private String price;
	@BeanFieldAnnotation(dynamicFiled="amount")
	private BigDecimal amount;
	@BeanFieldAnnotation(dynamicFiled="taxrate")
	private String taxRate;
	@BeanFieldAnnotation(dynamicFiled="tax")
	private BigDecimal taxAmount;
	@JSONField(serialize=false)
	@BeanFieldAnnotation(dynamicFiled="discountamount")
	private BigDecimal discountAmount;// 折扣金额
	/**
	 * Has no dynamic-field mapping and, unlike discountAmount, is not excluded from JSON output,
	 * so it is filled only through its setter.
	 */
	private BigDecimal discountTaxAmount;// 折扣税额
	@JSONField(serialize=false)
	@BeanFieldAnnotation(dynamicFiled="discountrate")
	private String discountRate;// 折扣率
	@BeanFieldAnnotation(dynamicFiled="goodscode")
	private String revenueCode;
	@BeanFieldAnnotation(dynamicFiled="taxpremark")
	private int privilegeFlag;
	@BeanFieldAnnotation(dynamicFiled="zzstsgl")
	private String privilegeContent;
	@BeanFieldAnnotation(dynamicFiled="zerotaxmark")
	private String zeroTaxRateFlag;// 零税率标识
	/**
	 * Defaults to 0 and is set to 1 only by the discount constructor; other values come through
	 * the setter.
	 */
	@BeanFieldAnnotation(dynamicFiled="rowtype")
	private int lineProperty; // 行性质 0 正常 1 折扣 2 被折扣

	@BeanFieldAnnotation(dynamicFiled="taxamount")
	private BigDecimal includeTaxAmount;// 含稅金额

	@BeanFieldAnnotation(dynamicFiled="taxunitprice")
	private String includeTaxPrice;// 含稅单价

	/**
	 * No dynamic-field mapping, so it stays 0 unless setDetailRowNo is called.
	 */
	private int detailRowNo;// 明细行号
	
	/**
	 * No dynamic-field mapping, so it is filled only through setDeduction.
	 */
	private BigDecimal deduction; //减按计征税额
	@BeanFieldAnnotation(dynamicFiled="simplegoodsname")
	private String revenueName;
	
	@BeanFieldAnnotation(dynamicFiled="remainvalidnum")
	private String remainQuantity;
	
	@BeanFieldAnnotation(dynamicFiled="remainvalidamount")
	private BigDecimal remainAmount;
	
	@BeanFieldAnnotation(dynamicFiled="remark")
	private String lineRemark;
	
	@BeanFieldAnnotation(dynamicFiled="taxflag")
	private String taxFlag; //含税标识
	
	public InvoiceDetailVo() {
	}

	public InvoiceDetailVo(String goodsName, String specification, String units, String quantity, String price,
			BigDecimal amount, String taxRate, BigDecimal taxAmount, String revenueCode, int privilegeFlag, String privilegeContent,
			String zeroTaxRateFlag) {
		super();
		this.goodsName = goodsName;
		this.specification = specification;
		this.units = units;
		// Only the exact string "0" is blanked, so quantity "0" is stored as "", while "0.00" and
		// null are stored unchanged; price follows the same rule.
		this.quantity = "0".equals(quantity)?"":quantity;
		this.price = "0".equals(price)?"":price;
		this.amount = amount;
		this.taxRate = taxRate;
		this.taxAmount = taxAmount;
		this.revenueCode = revenueCode;
		this.privilegeFlag = privilegeFlag;
		this.privilegeContent = privilegeContent;
		this.zeroTaxRateFlag = zeroTaxRateFlag;
	}
	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public InvoiceDetailVo(String goodsName, BigDecimal amount, String taxRate, BigDecimal taxAmount, String revenueCode,String revenueName,
			int privilegeFlag, String privilegeContent, String zeroTaxRateFlag) {
		super();
		this.goodsName = goodsName;
		// Forces a non-positive value whatever the input sign: 12.50 and -12.50 both become
		// -12.50, and 0 stays 0. A null amount throws NullPointerException.
		this.amount = amount.abs().multiply(new BigDecimal("-1"));
		this.taxRate = taxRate;
		// The tax is negated the same way, so a discount line always carries non-positive tax.
		this.taxAmount = taxAmount.abs().multiply(new BigDecimal("-1"));
		this.revenueCode = revenueCode;
		this.revenueName = revenueName;
		this.privilegeFlag = privilegeFlag;
		this.privilegeContent = privilegeContent;
		this.zeroTaxRateFlag = zeroTaxRateFlag;
		// Marks the row as a discount line; specification, units, quantity and price are left null
		// by this constructor.
		this.lineProperty = 1;
	}

	public String getDetailId() {
		// StringUtils.isEmpty treats null and "" alike, but a blank string such as " " is returned
		// unchanged.
		return StringUtils.isEmpty(this.detailId) ? "" : this.detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getGoodsCode() {
		return StringUtils.isEmpty(this.goodsCode) ? "" : this.goodsCode;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getQuantity() {
		// Returns the helper's result for the stored text rather than the field itself, while
		// setQuantity stores text as given.
		return BigDecimalUtil.getBigDecimalStr(this.quantity);
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getPrice() {
		// Same as getQuantity: the raw price goes through BigDecimalUtil.getBigDecimalStr on every
		// read.
		return BigDecimalUtil.getBigDecimalStr(this.price);
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}

	public BigDecimal getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public BigDecimal getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(BigDecimal discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public void setDiscountRate(String discountRate) {
		this.discountRate = discountRate;
	}

	public String getRevenueCode() {
		return revenueCode;
	}

	public void setRevenueCode(String revenueCode) {
		this.revenueCode = revenueCode;
	}

	public int getPrivilegeFlag() {
		return privilegeFlag;
	}

	public void setPrivilegeFlag(int privilegeFlag) {
		this.privilegeFlag = privilegeFlag;
	}

	public String getPrivilegeContent() {
		return privilegeContent;
	}

	public void setPrivilegeContent(String privilegeContent) {
		this.privilegeContent = privilegeContent;
	}

	public String getZeroTaxRateFlag() {
		return zeroTaxRateFlag;
	}

	public void setZeroTaxRateFlag(String zeroTaxRateFlag) {
		this.zeroTaxRateFlag = zeroTaxRateFlag;
	}

	public int getLineProperty() {
		return lineProperty;
	}

	public void setLineProperty(int lineProperty) {
		this.lineProperty = lineProperty;
	}

	public BigDecimal getIncludeTaxAmount() {
		return includeTaxAmount;
	}

	public void setIncludeTaxAmount(BigDecimal includeTaxAmount) {
		this.includeTaxAmount = includeTaxAmount;
	}

	public String getIncludeTaxPrice() {
		// Read through the same helper as quantity and price, unlike the BigDecimal
		// includeTaxAmount, which is returned as is.
		return BigDecimalUtil.getBigDecimalStr(this.includeTaxPrice);
	}

	public void setIncludeTaxPrice(String includeTaxPrice) {
		this.includeTaxPrice = includeTaxPrice;
	}
	public int getDetailRowNo() {
		return detailRowNo;
	}

	public void setDetailRowNo(int detailRowNo) {
		this.detailRowNo = detailRowNo;
	}

	public BigDecimal getDeduction() {
		return deduction;
	}

	public void setDeduction(BigDecimal deduction) {
		this.deduction = deduction;
	}

	public String getRevenueName() {
		return revenueName;
	}

	public void setRevenueName(String revenueName) {
		this.revenueName = revenueName;
	}

	public BigDecimal getDiscountTaxAmount() {
		return discountTaxAmount;
	}

	public void setDiscountTaxAmount(BigDecimal discountTaxAmount) {
		this.discountTaxAmount = discountTaxAmount;
	}

	public String getRemainQuantity() {
		return remainQuantity;
	}

	public void setRemainQuantity(String remainQuantity) {
		this.remainQuantity = remainQuantity;
	}

	public BigDecimal getRemainAmount() {
		return remainAmount;
	}

	public void setRemainAmount(BigDecimal remainAmount) {
		this.remainAmount = remainAmount;
	}

	public String getLineRemark() {
		return lineRemark;
	}

	public void setLineRemark(String lineRemark) {
		this.lineRemark = lineRemark;
	}

	public void setTaxFlag(String taxFlag) {
		this.taxFlag = taxFlag;
	}

	public String getTaxFlag() {
		return taxFlag;
	}

	public String getBillSourceId() {
		return billSourceId;
	}

	public void setBillSourceId(String billSourceId) {
		this.billSourceId = billSourceId;
	}

}
