// Stand-in for the host platform: the task scheduler; it keeps each started task where a caller can read it back.
package kd.wtc.wtbs.business.task.base;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.common.util.Tuple;

public class WTCDistributeTaskHelper {
    private static final Map<Long, Tuple<String, WTCTaskForm>> STARTED = new LinkedHashMap<>();

    /** Keeps the task and answers success with a new task id. */
    public static BootTaskRes runTaskBackground(String categoryCode, WTCTaskForm form) {
        long taskId = DB.genGlobalLongId();
        STARTED.put(taskId, new Tuple<>(categoryCode, form));
        return new BootTaskRes(taskId, true, null, null);
    }

    /** Task id to (category code, form) of every started task, in start order. */
    public static Map<Long, Tuple<String, WTCTaskForm>> getStartedTasks() {
        return STARTED;
    }
}
