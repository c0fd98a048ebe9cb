// Stand-in for the host platform's business-flow row id (entity + bill id).
package kd.bos.entity.botp.runtime;

import java.util.Objects;

public class BFRowId {
    private final String entityNumber;
    private final Long billId;

    public BFRowId(String entityNumber, Long billId) {
        this.entityNumber = entityNumber;
        this.billId = billId;
    }

    public Long getBillId() {
        return billId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BFRowId && Objects.equals(entityNumber, ((BFRowId) o).entityNumber)
                && Objects.equals(billId, ((BFRowId) o).billId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entityNumber, billId);
    }
}
