/*
 * Wraps the list of summary detail rows; the LqAbilityAnnotation names hzqrxxList as the data
 * field, while the rows are stored in the field named list.
 */
package kd.imc.bdm.lqpt.model.response.base.summary;

import java.util.List;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;

/**
 * 汇总信息查询-批量返回json示例字段
 */
@LqAbilityAnnotation(dataField = "hzqrxxList")
public class SummaryQueryResponse {
    private List<SummaryQueryDetailResponse> list;

    public List<SummaryQueryDetailResponse> getList() {
        return list;
    }

    public void setList(List<SummaryQueryDetailResponse> list) {
        this.list = list;
    }
}
