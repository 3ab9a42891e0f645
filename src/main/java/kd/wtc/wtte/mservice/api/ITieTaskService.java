/*
 * One call that turns a TieTaskReq into a TieTaskResp, the same shape as TieTaskGenerator.execute.
 */
package kd.wtc.wtte.mservice.api;

import kd.sdk.wtc.wtte.business.tietask.TieTaskReq;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;

/**
 * 考勤核算任务服务
 */
public interface ITieTaskService {

    TieTaskResp genTask(TieTaskReq req);
}
