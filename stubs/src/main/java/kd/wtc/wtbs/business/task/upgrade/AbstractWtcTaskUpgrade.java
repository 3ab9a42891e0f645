// Stand-in for the host platform: an upgrade that the host runs as a job; here process() runs at once.
package kd.wtc.wtbs.business.task.upgrade;

import kd.bos.service.upgrade.UpgradeResult;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;

public abstract class AbstractWtcTaskUpgrade {
    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    public boolean isDeploy(String sqlFileName) {
        return WTCUpgradeService.DEPLOYED.contains(sqlFileName);
    }

    /**
     * The host's upgrade entry: runs process() at once, with no job scheduling.
     */
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(process());
        result.setLog("");
        return result;
    }
}
