/*
 * Tests the upgrade steps run after their SQL scripts, reading entity rows through
 * HRBaseServiceHelper and raw tables through HRDBUtil on one route. Each test empties the store,
 * the set of deployed scripts and five tables, then seeds file versions, records or filter
 * schemes. The record upgrades fill a record's file id and version id from the person's file
 * version that covers its date. The filter-grid upgrade rewrites or deletes report schemes, and
 * the org and revision upgrades rewrite entity rows. Upgrades whose script is already in
 * WTCUpgradeService.DEPLOYED leave data unchanged.
 */
package kd.wtc.wtte.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.upgrade.WTCUpgradeService;
import kd.wtc.wtte.mservice.upgrade.AttRecordReportFilterGridUpgrade;
import kd.wtc.wtte.mservice.upgrade.CountMsgRecordUpgrade;
import kd.wtc.wtte.mservice.upgrade.ExrecordUpgrade;
import kd.wtc.wtte.mservice.upgrade.OrgBdDataUpgradeServiceWTTE;
import kd.wtc.wtte.mservice.upgrade.RevisionUpgrade;

import static kd.wtc.wtte.mservice.Rows.day;
import static kd.wtc.wtte.mservice.Rows.ids;
import static kd.wtc.wtte.mservice.Rows.row;
import static kd.wtc.wtte.mservice.Rows.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpgradeTest {

    private static final DBRoute ROUTE = new DBRoute("x");

    @BeforeEach
    void reset() {
        EntityStore.clear();
        // Scripts listed here count as already deployed; names left over from one test would make
        // later upgrades skip.
        WTCUpgradeService.DEPLOYED.clear();
        // These raw tables are emptied by SQL, separately from the entity store.
        for (String table : new String[]{"T_BAS_FILTERSCHEME", "t_wtte_countmsgrecord", "t_wtte_countmsgrecordh",
            "t_wtte_exrecord_a", "t_wtte_exrecordhis"}) {
            sql("delete from " + table);
        }
    }

    private static void sql(String sql, Object... params) {
        HRDBUtil.execute(ROUTE, sql, params);
    }

    /** The table's rows as "fid:fattfileid:fattfilevid", by fid. */
    private static String rows(String table) {
        // Rows come ordered by fid and joined with spaces; a null column shows as "null", and an
        // empty table gives "".
        return HRDBUtil.query(ROUTE, "select fid, fattfileid, fattfilevid from " + table + " order by fid", new Object[0], rs -> {
            StringBuilder b = new StringBuilder();
            while (rs.next()) {
                b.append(' ').append(rs.getString(1)).append(':').append(rs.getString(2)).append(':').append(rs.getString(3));
            }
            return b.toString().trim();
        });
    }

    /**
     * The scheme JSON holds custfilters as a string, an old commfilters map, and a "keep" key that
     * the rewrite must carry over.
     */
    private static void scheme(String id, String form, String custFilters) {
        Map<String, Object> map = new HashMap<>();
        map.put("custfilters", custFilters);
        map.put("commfilters", Collections.singletonMap("old", 1));
        map.put("keep", "k");
        sql("insert into T_BAS_FILTERSCHEME values (?, ?, ?)", id, form, SerializationUtils.toJsonString(map));
    }

    /**
     * Gives null when no scheme with this id remains.
     */
    private static String scheme(String id) {
        return HRDBUtil.query(ROUTE, "select fscheme from T_BAS_FILTERSCHEME where fschemeid = ?", new Object[]{id},
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * All versions belong to file 100 of person 7 and are live; the range is set both as
     * bsed/bsled and as startdate/enddate.
     */
    private static void file(long vid, String current, String from, String to) {
        save("wtp_attfilebase", vid, "boid", 100L, "attperson", 7L, "iscurrentversion", current, "datastatus", "1",
                "bsed", day(from), "bsled", day(to), "startdate", day(from), "enddate", day(to));
    }

    /** Person 7's file 100: versions 101 (January) and 102 (from February), and the current one 103. */
    private static void versions() {
        // Current version 103 spans the whole year, yet the expected ids are 101 for 01-31 and 102
        // for 02-01, so the record upgrades take the non-current version whose range holds the
        // date.
        file(101, "0", "2024-01-01", "2024-01-31");
        file(102, "0", "2024-02-01", "2024-12-31");
        file(103, "1", "2024-01-01", "2024-12-31");
    }

    private static void runRecordUpgrades() {
        assertTrue(new ExrecordUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "e.sql").isSuccess());
        assertTrue(new CountMsgRecordUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "c.sql").isSuccess());
    }

    @Test
    void filterGridUpgrade() {
        // s1, a record-report scheme with a single con_org, is rewritten. s2 belongs to another
        // form and s4 has no custfilters, so both stay unchanged. s3 has con_org as a list and is
        // deleted.
        scheme("s1", "wtte_recordreport", "{\"con_org\":5}");
        scheme("s2", "other_form", "{\"con_org\":5}");
        scheme("s3", "wtte_dailydetailslist", "{\"con_org\":[1,2]}");
        scheme("s4", "wtte_attperiodtotallist", null);
        String other = scheme("s2");
        String none = scheme("s4");
        new AttRecordReportFilterGridUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "g.sql");
        Map<?, ?> s1 = SerializationUtils.fromJsonString(scheme("s1"), HashMap.class);
        // After the rewrite, commfilters holds only filtergridap, the old entry is gone, and keep
        // survives.
        assertEquals(Collections.singleton("filtergridap"), ((Map<?, ?>) s1.get("commfilters")).keySet());
        assertEquals("k", s1.get("keep"));
        assertEquals(other, scheme("s2"));
        assertNull(scheme("s3"));
        assertEquals(none, scheme("s4"));
    }

    @Test
    void countMsgRecordUpgrade() {
        versions();
        // Records are matched by attperson and assigndate: 01-31 falls in version 101 and 02-01 in
        // version 102, and fattfileid gets the boid 100.
        save("wtte_countmsgrecord", 1, "attperson", 7L, "assigndate", day("2024-01-31"));
        save("wtte_countmsgrecordh", 2, "attperson", 7L, "assigndate", day("2024-02-01"));
        sql("insert into t_wtte_countmsgrecord (fid) values (?)", 1L);
        sql("insert into t_wtte_countmsgrecordh (fid) values (?)", 2L);
        assertTrue(new CountMsgRecordUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "c.sql").isSuccess());
        assertEquals("1:100:101", rows("t_wtte_countmsgrecord"));
        assertEquals("2:100:102", rows("t_wtte_countmsgrecordh"));
    }

    @Test
    void exrecordUpgrade() {
        versions();
        save("wtte_exrecord", 1, "personid", 7L, "recorddate", day("2024-01-31"));
        save("wtte_exrecordhis", 2, "personid", 7L, "recorddate", day("2024-02-01"));
        // Record 1 has no raw row, yet it appears in t_wtte_exrecord_a, so the upgrade inserts it
        // there; history row 2 is filled in place.
        sql("insert into t_wtte_exrecordhis (fid) values (?)", 2L);
        assertTrue(new ExrecordUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "e.sql").isSuccess());
        assertEquals("1:100:101", rows("t_wtte_exrecord_a"));
        assertEquals("2:100:102", rows("t_wtte_exrecordhis"));
    }

    @Test
    void orgBdDataUpgrade() {
        save("wtte_dailydetscheme", 1580497252294590464L, "name", "d");
        save("wtte_persumscheme", 1580503975579354112L, "name", "p");
        UpgradeResult result = new OrgBdDataUpgradeServiceWTTE().afterExecuteSqlWithResult("1.0", "1", "wtc", "o.sql");
        assertTrue(result.isSuccess());
        for (DynamicObject o : Arrays.asList(new HRBaseServiceHelper("wtte_dailydetscheme").loadSingle(1580497252294590464L),
                new HRBaseServiceHelper("wtte_persumscheme").loadSingle(1580503975579354112L))) {
            // Both schemes are expected to have create org and use org 100000.
            assertEquals(100000L, o.getLong("createorg"));
            assertEquals(100000L, o.getLong("useorg"));
        }
    }

    private static void revision(String entity, long id, String type, boolean enable, DynamicObject entry) {
        DynamicObject doc = row(id, "btrimtype", type, "enable", enable, "status", "C");
        doc.getDynamicObjectCollection("entryentity").add(entry);
        new HRBaseServiceHelper(entity).saveOne(doc);
    }

    @Test
    void revisionUpgrade() {
        // Marks the trim bill's attitem as multi-basedata, so the entry reads it as a collection
        // whose rows carry fbasedataid.
        DynamicObjectType.MUL_BASEDATA.add("wtte_daydetailtrim.attitem");
        DynamicObject item = row(500, "boid", 501L);
        // A trim revision of type "1", enabled, for file 11 from 03-01 to 03-02, with item 500
        // (boid 501).
        revision("wtte_revisiontrim", 1, "1", true, row(10, "attfileauth", 11L, "startdate", day("2024-03-01"),
                "enddate", day("2024-03-02"), "value", "2", "item", item));
        // A move revision of type "3", disabled, for the same file, moving to item 600 (boid 601);
        // move bill 2 already exists with status C.
        revision("wtte_revisionmove", 2, "3", false, row(20, "attfileauth", 11L, "startdate", day("2024-03-01"),
                "enddate", day("2024-03-01"), "item", item, "bemoveitem", row(600, "boid", 601L)));
        save("wtte_daydetailmove", 2, "status", "C");
        save("wtte_revisionhis", 1, "attfilebase", 11L, "revisionentryid", 10L);
        // History row 2 points at entry 5, which no revision holds, and is kept; row 1 points at
        // entry 10 and is replaced.
        save("wtte_revisionhis", 2, "attfilebase", 11L, "revisionentryid", 5L);
        assertTrue(new RevisionUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "r.sql").isSuccess());
        DynamicObject trim = new HRBaseServiceHelper("wtte_daydetailtrim").loadSingle(1L);
        DynamicObject trimRow = trim.getDynamicObjectCollection("entryentity").get(0);
        // The trim bill takes the revision's id 1, file 11, item 500 and end date 03-02.
        assertEquals(11L, trimRow.getLong("attfilebase"));
        assertEquals(500L, trimRow.getDynamicObjectCollection("attitem").get(0).getLong("fbasedataid"));
        assertEquals(day("2024-03-02"), trim.getDate("revisionenddate"));
        DynamicObject move = new HRBaseServiceHelper("wtte_daydetailmove").loadSingle(2L);
        // The existing move bill is expected to end at status A, with its entry moving to item id
        // 600.
        assertEquals("A", move.getString("status"));
        assertEquals(600L, move.getDynamicObjectCollection("entryentity").get(0).getLong("attitemto"));
        Set<Long> his = ids("wtte_revisionhis");
        assertEquals(2, his.size());
        assertTrue(his.contains(2L));
        // The rebuilt history row for entry 10 carries the item's boid 501, not its id 500, and
        // adjusttype "1".
        DynamicObject[] rebuilt = new HRBaseServiceHelper("wtte_revisionhis").loadDynamicObjectArray(
                new QFilter[]{new QFilter("revisionentryid", "=", 10L)});
        assertEquals(1, rebuilt.length);
        assertEquals(501L, rebuilt[0].getLong("attitem"));
        assertEquals("1", rebuilt[0].getString("adjusttype"));
    }

    @Test
    void deployedScriptsAreSkippedAndGridMarksItsScript() {
        versions();
        save("wtte_exrecord", 1, "personid", 7L, "recorddate", day("2024-02-01"));
        save("wtte_countmsgrecord", 2, "attperson", 7L, "assigndate", day("2024-02-01"));
        sql("insert into t_wtte_countmsgrecord (fid) values (?)", 2L);
        scheme("s1", "wtte_recordreport", "{\"con_org\":[1]}");
        // The two record scripts and g.sql count as deployed, so the record upgrades and the first
        // grid run must change nothing.
        WTCUpgradeService.DEPLOYED.addAll(Arrays.asList("kd_1.5.187_wtte_exrecorddataupdate.sql",
                "kd_1.5.189_wtte_cmrecorddataupdate.sql", "g.sql"));
        runRecordUpgrades();
        new AttRecordReportFilterGridUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "g.sql");
        // No record got a version, and scheme s1 survives the g.sql run.
        assertEquals("", rows("t_wtte_exrecord_a"));
        assertEquals("2:null:null", rows("t_wtte_countmsgrecord"));
        assertNotNull(scheme("s1"));
        // Under the new name h.sql, the grid upgrade runs, adds the script to the deployed set and
        // deletes s1, whose con_org is a list.
        new AttRecordReportFilterGridUpgrade().afterExecuteSqlWithResult("1.0", "1", "wtc", "h.sql");
        assertTrue(WTCUpgradeService.DEPLOYED.contains("h.sql"));
        assertNull(scheme("s1"));
    }

    @Test
    void recordsWithoutMatchingVersionStayUnchanged() {
        versions();
        // Person 8 has no file, and the 2023 and 2025 dates fall outside every version of person
        // 7, so no row gets an id and no exrecord row is written.
        save("wtte_exrecord", 1, "personid", 8L, "recorddate", day("2024-02-01"));
        save("wtte_exrecord", 2, "personid", 7L, "recorddate", day("2023-06-01"));
        save("wtte_exrecordhis", 3, "personid", 7L, "recorddate", day("2023-06-01"));
        save("wtte_countmsgrecord", 4, "attperson", 8L, "assigndate", day("2024-02-01"));
        save("wtte_countmsgrecordh", 5, "attperson", 7L, "assigndate", day("2025-01-01"));
        sql("insert into t_wtte_exrecordhis (fid) values (?)", 3L);
        sql("insert into t_wtte_countmsgrecord (fid) values (?)", 4L);
        sql("insert into t_wtte_countmsgrecordh (fid) values (?)", 5L);
        runRecordUpgrades();
        assertEquals("", rows("t_wtte_exrecord_a"));
        assertEquals("3:null:null", rows("t_wtte_exrecordhis"));
        assertEquals("4:null:null", rows("t_wtte_countmsgrecord"));
        assertEquals("5:null:null", rows("t_wtte_countmsgrecordh"));
    }
}
