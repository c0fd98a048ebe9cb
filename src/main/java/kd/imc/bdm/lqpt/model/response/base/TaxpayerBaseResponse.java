/*
 * Groups a taxpayer's basic-information reply: one block of base details and two lists, one of
 * industry-nature codes and one of consumption-tax taxpayer types. toString serialises the whole
 * object with fastjson, so logging it prints every nested field.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * 纳税人基本信息返回
 */
public class TaxpayerBaseResponse {

    /** 基础信息 */
    private TaxpayerBaseResponseJcxx jcxx;

    /** 企业行业性质 */
    private List<TaxpayerBaseResponseQyhyxz> qyhyxzGrid;

    /** 消费税纳税人类型 */
    private List<TaxpayerBaseResponseXfsnsrlx> xfsnsrlxGrid;

    public TaxpayerBaseResponseJcxx getJcxx() {
        return jcxx;
    }

    public void setJcxx(TaxpayerBaseResponseJcxx jcxx) {
        this.jcxx = jcxx;
    }

    public List<TaxpayerBaseResponseQyhyxz> getQyhyxzGrid() {
        return qyhyxzGrid;
    }

    public void setQyhyxzGrid(List<TaxpayerBaseResponseQyhyxz> qyhyxzGrid) {
        this.qyhyxzGrid = qyhyxzGrid;
    }

    public List<TaxpayerBaseResponseXfsnsrlx> getXfsnsrlxGrid() {
        return xfsnsrlxGrid;
    }

    public void setXfsnsrlxGrid(List<TaxpayerBaseResponseXfsnsrlx> xfsnsrlxGrid) {
        this.xfsnsrlxGrid = xfsnsrlxGrid;
    }

    /**
     * Uses fastjson defaults, under which null fields are left out of the text.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
