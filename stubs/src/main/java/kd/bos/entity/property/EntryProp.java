// Stand-in for the host platform's entry (child table) property.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public EntryProp(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName, "entry", null, null);
        this.itemType = itemType;
    }

    /** Type of the entry's rows. */
    public DynamicObjectType getItemType() {
        return itemType;
    }
}
