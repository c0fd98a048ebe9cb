// Stand-in for the host platform's main (bill/base data) entity type.
package kd.bos.entity;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, String displayName, DataEntityPropertyCollection properties, boolean open) {
        super(name, displayName, properties, open);
    }

    protected MainEntityType(MainEntityType base, DataEntityPropertyCollection properties) {
        super(base, properties);
    }

    @Override
    protected DynamicObjectType view(DataEntityPropertyCollection all) {
        return new MainEntityType(this, all);
    }
}
