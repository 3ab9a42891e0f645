// Stand-in for the host platform: the base of entity objects, answering their primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
