package kd.wtc.wtte.business.utils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.BootTaskRes;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.business.task.enums.TaskCategoryEnum;

/**
 * 定额任务生成
 */
public class QTTaskGenerator {

    /**
     * Starts a quota task and returns its task id.
     */
    public static long startTaskWithParam(Date startDate, Date endDate, List<Long> qtTypeIds, List<Long> attFileBoIds,
                                          Map<String, Object> params) {
        return startTask(startDate, endDate, qtTypeIds, attFileBoIds, params).getRequestTaskId();
    }

    /**
     * Copies the given params, adds the quota type ids as "qttypeids" and starts the task in the
     * background under the quota category.
     */
    static BootTaskRes startTask(Date startDate, Date endDate, List<Long> qtTypeIds, List<Long> attFileBoIds,
                                 Map<String, Object> params) {
        Map<String, Object> taskParams = new HashMap<>(params);
        taskParams.put("qttypeids", qtTypeIds);
        WTCTaskForm form = new WTCTaskForm(startDate, endDate, attFileBoIds, taskParams);
        return WTCDistributeTaskHelper.runTaskBackground(TaskCategoryEnum.WTTE_QT.getCode(), form);
    }
}
