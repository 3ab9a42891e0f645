/*
 * Mutable request bean taken by QTTaskService.genTask, carrying a save-step flag, two plan ids, an
 * expected date range, quota type ids and attendance file boids. The setters store the given
 * references as they are, so later changes to a caller's list show through here.
 */
package kd.sdk.wtc.wtte.business.qttask;

import java.util.Date;
import java.util.List;

/**
 * 定额任务请求
 */
public class QTTaskReq {

    /**
     * Primitive, so it reads false until set.
     */
    private boolean saveStep;
    /**
     * Boxed, so planId and tiePlanId stay null until set.
     */
    private Long planId;
    private Long tiePlanId;
    /**
     * Start and end are stored independently; nothing here checks that the start is not after the
     * end.
     */
    private Date expectStartDate;
    private Date expectEndDate;
    private List<Long> qtTypeIds;
    private List<Long> attFileBoIds;

    public boolean isSaveStep() {
        return saveStep;
    }

    public void setSaveStep(boolean saveStep) {
        this.saveStep = saveStep;
    }

    public Long getPlanId() {
        return planId;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public Long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(Long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    public Date getExpectStartDate() {
        return expectStartDate;
    }

    public void setExpectStartDate(Date expectStartDate) {
        this.expectStartDate = expectStartDate;
    }

    public Date getExpectEndDate() {
        return expectEndDate;
    }

    public void setExpectEndDate(Date expectEndDate) {
        this.expectEndDate = expectEndDate;
    }

    public List<Long> getQtTypeIds() {
        return qtTypeIds;
    }

    public void setQtTypeIds(List<Long> qtTypeIds) {
        this.qtTypeIds = qtTypeIds;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }
}
