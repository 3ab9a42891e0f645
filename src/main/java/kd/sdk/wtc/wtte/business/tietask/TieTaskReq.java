/*
 * Request bean taken by ITieTaskService.genTask; TieTaskGenerator puts its dates and file boids
 * into a task form with an empty parameter map.
 */
package kd.sdk.wtc.wtte.business.tietask;

import java.util.Date;
import java.util.List;

/**
 * 考勤核算任务请求
 */
public class TieTaskReq {

    /**
     * Null until set; nothing here orders the two dates.
     */
    private Date startDate;
    private Date endDate;
    private List<Long> attFileBoIds;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }
}
