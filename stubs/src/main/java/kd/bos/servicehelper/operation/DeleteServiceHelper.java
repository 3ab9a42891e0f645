// Stand-in for the host platform: deletes an entity's rows from the stand-in store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static void delete(String entity, QFilter[] filters) {
        EntityStore.delete(entity, filters);
    }
}
