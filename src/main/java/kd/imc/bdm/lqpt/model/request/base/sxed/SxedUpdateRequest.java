/*
 * Request for the Leqi service that changes a credit limit's validity period (TZSXEDYXQ); it names
 * the seller tax number and the period.
 */
package kd.imc.bdm.lqpt.model.request.base.sxed;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 调整授信额度有效期
 */
@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_KAIPIAO, service = "TZSXEDYXQ")
public class SxedUpdateRequest extends LqptRequest {

    /** 销售方纳税人识别号 */
    private String xsfnsrsbh;

    /** 授信额度属期 yyyyMM */
    private String sxedsq;

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getSxedsq() {
        return sxedsq;
    }

    public void setSxedsq(String sxedsq) {
        // Six-character yyyyMM string; the format is not checked when set.
        this.sxedsq = sxedsq;
    }
}
