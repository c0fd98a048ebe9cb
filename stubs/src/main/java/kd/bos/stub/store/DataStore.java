// Stand-in internals: the host stand-in's in-memory database (one table per entity), its write journal and seeding.
package kd.bos.stub.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Records are kept as copies, so unsaved changes of loaded objects never leak into the store.
 * Seed: {@code DataStore.put("bdm_org", Map.of("id", 1, "number", "001", "epinfo", Map.of("$ref", "bdm_enterprise_baseinfo", "id", 2)))};
 * a list of maps fills an entry; a numeric id is kept as Long, as the platform's ids are.
 * Writes are journaled: "saved e id=5 {...}", "updated e id=5 {...}", "deleted e id=5".
 */
public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final List<String> JOURNAL = new ArrayList<>();
    private static final AtomicLong SEQ = new AtomicLong(1_000_000L);

    private DataStore() {
    }

    /** Seeds one record (no journal line) and returns a copy of it; an unset id is generated. */
    public static synchronized DynamicObject put(String entity, Map<String, Object> fields) {
        DynamicObject obj = toObject(entity, fields);
        assignIds(obj);
        table(entity).put(key(obj.getPkValue()), obj.copy());
        return obj;
    }

    /** Builds an unsaved object from plain values: {"$ref": entity, "id": pk, ...} is a reference, a list of maps an entry. */
    public static DynamicObject toObject(String entity, Map<String, Object> fields) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        fill(obj, fields);
        return obj;
    }

    /** {"$ref": entity, "id": pk, ...}: the stored record, else a new unsaved object of the other fields (the map is not changed). */
    public static DynamicObject reference(Map<String, Object> ref) {
        Map<String, Object> fields = new LinkedHashMap<>(ref);
        String entity = String.valueOf(fields.remove("$ref"));
        DynamicObject stored = fields.get("id") == null ? null : get(entity, fields.get("id"));
        return stored != null ? stored : toObject(entity, fields);
    }

    /** Sets plain values on an object, converting them as toObject does. */
    public static void fill(DynamicObject obj, Map<String, Object> fields) {
        DynamicObjectType type = obj.getDynamicObjectType();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            if (v instanceof Map && ((Map<?, ?>) v).containsKey("$ref")) {
                v = reference((Map<String, Object>) v);
            } else if (v instanceof Collection && !((Collection<?>) v).isEmpty() && ((Collection<?>) v).iterator().next() instanceof Map) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                rows.clear();
                for (Object row : (Collection<?>) v) {
                    fill(rows.addNew(), (Map<String, Object>) row);
                }
                continue;
            } else if ("id".equals(name) && v instanceof Number) {
                v = Values.toLong(v);
            } else {
                DynamicProperty p = type.getProperty(name);
                if (p != null && v != null) {
                    if ("date".equals(p.getKind())) {
                        v = Values.toDate(v);
                    } else if ("decimal".equals(p.getKind())) {
                        v = Values.toDecimal(v);
                    }
                }
            }
            obj.set(name, v);
        }
    }

    /** Removes every record and the journal. */
    public static synchronized void clear() {
        TABLES.clear();
        JOURNAL.clear();
    }

    /** Returns the journal lines written since the last call and clears them. */
    public static synchronized List<String> journal() {
        List<String> lines = new ArrayList<>(JOURNAL);
        JOURNAL.clear();
        return lines;
    }

    /** Adds a line to the journal. */
    public static synchronized void note(String line) {
        JOURNAL.add(line);
    }

    public static long nextId() {
        return SEQ.incrementAndGet();
    }

    /** Saves (inserts or replaces) copies; unset ids (also of entry rows) are generated and set on the given objects. */
    public static synchronized DynamicObject[] save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            if (obj == null) {
                continue;
            }
            assignIds(obj);
            String entity = obj.getDynamicObjectType().getName();
            table(entity).put(key(obj.getPkValue()), obj.copy());
            JOURNAL.add("saved " + entity + " id=" + obj.getPkValue() + " " + withoutId(obj));
        }
        return objs;
    }

    /** Writes the fields set on the objects (and their entries) into the stored records (a missing record is inserted). */
    public static synchronized void update(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            String entity = obj.getDynamicObjectType().getName();
            DynamicObject stored = table(entity).get(key(obj.getPkValue()));
            if (stored == null) {
                save(new DynamicObject[]{obj});
                continue;
            }
            Map<String, Object> copy = obj.copy().getValueMap();
            Map<String, Object> written = new LinkedHashMap<>();
            copy.forEach((k, v) -> {
                if (!"id".equals(k) && (obj.getChangedFields().contains(k) || v instanceof DynamicObjectCollection)) {
                    stored.getValueMap().put(k, v);
                    written.put(k, Values.plain(v));
                }
            });
            JOURNAL.add("updated " + entity + " id=" + obj.getPkValue() + " " + com.alibaba.fastjson.JSON.toJSONString(written,
                    com.alibaba.fastjson.serializer.SerializerFeature.WriteDateUseDateFormat));
        }
    }

    /** Deletes the records matching all filters (null: every record); returns the count. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        for (DynamicObject o : table(entity).values()) {
            if (QFilter.testAll(filters, o)) {
                pks.add(o.getPkValue());
            }
        }
        return deleteByPk(entity, pks.toArray());
    }

    public static synchronized int deleteByPk(String entity, Object[] pks) {
        int n = 0;
        for (Object pk : pks) {
            if (table(entity).remove(key(pk)) != null) {
                n++;
                JOURNAL.add("deleted " + entity + " id=" + pk);
            }
        }
        return n;
    }

    /** A copy of the record with that pk, or null. */
    public static synchronized DynamicObject get(String entity, Object pk) {
        DynamicObject o = table(entity).get(key(pk));
        return o == null ? null : refreshed(o.copy());
    }

    /** Copies of the records matching all filters, ordered ("f1 desc, f2") and cut to top (top <= 0: all). */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> hits = new ArrayList<>();
        for (DynamicObject o : table(entity).values()) {
            if (QFilter.testAll(filters, o)) {
                hits.add(o);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> cmp = null;
            for (String part : orderBy.split(",")) {
                String[] t = part.trim().split("\\s+");
                Comparator<DynamicObject> c = (a, b) -> Values.compare(QFilter.valueOf(a, t[0]), QFilter.valueOf(b, t[0]));
                if (t.length > 1 && "desc".equalsIgnoreCase(t[1])) {
                    c = c.reversed();
                }
                cmp = cmp == null ? c : cmp.thenComparing(c);
            }
            hits.sort(cmp);
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject o : hits) {
            if (top > 0 && out.size() >= top) {
                break;
            }
            out.add(refreshed(o.copy()));
        }
        return out;
    }

    /** A deep copy of the whole store (for transactions). */
    public static synchronized Object snapshot() {
        Map<String, Map<Object, DynamicObject>> snap = new LinkedHashMap<>();
        TABLES.forEach((e, t) -> {
            Map<Object, DynamicObject> c = new LinkedHashMap<>();
            t.forEach((k, v) -> c.put(k, v.copy()));
            snap.put(e, c);
        });
        return snap;
    }

    /** Puts the store back to a snapshot. */
    public static synchronized void restore(Object snapshot) {
        TABLES.clear();
        TABLES.putAll((Map<String, Map<Object, DynamicObject>>) snapshot);
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Numbers and numeric strings share one key, so 5L, 5 and "5" find the same record. */
    private static Object key(Object pk) {
        Object p = Values.plain(pk);
        if (p instanceof Number || (p instanceof String && ((String) p).matches("-?\\d{1,18}"))) {
            return Values.toLong(p);
        }
        return p;
    }

    private static boolean unset(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    private static void assignIds(DynamicObject obj) {
        if (unset(obj.getPkValue())) {
            obj.set("id", nextId());
        } else if (key(obj.getPkValue()) instanceof Long) {
            SEQ.accumulateAndGet((Long) key(obj.getPkValue()), Math::max);
        }
        for (Object v : obj.getValueMap().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    assignIds(row);
                }
            }
        }
    }

    /** Held references are replaced by the current stored record of the same pk, when there is one. */
    private static DynamicObject refreshed(DynamicObject o) {
        for (Map.Entry<String, Object> e : o.getValueMap().entrySet()) {
            if (e.getValue() instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) e.getValue();
                Map<Object, DynamicObject> t = TABLES.get(ref.getDynamicObjectType().getName());
                DynamicObject cur = t == null ? null : t.get(key(ref.getPkValue()));
                if (cur != null) {
                    e.setValue(cur.copy());
                }
            }
        }
        return o;
    }

    private static String withoutId(DynamicObject obj) {
        Map<String, Object> m = obj.toMap();
        m.remove("id");
        return com.alibaba.fastjson.JSON.toJSONString(m, com.alibaba.fastjson.serializer.SerializerFeature.WriteDateUseDateFormat);
    }
}
