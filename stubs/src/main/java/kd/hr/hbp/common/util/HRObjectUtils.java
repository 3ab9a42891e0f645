// Stand-in for the host platform: object helpers of the HR base.
package kd.hr.hbp.common.util;

public class HRObjectUtils {
    public static boolean isEmpty(Object value) {
        return value == null;
    }
}
