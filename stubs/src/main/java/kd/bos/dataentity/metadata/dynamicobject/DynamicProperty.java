// Stand-in for the host platform's field property (name, display name, kind, referenced entity, default).
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final LocaleString displayName;
    /** text | integer | long | decimal | date | boolean | basedata | entry */
    private final String kind;
    private final String refEntity;
    private final Object defaultValue;

    public DynamicProperty(String name, String displayName, String kind, String refEntity, Object defaultValue) {
        this.name = name;
        this.displayName = new LocaleString(displayName == null ? name : displayName);
        this.kind = kind == null ? "text" : kind;
        this.refEntity = refEntity;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    public String getKind() {
        return kind;
    }

    /** Entity number a basedata property refers to, or null. */
    public String getRefEntity() {
        return refEntity;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public Class<?> getPropertyType() {
        switch (kind) {
            case "integer": return Integer.class;
            case "long": return Long.class;
            case "decimal": return BigDecimal.class;
            case "date": return Date.class;
            case "boolean": return Boolean.class;
            case "basedata": return DynamicObject.class;
            case "entry": return DynamicObjectCollection.class;
            default: return String.class;
        }
    }

    /** Kind of an undeclared property, judged from a value it holds. */
    public static String kindOf(Object v) {
        if (v instanceof BigDecimal || v instanceof Double || v instanceof Float) return "decimal";
        if (v instanceof Long) return "long";
        if (v instanceof Number) return "integer";
        if (v instanceof Date) return "date";
        if (v instanceof Boolean) return "boolean";
        if (v instanceof DynamicObject) return "basedata";
        if (v instanceof DynamicObjectCollection) return "entry";
        return "text";
    }
}
