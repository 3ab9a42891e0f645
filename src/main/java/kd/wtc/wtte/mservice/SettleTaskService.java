/*
 * Turns an external attendance settlement request into a saved "wtte_settle" bill and a background
 * task of category WTTE_SETTLE. The request is validated first. Next come the attendance files to
 * settle, taken from the admin orgs and/or the file ids, then the bill and a check on its period.
 * Any failure before the task starts returns status false, task id 0 and a tip message. Only after
 * the bill is saved is the task form built from it and the task launched, with the task's outcome
 * copied into the response.
 */
package kd.wtc.wtte.mservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtte.business.settle.AttSettleTaskReq;
import kd.sdk.wtc.wtte.business.settle.AttSettleTaskResp;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.BootTaskRes;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtte.business.settle.SettleFormService;
import kd.wtc.wtte.common.constants.AttSettleKDString;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;
import kd.wtc.wtte.mservice.api.ISettleTaskService;

/**
 * 考勤结算后台任务服务
 */
public class SettleTaskService implements ISettleTaskService {

    private static Log LOG = LogFactory.getLog(SettleTaskService.class);

    @Override
    public AttSettleTaskResp genTask(AttSettleTaskReq req) {
        // 校验输入参数
        String errMsg = checkSettleTaskReq(req);
        if (HRStringUtils.isNotEmpty(errMsg)) {
            // checkSettleTaskReq returns null for a valid request, so any non-empty text means
            // rejection.
            return AttSettleTaskResp.with().status(false).errorMsg(errMsg).taskId(0L).build();
        }

        Set<Long> attFileIds = getAttFileIds(req);
        if (WTCCollections.isEmpty(attFileIds)) {
            return AttSettleTaskResp.with().status(false)
                    .errorMsg(AttSettleKDString.getAttFileNotObtainedTips()).taskId(0L).build();
        }

        DynamicObject settleDy = getSettleDy(req);
        // getSettleDy leaves "settleperiod" unset when the period entry id loads nothing, and this
        // id check rejects that case.
        if (WTCDynamicObjectUtils.getBaseDataId(settleDy, "settleperiod") == 0L) {
            return AttSettleTaskResp.with().status(false)
                    .errorMsg(AttSettleKDString.getAttPeriodEntryNotObtainedTips()).taskId(0L).build();
        }

        // The bill is persisted before the task form is derived from it, and it stays saved
        // whatever the task result is.
        new HRBaseServiceHelper("wtte_settle").saveOne(settleDy);

        WTCTaskForm wtcTaskForm = getWtcTaskForm(attFileIds, settleDy);
        BootTaskRes bootTaskRes = WTCDistributeTaskHelper.runTaskBackground(TaskCategoryEnum.WTTE_SETTLE.getCode(), wtcTaskForm);

        // A business error message takes precedence; the system error message is used only when
        // the business one is empty.
        String errorMsg = HRStringUtils.isEmpty(bootTaskRes.getBizErrMsg()) ? bootTaskRes.getSysErrMsg() : bootTaskRes.getBizErrMsg();
        return AttSettleTaskResp.with().taskId(bootTaskRes.getRequestTaskId())
                .status(bootTaskRes.isSuccess())
                .errorMsg(errorMsg).build();
    }

