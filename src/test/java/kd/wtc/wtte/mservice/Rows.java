package kd.wtc.wtte.mservice;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * Puts rows into the stand-in store, as the host's data would stand there, and gets services as the host does.
 */
public final class Rows {

    private Rows() {
    }

    /**
     * An object with the given id and property/value pairs.
     */
    public static DynamicObject row(long id, Object... pairs) {
        DynamicObject obj = new DynamicObject();
        obj.set("id", id);
        for (int i = 0; i < pairs.length; i += 2) {
            obj.set((String) pairs[i], pairs[i + 1]);
        }
        return obj;
    }

    public static DynamicObject save(String entity, long id, Object... pairs) {
        return new HRBaseServiceHelper(entity).saveOne(row(id, pairs));
    }

    /**
     * The ids of the entity's rows left in the store.
     */
    public static Set<Long> ids(String entity) {
        return Arrays.stream(new HRBaseServiceHelper(entity).query("id", new QFilter[0]))
                .map(obj -> obj.getLong("id")).collect(Collectors.toSet());
    }

    public static Date day(String yyyyMMdd) {
        return WTCDateUtils.str2Date(yyyyMMdd, "yyyy-MM-dd");
    }

    @SuppressWarnings("unchecked")
    public static <T> T service(String name) {
        return (T) ServiceFactory.getService(name);
    }
}
