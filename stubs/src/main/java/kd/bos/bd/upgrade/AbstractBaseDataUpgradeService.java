// Stand-in for the host platform: the upgrade that assigns preset base data records to orgs.
package kd.bos.bd.upgrade;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractBaseDataUpgradeService {
    public abstract String getEntityName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName);

    public abstract Map<Long, Long> getPresetOrgUseRangData();

    public abstract boolean isTreeType();

    /**
     * The host's upgrade entry.
     */
    public abstract UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);

    /**
     * Sets createorg and useorg of each listed record (id to org id) and saves it. Records not
     * found are skipped and named in the log.
     */
    public UpgradeResult afterExecuteSqlWithResult(String dbKey, String entity, String tableName, Map<Long, Long> dataOrgMap, boolean tree) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        StringBuilder log = new StringBuilder();
        for (Map.Entry<Long, Long> entry : dataOrgMap.entrySet()) {
            DynamicObject record = helper.loadSingle(entry.getKey());
            if (record == null) {
                log.append(entity).append(": record ").append(entry.getKey()).append(" not found, skipped\n");
                continue;
            }
            record.set("createorg", entry.getValue());
            record.set("useorg", entry.getValue());
            helper.saveOne(record);
            log.append(entity).append(": record ").append(entry.getKey()).append(" assigned to org ").append(entry.getValue()).append('\n');
        }
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        result.setLog(log.toString());
        return result;
    }
}
