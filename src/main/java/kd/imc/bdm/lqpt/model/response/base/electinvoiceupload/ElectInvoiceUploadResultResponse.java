/*
 * Receives per-invoice upload results. During binding, LqptAbilityService copies the reply's
 * fpxxList value into the List field it finds here, resultList, so the results appear under that
 * name although the reply uses another key.
 */
package kd.imc.bdm.lqpt.model.response.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;

/**
 * 电子发票上传结果查询返回，列表取报文 fpxxList
 */
@LqAbilityAnnotation(dataField = "fpxxList")
public class ElectInvoiceUploadResultResponse {

    /** 各发票处理结果 */
    private List<ElectInvoiceUploadResultResponseItem> resultList;

    public List<ElectInvoiceUploadResultResponseItem> getResultList() {
        return resultList;
    }

    public void setResultList(List<ElectInvoiceUploadResultResponseItem> resultList) {
        this.resultList = resultList;
    }
}
