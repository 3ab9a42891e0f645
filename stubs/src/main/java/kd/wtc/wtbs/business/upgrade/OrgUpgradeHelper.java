// Stand-in for the host platform: runs an org upgrade per param and combines the results.
package kd.wtc.wtbs.business.upgrade;

import java.util.List;
import java.util.function.Function;

import kd.bos.service.upgrade.UpgradeResult;

public class OrgUpgradeHelper {
    /**
     * Success when every param succeeds; the logs are joined in order.
     */
    public static UpgradeResult getUpgradeResult(String dbKey, List<OrgBdUpgradeParam> params, Function<OrgBdUpgradeParam, UpgradeResult> function) {
        boolean success = true;
        StringBuilder log = new StringBuilder();
        for (OrgBdUpgradeParam param : params) {
            UpgradeResult one = function.apply(param);
            success = success && one.isSuccess();
            if (one.getLog() != null) {
                log.append(one.getLog());
            }
        }
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(success);
        result.setLog(log.toString());
        return result;
    }
}
