package kd.imc.bdm.lqpt.model.response.base;

/**
 * 消费税纳税人类型
 */
public class TaxpayerBaseResponseXfsnsrlx {

    /** 消费税纳税人类型代码 */
    private String xfsnsrlxdm;

    /** 消费税纳税人类型名称 */
    private String xfsnsrlxmc;

    public String getXfsnsrlxdm() {
        return xfsnsrlxdm;
    }

    public void setXfsnsrlxdm(String xfsnsrlxdm) {
        this.xfsnsrlxdm = xfsnsrlxdm;
    }

    public String getXfsnsrlxmc() {
        return xfsnsrlxmc;
    }

    public void setXfsnsrlxmc(String xfsnsrlxmc) {
        this.xfsnsrlxmc = xfsnsrlxmc;
    }
}
