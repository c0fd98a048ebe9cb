/*
 * Carries the current month's credit figures from the query: period, total, downloadable
 * remainder, downloaded-but-unused amount and usage window. SxedService.querySxed copies each
 * field onto the local record unchanged. afterQuerySxed then lowers yxzwsyed by the amounts of
 * local open holds, so the stored value can differ from this one.
 */
package kd.imc.bdm.lqpt.model.response.base.sxed;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 授信额度查询返回（当月）
 */
public class SxedQueryResponse {

    /** 授信额度属期 yyyyMM */
    private String sxedsq;

    /** 总授信额度 */
    private BigDecimal zsxed;

    /** 可用剩余额度（可下载） */
    private BigDecimal kysyed;

    /** 已下载未使用额度 */
    private BigDecimal yxzwsyed;

    /** 使用期间起 */
    private Date syqjq;

    /** 使用期间止 */
    private Date syqjz;

    public String getSxedsq() {
        return sxedsq;
    }

    public void setSxedsq(String sxedsq) {
        this.sxedsq = sxedsq;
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

    /**
     * This is the platform-side figure; it does not yet account for local open holds.
     */
    public BigDecimal getYxzwsyed() {
        return yxzwsyed;
    }

    public void setYxzwsyed(BigDecimal yxzwsyed) {
        this.yxzwsyed = yxzwsyed;
    }

    public Date getSyqjq() {
        return syqjq;
    }

    public void setSyqjq(Date syqjq) {
        this.syqjq = syqjq;
    }

    public Date getSyqjz() {
        return syqjz;
    }

    public void setSyqjz(Date syqjz) {
        this.syqjz = syqjz;
    }
}
