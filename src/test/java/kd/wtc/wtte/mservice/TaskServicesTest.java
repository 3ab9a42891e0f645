/*
 * Tests the services that start quota, tie and settle tasks, and the quota deletion. Started tasks
 * are read from the map from WTCDistributeTaskHelper.getStartedTasks, keyed by task id and holding
 * a category and a task form. Each test empties that map along with the store. task() checks the
 * one expected task's dates and files and returns its form for the parameter checks. The settle
 * tests also check the bill saved for a task, and the error messages returned for rejected
 * requests.
 */
package kd.wtc.wtte.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.EntityStore;
import kd.sdk.wtc.wtte.business.qttask.QTTaskReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;
import kd.sdk.wtc.wtte.business.settle.AttSettleTaskReq;
import kd.sdk.wtc.wtte.business.settle.AttSettleTaskResp;
import kd.sdk.wtc.wtte.business.tietask.TieTaskReq;
import kd.sdk.wtc.wtte.business.tietask.TieTaskResp;
import kd.wtc.wtbs.business.formtask.WTCTaskForm;
import kd.wtc.wtbs.business.task.base.WTCDistributeTaskHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.mservice.api.IQTAttItemService;
import kd.wtc.wtte.mservice.api.ISettleTaskService;
import kd.wtc.wtte.mservice.api.ITieTaskService;
import kd.wtc.wtte.mservice.api.QTTaskService;

