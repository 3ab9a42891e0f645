/*
 * Exposes quota task creation to other services. genTask copies the request's save-step flag and
 * its plan and tie-plan ids, as strings, into a parameter map. It passes this with the expected
 * dates, quota types and archive ids to QTTaskGenerator and returns its long result. startTask
 * hands the SDK request directly to QTTaskSDKGenerator.
 */
package kd.wtc.wtte.mservice;

import java.util.HashMap;
import java.util.Map;

import kd.sdk.wtc.wtte.business.qttask.QTTaskReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.wtc.wtte.business.utils.QTTaskGenerator;
import kd.wtc.wtte.business.utils.QTTaskSDKGenerator;
import kd.wtc.wtte.mservice.api.QTTaskService;

public class QTTaskServiceImpl implements QTTaskService {

    @Override
    public long genTask(QTTaskReq req) {
        Map<String, Object> map = new HashMap<>(8);
        map.put("savestep", req.isSaveStep());
        map.put("planIdStr", String.valueOf(req.getPlanId()));
        map.put("tiePlanIdStr", String.valueOf(req.getTiePlanId()));
        return QTTaskGenerator.startTaskWithParam(req.getExpectStartDate(), req.getExpectEndDate(), req.getQtTypeIds(), req.getAttFileBoIds(), map);
    }

    @Override
    public QTTaskStartRes startTask(QTTaskStartReq req){
        return QTTaskSDKGenerator.genAndStartTask(req);
    }
}
