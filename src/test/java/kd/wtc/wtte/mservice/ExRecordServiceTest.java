/*
 * Tests the exception-record service against rows saved into the entity store, which is emptied
 * before each test so rows never carry over between tests. Most tests seed the same six records
 * and one shift through records(), call one query and compare the returned dates or info maps. The
 * last two tests seed file versions, records and confirmations, then check which ids
 * deleteExRecord leaves. Returned dates are sorted before comparison, so only which dates come
 * back matters, not their order.
 */
package kd.wtc.wtte.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.mservice.api.IExRecordService;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static kd.wtc.wtte.mservice.Rows.day;
import static kd.wtc.wtte.mservice.Rows.ids;
import static kd.wtc.wtte.mservice.Rows.row;
import static kd.wtc.wtte.mservice.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

class ExRecordServiceTest {

    /**
     * Attribute filter holding only id 1; with it, the queries leave out record 3, the only record
     * with attribute 2.
     */
    private static final Set<Long> ATTR1 = Collections.singleton(1L);
    private IExRecordService service;

    @BeforeEach
    void setUp() {
        EntityStore.clear();
        service = Rows.service("IExRecordService");
    }

    /**
     * Person 7 owns records 1 to 5 and person 8 owns record 6. Record 2 has value 0, record 3 has
     * attribute 2 and a bare file id 12 instead of a file object, and record 5 falls in April.
     */
    private static void records() {
        ex(1L, 7L, row(11L), "2024-03-05", 1L, 1);
        ex(2L, 7L, row(11L), "2024-03-06", 1L, 0);
        ex(3L, 7L, 12L, "2024-03-21", 2L, 2);
        ex(4L, 7L, row(11L), "2024-03-20", 1L, 1);
        ex(5L, 7L, row(11L), "2024-04-01", 1L, 1);
        ex(6L, 8L, row(11L), "2024-03-07", 1L, 1);
        // The expected shift card "09:00,18:00" takes its start from entry 81 and its end from
        // entry 82; entry 83, flagged as both start and end, leaves no trace in it.
        DynamicObject shift = row(80L);
        DynamicObjectCollection details = shift.getDynamicObjectCollection("shiftentry");
        details.add(shiftDetail(81L, "W", true, false, "09:00", "12:00"));
        details.add(shiftDetail(82L, "S", false, true, "13:00", "18:00"));
        details.add(shiftDetail(83L, "R", true, true, "12:00", "13:00"));
        new HRBaseServiceHelper("wtbd_shift").saveOne(shift);
    }

    /**
     * Each record gets its own process. Steps 61 and 64 share item 500 and attribute 1, so a
     * record with that item and attribute expects exProcess "70,72", their operations in entry
     * order.
     */
    private static void ex(long id, long person, Object file, String date, long attr, int value) {
        DynamicObject process = row(60L);
        DynamicObjectCollection steps = process.getDynamicObjectCollection("entryentity");
        steps.add(row(61L, "attitem", row(500L), "exattribute", row(1L), "operation", row(70L)));
        steps.add(row(62L, "attitem", row(500L), "exattribute", row(2L), "operation", row(71L)));
        steps.add(row(63L, "attitem", row(501L), "exattribute", row(1L), "operation", row(73L)));
        steps.add(row(64L, "attitem", row(500L), "exattribute", row(1L), "operation", row(72L)));
        // The first punch point carries no date; the expected info shows it as "2024-03-05 08:30",
        // prefixed with the record's day.
        save("wtte_exrecord", id, "personid", person, "attfileid", file, "recorddate", day(date),
                "punchcardpoint", "08:30,2024-03-05 18:00", "attitemid", row(500L), "exattributeid", row(attr),
                "attitemvalue", value, "exprocessid", process, "shiftid", row(80L), "filtertype", "A");
    }

    private static DynamicObject shiftDetail(long id, String type, boolean start, boolean end, String from, String to) {
        return row(id, "outworktype", type, "isworktimestart", start, "isworktimeend", end,
                "shiftstartdatestr", from, "shiftenddatestr", to);
    }

    private static List<String> sorted(List<String> dates) {
        return dates.stream().sorted().collect(Collectors.toList());
    }

    private static Map<String, String> info() {
        Map<String, String> map = new HashMap<>();
        map.put("punchcardPoint", "2024-03-05 08:30,2024-03-05 18:00");
        map.put("exType", "1");
        map.put("exProcess", "70,72");
        map.put("shiftCard", "09:00,18:00");
        return map;
    }

