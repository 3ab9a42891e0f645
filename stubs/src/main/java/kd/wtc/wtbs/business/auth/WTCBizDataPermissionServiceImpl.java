// Stand-in for the host platform: data permissions of a fresh system, where no org is granted.
package kd.wtc.wtbs.business.auth;

public class WTCBizDataPermissionServiceImpl {
    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The org the current user may work in for the entity; 0 when there is none. */
    public long getUserHasPerOrgId(String entity, String app) {
        return 0L;
    }
}
