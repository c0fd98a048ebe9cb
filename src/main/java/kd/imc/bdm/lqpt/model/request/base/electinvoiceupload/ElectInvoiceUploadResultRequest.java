/*
 * Request that looks up the outcome of an earlier invoice upload by its acceptance serial number.
 * Unlike the upload requests, its annotation names no handler class.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_KAIPIAO, service = "CXQDFPSCJG")
public class ElectInvoiceUploadResultRequest extends LqptRequest {

    /**
     * 受理流水号
     */
    private String sllsh;

    public String getSllsh() {
        return sllsh;
    }

    public void setSllsh(String sllsh) {
        this.sllsh = sllsh;
    }
}
