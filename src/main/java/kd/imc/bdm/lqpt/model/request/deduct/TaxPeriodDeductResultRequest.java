package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 获取当前税款所属期发票抵扣勾选处理结果
 */
@LqAbilityAnnotation(ability = "203065", service = "HQDQSKSSQFPDKGXCLJG")
public class TaxPeriodDeductResultRequest extends LqptRequest {
}
