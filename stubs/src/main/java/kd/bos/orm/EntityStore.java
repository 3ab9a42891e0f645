// Stand-in for the host platform's database of entities: one in-memory store per JVM, keyed by entity number.
// It is what the stand-in service helpers, ORM and query helpers read and write; tests and the example fill it.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public final class EntityStore {

    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new ConcurrentHashMap<>();

    private EntityStore() {
    }

    public static void clear() {
        ENTITIES.clear();
    }

    /**
     * Puts a copy in the store, replacing by id; a missing or 0 id (also of entry rows) gets a new one on the
     * passed object first.
     */
    public static synchronized void save(String entity, DynamicObject obj) {
        giveIds(obj);
        rows(entity).put(obj.getLong("id"), obj.copy());
    }

    private static void giveIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", DB.genGlobalLongId());
        }
        for (String name : new ArrayList<>(obj.getPropertyNames())) {
            if (obj.get(name) instanceof DynamicObjectCollection) {
                obj.getDynamicObjectCollection(name).forEach(EntityStore::giveIds);
            }
        }
    }

    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        return stream(entity, filters).map(DynamicObject::copy).collect(Collectors.toList());
    }

    /**
     * Copies of the matching rows holding only the selected properties (the part of a path before its first dot).
     */
    public static synchronized List<DynamicObject> query(String entity, String select, QFilter[] filters) {
        List<String> names = Arrays.stream(select.split(",")).map(s -> s.trim().split("\\.")[0]).collect(Collectors.toList());
        return stream(entity, filters).map(row -> {
            DynamicObject whole = row.copy();
            DynamicObject copy = new DynamicObject(row.getDataEntityType());
            names.stream().filter(whole.getPropertyNames()::contains).forEach(name -> copy.set(name, whole.get(name)));
            return copy;
        }).collect(Collectors.toList());
    }

    /**
     * Rows of the selected columns, ordered by "a,b desc" when orderBy is given, then cut to start and limit
     * (limit below 0 means all). A reference column gives its id.
     */
    public static synchronized DataSet queryDataSet(String entity, String select, QFilter[] filters, String orderBy, int start, int limit) {
        List<DynamicObject> found = stream(entity, filters).collect(Collectors.toList());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = null;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                Comparator<DynamicObject> next = Comparator.comparing(row -> (Comparable) plain(row.get(words[0])),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                next = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? next.reversed() : next;
                order = order == null ? next : order.thenComparing(next);
            }
            found.sort(order);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject obj : found.subList(Math.min(start, found.size()), limit < 0 ? found.size() : Math.min(found.size(), start + limit))) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String column : select.split(",")) {
                row.put(column.trim(), plain(obj.get(column.trim())));
            }
            rows.add(row);
        }
        return DataSet.of(rows);
    }

    public static synchronized int count(String entity, QFilter[] filters) {
        return (int) stream(entity, filters).count();
    }

    public static synchronized void delete(String entity, QFilter[] filters) {
        List<Long> ids = stream(entity, filters).map(row -> row.getLong("id")).collect(Collectors.toList());
        ids.forEach(rows(entity)::remove);
    }

    public static synchronized void deleteByIds(String entity, Object[] ids) {
        for (Object id : ids) {
            rows(entity).remove(id instanceof Number ? ((Number) id).longValue() : Long.valueOf(id.toString()));
        }
    }

    private static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private static Stream<DynamicObject> stream(String entity, QFilter[] filters) {
        return rows(entity).values().stream()
                .filter(row -> filters == null || Arrays.stream(filters).allMatch(f -> f.test(row)));
    }

    private static Map<Long, DynamicObject> rows(String entity) {
        return ENTITIES.computeIfAbsent(entity, key -> new LinkedHashMap<>());
    }
}
