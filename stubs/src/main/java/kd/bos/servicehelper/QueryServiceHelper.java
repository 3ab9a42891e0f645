// Stand-in for the host platform: queries the stand-in store into a DataSet.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DataSet queryDataSet(String algoKey, String entity, String select, QFilter[] filters, String orderBy) {
        return EntityStore.queryDataSet(entity, select, filters, orderBy, 0, -1);
    }
}
