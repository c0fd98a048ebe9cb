package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 申请抵扣统计
 */
@LqAbilityAnnotation(ability = "203065", service = "SQCXDKTJ")
public class ApplyDeductStatisRequest extends LqptRequest {
}