    @Test
    void getExDateByPersonMonth() {
        records();
        // Of person 7's March records with attribute 1, record 2 does not appear, so only records
        // 1 and 4 give dates.
        assertEquals(asList("2024-03-05", "2024-03-20"), sorted(service.getExDateByPersonMonth(7L, "2024-03", ATTR1)));
    }

    @Test
    void getExRecordByAttFileBoDropsRecordsOutsideTheirFilesRange() {
        records();
        // File 11's range keeps record 1 and drops record 4 (03-20). File 12's range keeps record
        // 3 (03-21), though its file is a bare id.
        Map<Long, Tuple<Date, Date>> ranges = new HashMap<>();
        ranges.put(11L, new Tuple<>(day("2024-03-01"), day("2024-03-10")));
        ranges.put(12L, new Tuple<>(day("2024-03-15"), day("2024-03-31")));
        assertEquals(asList("2024-03-05", "2024-03-21"),
                sorted(service.getExRecordByAttFileBo(7L, ranges, new HashSet<>(asList(1L, 2L)))));
    }

    @Test
    void getExInfoByPersonDayPrefixesBarePunchPoints() {
        records();
        assertEquals(singletonList(info()), service.getExInfoByPersonDay(7L, "2024-03-05", ATTR1));
    }

    @Test
    void getExInfoByAttFileBidDay() {
        records();
        Map<String, String> expected = info();
        expected.put("filtertype", "A");
        assertEquals(singletonList(expected), service.getExInfoByAttFileBidDay(11L, "2024-03-05", ATTR1));
    }

    @Test
    void unparseableMonthOrDayGivesEmptyResult() {
        records();
        // A month not written yyyy-MM, a day not written yyyy-MM-dd and the nonexistent 2024-02-30
        // each give an empty list rather than an exception.
        assertEquals(emptyList(), service.getExDateByPersonMonth(7L, "2024/03", ATTR1));
        assertEquals(emptyList(), service.getExInfoByPersonDay(7L, "05.03.2024", ATTR1));
        assertEquals(emptyList(), service.getExInfoByAttFileBidDay(11L, "2024-02-30", ATTR1));
    }

    @Test
    void deleteExRecordFromEarliestFirstbsedWithConfirmations() {
        save("wtp_attfilebase", 111L, "boid", 11L, "datastatus", "1", "firstbsed", day("2024-03-03"));
        save("wtp_attfilebase", 112L, "boid", 11L, "datastatus", "2", "firstbsed", day("2024-03-10"));
        save("wtp_attfilebase", 113L, "boid", 11L, "datastatus", "-1", "firstbsed", day("2024-03-01"));
        save("wtte_exrecord", 1L, "attfilevid", 111L, "recorddate", day("2024-03-05"), "exrecordconfirmid", row(301L));
        save("wtte_exrecord", 2L, "attfilevid", 112L, "recorddate", day("2024-03-02"));
        save("wtte_exrecord", 3L, "attfilevid", 113L, "recorddate", day("2024-03-05"));
        save("wtte_exrecord", 4L, "attfilevid", 112L, "recorddate", day("2024-03-04"));
        save("wtte_exrecordconfirm", 301L, "exrecordid", 1L);
        save("wtte_exrecordconfirm", 302L, "exrecordid", 1L);
        save("wtte_exrecordconfirm", 303L, "exrecordid", 2L);
        // Deletion starts at 03-03, the earliest firstbsed of versions 111 and 112, so records 1
        // and 4 go and record 2 (03-02) stays. Record 3 stays because version 113, with datastatus
        // -1, neither sets the start nor loses records. Confirmations 301 and 302 point to record
        // 1 and go; 303 stays.
        service.deleteExRecord(singletonList(11L));
        assertEquals(new HashSet<>(asList(2L, 3L)), ids("wtte_exrecord"));
        assertEquals(Collections.singleton(303L), ids("wtte_exrecordconfirm"));
    }

    @Test
    void deleteExRecordWithoutLiveVersionKeepsRecords() {
        // The only version has datastatus -1, so nothing is deleted; a null list is also expected
        // to pass without error or change.
        save("wtp_attfilebase", 121L, "boid", 12L, "datastatus", "-1");
        save("wtte_exrecord", 1L, "attfilevid", 121L, "recorddate", day("2024-03-05"));
        service.deleteExRecord(null);
        service.deleteExRecord(singletonList(12L));
        assertEquals(Collections.singleton(1L), ids("wtte_exrecord"));
    }
}
