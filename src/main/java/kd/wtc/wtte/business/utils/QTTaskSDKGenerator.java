package kd.wtc.wtte.business.utils;

import java.util.HashMap;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.wtc.wtbs.business.task.base.BootTaskRes;

/**
 * 定额任务生成（SDK 请求）
 */
public class QTTaskSDKGenerator {

    /**
     * Builds and starts a quota task from the request. The business error message is used before
     * the system one.
     */
    public static QTTaskStartRes genAndStartTask(QTTaskStartReq req) {
        BootTaskRes bootTaskRes = QTTaskGenerator.startTask(req.getStartDate(), req.getEndDate(), req.getQtTypeIds(),
                req.getAttFileBoIds(), new HashMap<>(4));
        QTTaskStartRes res = new QTTaskStartRes();
        res.setTaskId(bootTaskRes.getRequestTaskId());
        res.setSuccess(bootTaskRes.isSuccess());
        res.setErrorMsg(HRStringUtils.isEmpty(bootTaskRes.getBizErrMsg()) ? bootTaskRes.getSysErrMsg() : bootTaskRes.getBizErrMsg());
        return res;
    }
}
