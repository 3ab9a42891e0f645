/*
 * Result of ISettleTaskService.genTask. The constructor is private, so callers get an instance
 * only through with(), then set fields on the Builder and call build().
 */
package kd.sdk.wtc.wtte.business.settle;

/**
 * 考勤结算任务结果，由 with() 构建
 */
public class AttSettleTaskResp {

    /**
     * Any field the builder never sets keeps its default of false, null or 0.
     */
    private boolean status;
    private String errorMsg;
    private long taskId;

    private AttSettleTaskResp() {
    }

    public static Builder with() {
        return new Builder();
    }

    public boolean isStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getTaskId() {
        return taskId;
    }

    public static class Builder {

        /**
         * build() returns this same instance every time, so Builder calls made after build() also
         * change the object already returned.
         */
        private final AttSettleTaskResp resp = new AttSettleTaskResp();

        public Builder status(boolean status) {
            resp.status = status;
            return this;
        }

        public Builder errorMsg(String errorMsg) {
            resp.errorMsg = errorMsg;
            return this;
        }

        public Builder taskId(long taskId) {
            resp.taskId = taskId;
            return this;
        }

        public AttSettleTaskResp build() {
            return resp;
        }
    }
}
