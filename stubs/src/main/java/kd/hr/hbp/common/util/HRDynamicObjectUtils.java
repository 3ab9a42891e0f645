// Stand-in for the host platform: DynamicObject helpers of the HR base.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class HRDynamicObjectUtils {
    /**
     * Copies every property of from into to. Entry rows are copied deeply into to's own entries
     * (made by addNew); other values, references included, are set as they are.
     */
    public static void copy(DynamicObject from, DynamicObject to) {
        for (String name : from.getPropertyNames()) {
            Object value = from.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = to.getDynamicObjectCollection(name);
                rows.clear();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    copy(row, rows.addNew());
                }
            } else {
                to.set(name, value);
            }
        }
    }
}
