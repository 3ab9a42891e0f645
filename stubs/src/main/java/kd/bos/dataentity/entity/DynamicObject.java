// Stand-in for the host platform: an entity object as a map of properties. A reference is a DynamicObject
// stored as a value, an entry is a DynamicObjectCollection value.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public Set<String> getPropertyNames() {
        return values.keySet();
    }

    /**
     * Walks a dotted path through references; "x.id" where x holds a plain number gives that number. An unset
     * multi-select base data property (DynamicObjectType.MUL_BASEDATA) reads as new empty rows.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (type != null && !values.containsKey(path) && DynamicObjectType.MUL_BASEDATA.contains(type.getName() + "." + path)) {
                values.put(path, new MulBasedataDynamicObjectCollection());
            }
            // Any name gives a value here, null when it was never set, whereas the host throws for
            // a property that its entity type does not declare.
            return values.get(path);
        }
        Object head = values.get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(rest);
        }
        return "id".equals(rest) ? head : null;
    }

    public void set(String name, Object value) {
        // Any name is stored here, whereas the host rejects a property that its entity type does
        // not declare.
        values.put(name, value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDate(String path) {
        return (Date) get(path);
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        // An entry of any name is made on first read, with this object's type, whereas the host
        // knows only the entries its metadata declares.
        return (DynamicObjectCollection) values.computeIfAbsent(name, key -> {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            rows.rowType = type;
            return rows;
        });
    }

    /**
     * A deep copy: entries and referenced objects are copied too, so the store and its readers share nothing.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection();
            source.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }
}
