package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;

/**
 * 电子发票上传-烟草【202040】
 */
@LqAbilityAnnotation(ability = "202040", service = "QDFPSC", className = "kd.imc.bdm.lqpt.service.ability.ElectInvoiceUploadAbilityService")
public class ElectInvoiceUploadTobaccoRequest extends ElectInvoiceUploadRequest {
}
