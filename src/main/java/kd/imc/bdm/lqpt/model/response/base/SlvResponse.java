/*
 * Wraps the list of available tax-rate entries returned by the rate query; the list stays null
 * until set.
 */
package kd.imc.bdm.lqpt.model.response.base;

import java.util.List;

/**
 * 可用税率查询返回
 */
public class SlvResponse {

    private List<SlvResponseItem> slzslList;

    public List<SlvResponseItem> getSlzslList() {
        return slzslList;
    }

    public void setSlzslList(List<SlvResponseItem> slzslList) {
        this.slzslList = slzslList;
    }
}
