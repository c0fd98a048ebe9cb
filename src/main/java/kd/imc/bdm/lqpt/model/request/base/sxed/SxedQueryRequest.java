package kd.imc.bdm.lqpt.model.request.base.sxed;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 查询授信额度
 */
@LqAbilityAnnotation(ability = "202007", service = "CXSXED")
public class SxedQueryRequest extends LqptRequest {
}
