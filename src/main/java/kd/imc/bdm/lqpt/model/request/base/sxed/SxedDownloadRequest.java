/*
 * Request for the Leqi credit-limit download-or-return service (XZTHSXED); sqlx picks the
 * direction and sqed gives the amount.
 */
package kd.imc.bdm.lqpt.model.request.base.sxed;

import java.math.BigDecimal;

import kd.imc.bdm.lqpt.annotation.LqAbilityAnnotation;
import kd.imc.bdm.lqpt.constant.LqptInterfaceConstant;
import kd.imc.bdm.lqpt.model.request.LqptRequest;

/**
 * 下载/退回授信额度
 */
@LqAbilityAnnotation(ability = LqptInterfaceConstant.ABILITY_KAIPIAO, service = "XZTHSXED")
public class SxedDownloadRequest extends LqptRequest {

    /** 申请类型：0 下载，1 退回 */
    private String sqlx;

    /** 申请额度 */
    private BigDecimal sqed;

    public String getSqlx() {
        return sqlx;
    }

    public void setSqlx(String sqlx) {
        // "0" downloads and "1" returns; any other value is stored unchecked.
        this.sqlx = sqlx;
    }

    public BigDecimal getSqed() {
        return sqed;
    }

    public void setSqed(BigDecimal sqed) {
        // Null until set.
        this.sqed = sqed;
    }
}
