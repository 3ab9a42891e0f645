/*
 * Copies the attendance file business id (boid) and version id onto each exception record and each
 * history row. process runs upgradeAction inside a required transaction, unless isDeploy reports
 * the named script as deployed. upgradeAction counts wtte_exrecord and wtte_exrecordhis and pages
 * through each one with batchDealDataUpdate. Each batch goes through getData, then packageData
 * (grouping by person), then one wtp_attfilebase query for those persons, then parseAndExecSql.
 * parseAndExecSql matches each record date to a file version and runs one batch SQL: an insert
 * into t_wtte_exrecord_a for records, or an update of t_wtte_exrecordhis for history rows.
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
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

public class ExrecordUpgrade extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(ExrecordUpgrade.class);
    /**
     * Placeholders are record id, file boid and file vid in that order, and parseAndExecSql builds
     * the "exrecord" parameter arrays to match.
     */
    private static String UPDATESQL_EXRECORD = " insert into t_wtte_exrecord_a (fid,fattfileid,fattfilevid) values (?,?,?);";
    /**
     * The record id is the last placeholder here, so parameters for history rows are ordered
     * differently from the insert.
     */
    private static String UPDATESQL_EXRECORDHIS = "update t_wtte_exrecordhis set fattfileid = ?,fattfilevid = ? where fid = ?";


    @Override
    protected String getJobId() {
        return "38940RJXJIML";
    }

    @Override
    protected String getScheduleId() {
        return "38951G2V00V9";
    }

    @Override
    protected boolean process() {
        // Returns at once and writes nothing when isDeploy reports this script name as deployed.
        if (isDeploy("kd_1.5.187_wtte_exrecorddataupdate.sql")) {
            return true;
        }
        LOG.info("RevisionUpgrade start process...");
        // All batches of both entities run in this one transaction. Any exception marks it for
        // rollback, which also undoes rows written by earlier batches, and is rethrown as
        // KDBizException.
        TXHandle txHandle = TX.required();
        try {
            LOG.info("RevisionUpgrade start ...");
            upgradeAction();
            LOG.info("RevisionUpgrade end ...");
        } catch (Exception ex) {
            LOG.info("process  error ...");
            txHandle.markRollback();
            LOG.warn("process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return true;
    }
    public void upgradeAction(){
        // 更新wtte_exrecord数据
        ORM orm = ORM.create();
        // An empty filter array counts every row. With 25000 rows, batchDealDataUpdate reads
        // offsets 0, 10000 and 20000 with sizes 10000, 10000 and 5000.
        int countOfExrecord = orm.count("ExrecordUpgrade.exrecordCount", "wtte_exrecord", new QFilter[]{});
        batchDealDataUpdate(10000,countOfExrecord, "wtte_exrecord","exrecord",UPDATESQL_EXRECORD);
        // 更新wtte_exrecordhis数据
        int countOfExrecordHis = orm.count("ExrecordUpgrade.exrecordHisCount", "wtte_exrecordhis", new QFilter[]{});
        batchDealDataUpdate(10000,countOfExrecordHis, "wtte_exrecordhis","exrecordhis",UPDATESQL_EXRECORDHIS);

    }
    /**
     * Pages through entityNumber in blocks of batchNum, starting at offset index. A totalNum of
     * zero runs no batch. type picks the query names and the parameter order used in
     * parseAndExecSql.
     */
    public void batchDealDataUpdate(int batchNum,int totalNum,String entityNumber,String type,String updatesql){
        int index = 0;
        while (index < totalNum){
            DataSet exrecordDsBatch = null;
            DataSet dsOfFile = null;
            try {
                // The last block takes only what remains: totalNum 25000 at index 20000 gives
                // 5000.
                int numActual = Math.min(totalNum - index, batchNum);
                //查询出wtte_exrecord或者wtte_exrecordhis的数据
                exrecordDsBatch = getData(entityNumber,type,index,numActual);
                index+=numActual;
                //把人员id，单据日期和wtte_exrecord的id或者wtte_exrecordhis的id封装起来
                Map<Long,HashMap<Long,Date>> mapOfExrecord = new HashMap<>(10000);
                packageData(exrecordDsBatch,mapOfExrecord);
                //定义查询的考勤档案数据状态
                List<String> dataStatus = Lists.newArrayListWithCapacity(3);
                dataStatus.add("0");
                dataStatus.add("1");
                dataStatus.add("2");
                //查询考勤档案维度数据
                dsOfFile = QueryServiceHelper.queryDataSet(
                        "ExrecordUpgrade.attfile"+type+numActual,
                        "wtp_attfilebase",
                        "id,boid,attperson,startdate,enddate,bsed,bsled",
                        new QFilter[]{
                                new QFilter("iscurrentversion","=","0"),
                                new QFilter("datastatus", "in", dataStatus),
                                // 取历史版本考勤档案
                                new QFilter("bsed", "<=","enddate",true).or(
                                        new QFilter("bsled", ">=","enddate",true)),
                                new QFilter("attperson","in",mapOfExrecord.keySet())

                        },"attperson,boid,bsed"
                );
                // 匹配考勤档案，清洗数据填充
                parseAndExecSql(mapOfExrecord,dsOfFile,updatesql,type);
            }catch (Exception ex){
                // Exceptions pass through unchanged, and the finally block closes both data sets
                // whether or not the batch succeeds.
                throw ex;
            }finally {
                if (exrecordDsBatch != null) {
                    exrecordDsBatch.close();
                }
                if (dsOfFile != null) {
                    dsOfFile.close();
                }
            }
        }

    }

    private DataSet getData(String entityNumber,String type,int index, int numActual) {
        // Reads numActual rows from offset index, ordered by id descending. The fixed order keeps
        // consecutive batches from overlapping as long as rows are not added or removed between
        // them.
        return ORM.create().queryDataSet("ExrecordUpgrade."+type+numActual,
                entityNumber, "id,personid,recorddate",
                new QFilter[]{}, "id desc", index, numActual);
    }
    // 传进来的mapOfExrecord为wtte_exrecord的人员id，单据日期和其id或者wtte_exrecordhis的id封装的map
    public void parseAndExecSql(Map<Long,HashMap<Long,Date>> mapOfExrecord,DataSet dsOfFile, String sql,String type){
        //通过attperson作为key，将包含考勤档案boid和vid的list集合作为value的Map
        Map<Long, List<AttFile>> personId2Files = Maps.newHashMapWithExpectedSize(16);
        // Builds a map from attperson to its list of versions; getOrDefault plus put creates the
        // list on a person's first row and extends it on later rows.
        while(dsOfFile.hasNext()){
            Row next = dsOfFile.next();
            //将数据封装到Attfile当中
            AttFile attFile = new AttFile();
            attFile.setVid(next.getLong("id"));
            attFile.setBoid(next.getLong("boid"));
            attFile.setBsed(next.getDate("bsed"));
            attFile.setBsled(next.getDate("bsled"));
            //将封装好的attFile放到personId2Files，key为attperson
            List<AttFile> attFiles = personId2Files.getOrDefault(next.getLong("attperson"), new ArrayList<>());
            attFiles.add(attFile);
            personId2Files.put(next.getLong("attperson"),attFiles);
        }
        Iterator<Map.Entry<Long, HashMap<Long, Date>>> iterator = mapOfExrecord.entrySet().iterator();
        List<Object[]> paramList = Lists.newArrayListWithCapacity(10);
        while (iterator.hasNext()) {
            Map.Entry<Long, HashMap<Long, Date>> next = iterator.next();
            Long attPersonId = next.getKey();
            List<AttFile> attFiles = personId2Files.get(attPersonId);
            // Persons with no file version contribute no parameters, so their records get no row
            // written.
            if (attFiles == null || attFiles.isEmpty()) {
                continue;
            }
            HashMap<Long, Date> exrecords = next.getValue();
            // 将map的entrySet进行遍历
            exrecords.forEach((id,recordate)->{
                //封装好参数
                AttFile attFile = filterByDate(recordate, attFiles);
                if(attFile !=null){
                    Long vid = attFile.getVid();
                    Long boid = attFile.getBoid();
                    // Record 7 matched to boid 3 and vid 9 yields {7, 3, 9} for the insert and {3,
                    // 9, 7} for the history update, matching each SQL's placeholder order.
                    if(HRStringUtils.equals("exrecord",type)){
                        paramList.add(new Object[] {id, boid, vid});
                    }else{
                        paramList.add(new Object[] {boid, vid, id});

                    }
                }
            });
        }
        // A batch with no matches issues no SQL; otherwise every row goes in one batch call on the
        // wtc.wtte route.
        if(!paramList.isEmpty()){
            DB.executeBatch(new DBRoute("wtc.wtte"), sql, paramList);
        }
    }
    // 将结果集封装到map当中
    public void packageData(DataSet rowsOfExrecord,Map<Long,HashMap<Long,Date>> mapOfExrecord){
        while(rowsOfExrecord.hasNext()){
            Row next = rowsOfExrecord.next();
            Long id = next.getLong("id");
            Long attpersonid = next.getLong("personid");
            Date recorddate = next.getDate("recorddate");
            // Rows (1, person 5, d1) and (2, person 5, d2) give {5: {1: d1, 2: d2}}; a repeated
            // record id keeps the last date read.
            HashMap<Long, Date> childMap = mapOfExrecord.getOrDefault(attpersonid, new HashMap<>());
            childMap.put(id,recorddate);
            mapOfExrecord.put(attpersonid,childMap);

        }

    }

    // 通过单据日期判断找到考勤档案的vid和boid
    private AttFile filterByDate(Date recordate, List<AttFile> attFiles) {
        // Both bounds are inclusive: a version with bsed Jan 1 and bsled Jan 31 matches a record
        // dated Jan 31. Returns null when no version matches.
        return attFiles.stream().filter(attFile -> attFile.getBsed().compareTo(recordate) <= 0
                && attFile.getBsled().compareTo(recordate) >= 0).findFirst().orElse(null);
    }

}
