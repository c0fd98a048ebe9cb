/*
 * Reply to the deduction statistics query: batch and buyer identifiers, the tax periods, a status
 * code and a generation time. It also holds two lists of StatisResultItem rows, one for the
 * per-period statistics and one for the doubtful-voucher re-confirmation statistics.
 */
package kd.imc.bdm.lqpt.model.response.deduct;

import java.util.List;

import kd.imc.bdm.lqpt.model.response.items.StatisResultItem;

/**
 * 抵扣统计结果查询-返回类
 */

public class DeductStatisQueryResponse {

    private String pclsh;
    private String gfsbh;
    //税款所属期,期间逗号分隔，例如：202406,202405
    private String skssq;
    //status-表示操作的结果状态。缺省时为成功 incomplete-缺少必选或格式错误 success-处理成功 fail-处理失败
    private String code;
    //yyyyMMdd表示本次数据结果文件的生成时间点
    private String tjsj;
    //税款所属期表示统计结果所对应的税款所属期统计结果明细行
    private List<StatisResultItem> tjjg;
    //疑问凭证重认统计结果明细行
    private List<StatisResultItem> ycpzzrtjjg;

    public String getPclsh() {
        return pclsh;
    }

    public void setPclsh(String pclsh) {
        this.pclsh = pclsh;
    }

    public String getGfsbh() {
        return gfsbh;
    }

    public void setGfsbh(String gfsbh) {
        this.gfsbh = gfsbh;
    }

    /**
     * Returned unsplit; a caller that needs single periods must split on the comma, which gives
     * two entries for the example on the field.
     */
    public String getSkssq() {
        return skssq;
    }

    public void setSkssq(String skssq) {
        this.skssq = skssq;
    }

    /**
     * No default is applied, so an absent code stays null here even though the field comment reads
     * a missing code as success.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTjsj() {
        return tjsj;
    }

    public void setTjsj(String tjsj) {
        this.tjsj = tjsj;
    }

    public List<StatisResultItem> getTjjg() {
        return tjjg;
    }

    public void setTjjg(List<StatisResultItem> tjjg) {
        this.tjjg = tjjg;
    }

    public List<StatisResultItem> getYcpzzrtjjg() {
        return ycpzzrtjjg;
    }

    public void setYcpzzrtjjg(List<StatisResultItem> ycpzzrtjjg) {
        this.ycpzzrtjjg = ycpzzrtjjg;
    }
}
