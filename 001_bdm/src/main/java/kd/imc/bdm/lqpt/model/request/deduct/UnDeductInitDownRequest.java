package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 未勾选数据初始化清单下载申请
 */
@LqAbilityAnnotation(ability = "203065", service = "WGXSJCSHQDXZSQDKGX")
public class UnDeductInitDownRequest extends LqptRequest {

    /** 购方识别号 */
    private String gfsbh;

    /** 业务类型 */
    private String ywlx;

    /** 凭证种类 */
    private String pzzl;

    public String getGfsbh() {
        return gfsbh;
    }

    public void setGfsbh(String gfsbh) {
        this.gfsbh = gfsbh;
    }

    public String getYwlx() {
        return ywlx;
    }

    public void setYwlx(String ywlx) {
        this.ywlx = ywlx;
    }

    public String getPzzl() {
        return pzzl;
    }

    public void setPzzl(String pzzl) {
        this.pzzl = pzzl;
    }
}
