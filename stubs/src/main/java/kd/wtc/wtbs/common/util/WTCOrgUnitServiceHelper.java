// Stand-in for the host platform: the HR org tree's default root org.
package kd.wtc.wtbs.common.util;

public class WTCOrgUnitServiceHelper {
    public static Long getHRDefaultRootOrgId() {
        return 100000L;
    }
}
