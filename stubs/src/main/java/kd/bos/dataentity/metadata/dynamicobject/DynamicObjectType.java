// Stand-in for the host platform: the type of a DynamicObject, known by its name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;

public class DynamicObjectType implements IDataEntityType {

    /**
     * The host's metadata: "entity.property" names of multi-select base data properties, on the entity or its
     * entry rows, which read unset as empty rows.
     */
    public static final Set<String> MUL_BASEDATA = new HashSet<>();

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
