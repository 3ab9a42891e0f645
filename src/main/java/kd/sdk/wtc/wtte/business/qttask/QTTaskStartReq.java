/*
 * Mutable request bean taken by QTTaskService.startTask; QTTaskSDKGenerator passes its dates,
 * quota type ids and file boids unchanged into a quota task form.
 */
package kd.sdk.wtc.wtte.business.qttask;

import java.util.Date;
import java.util.List;

/**
 * 定额任务启动请求
 */
public class QTTaskStartReq {

    /**
     * All four fields are null until set, and no check here orders startDate against endDate.
     */
    private Date startDate;
    private Date endDate;
    private List<Long> qtTypeIds;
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
