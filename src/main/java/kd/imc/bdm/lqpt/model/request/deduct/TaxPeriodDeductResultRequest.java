package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 获取当前税款所属期发票抵扣勾选处理结果
 */
@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_DIKOU_GOUXUAN, service = "HQDQSKSSQFPDKGXCLJG")
public class TaxPeriodDeductResultRequest extends LqptRequest {
}
