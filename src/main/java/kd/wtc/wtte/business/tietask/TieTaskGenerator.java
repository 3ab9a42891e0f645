/*
 * Turns a TieTaskReq into a background task run under the attendance-calculation category, then
 * copies the boot result into a TieTaskResp.
 */
package kd.wtc.wtte.business.tietask;

import java.util.HashMap;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtte.business.tietask.TieTaskReq;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.BootTaskRes;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;

/**
 * 考勤核算任务生成
 */
public class TieTaskGenerator {

    /**
     * Starts an attendance calculation task for the request's files and dates. The business error
     * message is used before the system one.
     */
    public TieTaskResp execute(TieTaskReq req) {
        // Params stay empty, so only the request's dates and file boids reach the form; nulls pass
        // through unchecked.
        WTCTaskForm form = new WTCTaskForm(req.getStartDate(), req.getEndDate(), req.getAttFileBoIds(), new HashMap<>(4));
        BootTaskRes bootTaskRes = WTCDistributeTaskHelper.runTaskBackground(TaskCategoryEnum.WTTE_TIE.getCode(), form);
        TieTaskResp resp = new TieTaskResp();
        // The task id is copied even when success is false.
        resp.setTaskId(bootTaskRes.getRequestTaskId());
        resp.setSuccess(bootTaskRes.isSuccess());
        // Example: an empty business text with system text "timeout" gives "timeout"; business
        // text "no files" gives "no files" whatever the system text holds.
        resp.setErrorMsg(HRStringUtils.isEmpty(bootTaskRes.getBizErrMsg()) ? bootTaskRes.getSysErrMsg() : bootTaskRes.getBizErrMsg());
        return resp;
    }
}
