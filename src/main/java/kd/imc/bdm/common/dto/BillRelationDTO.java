/*
 * Records one link between an invoice and a pair of bills, with the amount that link carries.
 */
package kd.imc.bdm.common.dto;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 发票关联的单据：tBillId 为本系统的原始单据，sBillId 为其上游业务单据
 */
public class BillRelationDTO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The getters are named gettBillId and getsBillId, which keep the field name's case after get.
     */
    private Long tBillId;
    private Long sBillId;
    /** 本次关联的开票金额，冲销(红冲/作废)时为负数 */
    private BigDecimal amount = BigDecimal.ZERO;

    public Long gettBillId() {
        return tBillId;
    }

    public void settBillId(Long tBillId) {
        this.tBillId = tBillId;
    }

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * The ZERO default lets sums start without a null check; passing null here removes that
     * guarantee.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
