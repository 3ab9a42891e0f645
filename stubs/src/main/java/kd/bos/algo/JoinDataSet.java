// Stand-in for the host platform: an inner join of two DataSets on one column of each.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JoinDataSet {

    private final List<Map<String, Object>> left;
    private final List<Map<String, Object>> right;
    private String leftField;
    private String rightField;
    private String[] fields;

    JoinDataSet(List<Map<String, Object>> left, List<Map<String, Object>> right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        this.leftField = leftField;
        this.rightField = rightField;
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.fields = fields;
        return this;
    }

    public DataSet finish() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> l : left) {
            for (Map<String, Object> r : right) {
                if (l.get(leftField) != null && Objects.equals(String.valueOf(l.get(leftField)), String.valueOf(r.get(rightField)))) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String field : fields) {
                        row.put(field, l.containsKey(field) ? l.get(field) : r.get(field));
                    }
                    rows.add(row);
                }
            }
        }
        return new ListDataSet(rows);
    }
}