import static kd.wtc.wtte.mservice.Rows.day;
import static kd.wtc.wtte.mservice.Rows.ids;
import static kd.wtc.wtte.mservice.Rows.row;
import static kd.wtc.wtte.mservice.Rows.save;
import static kd.wtc.wtte.mservice.Rows.service;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskServicesTest {

    private static final List<Long> FILES = Arrays.asList(11L, 12L);
    /**
     * Holds each started task as a category and a form, by task id; it is cleared before every
     * test so only that test's tasks show.
     */
    private final Map<Long, Tuple<String, WTCTaskForm>> tasks = WTCDistributeTaskHelper.getStartedTasks();

    @BeforeEach
    void reset() {
        EntityStore.clear();
        tasks.clear();
    }

    /** The form of the only started task, checked to have this id and category, the March dates and FILES. */
    private WTCTaskForm task(long taskId, String category) {
        // Exactly one task must have been started, and it must have this id.
        assertEquals(Collections.singleton(taskId), tasks.keySet());
        assertEquals(category, tasks.get(taskId).getKey());
        WTCTaskForm form = tasks.get(taskId).getValue();
        assertEquals(day("2024-03-01"), form.getStartDate());
        assertEquals(day("2024-03-31"), form.getEndDate());
        assertEquals(FILES, form.getAttFileIds());
        return form;
    }

    @Test
    void deleteQuota() {
        save("wtte_qtdetail", 1, "attfilebo", 11L);
        save("wtte_qtdetail", 2, "attfilebo", 12L);
        save("wtte_qtdetail", 3, "attfilebo", 13L);
        // Quota details are matched on attfilebo, so only file 13's row is expected to remain.
        Rows.<IQTAttItemService>service("IQTAttItemService").deleteQuota(FILES);
        assertEquals(Collections.singleton(3L), ids("wtte_qtdetail"));
    }

    @Test
    void qtGenTask() {
        QTTaskReq req = new QTTaskReq();
        req.setSaveStep(true);
        req.setPlanId(5L);
        req.setTiePlanId(6L);
        req.setExpectStartDate(day("2024-03-01"));
        req.setExpectEndDate(day("2024-03-31"));
        req.setQtTypeIds(Arrays.asList(1L, 2L));
        req.setAttFileBoIds(FILES);
        // The params carry the save-step flag, the plan and tie plan ids as strings ("5", "6") and
        // the quota type ids as the list given.
        long taskId = Rows.<QTTaskService>service("QTTaskService").genTask(req);
        Map<String, Object> params = task(taskId, "wtte_qt").getParams();
        assertEquals(true, params.get("savestep"));
        assertEquals("5", params.get("planIdStr"));
        assertEquals("6", params.get("tiePlanIdStr"));
        assertEquals(Arrays.asList(1L, 2L), params.get("qttypeids"));
    }

    @Test
    void qtStartTask() {
        QTTaskStartReq req = new QTTaskStartReq();
        req.setStartDate(day("2024-03-01"));
        req.setEndDate(day("2024-03-31"));
        req.setQtTypeIds(Collections.singletonList(3L));
        req.setAttFileBoIds(FILES);
        // startTask takes its dates and files from the request as genTask does; its qttypeids
        // param is the single type 3.
        QTTaskStartRes res = Rows.<QTTaskService>service("QTTaskService").startTask(req);
        assertTrue(res.isSuccess());
        assertEquals(Collections.singletonList(3L), task(res.getTaskId(), "wtte_qt").getParams().get("qttypeids"));
    }

    @Test
    void tieGenTask() {
        TieTaskReq req = new TieTaskReq();
        req.setStartDate(day("2024-03-01"));
        req.setEndDate(day("2024-03-31"));
        req.setAttFileBoIds(FILES);
        TieTaskResp resp = Rows.<ITieTaskService>service("ITieTaskService").genTask(req);
        assertTrue(resp.isSuccess());
        task(resp.getTaskId(), "wtte_tie");
    }

    private static AttSettleTaskReq settleReq(String type, Long periodId, Set<Long> orgIds, Set<Long> fileIds) {
        AttSettleTaskReq req = new AttSettleTaskReq();
        req.setSettleType(type);
        req.setPeriodId(periodId);
        req.setAffiliateAdminOrgIds(orgIds);
        req.setAttFileIds(fileIds);
        return req;
    }

    /**
     * The version id doubles as the boid, so file 20 is version 20 of file 20; current is "1" or
     * "0", and org is the admin org.
     */
    private static void file(long id, String current, long org) {
        save("wtp_attfilebase", id, "boid", id, "iscurrentversion", current, "adminorg", row(org));
    }

    @Test
    void settleGenTask() {
        save("wtp_attperiodentry", 900, "name", "2024-03");
        file(20, "1", 50);
        file(21, "1", 60);
        file(22, "0", 50);
        file(23, "0", 60);
        // Org 50 selects current file 20 only: file 22 has org 50 but is not current, and file 21
        // has org 60. Explicit id 23 is added though it is not current, and 999 matches no file,
        // so the task covers {20, 23}.
        AttSettleTaskResp resp = Rows.<ISettleTaskService>service("ISettleTaskService").genTask(
                settleReq("1", 900L, Collections.singleton(50L), new HashSet<>(Arrays.asList(23L, 999L))));
        assertTrue(resp.isStatus());
        assertEquals("wtte_settle", tasks.get(resp.getTaskId()).getKey());
        WTCTaskForm form = tasks.get(resp.getTaskId()).getValue();
        assertEquals(new HashSet<>(Arrays.asList(20L, 23L)), new HashSet<>(form.getAttFileIds()));
        // One settle bill is saved, and its id is the task's settleid param, alongside period 900
        // and type "1".
        Set<Long> bills = ids("wtte_settle");
        assertEquals(1, bills.size());
        assertEquals(bills.iterator().next(), form.getParams().get("settleid"));
        assertEquals(900L, form.getParams().get("settleperiod"));
        assertEquals("1", form.getParams().get("settletype"));
    }

    @Test
    void settleChecksStopBeforeSaving() {
        save("wtp_attperiodentry", 900, "name", "2024-03");
        file(20, "1", 50);
        Set<Long> files = Collections.singleton(20L);
        // Messages pair with requests by index: empty type, null period, zero period, an empty org
        // set with no files, an unknown file id, an org with no files, and an unknown period.
        String[] msgs = {"The settle type must not be empty.", "The period id must not be empty.",
            "The period id must not be empty.", "The attendance files and the admin orgs must not both be empty.",
            "No attendance file was found for the request.", "No attendance file was found for the request.",
            "The attendance period was not found."};
        AttSettleTaskReq[] reqs = {
            settleReq("", 900L, null, files),
            settleReq("1", null, null, files),
            settleReq("1", 0L, null, files),
            settleReq("1", 900L, Collections.emptySet(), null),
            settleReq("1", 900L, null, Collections.singleton(999L)),
            settleReq("1", 900L, Collections.singleton(77L), null),
            settleReq("1", 12345L, null, files)};
        ISettleTaskService settle = service("ISettleTaskService");
        for (int i = 0; i < reqs.length; i++) {
            // Each rejected request gives status false and task id 0.
            AttSettleTaskResp resp = settle.genTask(reqs[i]);
            assertEquals(msgs[i], resp.getErrorMsg(), "case " + i);
            assertFalse(resp.isStatus());
            assertEquals(0L, resp.getTaskId());
        }
        // All seven rejections leave no settle bill and no started task.
        assertTrue(ids("wtte_settle").isEmpty());
        assertTrue(tasks.isEmpty());
    }
}
