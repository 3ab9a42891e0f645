/*
 * One call that turns an AttSettleTaskReq into an AttSettleTaskResp, which its private constructor
 * allows only through with().
 */
package kd.wtc.wtte.mservice.api;

import kd.sdk.wtc.wtte.business.settle.AttSettleTaskReq;
import kd.sdk.wtc.wtte.business.settle.AttSettleTaskResp;

/**
 * 考勤结算任务服务
 */
public interface ISettleTaskService {

    AttSettleTaskResp genTask(AttSettleTaskReq req);
}
