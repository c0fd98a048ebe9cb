/*
 * Holds one industry-nature code from the taxpayer reply's list, as a plain string.
 */
package kd.imc.bdm.lqpt.model.response.base;

/**
 * 企业行业性质
 */
public class TaxpayerBaseResponseQyhyxz {

    /** 企业行业性质代码 */
    private String qyhyxzdm;

    public String getQyhyxzdm() {
        return qyhyxzdm;
    }

    public void setQyhyxzdm(String qyhyxzdm) {
        this.qyhyxzdm = qyhyxzdm;
    }
}
