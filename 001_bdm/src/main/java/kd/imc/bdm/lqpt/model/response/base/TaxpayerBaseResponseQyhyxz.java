package kd.imc.bdm.lqpt.model.response.base;

/**
 * 企业行业性质
 */
public class TaxpayerBaseResponseQyhyxz {

    /** 企业行业性质代码 */
    private String qyhyxzdm;

    /** 企业行业性质名称 */
    private String qyhyxzmc;

    public String getQyhyxzdm() {
        return qyhyxzdm;
    }

    public void setQyhyxzdm(String qyhyxzdm) {
        this.qyhyxzdm = qyhyxzdm;
    }

    public String getQyhyxzmc() {
        return qyhyxzmc;
    }

    public void setQyhyxzmc(String qyhyxzmc) {
        this.qyhyxzmc = qyhyxzmc;
    }
}
