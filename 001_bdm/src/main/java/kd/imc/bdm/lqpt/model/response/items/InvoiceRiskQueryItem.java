package kd.imc.bdm.lqpt.model.response.items;

/**
 * 可疑异常发票明细
 */
public class InvoiceRiskQueryItem {

    /** 发票代码 */
    private String fpdm;

    /** 发票号码 */
    private String fphm;

    /** 开票日期 */
    private String kprq;

    /** 销售方纳税人识别号 */
    private String xsfnsrsbh;

    /** 风险类型代码 */
    private String fxlxDm;

    /** 风险描述 */
    private String fxms;

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getFxlxDm() {
        return fxlxDm;
    }

    public void setFxlxDm(String fxlxDm) {
        this.fxlxDm = fxlxDm;
    }

    public String getFxms() {
        return fxms;
    }

    public void setFxms(String fxms) {
        this.fxms = fxms;
    }
}
