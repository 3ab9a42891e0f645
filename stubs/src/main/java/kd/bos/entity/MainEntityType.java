// Stand-in for the host platform: the type of an entity's main object. Properties need no declaring.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.MulBasedataProp;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name) {
        super(name);
    }

    /**
     * Every property is taken as a multi-select base data property, the only kind the module asks for.
     */
    public Object findProperty(String name) {
        return new MulBasedataProp(getName() + "." + name);
    }
}