    /**
     * 根据行政组织和考勤档案获取需要结算的考勤档案
     */
    private Set<Long> getAttFileIds(AttSettleTaskReq req) {
        // This storage object is never saved; it only carries the org and person entries that
        // getSettleFileVid reads to resolve file ids.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_settlestorage");
        DynamicObject currentDy = serviceHelper.generateEmptyDynamicObject();

        // 行政组织
        Set<Long> affiliateAdminOrgIds = req.getAffiliateAdminOrgIds();
        if (WTCCollections.isNotEmpty(affiliateAdminOrgIds)) {
            MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType("haos_adminorghr");
            // The "byorg" flag plus one "orgentry" row per admin org id selects files by
            // organisation; each row holds an admin org object carrying only its id.
            currentDy.set("byorg", true);
            DynamicObjectCollection entryDys = currentDy.getDynamicObjectCollection("orgentry");
            for (Long affiliateAdminOrgId : affiliateAdminOrgIds) {
                DynamicObject entryDy = entryDys.addNew();
                entryDy.set("orgtype", "haos_adminorghr");
                DynamicObject adminOrgDy = new DynamicObject(dataEntityType);
                adminOrgDy.set("id", affiliateAdminOrgId);
                entryDy.set("orgclass", adminOrgDy);
            }
        }

        Set<Long> attFileIds = req.getAttFileIds();
        if (WTCCollections.isNotEmpty(attFileIds)) {
            // Both flags can be set when the request has both orgs and files, and the two entry
            // lists are then passed together.
            currentDy.set("byperson", true);

            // Only id and boid are loaded; ids that match no file add no person entry.
            List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("id, boid", new ArrayList<>(attFileIds));
            DynamicObjectCollection entryDys = currentDy.getDynamicObjectCollection("personentry");
            for (DynamicObject attFileDy : attFileDys) {
                DynamicObject entryDy = entryDys.addNew();
                entryDy.set("attfilebase", attFileDy);
            }
        }

        // 获取人员VID
        return SettleFormService.getInstance().getSettleFileVid(currentDy, null);
    }


    private String checkSettleTaskReq(AttSettleTaskReq req) {
        if (HRStringUtils.isEmpty(req.getSettleType())) {
            return AttSettleKDString.getSettleTypeIsNotAllowedToBeEmptyTips();
        }

        // A null or 0 period id is rejected before any lookup.
        if (req.getPeriodId() == null || req.getPeriodId() == 0L) {
            return AttSettleKDString.getPeriodIdNotAllowedToBeEmptyTips();
        }
        // At least one of admin orgs or attendance files is required; either alone is enough.
        if (WTCCollections.isEmpty(req.getAffiliateAdminOrgIds()) && WTCCollections.isEmpty(req.getAttFileIds())) {
            return AttSettleKDString.getAttFileAndAdminOrgIsNotAllowedToBeEmptyTips();
        }

        return null;
    }

    /**
     * 根据参数构建一个考勤结算单据
     */
    private DynamicObject getSettleDy(AttSettleTaskReq req) {
        DynamicObject settleDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("wtte_settle"));
        // Each bill gets a code-rule number and a fresh global id as its task id.
        settleDy.set("number", SettleFormService.getInstance().getCodeRuleNumber());
        settleDy.set("task", DB.genGlobalLongId());

        settleDy.set("settletype", req.getSettleType());

        // A return of 0 means the user has no permitted org for "wtte_settle", so the HR default
        // root org is used instead.
        long attOrgId = WTCBizDataPermissionServiceImpl.getInstance().getUserHasPerOrgId("wtte_settle", "wtte");
        if (0L == attOrgId) {
            attOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
        }
        settleDy.set("org", attOrgId);
        if (LOG.isInfoEnabled()) {
            LOG.info("kd.wtc.wtte.mservice.SettleTaskService.getSettleDy : {}", WTCDynamicObjectUtils.getBaseDataId(settleDy, "org"));
        }

        HRBaseServiceHelper periodEntryHelper = new HRBaseServiceHelper("wtp_attperiodentry");
        settleDy.set("settlemode", "2");
        // When no period entry has this id, nothing is set and genTask rejects the request.
        DynamicObject periodEntry = periodEntryHelper.loadSingle(req.getPeriodId());
        if (null != periodEntry) {
            settleDy.set("settleperiod", periodEntry);
        }

        return settleDy;
    }

    private WTCTaskForm getWtcTaskForm(Set<Long> attFileIds, DynamicObject settleDy) {

        // 通过settleDy 获取核心参数
        SettleTaskReqVo settleTaskReqVo = SettleFormService.getInstance().getSettleTaskReqVoBySettleDy(attFileIds, settleDy, null, null);

        // 构建任务参数
        return SettleFormService.getInstance().genSettleWTCTaskForm(settleTaskReqVo, null,
                null, true, true, null);
    }
}
