// Stand-in for the host platform: a multi-select base data property, whose rows have a type of their own.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp {

    private final String name;

    public MulBasedataProp(String name) {
        this.name = name;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return new DynamicObjectType(name);
    }
}
