// Stand-in for the host platform's query service: rows keyed by the selected property strings, read from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.DataStore;

/**
 * A row holds each selected property under its text ("epinfo.number"); a reference comes
 * back as its pk. Selecting a field of an entry ("items.caseid") gives one row per entry row.
 */
public class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return query(entityName, selectFields, filters, null, -1);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType rowType = new DynamicObjectType(entityName, entityName, null, true);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType);
        List<String> fields = new ArrayList<>();
        for (String f : selectFields == null ? new String[0] : selectFields.split(",")) {
            if (!f.trim().isEmpty()) {
                fields.add(f.trim());
            }
        }
        for (DynamicObject rec : DataStore.find(entityName, filters, orderBy, -1)) {
            String entry = null;
            for (String f : fields) {
                int dot = f.indexOf('.');
                if (dot > 0 && rec.get(f.substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = f.substring(0, dot);
                }
            }
            List<DynamicObject> entryRows = entry == null ? null : rec.getDynamicObjectCollection(entry);
            int n = entryRows == null || entryRows.isEmpty() ? 1 : entryRows.size();
            for (int i = 0; i < n && (top <= 0 || rows.size() < top); i++) {
                DynamicObject row = new DynamicObject(rowType);
                for (String f : fields) {
                    boolean inEntry = entry != null && f.startsWith(entry + ".");
                    Object v = !inEntry ? QFilter.valueOf(rec, f)
                            : entryRows.isEmpty() ? null : QFilter.valueOf(entryRows.get(i), f.substring(entry.length() + 1));
                    row.set(f, v);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBy, int top) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject o : DataStore.find(entityName, filters, orderBy, top)) {
            pks.add(o.getPkValue());
        }
        return pks;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.find(entityName, filters, null, 1).isEmpty();
    }
}
