package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 查询确认抵扣统计处理结果
 */
@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_DIKOU_GOUXUAN, service = "CXQRTJCLJG")
public class ConfirmStatisQueryRequest extends LqptRequest {
}
