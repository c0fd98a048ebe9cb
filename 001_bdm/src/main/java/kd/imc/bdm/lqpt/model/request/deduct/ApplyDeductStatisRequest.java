package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 申请抵扣统计
 */
@LqAbilityAnnotation(ability = "203065", service = "SQCXDKTJ")
public class ApplyDeductStatisRequest extends LqptRequest {

    /** 购方识别号 */
    private String gfsbh;

    /** 申请标志 */
    private String sqbz;

    public String getGfsbh() {
        return gfsbh;
    }

    public void setGfsbh(String gfsbh) {
        this.gfsbh = gfsbh;
    }

    public String getSqbz() {
        return sqbz;
    }

    public void setSqbz(String sqbz) {
        this.sqbz = sqbz;
    }
}
