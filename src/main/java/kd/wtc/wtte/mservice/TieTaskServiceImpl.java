/*
 * Answers tie-task requests by handing each one to a new TieTaskGenerator and returning its
 * response unchanged.
 */
package kd.wtc.wtte.mservice;

import kd.sdk.wtc.wtte.business.tietask.TieTaskReq;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtte.business.tietask.TieTaskGenerator;
import kd.wtc.wtte.mservice.api.ITieTaskService;

/**
 * ITieTaskService 实现类，委托 TieTaskGenerator 生成任务
 */
public class TieTaskServiceImpl implements ITieTaskService {

    @Override
    public TieTaskResp genTask(TieTaskReq req) {
        return new TieTaskGenerator().execute(req);
    }
}
