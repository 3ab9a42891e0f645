/*
 * Runs as a scheduled upgrade task that fills in the attendance file id and version id on
 * count-message records and their history records. process skips the work when the deploy marker
 * exists and otherwise runs upgradeAction in a transaction that is rolled back on any exception.
 * For each table, batchDealDataUpdate pages through records by id, 10000 at a time, and
 * packageData groups each page by person. It loads those persons' attendance file versions, and
 * parseAndExecSql picks for each record the first version whose validity span covers the record's
 * assign date, then batch-updates the matches. Both datasets of a page are closed in a finally
 * block before the next page is read.
 */
package kd.wtc.wtte.mservice.upgrade;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class CountMsgRecordUpgrade extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(CountMsgRecordUpgrade.class);

    protected String getJobId() {
        return "38946X96ETFN";
    }

    protected String getScheduleId() {
        return "3895UQFAU6XY";
    }

    /**
     * The placeholder order is file id (boid), version id, then record fid, and parseAndExecSql
     * builds its parameter arrays in that order.
     */
    private static String UPDATESQL_CMRECORD = " update t_wtte_countmsgrecord set fattfileid = ?,fattfilevid = ? where fid = ?";
    private static String UPDATESQL_CMRECORDHIS = "update t_wtte_countmsgrecordh set fattfileid = ?,fattfilevid = ? where fid = ?";

    @Override
    protected boolean process() {
        // An already-deployed marker counts as success, so the task reports done without touching
        // any data.
        if (isDeploy("kd_1.5.189_wtte_cmrecorddataupdate.sql")) {
            return true;
        }
        LOG.info("RevisionUpgrade start process...");

        // The exception is wrapped in KDBizException after marking rollback, and close in finally
        // ends the transaction on both paths.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("RevisionUpgrade start ...");
            upgradeAction();
            LOG.info("RevisionUpgrade end ...");
        } catch (Exception e) {
            LOG.info("process  error ...");
            txHandle.markRollback();
            LOG.warn("process  error ...", e);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        } finally {
            txHandle.close();
        }
        return true;
    }

    public void upgradeAction() {
        ORM orm = ORM.create();
        // The total is counted once before paging, so only that many rows are read from each
        // table.
        int countOfCMrecord = orm.count("CountMsgRecordUpgrade.recordCount", "wtte_countmsgrecord", new QFilter[0]);
        this.batchDealDataUpdate(10000, countOfCMrecord, "wtte_countmsgrecord", UPDATESQL_CMRECORD);
        int countOfCMrecordHis = orm.count("CountMsgRecordUpgrade.recordHisCount", "wtte_countmsgrecordh", new QFilter[0]);
        this.batchDealDataUpdate(10000, countOfCMrecordHis, "wtte_countmsgrecordh", UPDATESQL_CMRECORDHIS);
    }

    public void batchDealDataUpdate(int batchNum, int totalNum, String entityNumber, String updatesql) {
        int index = 0;
        while (index < totalNum) {
            DataSet cmrecordDsBatch = null;
            DataSet dsOfFile = null;
            try {
                // Example: a total of 25000 with batches of 10000 reads 10000, 10000 and 5000 rows
                // at offsets 0, 10000 and 20000.
                int numActual = Math.min(totalNum - index, batchNum);
                cmrecordDsBatch = this.getId(entityNumber, index, numActual);
                index += numActual;

                //存放cmrecord或者exrecord id
                Map<Long, HashMap<Long, Date>> mapOfExrecord = new HashMap<>(10000);
                packageData(cmrecordDsBatch, mapOfExrecord);

                //获取考勤档案
                List<String> dataStatus = Lists.newArrayListWithCapacity(3);
                dataStatus.add("0");
                dataStatus.add("1");
                dataStatus.add("2");

                // The query takes versions with iscurrentversion "0" and datastatus 0, 1 or 2 for
                // this page's persons only. Sorting by attperson, boid and bsed sets the list
                // order that filterByDate scans, which decides which version wins when several
                // cover a date.
                dsOfFile = QueryServiceHelper.queryDataSet("CountMsgRecordUpgrade.attfile" + numActual,
                        "wtp_attfilebase", "id,boid,attperson,startdate,enddate,bsed,bsled",
                        new QFilter[]{new QFilter("iscurrentversion", "=", "0"),
                                new QFilter("datastatus", "in", dataStatus),
                                new QFilter("bsed", "<=", "enddate", true)
                                        .or(new QFilter("bsled", ">=", "enddate", true)),
                                new QFilter("attperson", "in", mapOfExrecord.keySet())},
                        "attperson,boid,bsed");

                parseAndExecSql(mapOfExrecord, dsOfFile, updatesql);
            } catch (Exception ex) {
                throw ex;
            } finally {
                if (cmrecordDsBatch != null) {
                    cmrecordDsBatch.close();
                }
                if (dsOfFile != null) {
                    dsOfFile.close();
                }
            }
        }
    }

    /**
     * Rows are ordered by id and read with offset index and limit numActual, so successive pages
     * do not overlap as long as the table does not change during the run.
     */
    private DataSet getId(String entityNumber, int index, int numActual) {
        return ORM.create().queryDataSet("CountMsgRecordUpgrade." + numActual, entityNumber,
                "id,attperson,assigndate", new QFilter[0],
                "id", index, numActual);
    }

    public void parseAndExecSql(Map<Long, HashMap<Long, Date>> mapOfCMrecord, DataSet dsOfFile, String sql) {
        // 按人员分组档案
        Map<Long, List<AttFile>> personId2Files = Maps.newHashMapWithExpectedSize(16);
        while (dsOfFile.hasNext()) {
            Row next = dsOfFile.next();
            AttFile attFile = new AttFile();
            attFile.setVid(next.getLong("id"));
            attFile.setBoid(next.getLong("boid"));
            // 生效日期
            attFile.setBsed(next.getDate("bsed"));
            // 失效日期
            attFile.setBsled(next.getDate("bsled"));
            // Versions for each person are appended in dataset order, which keeps the attperson,
            // boid, bsed sort inside each list.
            List<AttFile> attFiles = personId2Files.getOrDefault(next.getLong("attperson"), new ArrayList<>());
            attFiles.add(attFile);
            personId2Files.put(next.getLong("attperson"), attFiles);
        }
        // 按人员遍历单据
        Iterator<Map.Entry<Long, HashMap<Long, Date>>> iterator = mapOfCMrecord.entrySet().iterator();
        List<Object[]> paramList = Lists.newArrayListWithCapacity(10);
        while (iterator.hasNext()) {
            Map.Entry<Long, HashMap<Long, Date>> next = iterator.next();
            Long attPersonId = next.getKey();
            List<AttFile> attFiles = personId2Files.get(attPersonId);
            // 有考勤档案
            if (attFiles != null && !attFiles.isEmpty()) {
                HashMap<Long, Date> exrecords = next.getValue();
                // 遍历记录
                exrecords.forEach((id, recordate) -> {
                    // 以记录时间过滤考勤档案
                    AttFile attFile = filterByDate(recordate, attFiles);
                    // A record whose assign date falls outside every version is skipped.
                    if (attFile != null) {
                        Long vid = attFile.getVid();
                        Long boid = attFile.getBoid();
                        paramList.add(new Object[]{boid, vid, id});
                    }
                });
            }
        }
        if (!paramList.isEmpty()) {
            // Writes go through the "wtc.wtte" route in one batch per page, and nothing runs when
            // no record matched.
            DB.executeBatch(new DBRoute("wtc.wtte"), sql, paramList);
        }
    }

    /**
     * Builds a map of person id to a map of record id to assign date. A repeated record id for the
     * same person keeps the last date read.
     */
    public void packageData(DataSet rowsOfExrecord, Map<Long, HashMap<Long, Date>> mapOfExrecord) {
        while (rowsOfExrecord.hasNext()) {
            Row next = rowsOfExrecord.next();
            Long id = next.getLong("id");
            Long attpersonid = next.getLong("attperson");
            Date recorddate = next.getDate("assigndate");

            HashMap<Long, Date> childMap = mapOfExrecord.getOrDefault(attpersonid, new HashMap<>());
            childMap.put(id, recorddate);
            mapOfExrecord.put(attpersonid, childMap);
        }
    }

    /**
     * Both bounds are inclusive. Example: a version valid from Jan 1 to Jan 31 matches a record
     * dated Jan 31, and when versions overlap the first one in list order is returned.
     */
    private AttFile filterByDate(Date recordate, List<AttFile> attFiles) {
        return attFiles.stream().filter(attFile -> attFile.getBsed().compareTo(recordate) <= 0
                && attFile.getBsled().compareTo(recordate) >= 0).findFirst().orElse(null);
    }
}
