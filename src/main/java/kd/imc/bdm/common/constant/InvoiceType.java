/*
 * Maps invoice kinds to the type codes stored in the invoicetype field; only the volume paper kind
 * is listed.
 */
package kd.imc.bdm.common.constant;

/**
 * 发票种类(invoicetype)
 */
public enum InvoiceType {
    /** 增值税普通发票(卷票) */
    PAPER_VOLUME_INVOICE("025");

    private final String typeCode;

    InvoiceType(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
