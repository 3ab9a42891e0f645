/*
 * Answers queries over exception attendance records (entity wtte_exrecord) and deletes them when
 * attendance archives are removed. Each read method builds filters from a person or archive plus
 * dates, and keeps only rows that have an attendance item, a non-blank punch point and an item
 * value above zero. The rows then pass through filterByExAttribute, so only the requested
 * exception attributes remain. Month and range queries reduce the rows to distinct yyyy-MM-dd
 * strings. Day queries turn each row into a map of punch points, exception type, processing
 * operations and the shift's card times. Deletion removes records of the archives' versions from
 * the earliest first effective date onward, together with their confirmation sheets.
 */
package kd.wtc.wtte.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.business.ex.ExRecordService;
import kd.wtc.wtte.common.constants.ExRecordConstants;
import kd.wtc.wtte.mservice.api.IExRecordService;

public class ExRecordServiceImpl implements IExRecordService {

    private static final Log log = LogFactory.getLog(ExRecordServiceImpl.class);

    /**
     * Added to the filter array of every read query, so rows without an attendance item are never
     * returned.
     */
    private QFilter qFilterOfItem = new QFilter("attitemid", "is not null", null);
    /**
     * The punch point must be present and not a single space, because wrapPunchcardPoint later
     * splits it on commas and the day maps report it.
     */
    private QFilter qFilterOfPunchPoint = new QFilter("punchcardpoint", "is not null", null).and(new QFilter("punchcardpoint", "!=", " "));
    /**
     * Outer work types whose start and end times getShiftCard collects; shift details of any other
     * type add nothing to the card string.
     */
    private String SHIFT_OF_WORK = "W";
    private String SHIFT_OF_WORK_CENTER = "S";

    /**
     * Columns selected by the two day queries, which read the reference fields through their .id
     * paths; getExInfoByAttFileBidDay appends filtertype to this list.
     */
    private static List<String> columns = Lists.newArrayList();
    private static HRBaseServiceHelper serviceHelper;

    static {
        columns.add("recorddate");
        columns.add("punchcardpoint");
        columns.add("exattributeid");
        columns.add("exprocessid");
        columns.add("shiftid");
        columns.add("attitemid");
        columns.add("exattributeid");
        // One helper for the record entity, built once and shared by all read methods;
        // deleteExRecord builds its own for the same entity.
        serviceHelper = new HRBaseServiceHelper("wtte_exrecord");
    }


