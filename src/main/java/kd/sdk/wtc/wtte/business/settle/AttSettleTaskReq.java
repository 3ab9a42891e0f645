/*
 * Mutable request bean taken by ISettleTaskService.genTask: a settle type, a period id and two id
 * sets, one of admin orgs and one of attendance files. AttSettleKDString holds messages for an
 * empty settle type, an empty period id, and both sets being empty.
 */
package kd.sdk.wtc.wtte.business.settle;

import java.util.Set;

/**
 * 考勤结算任务请求
 */
public class AttSettleTaskReq {

    /**
     * Null until set, as are the other three fields.
     */
    private String settleType;
    private Long periodId;
    private Set<Long> affiliateAdminOrgIds;
    private Set<Long> attFileIds;

    public String getSettleType() {
        return settleType;
    }

    public void setSettleType(String settleType) {
        this.settleType = settleType;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public Set<Long> getAffiliateAdminOrgIds() {
        return affiliateAdminOrgIds;
    }

    public void setAffiliateAdminOrgIds(Set<Long> affiliateAdminOrgIds) {
        this.affiliateAdminOrgIds = affiliateAdminOrgIds;
    }

    public Set<Long> getAttFileIds() {
        return attFileIds;
    }

    public void setAttFileIds(Set<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }
}
