package kd.wtc.wtte.business.settle;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

/**
 * 考勤结算单据服务
 */
public class SettleFormService {

    private static final SettleFormService INSTANCE = new SettleFormService();

    private SettleFormService() {
    }

    public static SettleFormService getInstance() {
        return INSTANCE;
    }

    /**
     * Version ids of the attendance files the storage object selects: with byorg, the current
     * versions whose admin org is an orgentry org; with byperson, each personentry file. The
     * second parameter is not read.
     */
    public Set<Long> getSettleFileVid(DynamicObject storageDy, Object ext) {
        Set<Long> fileVids = new HashSet<>(16);
        if (storageDy.getBoolean("byorg")) {
            Set<Long> orgIds = new HashSet<>(16);
            for (DynamicObject orgEntry : storageDy.getDynamicObjectCollection("orgentry")) {
                orgIds.add(WTCDynamicObjectUtils.getBaseDataId(orgEntry, "orgclass"));
            }
            DynamicObject[] fileDys = new HRBaseServiceHelper("wtp_attfilebase").query("id",
                    new QFilter[]{new QFilter("iscurrentversion", "=", "1"), new QFilter("adminorg", "in", orgIds)});
            for (DynamicObject fileDy : fileDys) {
                fileVids.add(fileDy.getLong("id"));
            }
        }
        if (storageDy.getBoolean("byperson")) {
            for (DynamicObject personEntry : storageDy.getDynamicObjectCollection("personentry")) {
                fileVids.add(WTCDynamicObjectUtils.getBaseDataId(personEntry, "attfilebase"));
            }
        }
        return fileVids;
    }

    /**
     * A new unique settle bill number.
     */
    public String getCodeRuleNumber() {
        return "JS-" + DB.genGlobalLongId();
    }

    /**
     * The file ids and the settle bill's values. The last two parameters are not read.
     */
    public SettleTaskReqVo getSettleTaskReqVoBySettleDy(Set<Long> attFileIds, DynamicObject settleDy, Object ext1, Object ext2) {
        SettleTaskReqVo vo = new SettleTaskReqVo();
        vo.setAttFileIds(attFileIds);
        vo.setSettleId(settleDy.getLong("id"));
        vo.setNumber(settleDy.getString("number"));
        vo.setTask(settleDy.getLong("task"));
        vo.setSettleType(settleDy.getString("settletype"));
        vo.setSettleMode(settleDy.getString("settlemode"));
        vo.setOrgId(WTCDynamicObjectUtils.getBaseDataId(settleDy, "org"));
        vo.setSettlePeriodId(WTCDynamicObjectUtils.getBaseDataId(settleDy, "settleperiod"));
        return vo;
    }

    /**
     * The settle task form: the vo's files, the given dates (may be null), and params holding the
     * bill values and both flags. The last parameter is not read.
     */
    public WTCTaskForm genSettleWTCTaskForm(SettleTaskReqVo vo, Date startDate, Date endDate, boolean fromApi,
                                           boolean background, Object ext) {
        Map<String, Object> params = new HashMap<>(16);
        params.put("settleid", vo.getSettleId());
        params.put("number", vo.getNumber());
        params.put("task", vo.getTask());
        params.put("settletype", vo.getSettleType());
        params.put("settlemode", vo.getSettleMode());
        params.put("org", vo.getOrgId());
        params.put("settleperiod", vo.getSettlePeriodId());
        params.put("fromapi", fromApi);
        params.put("background", background);
        return new WTCTaskForm(startDate, endDate, vo.getAttFileIds(), params);
    }
}
