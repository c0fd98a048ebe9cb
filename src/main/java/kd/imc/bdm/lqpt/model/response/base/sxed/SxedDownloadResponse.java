/*
 * Carries the amounts returned when credit is downloaded or returned. SxedService adds sqed to its
 * local downloaded-but-unused balance with BigDecimal.add, so sqed must be present. It copies
 * zsxed and kysyed over the stored values.
 */
package kd.imc.bdm.lqpt.model.response.base.sxed;

import java.math.BigDecimal;

/**
 * 下载/退回授信额度返回
 */
public class SxedDownloadResponse {

    /** 申请额度 */
    private BigDecimal sqed;

    /** 总授信额度 */
    private BigDecimal zsxed;

    /** 可用剩余额度 */
    private BigDecimal kysyed;

    public BigDecimal getSqed() {
        return sqed;
    }

    public void setSqed(BigDecimal sqed) {
        this.sqed = sqed;
    }

    public BigDecimal getZsxed() {
        return zsxed;
    }

    public void setZsxed(BigDecimal zsxed) {
        this.zsxed = zsxed;
    }

    public BigDecimal getKysyed() {
        return kysyed;
    }

    public void setKysyed(BigDecimal kysyed) {
        this.kysyed = kysyed;
    }
}
