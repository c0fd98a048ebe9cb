/*
 * Request for the Leqi batch invoice-number allocation service (QDFPPLFM); its only field is the
 * count to request, which is 0 until set.
 */
package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 批量预赋码（领用发票号码段）
 */
@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_KAIPIAO, service = "QDFPPLFM")
public class InvoiceNoRequest extends LqptRequest {

    /** 领用数量 */
    private int lysl;

    public int getLysl() {
        return lysl;
    }

    public void setLysl(int lysl) {
        this.lysl = lysl;
    }
}
