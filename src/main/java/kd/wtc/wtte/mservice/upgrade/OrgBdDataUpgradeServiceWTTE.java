/*
 * Registers the org assignment for two preset scheme records, one in wtte_dailydetscheme and one
 * in wtte_persumscheme, each mapped to org 100000. The single-entity getters return null or false,
 * and all the work happens in afterExecuteSqlWithResult. That method builds one OrgBdUpgradeParam
 * per entity and passes the list to OrgUpgradeHelper.getUpgradeResult, together with a function
 * that runs each parameter.
 */
package kd.wtc.wtte.mservice.upgrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.bd.upgrade.AbstractBaseDataUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.wtc.wtbs.business.upgrade.OrgBdUpgradeParam;
import kd.wtc.wtbs.business.upgrade.OrgUpgradeHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class OrgBdDataUpgradeServiceWTTE extends AbstractBaseDataUpgradeService {
    @Override
    public String getEntityName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    @Override
    public String getBaseDataTableName(String ver, String iteration, String dbKey, String sqlFileName) {
        return null;
    }

    @Override
    public Map<Long, Long> getPresetOrgUseRangData() {
        return null;
    }

    @Override
    public boolean isTreeType() {
        return false;
    }

    private static final Long root_org = 100000L;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        List<OrgBdUpgradeParam> list = new ArrayList<>(10);
        Map<Long,Long> dataMap_dailydetscheme = Maps.newHashMapWithExpectedSize(1);
        dataMap_dailydetscheme.put(1580497252294590464L,root_org);

        list.add(new OrgBdUpgradeParam(dbKey, "wtte_dailydetscheme", "t_wtte_dailydetscheme", dataMap_dailydetscheme, false));

        Map<Long,Long> dataMap_persumscheme = Maps.newHashMapWithExpectedSize(1);
        dataMap_persumscheme.put(1580503975579354112L,root_org);
        list.add(new OrgBdUpgradeParam(dbKey, "wtte_persumscheme", "t_wtte_persumscheme", dataMap_persumscheme, false));
        // Calls the inherited five-argument afterExecuteSqlWithResult overload, not this
        // four-argument method, so there is no recursion. Each param supplies the entity, the
        // table, the id-to-org map and false for tree type.
        Function<OrgBdUpgradeParam, UpgradeResult> function= param -> afterExecuteSqlWithResult(param.getDbKey(), param.getEntity(),
                param.getTableName(), param.getDataOrgMap(), param.isTreeType());
        return OrgUpgradeHelper.getUpgradeResult(dbKey, list, function);
    }
}
