/*
 * Carrier that SettleFormService.getSettleTaskReqVoBySettleDy fills from the settle bill and the
 * chosen file ids. genSettleWTCTaskForm then reads it, copying each scalar into the task params
 * map and the file ids into the form.
 */
package kd.wtc.wtte.common.vo.settle;

import java.util.Set;

/**
 * 结算任务参数：考勤档案和结算单据的值
 */
public class SettleTaskReqVo {

    /**
     * Stored by reference, so the same set reaches WTCTaskForm.
     */
    private Set<Long> attFileIds;
    /**
     * The ids are primitive longs, so an unset id reads 0 rather than null.
     */
    private long settleId;
    private String number;
    private long task;
    private String settleType;
    private String settleMode;
    /**
     * orgId and settlePeriodId hold base-data ids taken from the bill's org and settleperiod
     * references; they go into params under "org" and "settleperiod".
     */
    private long orgId;
    private long settlePeriodId;

    public Set<Long> getAttFileIds() {
        return attFileIds;
    }

    public void setAttFileIds(Set<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }

    public long getSettleId() {
        return settleId;
    }

    public void setSettleId(long settleId) {
        this.settleId = settleId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getTask() {
        return task;
    }

    public void setTask(long task) {
        this.task = task;
    }

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public String getSettleMode() {
        return settleMode;
    }

    public void setSettleMode(String settleMode) {
        this.settleMode = settleMode;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getSettlePeriodId() {
        return settlePeriodId;
    }

    public void setSettlePeriodId(long settlePeriodId) {
        this.settlePeriodId = settlePeriodId;
    }
}
