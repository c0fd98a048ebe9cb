/*
 * Reply to the suspicious-invoice query, pairing a result count with the list of
 * InvoiceRiskQueryItem detail rows.
 */
package kd.imc.bdm.lqpt.model.response.collect;

import java.util.List;

import kd.imc.bdm.lqpt.model.response.items.InvoiceRiskQueryItem;

/**
 * 获取可疑异常发票查询-返回类
 */
public class InvoiceRiskQueryResponse {

    //结果数量
    private String count;

    //风险信息明细
    List<InvoiceRiskQueryItem> fpfxxxmx;

    /**
     * The count is kept as a String, so it is neither parsed nor checked against the size of the
     * list.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<InvoiceRiskQueryItem> getFpfxxxmx() {
        return fpfxxxmx;
    }

    public void setFpfxxxmx(List<InvoiceRiskQueryItem> fpfxxxmx) {
        this.fpfxxxmx = fpfxxxmx;
    }
}
