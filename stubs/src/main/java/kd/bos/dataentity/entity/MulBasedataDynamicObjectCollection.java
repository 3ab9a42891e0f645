// Stand-in for the host platform: the rows of a multi-select base data property.
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
}
