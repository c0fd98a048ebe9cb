// Stand-in for the host platform's form data model: IDataModel over one DynamicObject, firing propertyChanged like the platform.
package kd.bos.stub.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.stub.store.DataStore;
import kd.bos.stub.store.Values;

/**
 * Header fields live on the data object, entry fields on the rows of its entries. A field set with a row index belongs to
 * the entry that declares it (metadata), else to the entry whose rows hold it, else to the entry last created rows in.
 * A value that differs from the old one is converted to the field's declared type (a basedata field takes a DynamicObject
 * or a pk), stored, and fires propertyChanged on every plug-in (not between beginInit and endInit).
 */
public class StubModel implements IDataModel {
    private final StubView view;
    private DynamicObject data;
    private int initDepth;
    private boolean dataChanged;
    private String lastEntry;
    private final List<String> changes = new ArrayList<>();

    StubModel(StubView view, DynamicObject data) {
        this.view = view;
        this.data = data;
    }

    /** Stand-in: replaces the data object (load, refresh). */
    public void setData(DynamicObject data) {
        this.data = data;
        this.dataChanged = false;
    }

    /** Stand-in: the runner sets a value as the user would (not listed among the plug-in's changes); entry may be null. */
    public void setValueAsUser(String entry, String key, Object value, int row) {
        if (entry != null) {
            while (getEntryRowCount(entry) <= row) {
                createNewEntryRow(entry);
            }
        }
        set(entry != null ? entry : row < 0 && isHeader(key) ? null : entryOf(key, row >= 0), key, value, row, true);
    }

    /** Stand-in: "set field = value" lines of values the plug-ins set, since the last call. */
    public List<String> takeChanges() {
        List<String> out = new ArrayList<>(changes);
        changes.clear();
        return out;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject target = target(key, row);
        return target == null ? null : target.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        set(row < 0 && isHeader(key) ? null : entryOf(key, row >= 0), key, value, row, false);
    }

    private void set(String entry, String key, Object value, int row, boolean byUser) {
        if (entry != null && row < 0) {
            row = 0;
        }
        DynamicObject target = entry == null ? data : getEntryEntity(entry).get(row);
        DynamicObjectType type = target.getDynamicObjectType();
        DynamicProperty declared = type.getProperty(key);
        Object newValue = convert(declared, value);
        Object oldValue = target.get(key);
        if (same(oldValue, newValue)) {
            return;
        }
        target.set(key, newValue);
        if (!byUser) {
            changes.add("set " + (entry == null ? key : entry + "." + key + "#" + row) + " = " + show(newValue));
        }
        if (initDepth > 0) {
            return;
        }
        dataChanged = true;
        IDataEntityProperty property = declared != null ? declared
                : new DynamicProperty(key, key, DynamicProperty.kindOf(newValue), null, null);
        view.firePropertyChanged(new PropertyChangedArgs(property,
                new ChangeData[]{new ChangeData(newValue)}));
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return (MainEntityType) data.getDataEntityType();
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        lastEntry = entryKey;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        lastEntry = entryKey;
        return rows;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }

    @Override
    public void beginInit() {
        initDepth++;
    }

    @Override
    public void endInit() {
        initDepth = Math.max(0, initDepth - 1);
    }

    /** Stand-in: true when the key names an entry of the data object (declared or held). */
    public boolean isEntry(String key) {
        return data.getDataEntityType().getProperties().get(key) instanceof EntryProp
                || data.getValueMap().get(key) instanceof DynamicObjectCollection;
    }

    /** Stand-in: true when the form has a field, entry or entry field of that name (any name for an open form). */
    public boolean hasField(String key) {
        return data.getDataEntityType().isOpen() || data.getDataEntityType().getProperties().containsKey(key) || entryOf(key, false) != null;
    }

    private boolean isHeader(String key) {
        return data.getDataEntityType().getProperty(key) != null || data.containsProperty(key) || entryOf(key, false) == null;
    }

    private DynamicObject target(String key, int row) {
        if (row < 0 && isHeader(key)) {
            return data;
        }
        String entry = entryOf(key, row >= 0);
        if (entry == null) {
            return data;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int r = row < 0 ? 0 : row;
        return r < rows.size() ? rows.get(r) : null;
    }

    /** The entry a field belongs to, or null for a header field; with a row given an unknown field goes to the likely entry. */
    private String entryOf(String key, boolean rowGiven) {
        String held = null;
        int heldEntries = 0;
        DynamicProperty header = data.getDynamicObjectType().getProperty(key);
        if (header != null && !(header instanceof EntryProp)) {
            return null;
        }
        for (IDataEntityProperty p : data.getDataEntityType().getProperties()) {
            if (p instanceof EntryProp) {
                if (((EntryProp) p).getItemType().getProperty(key) != null) {
                    return p.getName();
                }
            }
        }
        for (Map.Entry<String, Object> e : data.getValueMap().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection) {
                heldEntries++;
                held = e.getKey();
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    if (row.containsProperty(key)) {
                        return e.getKey();
                    }
                }
            }
        }
        if (!rowGiven || data.containsProperty(key)) {
            return null;
        }
        return lastEntry != null ? lastEntry : heldEntries == 1 ? held : null;
    }

    private static Object convert(DynamicProperty p, Object v) {
        if (p == null || v == null && !isNumeric(p)) {
            return v;
        }
        switch (p.getKind()) {
            case "integer":
                return v == null || "".equals(v) ? 0 : Values.toDecimal(v).intValue();
            case "long":
                return v == null || "".equals(v) ? 0L : Values.toLong(v);
            case "decimal":
                if (v == null || "".equals(v)) {
                    return java.math.BigDecimal.ZERO;
                }
                if (Values.toDecimal(v) == null) {
                    throw new IllegalArgumentException(p.getName() + ": not a number: " + v);
                }
                return Values.toDecimal(v);
            case "date":
                return Values.toDate(v);
            case "boolean":
                return Values.toBoolean(v);
            case "basedata":
                return v instanceof DynamicObject || p.getRefEntity() == null ? v : DataStore.get(p.getRefEntity(), v);
            case "entry":
                return v;
            default:
                return v instanceof DynamicObject ? v : Values.toStr(v);
        }
    }

    private static boolean isNumeric(DynamicProperty p) {
        return "integer".equals(p.getKind()) || "long".equals(p.getKind()) || "decimal".equals(p.getKind());
    }

    /** Same value for a form field: equal, equal numbers, same referenced pk, or null and "". */
    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b || "".equals(a) || "".equals(b);
        }
        if (a instanceof DynamicObject || b instanceof DynamicObject) {
            if (!(a instanceof DynamicObject) || !(b instanceof DynamicObject) || Values.same(((DynamicObject) a).getPkValue(), 0L)) {
                return a == b;
            }
            return Values.same(a, b) && ((DynamicObject) a).getDynamicObjectType().getName().equals(((DynamicObject) b).getDynamicObjectType().getName());
        }
        if (a instanceof Number && b instanceof Number) {
            return Values.compare(a, b) == 0;
        }
        return a.equals(b);
    }

    /** How the runner prints a value. */
    public static String show(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            return o.getDynamicObjectType().getName() + "#" + o.getPkValue();
        }
        if (v instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) v).size() + " rows";
        }
        return String.valueOf(Values.toStr(v));
    }
}
