package kd.imc.bdm.common.constant;

/**
 * 开票类型(issuetype)
 */
public enum IssueType {
    RED_INVOICE("1", "红票");

    private final String typeCode;
    private final String typeName;

    IssueType(String typeCode, String typeName) {
        this.typeCode = typeCode;
        this.typeName = typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }
}
