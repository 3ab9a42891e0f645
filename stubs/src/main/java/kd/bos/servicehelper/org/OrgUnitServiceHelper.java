// Stand-in for the host platform: org views of a fresh system, which holds no org.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;

public class OrgUnitServiceHelper {
    public static List<Long> getAllOrgByViewId(long viewId, boolean includeDisabled) {
        return new ArrayList<>();
    }
}
