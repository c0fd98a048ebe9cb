package kd.imc.bdm.lqpt.model.request.base;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 查询税收分类编码
 */
@LqAbilityAnnotation(ability = "202007", service = "CXSSFLBM")
public class SpbmRequest extends LqptRequest {
}
