// Stand-in for the host platform: permissions of a fresh system, where nothing is granted.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewId, String appId, String entity, String permItem) {
        return new HasPermOrgResult(false, new ArrayList<>());
    }
}
