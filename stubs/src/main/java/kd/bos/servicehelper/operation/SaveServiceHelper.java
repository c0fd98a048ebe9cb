// Stand-in for the host platform's save service: writes copies into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.DataStore;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Inserts or replaces the records; unset ids are generated and set on the given objects. */
    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        return DataStore.save(dataEntities);
    }

    /** Writes only the fields set on the objects into the stored records. */
    public static void update(DynamicObject[] dataEntities) {
        DataStore.update(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        DataStore.update(new DynamicObject[]{dataEntity});
    }
}
