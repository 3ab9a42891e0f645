// Stand-in for the host platform: users of a fresh system, who have no main org (0).
package kd.bos.servicehelper.user;

public class UserServiceHelper {
    public static long getUserMainOrgId(long userId) {
        return 0L;
    }
}
