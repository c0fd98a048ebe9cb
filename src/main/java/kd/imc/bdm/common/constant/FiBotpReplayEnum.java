/*
 * Pairs a numeric reply code with its status text for answers to BOTP write-back calls: 0 with
 * success, 1 with fail.
 */
package kd.imc.bdm.common.constant;

/**
 * 财务BOTP回写(自动下推系统回调)的应答结果
 */
public enum FiBotpReplayEnum {
    Success(0, "success"),
    fail(1, "fail");

    private final int code;
    private final String status;

    FiBotpReplayEnum(int code, String status) {
        this.code = code;
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
