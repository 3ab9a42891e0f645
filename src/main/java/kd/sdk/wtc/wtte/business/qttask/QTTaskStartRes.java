/*
 * Result bean that QTTaskSDKGenerator fills from the task boot: the request task id, the success
 * flag and one error message.
 */
package kd.sdk.wtc.wtte.business.qttask;

/**
 * 定额任务启动结果
 */
public class QTTaskStartRes {

    /**
     * Primitive, so it reads 0 until set.
     */
    private long taskId;
    private boolean success;
    private String errorMsg;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
