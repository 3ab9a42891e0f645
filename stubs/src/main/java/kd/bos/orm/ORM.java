// Stand-in for the host platform's ORM: counts and pages an entity's rows in the stand-in store.
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public int count(String algoKey, String entity, QFilter[] filters) {
        return EntityStore.count(entity, filters);
    }

    public DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy, int start, int limit) {
        return EntityStore.queryDataSet(entity, select, filters, orderBy, start, limit);
    }
}
