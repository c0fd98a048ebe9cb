/*
 * Carries the taxpayer risk reply as four string codes: risk type, credit grade, warning level and
 * risk flag. Values are stored as given, so codes other than the documented ones pass through
 * unchanged. toString writes the object as fastjson text for logging or display.
 */
package kd.imc.bdm.lqpt.model.response.base;

import com.alibaba.fastjson.JSON;

/**
 * 纳税人风险信息返回
 */
public class TaxpayerRiskResponse {

    /** 风险纳税人类型：01 为 I 类 */
    private String fxnsrlx;

    /** 纳税人信用等级 */
    private String nsrxydj;

    /** 纳税人预警级别：01 为红色 */
    private String nsryjjb;

    /** 风险纳税人标志 Y/N */
    private String fxnasrbz;

    public String getFxnsrlx() {
        return fxnsrlx;
    }

    public void setFxnsrlx(String fxnsrlx) {
        this.fxnsrlx = fxnsrlx;
    }

    public String getNsrxydj() {
        return nsrxydj;
    }

    public void setNsrxydj(String nsrxydj) {
        this.nsrxydj = nsrxydj;
    }

    public String getNsryjjb() {
        return nsryjjb;
    }

    public void setNsryjjb(String nsryjjb) {
        this.nsryjjb = nsryjjb;
    }

    /**
     * The flag is kept as text; nothing limits it to Y or N.
     */
    public String getFxnasrbz() {
        return fxnasrbz;
    }

    public void setFxnasrbz(String fxnasrbz) {
        this.fxnasrbz = fxnasrbz;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
