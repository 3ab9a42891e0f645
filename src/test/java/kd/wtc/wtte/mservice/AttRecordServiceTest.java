/*
 * Exercises the IAttRecordService implementation obtained by name against an EntityStore cleared
 * before each test. Tests seed daily record rows and period total rows with small fixed numbers.
 * Each test compares the result's toString, so the order of keys and entries is part of what is
 * checked. The last tests cover the fixed-sample mock and the exact input-check messages.
 */
package kd.wtc.wtte.mservice;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtte.mservice.api.IAttRecordService;
import kd.wtc.wtte.mservice.mock.AttRecordServiceMock;

import static java.util.Arrays.asList;
import static kd.wtc.wtte.mservice.Rows.day;
import static kd.wtc.wtte.mservice.Rows.row;
import static kd.wtc.wtte.mservice.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AttRecordServiceTest {

    /**
     * Most tests query only item 500, so the item 501 rows act as noise that must be filtered out.
     */
    private static final Set<Long> ITEM = Collections.singleton(500L);
    private IAttRecordService service;

    @BeforeEach
    void setUp() {
        // Clearing first keeps rows saved by one test from leaking into the next.
        EntityStore.clear();
        service = Rows.service("IAttRecordService");
    }

    private static Set<Long> set(Long... ids) {
        return new HashSet<>(asList(ids));
    }

    /**
     * Three daily headers: person 7 on file 11 for the 5th and the 6th, and person 8 on file 12
     * for the 5th. Details attach through attmain, and detail 24 gives header 1 a second item,
     * 501.
     */
    private static void daily() {
        save("wtdtd_attrecordbase", 1L, "personid", 7L, "attfileid", 11L, "owndate", day("2024-03-05"));
        save("wtdtd_attrecordbase", 2L, "personid", 7L, "attfileid", 11L, "owndate", day("2024-03-06"));
        save("wtdtd_attrecordbase", 3L, "personid", 8L, "attfileid", 12L, "owndate", day("2024-03-05"));
        detail(21L, 1L, 500L, 2.5, "2024-03-05");
        detail(22L, 2L, 500L, 1.5, "2024-03-06");
        detail(23L, 3L, 500L, 7.0, "2024-03-05");
        detail(24L, 1L, 501L, 1.0, "2024-03-05");
    }

    private static void detail(long id, long main, long item, double value, String date) {
        save("wtdtd_attrecorddetail", id, "attmain", main, "attitemid", item, "valuelong", value,
                "valuestring", String.valueOf(value), "owndate", day(date));
    }

    /**
     * Period 1001 is March for persons 7 and 8; period 1002 is April for person 7. Total 1 holds
     * two items, 500=8.5 and 501=3.
     */
    private static void totals() {
        total(1L, 7L, 11L, 1001L, "x_1001_y", "2024-03-01", "2024-03-31");
        total(2L, 8L, 12L, 1001L, "z_1001_y", "2024-03-01", "2024-03-31");
        total(3L, 7L, 11L, 1002L, "x_1002_y", "2024-04-01", "2024-04-30");
        totalDetail(21L, 1L, 500L, 8.5, 1001L);
        totalDetail(22L, 1L, 501L, 3, 1001L);
        // These values are stored as Integer. That is why the summary shows 4 and the BigDecimal
        // map shows 3, while the Double maps show 3.0 and 4.0.
        totalDetail(23L, 2L, 500L, 4, 1001L);
        totalDetail(24L, 3L, 500L, 2, 1002L);
    }

    private static void total(long id, long person, long file, long period, String str, String begin, String end) {
        // attfilevid is the file id times ten, so file 11 has version 110, the id
        // getAttItemValueByPeriodSet is queried with.
        save("wtctd_atttotalbase", id, "personid", person, "attfileid", file, "attfilevid", file * 10,
                "perattperiodid", period, "attperattperiodid", str,
                "perperiodbegindate", day(begin), "perperiodenddate", day(end));
    }

    private static void totalDetail(long id, long main, long item, Object value, long period) {
        save("wtctd_atttotaldetail", id, "attmain", main, "attitemid", item, "valuelong", value, "perattperiodid", period);
    }

    @Test
    void listSummaryAttItems() {
        totals();
        // Person 7 with x_1001_y matches total 1 only, and the item filter drops 501, leaving 8.5.
        assertEquals("[{value=8.5, attitemid=500}]", service.listSummaryAttItems(7L, "x_1001_y", ITEM).toString());
    }

    @Test
    void listSummaryAttItemsByAttFileBo() {
        totals();
        // File 12 with z_1001_y matches total 2, whose stored Integer prints as 4.
        assertEquals("[{value=4, attitemid=500}]",
                service.listSummaryAttItemsByAttFileBo(12L, "z_1001_y", ITEM).toString());
    }

    @Test
    void listDetailAttItemsByDateScopeCoversWholeDays() {
        daily();
        // 36,000,000 ms is ten hours, so the start falls mid-day on the 5th, yet the 5th's record
        // is still returned.
        Date startAtTen = new Date(day("2024-03-05").getTime() + 36_000_000L);
        // Person 8's 7.0 on the 5th is absent because only person 7 is asked for.
        assertEquals("{2024-03-05=[{attitemid=500, value=2.5}], 2024-03-06=[{attitemid=500, value=1.5}]}",
                service.listDetailAttItemsByDateScope(7L, startAtTen, day("2024-03-06"), ITEM).toString());
    }

    @Test
    void listDetailAttItemsByMutilBoKeepsEachFileToItsOwnRange() {
        daily();
        Map<Long, Tuple<Date, Date>> ranges = new HashMap<>();
        // Each file gets its own one-day range, file 11 only the 6th and file 12 only the 5th, so
        // file 11's 2.5 on the 5th must not appear.
        ranges.put(11L, new Tuple<>(day("2024-03-06"), day("2024-03-06")));
        ranges.put(12L, new Tuple<>(day("2024-03-05"), day("2024-03-05")));
        String expected = "{2024-03-06=[{attitemid=500, value=1.5}], 2024-03-05=[{attitemid=500, value=7.0}]}";
        assertEquals(expected, service.listDetailAttItemsByMutilBo(ranges, ITEM).toString());
        // Widening file 12 to run from ten o'clock on the 5th through the 6th gives the same
        // result: the partial day still counts, and file 12 has nothing on the 6th.
        ranges.put(12L, new Tuple<>(new Date(day("2024-03-05").getTime() + 36_000_000L), day("2024-03-06")));
        assertEquals(expected, service.listDetailAttItemsByMutilBo(ranges, ITEM).toString());
    }

    @Test
    void dailyAttItemValueRank() {
        daily();
        // Source 90 counts items 500 and 501; source 91 counts only 501.
        source(90L, 500L, 501L);
        source(91L, 501L);
        // On the 5th, file 12 has 7.0 and file 11 has 2.5+1.0=3.5, listed highest first. For
        // source 91 only file 11's 501 value of 1.0 counts.
        assertEquals("{90=[12=7.0, 11=3.5], 91=[11=1.0]}",
                service.dailyAttItemValueRank(day("2024-03-05"), set(90L, 91L), set(11L, 12L)).toString());
    }

    private static void source(long id, long... items) {
        DynamicObject source = row(id);
        for (long item : items) {
            // Entry ids are id*10+item, e.g. 90*10+500=1400, which keeps them distinct across
            // sources.
            source.getDynamicObjectCollection("entryentity").add(row(id * 10 + item, "attitem", row(item)));
        }
        new HRBaseServiceHelper("wtp_dailystasource").saveOne(source);
    }

    @Test
    void getDailyAttItemDataByDate() {
        daily();
        // Only the 5th counts: file 11 yields 500=2.5 and 501=1.0, and file 12 yields 500=7.0.
        assertEquals("{11={500=2.5, 501=1.0}, 12={500=7.0}}", service.getDailyAttItemDataByDate(
                asList(500L, 501L), day("2024-03-05"), asList(11L, 12L)).toString());
    }

    @Test
    void getAttItemValueByPeriod() {
        totals();
        // Period 1001 only: file 11 gets totals 21 and 22 and file 12 gets 23; total 24 belongs to
        // 1002 and is left out.
        assertEquals("{11={500=8.5, 501=3.0}, 12={500=4.0}}",
                service.getAttItemValueByPeriod(1001L, set(500L, 501L), set(11L, 12L)).toString());
    }

    @Test
    void getAttItemValueByPeriodSetSumsPeriodsInsideTheRange() {
        totals();
        // Version 110 over March and April sums 8.5 and 2 into 10.5, keyed back under file 11.
        assertEquals("{11={500=10.5}}", service.getAttItemValueByPeriodSet(asList(1001L, 1002L), asList(500L),
                asList(110L), day("2024-03-01"), day("2024-04-30")).toString());
        // Ending on the 29th excludes April's period, which ends on the 30th, so only 8.5 remains;
        // a period counts only when it lies wholly inside the range.
        assertEquals("{11={500=8.5}}", service.getAttItemValueByPeriodSet(asList(1001L, 1002L), asList(500L),
                asList(110L), day("2024-03-01"), day("2024-04-29")).toString());
    }

    @Test
    void getAttItemValueByPerAttPeriodIds() {
        totals();
        // Keys go file, then period string, then item. File 12 is absent because its only total
        // carries z_1001_y, which is not requested.
        assertEquals("{11={x_1001_y={500=8.5, 501=3}, x_1002_y={500=2}}}", service.getAttItemValueByPerAttPeriodIds(
                asList("x_1001_y", "x_1002_y"), asList(500L, 501L), asList(11L, 12L)).toString());
    }

    @Test
    void mockAnswersFixedSamples() {
        // For the sample lists the mock ignores its inputs; for the value maps it echoes the given
        // item and file ids with value 2.0.
        IAttRecordService mock = new AttRecordServiceMock();
        String sample = "[{value=1, attitemid=1438449118908253184}]";
        assertEquals(sample, mock.listSummaryAttItems(null, null, null).toString());
        assertEquals("{2022-01-01=" + sample + "}", mock.listDetailAttItemsByDateScope(null, null, null, null).toString());
        assertEquals("{11={1=2.0, 2=2.0}}", mock.getDailyAttItemDataByDate(asList(1L, 2L), null, asList(11L)).toString());
        assertEquals("{11={1=2.0}}", mock.getAttItemValueByPeriod(5L, set(1L), set(11L)).toString());
        assertNull(mock.dailyAttItemValueRank(null, null, null));
    }

    private static String message(Executable call) {
        // Returns the thrown message so each check can compare exact text; any RuntimeException
        // subtype passes.
        return assertThrows(RuntimeException.class, call).getMessage();
    }

    @Test
    void inputChecks() {
        totals();
        Date d5 = day("2024-03-05");
        Date d6 = day("2024-03-06");
        // Each null input is reported by parameter name.
        assertEquals("personAttPeriodId is null.", message(() -> service.listSummaryAttItems(7L, null, ITEM)));
        assertEquals("attPersonId is null.", message(() -> service.listSummaryAttItems(null, "x_1001_y", ITEM)));
        assertEquals("startdate is null.", message(() -> service.listDetailAttItemsByDateScope(7L, null, d5, ITEM)));
        assertEquals("attItemSet is null.", message(() -> service.listDetailAttItemsByDateScope(7L, d5, d5, null)));
        // Reversed dates are rejected rather than answered with an empty result, and the
        // multi-file variant applies the same check to each range.
        assertEquals("startDate is greater than endDate.",
                message(() -> service.listDetailAttItemsByDateScope(7L, d6, d5, ITEM)));
        assertEquals("startDate is greater than endDate.", message(() -> service.listDetailAttItemsByMutilBo(
                Collections.singletonMap(11L, new Tuple<>(d6, d5)), ITEM)));
        // A bare "1001" matches no stored period string, so these calls return empty results
        // rather than errors.
        assertTrue(service.listSummaryAttItems(7L, "1001", ITEM).isEmpty());
        assertTrue(service.listSummaryAttItemsByAttFileBo(11L, "1001", ITEM).isEmpty());
        // One unknown string among valid ones empties the whole result, so x_1001_y's values are
        // not returned either.
        assertTrue(service.getAttItemValueByPerAttPeriodIds(asList("x_1001_y", "x_1001"), asList(500L), asList(11L)).isEmpty());
    }
}
