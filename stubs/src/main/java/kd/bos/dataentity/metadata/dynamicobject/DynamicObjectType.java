// Stand-in for the host platform's dynamic entity type: name, display name and declared properties; "open" when no metadata declares it.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.EntryProp;

public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final LocaleString displayName;
    private final DataEntityPropertyCollection properties;
    private final boolean open;
    private final Map<String, DynamicObjectType> openEntries;

    /** open = no metadata: the properties of an object are the fields it holds. */
    public DynamicObjectType(String name, String displayName, DataEntityPropertyCollection properties, boolean open) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.properties = properties == null ? new DataEntityPropertyCollection() : properties;
        this.open = open;
        this.openEntries = new ConcurrentHashMap<>();
    }

    /** A view of base with another property list (used for open types). */
    protected DynamicObjectType(DynamicObjectType base, DataEntityPropertyCollection properties) {
        this.name = base.name;
        this.displayName = base.displayName;
        this.properties = properties;
        this.open = base.open;
        this.openEntries = base.openEntries;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public boolean isOpen() {
        return open;
    }

    /** The declared property of that name, or null. */
    public DynamicProperty getProperty(String property) {
        IDataEntityProperty p = properties.get(property);
        return p instanceof DynamicProperty ? (DynamicProperty) p : null;
    }

    /** Entity number a basedata property refers to, or null when undeclared. */
    public String getRefEntity(String property) {
        DynamicProperty p = getProperty(property);
        return p == null ? null : p.getRefEntity();
    }

    /** Row type of an entry: declared in metadata, else an open type named after the entry. */
    public DynamicObjectType getEntryType(String entry) {
        IDataEntityProperty p = properties.get(entry);
        if (p instanceof EntryProp) {
            return ((EntryProp) p).getItemType();
        }
        return openEntries.computeIfAbsent(entry, k -> new DynamicObjectType(k, k, null, true));
    }

    /** For an open type: this type listing the given held fields as well. */
    public DynamicObjectType withFields(Map<String, Object> values) {
        if (!open) {
            return this;
        }
        DataEntityPropertyCollection all = new DataEntityPropertyCollection();
        all.addAll(properties);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!all.containsKey(e.getKey())) {
                Object v = e.getValue();
                all.add("entry".equals(DynamicProperty.kindOf(v))
                        ? new EntryProp(e.getKey(), e.getKey(), getEntryType(e.getKey()))
                        : new DynamicProperty(e.getKey(), e.getKey(), DynamicProperty.kindOf(v), null, null));
            }
        }
        return view(all);
    }

    protected DynamicObjectType view(DataEntityPropertyCollection all) {
        return new DynamicObjectType(this, all);
    }
}
