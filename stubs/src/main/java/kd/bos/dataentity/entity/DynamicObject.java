// Stand-in for the host platform's data object: values in a map, entity type, pk "id", entries and base-data references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.stub.store.DataStore;
import kd.bos.stub.store.Values;

public class DynamicObject implements JSONAware {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<String> changed = new LinkedHashSet<>();

    /** A new object of that type, with the declared defaults. */
    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicProperty && !"entry".equals(((DynamicProperty) p).getKind())) {
                Object def = defaultOf((DynamicProperty) p);
                if (def != null) {
                    values.put(p.getName(), def);
                }
            }
        }
    }

    private static Object defaultOf(DynamicProperty p) {
        Object d = p.getDefaultValue();
        switch (p.getKind()) {
            case "integer": return d == null ? 0 : Values.toDecimal(d).intValue();
            case "long": return d == null ? 0L : Values.toLong(d);
            case "decimal": return d == null ? BigDecimal.ZERO : Values.toDecimal(d);
            case "boolean": return d == null ? Boolean.FALSE : Values.toBoolean(d);
            case "date": return d == null ? null : Values.toDate(d);
            default: return d;
        }
    }

    /** The entity type; for an open entity its property list is the fields this object holds. */
    public DynamicObjectType getDataEntityType() {
        return type.isOpen() ? type.withFields(values) : type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return getDataEntityType();
    }

    /** Primary key "id"; 0L while unset (it is generated on first save). */
    public Object getPkValue() {
        Object pk = values.get("id");
        return pk == null || "".equals(pk) ? Long.valueOf(0L) : pk;
    }

    /** The value of a field; an entry is created on first use; "a.b" reads through references. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        DynamicProperty p = type.getProperty(name);
        if (p != null && "entry".equals(p.getKind())) {
            return getDynamicObjectCollection(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && values.containsKey(name.substring(0, dot))) {
            DynamicObject ref = getDynamicObject(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
        changed.add(name);
    }

    public String getString(String name) {
        return Values.toStr(Values.plain(get(name)));
    }

    public int getInt(String name) {
        return (int) Values.toLong(get(name));
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null || "".equals(v) ? BigDecimal.ZERO : Values.toDecimal(v);
    }

    public java.util.Date getDate(String name) {
        return Values.toDate(get(name));
    }

    /** A referenced record: the object held, or the record whose pk is held (when the property names its entity). */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        String ref = type.getRefEntity(name);
        return ref == null ? null : DataStore.get(ref, v);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = values.get(name);
        if (!(v instanceof DynamicObjectCollection)) {
            DynamicObjectCollection c = new DynamicObjectCollection(type.getEntryType(name));
            if (v instanceof List) {
                c.addAll((List<DynamicObject>) v);
            }
            values.put(name, c);
            v = c;
        }
        return (DynamicObjectCollection) v;
    }

    /** Stand-in internal: a deep copy (entries and held references copied too; objects that refer to each other stay so). */
    public DynamicObject copy() {
        return copy(new IdentityHashMap<>());
    }

    private DynamicObject copy(Map<DynamicObject, DynamicObject> done) {
        if (done.containsKey(this)) {
            return done.get(this);
        }
        DynamicObject c = new DynamicObject(type);
        done.put(this, c);
        c.values.clear();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).copy(done);
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection src = (DynamicObjectCollection) v;
                DynamicObjectCollection rows = new DynamicObjectCollection(src.getDynamicObjectType());
                for (DynamicObject row : src) {
                    rows.add(row.copy(done));
                }
                v = rows;
            } else if (v instanceof java.util.Date) {
                v = ((java.util.Date) v).clone();
            }
            c.values.put(e.getKey(), v);
        }
        return c;
    }

    /** Stand-in internal: the fields set through set() (what an update writes). */
    public Set<String> getChangedFields() {
        return changed;
    }

    /** Stand-in internal: true when the field is held. */
    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    /** Stand-in internal: the live value map. */
    public Map<String, Object> getValueMap() {
        return values;
    }

    /** Values as plain maps and lists (references as maps too; a reference back to an object being written gives only its id). */
    public Map<String, Object> toMap() {
        return toMap(Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    private Map<String, Object> toMap(Set<DynamicObject> path) {
        path.add(this);
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                DynamicObject r = (DynamicObject) v;
                v = path.contains(r) ? Collections.singletonMap("id", r.getPkValue()) : r.toMap(path);
            } else if (v instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.toMap(path));
                }
                v = rows;
            }
            m.put(e.getKey(), v);
        }
        path.remove(this);
        return m;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(toMap(), SerializerFeature.WriteDateUseDateFormat);
    }

    @Override
    public String toString() {
        return type.getName() + toJSONString();
    }
}
