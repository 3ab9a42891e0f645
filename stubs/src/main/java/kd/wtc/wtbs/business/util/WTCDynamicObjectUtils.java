// Stand-in for the host platform: DynamicObject helpers.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {
    /** The id of the base data in field: 0 when unset; a plain number gives itself. */
    public static long getBaseDataId(DynamicObject dy, String field) {
        return dy.getLong(field);
    }
}
