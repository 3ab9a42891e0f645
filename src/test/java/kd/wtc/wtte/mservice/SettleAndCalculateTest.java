/*
 * Tests the settle-info services and the calculation cleanup on rows saved fresh for each test.
 * Settle-info rows hold a nested file object and are matched by its boid. Adjustment bills, their
 * details, message rows and JSON rows are matched by a file reference, which the tests give either
 * as a bare id or as an object. Both services are fetched through Rows.service as each test
 * instance is built.
 */
package kd.wtc.wtte.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.mservice.api.ICalculateService;
import kd.wtc.wtte.mservice.api.ISettleInfoService;

import static kd.wtc.wtte.mservice.Rows.ids;
import static kd.wtc.wtte.mservice.Rows.row;
import static kd.wtc.wtte.mservice.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class SettleAndCalculateTest {

    private static final Set<Long> FILE_11 = Collections.singleton(11L);
    private static final List<Long> FILES = Arrays.asList(11L, 12L);

    private final ISettleInfoService settle = Rows.service("ISettleInfoService");
    private final ICalculateService calc = Rows.service("ICalculateService");

    @BeforeEach
    void reset() {
        EntityStore.clear();
    }

    /**
     * The nested file has id boid + 1000, 1011 for file 11, yet the tests pass 11, so the service
     * must match on the nested boid; org starts at 5.
     */
    private static void info(String entity, long id, long boid, String status) {
        save(entity, id, "attfile", row(boid + 1000, "boid", boid), "busstatus", status, "org", 5L);
    }

    /**
     * Values come back as strings, so org ids are compared as "9" or "5".
     */
    private static String get(String entity, long id, String prop) {
        return new HRBaseServiceHelper(entity).loadSingle(id).getString(prop);
    }

    @Test
    void discardSettleInfo() {
        info("wtte_settleinfo", 1, 11, "1");
        info("wtte_settleinfo", 2, 12, "1");
        info("wtte_settleinfohis", 3, 11, "1");
        // Only file 11's rows, in both the live and the history table, go to busstatus "0"; file
        // 12's row keeps "1".
        settle.discardSettleInfo(FILE_11);
        assertEquals("0", get("wtte_settleinfo", 1, "busstatus"));
        assertEquals("1", get("wtte_settleinfo", 2, "busstatus"));
        assertEquals("0", get("wtte_settleinfohis", 3, "busstatus"));
    }

    @Test
    void obtainSettleInfo() {
        info("wtte_settleinfo", 1, 11, "1");
        info("wtte_settleinfo", 2, 12, "1");
        // A null field list loads whole rows, so org is present; "id,busstatus" loads only those
        // fields, and org reads null.
        List<DynamicObject> whole = settle.obtainSettleInfo(FILE_11, null);
        assertEquals(1, whole.size());
        assertEquals(5L, whole.get(0).getLong("org"));
        List<DynamicObject> some = settle.obtainSettleInfo(FILE_11, "id,busstatus");
        assertEquals(1L, some.get(0).getLong("id"));
        assertEquals("1", some.get(0).getString("busstatus"));
        assertNull(some.get(0).get("org"));
    }

    @Test
    void updateSettleInfoMovesOnlyLiveRows() {
        info("wtte_settleinfo", 1, 11, "1");
        info("wtte_settleinfo", 2, 11, "0");
        info("wtte_settleinfo", 3, 12, "1");
        info("wtte_settleinfohis", 4, 11, "1");
        info("wtte_settleinfohis", 5, 11, "0");
        // Only file 11's rows with busstatus "1", in both tables, move to org 9. Its rows with
        // busstatus "0", and file 12's row, keep org 5.
        settle.updateSettleInfo(FILE_11, 9L);
        assertEquals("9", get("wtte_settleinfo", 1, "org"));
        assertEquals("5", get("wtte_settleinfo", 2, "org"));
        assertEquals("5", get("wtte_settleinfo", 3, "org"));
        assertEquals("9", get("wtte_settleinfohis", 4, "org"));
        assertEquals("5", get("wtte_settleinfohis", 5, "org"));
    }

    /**
     * Every entry gets id 0 and a file reference that may be an id or a file object.
     */
    private static void bill(String entity, long id, Object... files) {
        DynamicObject bill = row(id);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        for (Object file : files) {
            entries.add(row(0, "attfilebase", file));
        }
        new HRBaseServiceHelper(entity).saveOne(bill);
    }

    @Test
    void attFileDiscardAdjust() {
        String[] bills = {"wtte_daydetailtrim", "wtte_daydetailreset", "wtte_daydetailmove", "wtte_periodtrim",
            "wtte_periodreset", "wtte_periodmove"};
        String[] details = {"wtte_daymovedetail", "wtte_dayresetdetail", "wtte_daytrimdetail",
            "wtte_periodtrimdetail", "wtte_periodmovedetail", "wtte_periodresetdetail", "wtte_revisionhis"};
        // Every entry of these bills belongs to a file in FILES, so each whole bill is expected to
        // go.
        for (String b : bills) {
            bill(b, 1, row(11));
            bill(b + "his", 1, 11L, 12L);
        }
        for (String d : details) {
            // Rows 1 and 2 reference files 11 and 12, one as an id and one as an object; row 3
            // references file 13 and is the only survivor.
            save(d, 1, "attfilebase", 11L);
            save(d, 2, "attfilebase", row(12));
            save(d, 3, "attfilebase", 13L);
        }
        calc.attFileDiscardAdjust(FILES);
        for (String b : bills) {
            assertEquals(Collections.emptySet(), ids(b), b);
            assertEquals(Collections.emptySet(), ids(b + "his"), b);
        }
        for (String d : details) {
            assertEquals(Collections.singleton(3L), ids(d), d);
        }
    }

    @Test
    void discardAdjustKeepsOtherFilesRows() {
        // Bill 1 mixes files: both its file 11 entries go, in either form, and the bill survives
        // with entries 12 and 13 in their old order. Bill 2 has no file 11 entry and is untouched.
        bill("wtte_periodmovehis", 1, 11L, row(12), row(11), 13L);
        bill("wtte_periodmovehis", 2, 14L);
        calc.attFileDiscardAdjust(Collections.singletonList(11L));
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), ids("wtte_periodmovehis"));
        DynamicObjectCollection left = new HRBaseServiceHelper("wtte_periodmovehis").loadSingle(1L)
                .getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList(12L, 13L), left.stream().map(r -> r.getLong("attfilebase")).collect(Collectors.toList()));
    }

    @Test
    void attFileDiscardAccountMsg() {
        save("wtte_countmsgrecord", 1, "attfileid", 11L);
        save("wtte_countmsgrecord", 2, "attfileid", 12L);
        save("wtte_countmsgrecord", 3, "attfileid", 13L);
        // Message records are matched on attfileid, so only file 13's record stays.
        calc.attFileDiscardAccountMsg(FILES);
        assertEquals(Collections.singleton(3L), ids("wtte_countmsgrecord"));
    }

    @Test
    void attFileDiscardDataJson() {
        save("wtte_datajson", 1, "attfileid", 11L);
        save("wtte_datajson", 2, "attfileid", 12L);
        save("wtte_datajson", 3, "attfileid", 13L);
        calc.attFileDiscardDataJson(FILES);
        assertEquals(Collections.singleton(3L), ids("wtte_datajson"));
    }
}
