/*
 * Gives the issue status codes: 0 for issued and 1 for failed.
 */
package kd.imc.bdm.common.enums;

/**
 * 发票开具状态(sim_vatinvoice.issuestatus)，开具成功和开具失败为终态
 */
public enum IssueStatusEnum {
    ok("0"),
    failed("1");

    private final String code;

    IssueStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
