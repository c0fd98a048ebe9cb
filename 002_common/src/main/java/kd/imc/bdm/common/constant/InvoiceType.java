package kd.imc.bdm.common.constant;

/**
 * 发票种类(invoicetype)
 */
public enum InvoiceType {
    PAPER_VOLUME_INVOICE("025", "增值税普通发票(卷票)");

    private final String typeCode;
    private final String typeName;

    InvoiceType(String typeCode, String typeName) {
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
