// Stand-in for the host platform: rows of selected columns, read once by hasNext/next or for-each.
package kd.bos.algo;

import java.util.List;
import java.util.Map;

public interface DataSet extends Iterable<Row> {

    static DataSet of(List<Map<String, Object>> rows) {
        return new ListDataSet(rows);
    }

    boolean hasNext();

    Row next();

    /**
     * A fresh reader over the same rows.
     */
    DataSet copy();

    boolean isEmpty();

    void close();

    GroupbyDataSet groupBy(String[] groupFields);

    JoinDataSet join(DataSet right);
}
