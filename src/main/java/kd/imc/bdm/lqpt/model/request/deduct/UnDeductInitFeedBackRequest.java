package kd.imc.bdm.lqpt.model.request.deduct;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 未勾选数据初始化清单下载申请反馈
 */
@LqAbilityAnnotation(ability = "203065", service = "WGXSJCSHQDXZSQFKDKGX")
public class UnDeductInitFeedBackRequest extends LqptRequest {
}
