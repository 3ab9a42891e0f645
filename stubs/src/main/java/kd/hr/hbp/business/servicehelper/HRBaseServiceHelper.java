// Stand-in for the host platform: reads and writes one entity in the stand-in store.
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return EntityStore.query(entityName, select, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return query(select, filters);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return EntityStore.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject[] found = loadDynamicObjectArray(new QFilter[]{new QFilter("id", "=", pk)});
        return found.length == 0 ? null : found[0];
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters) {
        return EntityStore.queryDataSet(entityName, select, filters, null, 0, -1);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new MainEntityType(entityName));
    }

    public Object[] save(DynamicObject[] objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            ids[i] = saveOne(objs[i]).getPkValue();
        }
        return ids;
    }

    public Object[] save(DynamicObjectCollection objs) {
        return save(objs.toArray(new DynamicObject[0]));
    }

    public DynamicObject saveOne(DynamicObject obj) {
        EntityStore.save(entityName, obj);
        return obj;
    }

    public void delete(Object[] pks) {
        EntityStore.deleteByIds(entityName, pks);
    }

    public void deleteByFilter(QFilter[] filters) {
        EntityStore.delete(entityName, filters);
    }
}
