package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 查询抵扣统计处理结果
 */
@LqAbilityAnnotation(ability = "203065", service = "CXTJCLJG")
public class DeductStatisQueryRequest extends LqptRequest {
}
