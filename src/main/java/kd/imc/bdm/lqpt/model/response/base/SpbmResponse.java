/*
 * Wraps the list of tax classification code entries returned by the code query; the list stays
 * null until set.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.util.List;

/**
 * 税收分类编码查询返回
 */
public class SpbmResponse {

    private List<SpbmResponseItem> ssbmList;

    public List<SpbmResponseItem> getSsbmList() {
        return ssbmList;
    }

    public void setSsbmList(List<SpbmResponseItem> ssbmList) {
        this.ssbmList = ssbmList;
    }
}
