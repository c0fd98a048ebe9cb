/*
 * Maps issue kinds to the codes stored in the issuetype field; only the red invoice kind is
 * listed.
 */
package kd.imc.bdm.common.constant;

/**
 * 开票类型(issuetype)
 */
public enum IssueType {
    /** 红票 */
    RED_INVOICE("1");

    private final String typeCode;

    IssueType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
