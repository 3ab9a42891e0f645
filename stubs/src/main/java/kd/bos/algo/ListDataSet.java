// Stand-in for the host platform: the DataSet over rows held in memory.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ListDataSet implements DataSet, Iterator<Row> {

    private final List<Map<String, Object>> rows;
    private int position;

    ListDataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        Map<String, Object> row = rows.get(position++);
        return row::get;
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public DataSet copy() {
        return new ListDataSet(rows);
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    @Override
    public void close() {
        position = rows.size();
    }

    @Override
    public GroupbyDataSet groupBy(String[] groupFields) {
        return new GroupbyDataSet(rows, groupFields);
    }

    @Override
    public JoinDataSet join(DataSet right) {
        // Only another in-memory set can be joined here, because any other DataSet fails this
        // cast, unlike the host.
        return new JoinDataSet(rows, ((ListDataSet) right).rows);
    }
}
