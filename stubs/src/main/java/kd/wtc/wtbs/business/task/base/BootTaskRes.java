// Stand-in for the host platform: the answer to starting a background task.
package kd.wtc.wtbs.business.task.base;

public class BootTaskRes {
    private final long requestTaskId;
    private final boolean success;
    private final String bizErrMsg;
    private final String sysErrMsg;

    public BootTaskRes(long requestTaskId, boolean success, String bizErrMsg, String sysErrMsg) {
        this.requestTaskId = requestTaskId;
        this.success = success;
        this.bizErrMsg = bizErrMsg;
        this.sysErrMsg = sysErrMsg;
    }

    public long getRequestTaskId() {
        return requestTaskId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getBizErrMsg() {
        return bizErrMsg;
    }

    public String getSysErrMsg() {
        return sysErrMsg;
    }
}
