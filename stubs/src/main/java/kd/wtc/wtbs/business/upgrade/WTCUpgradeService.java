// Stand-in for the host platform: the base of an upgrade run once after an upgrade script.
package kd.wtc.wtbs.business.upgrade;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.service.upgrade.UpgradeResult;

public abstract class WTCUpgradeService {
    /** Deploy marks (script names), kept in memory; AbstractWtcTaskUpgrade reads them too. */
    public static final Set<String> DEPLOYED = ConcurrentHashMap.newKeySet();

    public abstract void upgradeAction(String ver, String iteration, String dbKey, String sqlFileName);

    public boolean isDeploy(String sqlFileName) {
        return DEPLOYED.contains(sqlFileName);
    }

    public void addDeploy(String sqlFileName) {
        DEPLOYED.add(sqlFileName);
    }

    /**
     * The host's upgrade entry: runs upgradeAction at once.
     */
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        upgradeAction(ver, iteration, dbKey, sqlFileName);
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog("");
        return result;
    }
}