    /**
     * Returns the distinct days of the given yyyy-MM month on which the person has a matching
     * record, as yyyy-MM-dd strings. Their order is not fixed because they come from a set. A
     * month string that does not parse, or empty ids, gives an empty list without querying.
     */
    @Override
    public List<String> getExDateByPersonMonth(Long personId, String yearMonth, Set<Long> ids) {
        log.info("getExDateByPersonMonth getExDateByPersonMonth param :{} - {} - {}", personId, yearMonth, ids);

        QFilter qFilterOfPerson = new QFilter("personid", "=", personId);
        Date dateYearMonth = WTCDateUtils.str2Date(yearMonth, "yyyy-MM");
        if (dateYearMonth != null && !CollectionUtils.isEmpty(ids)) {
            Date firstDayByMonth = WTCDateUtils.getBeginDayOfMonth(dateYearMonth);
            // The upper bound is the first day of the next month and is used with <, so for a
            // month M the range runs from the 1st of M up to but not including the 1st of M+1, and
            // every time on the last day of M is included.
            Date endDayByMonth = WTCDateUtils.getBeginDayOfMonth(WTCDateUtils.add(dateYearMonth, Calendar.MONTH, 1));
            QFilter qFilterOfDate = new QFilter("recorddate", ">=", firstDayByMonth);
            QFilter qFilterOfEndDate = new QFilter("recorddate", "<", endDayByMonth);
            QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);
            DynamicObject[] recordDatas = serviceHelper.query("recorddate,exattributeid",
                    new QFilter[]{qFilterOfPerson, qFilterOfDate, qFilterOfItem, qFilterOfPunchPoint, qFilterOfEndDate, qFilterOfAttItemValue});
            // The attribute ids are applied in memory after the query, not as a query condition.
            List<DynamicObject> records = filterByExAttribute(recordDatas, ids);
            log.info("getExDateByPersonMonth query exrecord datas id : {}", JSON.toJSONString(records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList())));
            // Several records on the same day collapse into one entry here.
            Set<Date> dates = records.stream().map(dyn -> dyn.getDate("recorddate")).collect(Collectors.toSet());
            List<String> res = Lists.newArrayListWithCapacity(dates.size());
            dates.stream().forEach(date -> res.add(WTCDateUtils.date2Str(date, "yyyy-MM-dd")));
            log.info("getExDateByPersonMonth return result : {}", res);
            return res;
        } else {
            return Lists.newArrayList();
        }
    }


    /**
     * Works like the month query, but the range comes from archive versions: attFileBoidMap maps
     * an archive id to its effective start and end. A record counts only if its day falls inside
     * the range of its own archive. Null or empty inputs, a personId of 0, or no usable start or
     * end date all give an empty list.
     */
    @Override
    public List<String> getExRecordByAttFileBo(Long personId, Map<Long, Tuple<Date, Date>> attFileBoidMap, Set<Long> ids) {
        List<String> res = Lists.newArrayListWithCapacity(16);
        if (attFileBoidMap == null || attFileBoidMap.isEmpty() || personId == null || personId == 0 || CollectionUtils.isEmpty(ids)) {
            log.info("getExRecordByAttFileBo res is null");
            return res;
        }

        QFilter qFilterOfPerson = new QFilter("personid", "=", personId);
        Date startDate = null;
        Date endDate = null;
        // Finds the widest span over all archives, taking the earliest non-null start and the
        // latest non-null end. For example, ranges 1–10 and 5–20 give 1–20, so a single query
        // covers every archive.
        for (Map.Entry<Long, Tuple<Date, Date>> info : attFileBoidMap.entrySet()) {

            Tuple<Date, Date> tuple = info.getValue();
            Date s1 = tuple.getKey();
            Date e1 = tuple.getValue();
            if (s1 != null && (startDate == null || s1.compareTo(startDate) <= 0)) {
                startDate = s1;
            }

            if (e1 != null && (endDate == null || e1.compareTo(endDate) >= 0)) {
                endDate = e1;
            }
        }

        if (startDate == null || endDate == null) {
            log.info("getExRecordByAttFileBo res date is null");
            return res;
        }

        // Bounds the query by that overall span, inclusive at both ends; the loop below then
        // checks each row against its own archive's range.
        qFilterOfPerson.and(new QFilter("recorddate", ">=", startDate));
        qFilterOfPerson.and(new QFilter("recorddate", "<=", endDate));
        String selectPro = "recorddate,exattributeid,attfileid";

        QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);
        DynamicObject[] queryData = serviceHelper.query(selectPro,
                new QFilter[]{qFilterOfPerson, qFilterOfItem, qFilterOfPunchPoint, qFilterOfAttItemValue});
        if (queryData == null || queryData.length == 0) {
            return res;
        }

        List<DynamicObject> filteredList = Lists.newArrayListWithExpectedSize(queryData.length);
        for (DynamicObject exRecord : queryData) {
            // The record's archive id is looked up among the map keys, and records of archives not
            // in the map are skipped.
            long attFileId = exRecord.getLong("attfileid.id");
            Date date = exRecord.getDate("recorddate");
            Tuple<Date, Date> tuple = attFileBoidMap.get(attFileId);
            if (tuple == null || date == null) {
                continue;
            }

            Date s1 = tuple.getKey();
            Date e1 = tuple.getValue();
            // An archive with an open start or end never matches here, although its other bound
            // may still have widened the overall span.
            if (s1 == null || e1 == null) {
                continue;
            }

            //当日在生效日期范围内
            if (s1.compareTo(date) <= 0 && date.compareTo(e1) <= 0) {
                filteredList.add(exRecord);
            }
        }

        List<DynamicObject> records = filterByExAttribute(filteredList.toArray(new DynamicObject[0]), ids);
        Set<Date> dates = records.stream().map(dyn -> dyn.getDate("recorddate")).collect(Collectors.toSet());
        log.info("getExRecordByAttFileBo query exrecord datas id : {}", JSON.toJSONString(records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList())));
        dates.stream().forEach(date -> res.add(WTCDateUtils.date2Str(date, "yyyy-MM-dd")));
        log.info("getExRecordByAttFileBo return result : {}", res);
        return res;
    }

    /**
     * Lists the matching records of one archive on one yyyy-MM-dd day as maps with the keys
     * punchcardPoint, exType, exProcess, shiftCard and filtertype. A day that does not parse, or
     * empty ids, gives an empty list.
     */
    @Override
    public List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBid, String day, Set<Long> ids) {
        log.info("getExDateByPersonMonth getExInfoByPersonDay  param :{} - {} - {}", attFileBid, day, ids);
        Date date = WTCDateUtils.str2Date(day, "yyyy-MM-dd");
        if (date == null || CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        }
        QFilter qFilterOfAttFile = new QFilter("attfileid", "=", attFileBid);
        QFilter qFilterOfDate = new QFilter("recorddate", "=", date);
        QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);
        DynamicObject[] recordDatas = serviceHelper.query(String.join(",", columns) + ",filtertype",
                new QFilter[]{qFilterOfAttFile, qFilterOfDate, qFilterOfItem, qFilterOfPunchPoint, qFilterOfAttItemValue});
        List<DynamicObject> records = filterByExAttribute(recordDatas, ids);
        List<Map<String, String>> res = Lists.newArrayListWithCapacity(records.size());
        if (records.size() == 0) {
            return res;
        }
        log.info("getExInfoByPersonDay query exrecord datas id : {}", records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        // The shift is read from the first record only, and its card string goes into every map,
        // so all records of the day share one shift's times.
        long shiftId = records.get(0).getLong("shiftid.id");
        String shiftCard = getShiftCard(shiftId);

        records.stream().forEach(dyn -> {
            String punchcardpoint = dyn.getString("punchcardpoint");
            String exType = String.valueOf(dyn.getLong("exattributeid.id"));
            DynamicObject exProcess = dyn.getDynamicObject("exprocessid");
            String exProcessStr = getExProcessStr(dyn, exProcess);
            String filterType = dyn.getString("filtertype");

            Map<String, String> map = Maps.newHashMapWithExpectedSize(ExRecordConstants.NUMBER_OF_INITSIZE_FOUR);
            // Bare five-character points are prefixed with the queried day, so callers get full
            // date-time strings.
            map.put("punchcardPoint", wrapPunchcardPoint(punchcardpoint, day));
            map.put("exType", exType);
            map.put("exProcess", exProcessStr);
            map.put("shiftCard", shiftCard);
            map.put("filtertype", filterType);
            res.add(map);
        });
        log.info("getExInfoByPersonDay return result : {}", res);
        return res;
    }


    /**
     * Same as getExInfoByAttFileBidDay, but the query is keyed by person and filtertype is not in
     * the query or the maps. Only a day that does not parse returns early; empty ids still run the
     * query, and filterByExAttribute then returns nothing.
     */
    @Override
    public List<Map<String, String>> getExInfoByPersonDay(Long personId, String day, Set<Long> ids) {
        log.info("getExDateByPersonMonth getExInfoByPersonDay  param :{} - {} - {}", personId, day, ids);
        Date date = WTCDateUtils.str2Date(day, "yyyy-MM-dd");
        if (date == null) {
            return Lists.newArrayList();
        }
        QFilter qFilterOfPerson = new QFilter("personid", "=", personId);
        QFilter qFilterOfDate = new QFilter("recorddate", "=", date);
        QFilter qFilterOfAttItemValue = new QFilter("attitemvalue", ">", 0);
        DynamicObject[] recordDatas = serviceHelper.query(String.join(",", columns),
                new QFilter[]{qFilterOfPerson, qFilterOfDate, qFilterOfItem, qFilterOfPunchPoint, qFilterOfAttItemValue});
        List<DynamicObject> records = filterByExAttribute(recordDatas, ids);
        List<Map<String, String>> res = Lists.newArrayListWithCapacity(records.size());
        if (records.size() == 0) {
            return res;
        }
        log.info("getExInfoByPersonDay query exrecord datas id : {}", records.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        long shiftId = records.get(0).getLong("shiftid.id");
        String shiftCard = getShiftCard(shiftId);

        records.stream().forEach(dyn -> {
            String punchcardpoint = dyn.getString("punchcardpoint");
            String exType = String.valueOf(dyn.getLong("exattributeid.id"));
            DynamicObject exProcess = dyn.getDynamicObject("exprocessid");
            String exProcessStr = getExProcessStr(dyn, exProcess);

            Map<String, String> map = Maps.newHashMapWithExpectedSize(ExRecordConstants.NUMBER_OF_INITSIZE_FOUR);
            map.put("punchcardPoint", wrapPunchcardPoint(punchcardpoint, day));
            map.put("exType", exType);
            map.put("exProcess", exProcessStr);
            map.put("shiftCard", shiftCard);
            res.add(map);
        });
        log.info("getExInfoByPersonDay return result : {}", res);
        return res;
    }


    /**
     * Prefixes each comma-separated point of exactly five characters with the day and a space, so
     * with day D "08:30" becomes "D 08:30". Points of any other length are left as they are, and
     * the order of the points is kept.
     */
    private String wrapPunchcardPoint(String punchcardpoint, String day) {
        String[] points = punchcardpoint.split(",");
        for (int i = 0; i < points.length; i++) {
            if (points[i].length() == 5) {
                points[i] = day + " " + points[i];
            }
        }
        return String.join(",", points);
    }


    /**
     * Keeps the records whose exception attribute id is in ids. Empty ids give an empty list, not
     * all records, so callers get nothing unless they name the attributes they want.
     */
    private List<DynamicObject> filterByExAttribute(DynamicObject[] recordDatas, Set<Long> ids) {
        if (CollectionUtils.isEmpty(ids)) {
            return Lists.newArrayList();
        } else {
            return Arrays.stream(recordDatas).filter(dyn -> ids.contains(dyn.getLong("exattributeid.id"))).collect(Collectors.toList());
        }
    }


    /**
     * Joins, with commas, the operation ids that ExRecordService.getRecordOperationIds picks from
     * the process's entryentity rows for this record's item and attribute. No process, or a
     * process without rows, gives an empty string.
     */
    private String getExProcessStr(DynamicObject exRecord, DynamicObject exProcess) {
        if (exProcess == null) {
            return "";
        }
        DynamicObjectCollection entry = exProcess.getDynamicObjectCollection("entryentity");
        if (entry == null || entry.size() == 0) {
            return "";
        }
        long itemId = exRecord.getLong("attitemid.id");
        long exAttributeId = exRecord.getLong("exattributeid.id");
        List<String> operationList = ExRecordService.getRecordOperationIds(entry, itemId, exAttributeId);

        return String.join(",", operationList);
    }

    /**
     * Builds a comma-joined string of work times for one shift version. For each detail of outer
     * type W or S, in detail order, it adds the start string if the detail starts work and the end
     * string if it ends work. A shift id the shift service does not return gives an empty string.
     */
    public String getShiftCard(long shiftId) {
        Map<Long, Shift> shiftEvalVoMapByVids = ShiftService.getInstance().getShiftEvalVoMapByVids(Collections.singleton(shiftId));
        Shift shift = shiftEvalVoMapByVids.get(shiftId);
        if (shift == null) {
            return "";
        }
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        List<String> dateStr = Lists.newArrayList();
        shiftDetailList.stream()
                .filter(shiftDetail -> SHIFT_OF_WORK.equals(shiftDetail.getOutWorkType()) || SHIFT_OF_WORK_CENTER.equals(shiftDetail.getOutWorkType()))
                .forEach(shiftDetail -> {
                    if (shiftDetail.isWorkTimeStart()) {
                        dateStr.add(shiftDetail.getShiftStartDateStr());
                    }
                    if (shiftDetail.isWorkTimeEnd()) {
                        dateStr.add(shiftDetail.getShiftEndDateStr());
                    }
                });

        return String.join(",", dateStr);
    }


    /**
     * Deletes the exception records of the given archives and the confirmation sheets linked to
     * them. The archives' versions are looked up by archive id, and a null or empty list, or no
     * versions found, deletes nothing.
     */
    @Override
    public void deleteExRecord(List<Long> attFileBoIdList) {
        if (attFileBoIdList == null || attFileBoIdList.isEmpty()) {
            return;
        }
        AttFileQueryParam queryParam = new AttFileQueryParam();
        queryParam.setSetBoIds(new HashSet<>(attFileBoIdList));
        queryParam.setProperties(AttFileQueryParam.baseProperties);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        List<Long> attFileVIdList = new ArrayList<>(attFileDys.size());
        Date bseDate = null;
        for (DynamicObject attFileDy : attFileDys) {
            attFileVIdList.add(attFileDy.getLong("id"));

            Date attFileBsedDate = attFileDy.getDate("firstbsed");
            // Keeps the earliest firstbsed among the versions. If no version has one, no date
            // bound is added and every record of those versions is matched.
            if (attFileBsedDate != null && (bseDate == null || attFileBsedDate.before(bseDate))) {
                bseDate = attFileBsedDate;
            }
        }
        if (attFileVIdList.isEmpty()) {
            return; //没有存活版了
        }
        // 根据档案版本和 考勤日期 删除当前日期以后的打卡记录
        QFilter vidFilter = new QFilter("attfilevid", "in", attFileVIdList);
        if (bseDate != null) {
            vidFilter.and(new QFilter("recorddate", ">=", bseDate));
        }
        QFilter[] attFileQFilter = vidFilter.toArray();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtte_exrecord");
        // Only the id and the confirmation link are read. The same filter array is reused for the
        // final delete, so the query and the delete cover the same rows.
        DynamicObject[] exRecordDyArr = serviceHelper.query("id,exrecordconfirmid", attFileQFilter);
        if (exRecordDyArr != null && exRecordDyArr.length > 0) {
            Set<Long> confirmIdSet = Sets.newHashSetWithExpectedSize(exRecordDyArr.length);
            for (DynamicObject exRecord : exRecordDyArr) {
                DynamicObject confirmDy = exRecord.getDynamicObject("exrecordconfirmid");
                if (!HRObjectUtils.isEmpty(confirmDy)) {
                    confirmIdSet.add(confirmDy.getLong("id"));
                }
            }

            HRBaseServiceHelper confirmHelper = new HRBaseServiceHelper("wtte_exrecordconfirm");
            DynamicObject[] confirmDys = confirmHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", confirmIdSet)});
            Set<Long> confirmIdToDelete = new HashSet<>(16);
            if (confirmDys.length > 0) {
                //删除原确认单
                confirmIdToDelete.addAll(Arrays.stream(confirmDys).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet()));

                // Confirmation sheets related to the loaded ones are collected too, so they are
                // deleted in the same call.
                Map<Long, List<DynamicObject>> otherConfirmDy = ExRecordService.querySameConfirmRecord(Lists.newArrayList(confirmDys));

                // 查询关联确认单
                for (Map.Entry<Long, List<DynamicObject>> longListEntry : otherConfirmDy.entrySet()) {
                    List<DynamicObject> otherConfirmOldDy = longListEntry.getValue();
                    if (WTCCollections.isNotEmpty(otherConfirmOldDy)) {
                        confirmIdToDelete.addAll(otherConfirmOldDy.stream()
                                .map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet()));
                    }
                }
            }

            if (!confirmIdSet.isEmpty()) {
                // Confirmation sheets are deleted before the records that point to them.
                confirmHelper.delete(confirmIdToDelete.toArray());
            }
            DeleteServiceHelper.delete("wtte_exrecord", attFileQFilter);
        }
    }


}
