package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 申请抵扣统计
 */
@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_DIKOU_GOUXUAN, service = "SQCXDKTJ")
public class ApplyDeductStatisRequest extends LqptRequest {
}
