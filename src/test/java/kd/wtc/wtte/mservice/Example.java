/*
 * Seeds rows, then drives three flows in order: daily item values for files 11 and 12, generation
 * of a settle task for file 11 in period 900, and the org upgrade of one daily scheme. Each flow's
 * rows are saved just before it runs, and each result is printed.
 */
package kd.wtc.wtte.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtte.business.settle.AttSettleTaskReq;
import kd.sdk.wtc.wtte.business.settle.AttSettleTaskResp;
import kd.wtc.wtte.mservice.api.IAttRecordService;
import kd.wtc.wtte.mservice.api.ISettleTaskService;
import kd.wtc.wtte.mservice.upgrade.OrgBdDataUpgradeServiceWTTE;

import static kd.wtc.wtte.mservice.Rows.day;
import static kd.wtc.wtte.mservice.Rows.ids;
import static kd.wtc.wtte.mservice.Rows.save;
import static kd.wtc.wtte.mservice.Rows.service;

/**
 * Does the host's part: puts a few rows into the stand-in store, calls two services got from the registry,
 * starts one upgrade through its entry, and prints what comes back.
 */
public class Example {

    public static void main(String[] args) {
        Date day = day("2024-03-05");
        // two daily records of file 11 on the same day, one of file 12
        save("wtdtd_attrecordbase", 1L, "attfileid", 11L, "owndate", day);
        // Records 1 and 2 both belong to file 11 on the same day, so the printed map shows how two
        // detail values, 2.5 and 1.5, for one file and item come out.
        save("wtdtd_attrecordbase", 2L, "attfileid", 11L, "owndate", day);
        save("wtdtd_attrecordbase", 3L, "attfileid", 12L, "owndate", day);
        save("wtdtd_attrecorddetail", 21L, "attmain", 1L, "attitemid", 500L, "valuelong", 2.5, "owndate", day);
        save("wtdtd_attrecorddetail", 22L, "attmain", 2L, "attitemid", 500L, "valuelong", 1.5, "owndate", day);
        save("wtdtd_attrecorddetail", 23L, "attmain", 3L, "attitemid", 500L, "valuelong", 7, "owndate", day);
        IAttRecordService attRecordService = service("IAttRecordService");
        // The result is keyed by file id, then by item id.
        Map<Long, Map<Long, Double>> values = attRecordService.getDailyAttItemDataByDate(
                Collections.singletonList(500L), day, Arrays.asList(11L, 12L));
        System.out.println("file -> item -> value on 2024-03-05: " + values);

        // A current, live version of file 11 and the period 900 row; without a matching file or
        // period, the settle service returns an error instead of a task, as the settle tests
        // check.
        save("wtp_attfilebase", 11L, "boid", 11L, "iscurrentversion", "1", "datastatus", "1");
        save("wtp_attperiodentry", 900L, "name", "2024-03");
        AttSettleTaskReq req = new AttSettleTaskReq();
        req.setSettleType("1");
        req.setPeriodId(900L);
        req.setAttFileIds(Collections.singleton(11L));
        // The explicit type argument is needed because the result of service is used at once, with
        // no typed variable to infer it from.
        AttSettleTaskResp resp = Rows.<ISettleTaskService>service("ISettleTaskService").genTask(req);
        System.out.println("settle task: status " + resp.isStatus() + ", task id " + resp.getTaskId()
                + ", bills saved " + ids("wtte_settle").size());

        // The upgrade sets this scheme's createorg, which is read back after it runs.
        save("wtte_dailydetscheme", 1580497252294590464L, "name", "daily scheme");
        UpgradeResult result = new OrgBdDataUpgradeServiceWTTE().afterExecuteSqlWithResult("1.0", "1", "wtc", "upgrade.sql");
        System.out.println("org upgrade: success " + result.isSuccess() + ", scheme org "
                + new HRBaseServiceHelper("wtte_dailydetscheme").loadSingle(1580497252294590464L).getLong("createorg"));
    }
}
