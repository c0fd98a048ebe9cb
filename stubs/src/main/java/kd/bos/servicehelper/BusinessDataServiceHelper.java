// Stand-in for the host platform's business data service: new objects and loads from the in-memory store (full objects).
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.DataStore;

public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** selectProperties is not needed here: whole records come back. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return load(entityName, selectProperties, filters, null, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        return load(entityName, selectProperties, filters, orderBy, -1);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters, String orderBy, int top) {
        return DataStore.find(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    /** Throws when there is no record with that pk, as the platform does. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject o = DataStore.get(entityName, pk);
        if (o == null) {
            throw new KDBizException("数据不存在，可能已被删除: " + entityName + " id=" + pk);
        }
        return o;
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        return first(DataStore.find(entityName, filters, null, 1));
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, "", filters);
    }

    /** null when there is no record with that pk. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return DataStore.get(entityName, pk);
    }

    /**
     * selectProperties is ignored and the whole stored record comes back, whereas the platform
     * loads only the named fields; no cache is kept here.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return DataStore.get(entityName, pk);
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingle(entityName, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, "", filters);
    }

    private static DynamicObject first(List<DynamicObject> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
