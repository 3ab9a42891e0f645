// Stand-in for the host platform: a filter on entity rows, evaluated in memory by the stand-in store.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final boolean isProperty;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    /**
     * With isProperty true, value names another property of the same row to compare with.
     */
    public QFilter(String property, String cp, Object value, boolean isProperty) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        this.isProperty = isProperty;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean test(DynamicObject row) {
        boolean result = matches(row, property.split("\\."), 0) && ands.stream().allMatch(f -> f.test(row));
        return result || ors.stream().anyMatch(f -> f.test(row));
    }

    /**
     * Walks the path; through an entry the filter matches when any of its rows matches.
     */
    private boolean matches(DynamicObject row, String[] path, int index) {
        Object current = row.get(path[index]);
        if (index == path.length - 1) {
            Object other = isProperty ? row.get(value.toString()) : value;
            return compare(current, other);
        }
        if (current instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) current).stream().anyMatch(r -> matches(r, path, index + 1));
        }
        if (current instanceof DynamicObject) {
            return matches((DynamicObject) current, path, index + 1);
        }
        // a plain value read through "x.id" is its own id
        return index == path.length - 2 && "id".equals(path[index + 1]) && compare(current, value);
    }

    private boolean compare(Object value, Object right) {
        Object left = plain(value);
        switch (cp) {
            case "is not null":
                return left != null;
            case "in":
                return left != null && values(right).stream().anyMatch(v -> order(left, v) == 0);
            default:
                break;
        }
        Object r = plain(right);
        if (left == null || r == null) {
            return "!=".equals(cp) ? left != r : "=".equals(cp) && left == r;
        }
        int order = order(left, r);
        switch (cp) {
            case "=":
                return order == 0;
            case "!=":
                return order != 0;
            case ">":
                return order > 0;
            case ">=":
                return order >= 0;
            case "<":
                return order < 0;
            case "<=":
                return order <= 0;
            default:
                throw new IllegalArgumentException("unknown operator " + cp);
        }
    }

    private static Collection<?> values(Object right) {
        if (right instanceof Collection) {
            return (Collection<?>) right;
        }
        return Collections.singletonList(right);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    private static int order(Object left, Object right) {
        right = plain(right);
        if (right == null) {
            return 1;
        }
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Date && right instanceof Date) {
            return Long.compare(((Date) left).getTime(), ((Date) right).getTime());
        }
        return left.toString().compareTo(right.toString());
    }
}
