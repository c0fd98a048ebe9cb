/*
 * Reply to the deduction-confirmation statistics query, holding the batch number, the buyer number
 * and a result state string.
 */
package kd.imc.bdm.lqpt.model.response.deduct;

/**
 * 确认统计返回类 接口：抵扣确认统计结果查询
 */
public class ConfirmStatisQueryResponse {

    //批次受理号
    private String pclsh;
    //购方识别号
    private String gfsbh;

    //processing/complete
    private String jgzt;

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
     * Returns jgzt as stored; nothing here limits it to the two values named on the field.
     */
    public String getJgzt() {
        return jgzt;
    }

    public void setJgzt(String jgzt) {
        this.jgzt = jgzt;
    }

}
