// Stand-in for the host platform's delete service: removes records from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.DataStore;

public class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Deletes the records matching all filters; null deletes every record of the entity. Returns the count. */
    public static int delete(String entityName, QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }

    public static int delete(IDataEntityType entityType, Object[] pks) {
        return DataStore.deleteByPk(entityType.getName(), pks);
    }
}
