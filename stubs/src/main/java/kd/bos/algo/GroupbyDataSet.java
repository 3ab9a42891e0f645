// Stand-in for the host platform: rows grouped by key columns, with sums of other columns.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {

    private final List<Map<String, Object>> rows;
    private final String[] groupFields;
    private final Map<String, String> sums = new LinkedHashMap<>();

    GroupbyDataSet(List<Map<String, Object>> rows, String[] groupFields) {
        this.rows = rows;
        this.groupFields = groupFields;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        sums.put(alias, field);
        return this;
    }

    public DataSet finish() {
        Map<List<Object>, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            List<Object> key = new ArrayList<>();
            for (String field : groupFields) {
                key.add(row.get(field));
            }
            Map<String, Object> group = groups.computeIfAbsent(key, k -> {
                Map<String, Object> newGroup = new LinkedHashMap<>();
                for (String field : groupFields) {
                    newGroup.put(field, row.get(field));
                }
                sums.keySet().forEach(alias -> newGroup.put(alias, BigDecimal.ZERO));
                return newGroup;
            });
            sums.forEach((alias, field) -> {
                Object value = row.get(field);
                if (value != null) {
                    group.put(alias, ((BigDecimal) group.get(alias)).add(new BigDecimal(value.toString())));
                }
            });
        }
        return new ListDataSet(new ArrayList<>(groups.values()));
    }
}
