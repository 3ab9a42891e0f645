/*
 * Reads attendance data for people, attendance files and periods, and reshapes the rows into maps
 * keyed by item, date, file or period. Most lookups take two steps: a base table is filtered by
 * date or period and by person or file to collect base record ids, and then the matching detail
 * table is filtered by those ids through its "attmain" column and by the requested item ids. Some
 * steps join the detail rows back to the base rows to carry the file id. Query helpers return null
 * when no base row matches, and the public methods turn that into an empty result. Period id
 * strings need at least three underscore-separated parts, and the numeric second part is the base
 * period id; apart from static constants, calls share no state.
 */
package kd.wtc.wtte.mservice;

import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.mservice.api.IAttRecordService;

/**
 * Stateless service: each public method builds its own filters and helpers per call, so concurrent
 * calls do not interfere through fields.
 */
public class AttRecordServiceImpl implements IAttRecordService {

    private static final Log log = LogFactory.getLog(AttRecordServiceImpl.class);
    /**
     * Column and key names shared by several queries and by the maps handed back to callers;
     * "attitemid" is both a selected column and the key of each returned item map.
     */
    private static final String ATTITEMID = "attitemid";
    private static final String ATT_ITEM_SET = "attItemSet";
    private static final String ATT_PERSON_ID = "attPersonId";
    private static final String SPECIFY_DATE = "specifyDate";

    /**
     * Loads base record ids for a set of persons over an inclusive owndate range and stores each
     * id as a key of the caller's personMidMap, with the value read from that row. It returns null
     * when the map ends up with no keys. Otherwise it returns detail rows for those ids that fall
     * in the same range and have one of the given items, including the value and valuesecond
     * columns.
     */
    private DataSet queryAttFileAttRecordByPersonList(Set<Long> personIdSet, Date startDate,
                                                      Date endDate, Set<Long> attItemSet, Map<Long, Long> personMidMap) {
        // 人员 考勤日期区间 查询考勤记录基础（mid）
        QFilter[] baseFilters = {
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate),
                new QFilter("personid", "in", personIdSet)
        };
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        String baseSelect = WTCStringUtils.joinOnComma("attfileid", "id");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord",
                baseSelect, baseFilters);
        // The rows are walked on a copy, so baseDataSet itself is left unread.
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            Long id = row.getLong("id");
            personMidMap.put(id, row.getLong("personid"));
        }
        // The emptiness check is on the caller's map, so keys that were already present before the
        // call also count here.
        if (WTCCollections.isEmpty(personMidMap.keySet())) {
            return null;
        }
        //  查询考勤扎差详情根据基础in mid -> detail
        QFilter[] detailFilters = {
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate),
                new QFilter("attmain", "in", personMidMap.keySet()),
                new QFilter(ATTITEMID, "in", attItemSet)
        };
        // The date range is applied again on the detail table, so a detail row must fall inside
        // the range as well as belong to a matching base record.
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        String select = WTCStringUtils.joinOnComma("attmain", ATTITEMID, "value", "valuesecond", "owndate");
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord",
                select, detailFilters);
    }

    /**
     * Same output shape as listSummaryAttItems, but the totals are looked up by attendance file id
     * instead of by person id.
     */
    @Override
    public List<Map<String, String>> listSummaryAttItemsByAttFileBo(Long attFileBoid, String personAttPeriodId, Set<Long> attItemSet) {
        List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(10);
        // An empty or null item set returns an empty list before any validation, so a null period
        // id goes unchecked in that case.
        if (CollectionUtils.isEmpty(attItemSet)) {
            return resultList;
        }
        // Only the period id and item set are checked for null here; attFileBoid is not, and a
        // null value would go into the query filter unchanged.
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);
        checkMap.put("personAttPeriodId", personAttPeriodId);
        checkMap.put(ATT_ITEM_SET, attItemSet);
        checkAttPersonIdAndAttItemSet(checkMap);
        // The period string must split into at least three parts on "_", because getAttPeriodId
        // reads the second part; for example "p_42_q" passes and uses 42, while "p_42" returns an
        // empty list.
        if (!personAttPeriodId.contains("_")
                || personAttPeriodId.split("_").length < 3) {
            return resultList;
        }
        // Returns null when no total base row matches the file and period, which ends the call
        // with an empty list.
        DataSet dataSet = queryAttfileAttTotal(attFileBoid, personAttPeriodId, attItemSet);
        if (null == dataSet) {
            return resultList;
        }
        // One map per detail row, with no merging, so the same item can appear more than once if
        // several detail rows carry it.
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(2);
            resultMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
            // The BigDecimal is turned into text with String.valueOf, so a null total becomes the
            // text "null".
            resultMap.put("value", String.valueOf(row.getBigDecimal("valuelong")));
            resultList.add(resultMap);
        }
        return resultList;
    }

    /**
     * 查询指定考勤期间及人员的考勤项目汇总信息
     * 查询 考勤汇总->考勤汇总详情
     *
     * @param attPersonId      role人员
     * @param personAttPeriodId 期间id
     * @param attItemSet       考勤项目元数据
     * @return List
     */
    @Override
    public List<Map<String, String>> listSummaryAttItems(Long attPersonId, String personAttPeriodId, Set<Long> attItemSet) {
        // A LinkedHashMap keeps the check order, so the first null found in insertion order is
        // named in the exception: the period id first, then the person, then the item set.
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);
        checkMap.put("personAttPeriodId", personAttPeriodId);
        checkMap.put(ATT_PERSON_ID, attPersonId);
        checkMap.put(ATT_ITEM_SET, attItemSet);
        checkAttPersonIdAndAttItemSet(checkMap);
        List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(10);
        // Malformed period ids, such as those with fewer than three "_" parts, return an empty
        // list instead of failing later in getAttPeriodId.
        if (!personAttPeriodId.contains("_")
                || personAttPeriodId.split("_").length < 3) {
            return resultList;
        }
        // The total is matched on the base period id, the full period string and the person id
        // together.
        DataSet dataSet = queryPersonAttTotal(attPersonId, personAttPeriodId, attItemSet);
        if (null == dataSet) {
            return resultList;
        }
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Map<String, String> resultMap = Maps.newHashMapWithExpectedSize(2);
            resultMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
            resultMap.put("value", String.valueOf(row.getBigDecimal("valuelong")));
            resultList.add(resultMap);
        }
        return resultList;
    }

    /**
     * 查询指定时间及人员的考勤项目明细信息
     * 查询 考勤记录->考勤记录详情
     *
     * @param attPersonId   role人员
     * @param startDate    开始时间
     * @param endDate      结束时间
     * @param attItemSet   考勤项目元数据
     * @return map 日期 -> attItemValue
     */
    @Override
    public Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attPersonId, Date startDate, Date endDate, Set<Long> attItemSet) {
        // The arguments are logged before normalisation, so the log shows the dates exactly as the
        // caller passed them.
        log.info("AttRecordServiceImpl.listDetailAttItemsByDateScope inputparams person:{},startdate:{},enddate:{},attItemSet:{}",
                attPersonId, startDate, endDate, attItemSet);
        // Both bounds are normalised with getZeroDate before the null check runs, so a null date
        // reaches getZeroDate before the check can name it.
        startDate = WTCDateUtils.getZeroDate(startDate);
        endDate = WTCDateUtils.getZeroDate(endDate);
        Map<String, Object> checkMap = Maps.newLinkedHashMapWithExpectedSize(4);
        checkMap.put("startdate", startDate);
        checkMap.put("enddate", endDate);
        checkMap.put(ATT_PERSON_ID, attPersonId);
        checkMap.put(ATT_ITEM_SET, attItemSet);
        // Throws a RuntimeException that names the first null parameter: startdate, enddate,
        // attPersonId or attItemSet.
        checkAttPersonIdAndAttItemSet(checkMap);
        if (startDate.after(endDate)) {
            throw new RuntimeException("startDate is greater than endDate.");
        }
        startDate = WTCDateUtils.getZeroDate(startDate);
        endDate = WTCDateUtils.getZeroDate(endDate);
        // Insertion-ordered map: the days appear in the order the detail rows come back from the
        // query, and the code applies no sort of its own.
        Map<String, List<Map<String, String>>> resultMap = Maps.newLinkedHashMapWithExpectedSize(16);
        DataSet dataSet = queryPersonAttRecord(attPersonId, startDate, endDate, attItemSet);
        if (null == dataSet) {
            return resultMap;
        }
        // A new SimpleDateFormat is made for each call, so the formatter is never shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            // Groups rows by their own owndate formatted as yyyy-MM-dd; each day holds one entry
            // per detail row, with the item id as text and the raw valuestring.
            List<Map<String, String>> maps = resultMap.computeIfAbsent(sdf.format(row.getDate("owndate")), key -> Lists.newArrayListWithExpectedSize(2));
            Map<String, String> tempMap = Maps.newLinkedHashMapWithExpectedSize(2);
            tempMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
            tempMap.put("value", row.getString("valuestring"));
            maps.add(tempMap);
        }
        log.info("AttRecordServiceImpl.listDetailAttItemsByDateScope output {}", JSONArray.toJSON(resultMap));
        return resultMap;
    }

    /**
     * Validates the per-file query map: it must be non-empty, and each entry needs a non-null file
     * id, a non-null start and end, and a start no later than its end. Any failure throws a
     * RuntimeException.
     */
    private void checkParam(Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap) {
        if (CollectionUtils.isEmpty(attfileMultBoQueryMap)) {
            throw new RuntimeException("attFile info is null.");
        }
        // Entry values are dereferenced without a null check, so a null Tuple fails with a
        // NullPointerException instead of one of the messages below.
        for (Map.Entry<Long, Tuple<Date, Date>> entry : attfileMultBoQueryMap.entrySet()) {
            Long bid = entry.getKey();
            if (bid == null) {
                throw new RuntimeException("attFile bid is null.");
            }
            Date startDate = entry.getValue().getKey();
            if (startDate == null) {
                throw new RuntimeException("startDate is null.");
            }
            Date endDate = entry.getValue().getValue();
            if (endDate == null) {
                throw new RuntimeException("endDate is null.");
            }
            if (startDate.after(endDate)) {
                throw new RuntimeException("startDate is greater than endDate.");
            }
        }
    }

    /**
     * Reads detail values for several attendance files, each with its own date window. It uses one
     * query over the union window and then drops rows outside each file's own window. The result
     * is keyed by day, and entries from different files on the same day share one list without a
     * file id.
     */
    @Override
    public Map<String, List<Map<String, String>>> listDetailAttItemsByMutilBo(Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap, Set<Long> attItemSet) {
        log.info("AttRecordServiceImpl.listDetailAttItemsByDateScope inputparams attfileMultBoQueryParam:{} attItemSet:{}", attfileMultBoQueryMap, attItemSet);

        Map<String, List<Map<String, String>>> resultMap = Maps.newLinkedHashMapWithExpectedSize(16);
        // With no items the method returns before checkParam, so an invalid file map goes
        // unchecked in that case.
        if (CollectionUtils.isEmpty(attItemSet)) {
            return resultMap;
        }
        // checkParam guarantees a non-empty map, so both Optionals below are always present once
        // this line returns.
        checkParam(attfileMultBoQueryMap);
        // The union window is the earliest start and the latest end across all files; for example,
        // windows day 3..5 and day 1..4 give a single query over day 1..5.
        final Optional<Tuple<Date, Date>> startDateOption = attfileMultBoQueryMap.values().stream().min(Comparator.comparing(ob -> ob.getKey()));
        final Optional<Tuple<Date, Date>> endDateOption = attfileMultBoQueryMap.values().stream().max(Comparator.comparing(ob -> ob.getValue()));
        if (startDateOption.isPresent() && endDateOption.isPresent()) {
            // Only the start is moved to zero time; the end is used as given, both for the query
            // and for the per-file check below.
            Date startDate = WTCDateUtils.getZeroDate(startDateOption.get().getKey());
            Date endDate = endDateOption.get().getValue();
            Map<Long, Long> attfileMap = Maps.newHashMapWithExpectedSize(16);
            // attfileMap is filled as a side output, mapping each base record id to its file id,
            // so that detail rows can be traced back to their file.
            DataSet dataSet = queryAttFileAttRecord(attfileMultBoQueryMap.keySet(), startDate, endDate, attItemSet, attfileMap);
            if (null == dataSet) {
                return resultMap;
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long mid = row.getLong("attmain");
                // A detail row whose attmain is missing from attfileMap cannot be tied to a file
                // and is skipped.
                Long bid = attfileMap.get(mid);
                if (bid == null) {
                    continue;
                }
                Date ownDate = row.getDate("owndate");
                if (ownDate == null) {
                    continue;
                }
                // ownDate is normalised so that it can be compared with the zeroed file start: a
                // row is kept when zeroed start <= day <= end. In the example above, a day 5 row
                // is kept for the day 3..5 file and dropped for the day 1..4 file.
                ownDate = WTCDateUtils.getZeroDate(ownDate);
                Tuple<Date, Date> tuple = attfileMultBoQueryMap.get(bid);
                // 只保留落在该档案自身日期区间内的记录
                if (WTCDateUtils.getZeroDate(tuple.getKey()).compareTo(ownDate) > 0 || tuple.getValue().compareTo(ownDate) < 0) {
                    continue;
                }
                // The group key is formatted from the raw owndate, not the normalised one; the
                // yyyy-MM-dd pattern shows only the day, so both give the same key.
                List<Map<String, String>> maps = resultMap.computeIfAbsent(sdf.format(row.getDate("owndate")), key -> Lists.newArrayListWithExpectedSize(2));
                Map<String, String> tempMap = Maps.newLinkedHashMapWithExpectedSize(2);
                tempMap.put(ATTITEMID, String.valueOf(row.getLong(ATTITEMID)));
                tempMap.put("value", row.getString("valuestring"));
                maps.add(tempMap);
            }
        }

        log.info("AttRecordServiceImpl.listDetailAttItemsByDateScope output {}", JSONArray.toJSON(resultMap));
        return resultMap;
    }

    /**
     * 每日排名计算
     * 返回所有字段的归属人员在obDate的排名数据
     *
     * @param ownDate     查询日期日期
     * @param sourceIdSet 归属计算归集明细id
     * @param attFileSet  归属人员
     * @return map {sourceId:[{attfileid,value}]}
     */
    @Override
    public Map<Long, List<Map.Entry<Long, Double>>> dailyAttItemValueRank(Date ownDate, Set<Long> sourceIdSet,
                                                                          Set<Long> attFileSet) {
        // Holds, per source id, the summed value of each attendance file across all items that
        // belong to that source.
        Map<Long, Map<Long, Double>> sourceId2ValueMap = Maps.newHashMapWithExpectedSize(16);
        // 归集计算 ->  归集计算项目
        Map<Long, Set<Long>> sourceId2ItemMap = getAttItemIdBySourceId(sourceIdSet);
        // Inverts source-to-items into item-to-sources, so that each aggregated item row can be
        // added to every source that lists that item.
        Map<Long, Set<Long>> item2SourceIdMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, Set<Long>> entry : sourceId2ItemMap.entrySet()) {
            // 考勤项目 ->  归集明细id
            Set<Long> value = entry.getValue();
            for (Long itemId : value) {
                Set<Long> sourceIds = item2SourceIdMap.computeIfAbsent(itemId, e -> new HashSet<>(16));
                sourceIds.add(entry.getKey());
            }
        }
        Map<Long, List<Map.Entry<Long, Double>>> resultMap = Maps.newHashMapWithExpectedSize(sourceId2ValueMap.size());
        // 考勤项目
        List<Long> attItemList = sourceId2ItemMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        DataSet dataSet = queryAttRecord(ownDate, new HashSet<>(attItemList), attFileSet);
        if (null == dataSet) {
            return resultMap;
        }
        // Sums valuelong per item and file pair, so each pair yields one row.
        dataSet = dataSet.groupBy(new String[]{ATTITEMID, "attfileid"}).sum("valuelong", "valuelong").finish();
        for (Row row : dataSet) {
            // 考勤项目
            Long attItemId = row.getLong(ATTITEMID);
            // 考勤人员
            Long attFileId = row.getLong("attfileid");
            Double valueLong = row.getDouble("valuelong");
            // Each item id in the rows came from the queried item set, so this lookup finds a
            // source set; if a source lists the same item twice, that item still counts once for
            // it. Example: source S with items A and B, and file F with A=2 and B=3, gives F a
            // total of 5.0 under S.
            Set<Long> sourceIds = item2SourceIdMap.get(attItemId);
            for (Long sourceId : sourceIds) {
                Map<Long, Double> attFileId2ItemSumValueMap = sourceId2ValueMap.computeIfAbsent(sourceId, e -> new HashMap<>(16));
                Double itemValue = attFileId2ItemSumValueMap.getOrDefault(attFileId, 0D);
                attFileId2ItemSumValueMap.put(attFileId, itemValue + valueLong);
            }
        }
        // Sources that matched no records are left out of the result instead of mapping to an
        // empty list.
        for (Map.Entry<Long, Map<Long, Double>> entry : sourceId2ValueMap.entrySet()) {
            List<Map.Entry<Long, Double>> entryList = new ArrayList<>(entry.getValue().entrySet());
            // Sorts files by total in descending order, so index 0 holds the highest total; ties
            // keep no order of their own beyond what List.sort gives for equal values.
            entryList.sort((o1, o2) -> o2.getValue().compareTo(o1.getValue()));
            resultMap.put(entry.getKey(), entryList);
        }
        return resultMap;
    }


    /**
     * 根据归集引擎id查询归集项目
     *
     * @param sourceIdSet 归集引擎明细id
     * @return map
     */
    private Map<Long, Set<Long>> getAttItemIdBySourceId(Set<Long> sourceIdSet) {
        // Reads each source with its entry rows and collects the attitem id of every entry into a
        // set under the source id. A source with no entries maps to an empty set, and ids that are
        // not found are absent from the map.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_dailystasource");
        DynamicObject[] sourceDyArray = helper.query("id,entryentity.attitem", new QFilter[]{new QFilter("id", "in", sourceIdSet)});
        Map<Long, Set<Long>> map = Maps.newHashMapWithExpectedSize(sourceIdSet.size());
        // The query filter holds the requested ids, so the map keys come only from sourceIdSet.
        for (DynamicObject dynamicObject : sourceDyArray) {
            Long id = dynamicObject.getLong("id");
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            Set<Long> itemSet = map.computeIfAbsent(id, e -> new HashSet<>(16));
            for (DynamicObject itemDy : entryentity) {
                Long itemId = itemDy.getLong("attitem.id");
                itemSet.add(itemId);
            }
        }
        return map;
    }

    /**
     * Same query and grouping as the daily ranking, but returns the raw per-file map: file id to
     * item id to the summed value for ownDate.
     */
    @Override
    public Map<Long, Map<Long, Double>> getDailyAttItemDataByDate(List<Long> attItemSet, Date ownDate, List<Long> attFileSet) {
        Map<Long, Map<Long, Double>> resultMap = Maps.newHashMapWithExpectedSize(16);
        DataSet dataSet = queryAttRecord(ownDate, new HashSet<>(attItemSet), new HashSet<>(attFileSet));
        if (null == dataSet) {
            return resultMap;
        }
        // Grouping makes each item and file pair unique, so the put below never overwrites an
        // earlier value.
        dataSet = dataSet.groupBy(new String[]{ATTITEMID, "attfileid"}).sum("valuelong", "valuelong").finish();
        for (Row row : dataSet) {
            Long attItemId = row.getLong(ATTITEMID);
            Long attFileId = row.getLong("attfileid");
            Double valueLong = row.getDouble("valuelong");
            // Nested by file first, then item, which is the reverse of the order the columns are
            // grouped in.
            Map<Long, Double> itemValueMap = resultMap.computeIfAbsent(attFileId, e -> new HashMap<>(16));
            itemValueMap.put(attItemId, valueLong);
        }
        return resultMap;
    }

    /**
     * Period totals for one base period id, shaped as file id to item id to the summed value; no
     * match gives an empty map.
     */
    @Override
    public Map<Long, Map<Long, Double>> getAttItemValueByPeriod(Long perattperiodId, Set<Long> attItemSet, Set<Long> attFileSet) {
        Map<Long, Map<Long, Double>> resultMap = Maps.newHashMapWithExpectedSize(16);
        DataSet dataSet = queryAttTotal(perattperiodId, attItemSet, attFileSet);
        if (null == dataSet) {
            return resultMap;

        }
        // dealResultMap fills the caller's map in place, so the same instance is returned.
        dealResultMap(dataSet, resultMap);
        return resultMap;
    }

    /**
     * Shared reshaping for total queries: groups by item and file, sums valuelong and writes the
     * result into resultMap as file to item to value.
     */
    private void dealResultMap(DataSet dataSet, Map<Long, Map<Long, Double>> resultMap) {
        // The reassignment of the dataSet parameter below only affects this method; the caller's
        // reference is unchanged.
        GroupbyDataSet groupbyDataSet = dataSet.groupBy(new String[]{ATTITEMID, "attfileid"});
        groupbyDataSet.sum("valuelong");
        dataSet = groupbyDataSet.finish();
        for (Row row : dataSet) {
            Long attItemId = row.getLong(ATTITEMID);
            Long attFileId = row.getLong("attfileid");
            Double valueLong = row.getDouble("valuelong");
            // Pairs are unique after grouping, so each item key is set at most once per file.
            Map<Long, Double> itemValueMap = resultMap.computeIfAbsent(attFileId, e -> new HashMap<>(16));
            itemValueMap.put(attItemId, valueLong);
        }
    }

    /**
     * Totals over several base periods, limited to periods that lie fully inside
     * startDate..endDate.
     */
    @Override
    public Map<Long, Map<Long, Double>> getAttItemValueByPeriodSet(List<Long> perattperiodIdSet, List<Long> attItemSet, List<Long> attFileSet, Date startDate, Date endDate) {
        Map<Long, Map<Long, Double>> resultMap = Maps.newHashMapWithExpectedSize(16);
        // Any empty list or null date logs the inputs and returns an empty map instead of
        // throwing.
        if (CollectionUtils.isEmpty(perattperiodIdSet) || CollectionUtils.isEmpty(attItemSet)
                || CollectionUtils.isEmpty(attFileSet) || startDate == null || endDate == null) {
            log.info("AttRecordServiceImpl.getAttItemValueByPeriodSet input param "
                    + "perattperiodIdSet:{} attItemSet:{} attFileSet:{} startDate:{} endDate:{}", perattperiodIdSet, attItemSet, attFileSet, startDate, endDate);
            return resultMap;
        }
        // The lists are copied into sets, so duplicate ids do not repeat inside the "in" filters.
        DataSet dataSet = queryAttTotalByPeriodIdSet(new HashSet<>(perattperiodIdSet), new HashSet<>(attItemSet),
                new HashSet<>(attFileSet), startDate, endDate);
        if (null == dataSet) {
            return resultMap;
        }
        dealResultMap(dataSet, resultMap);
        log.info("AttRecordServiceImpl.getAttItemValueByPeriodSet output param resultMap:{}", resultMap);
        return resultMap;
    }

    /**
     * Collects total base ids for the periods and files whose period bounds lie within the window.
     * It then reads detail rows for those ids and items and joins them back to add attfileid. It
     * returns null when no base row matches.
     */
    private DataSet queryAttTotalByPeriodIdSet(Set<Long> perattperiodIdSet, Set<Long> attItemSet, Set<Long> attFileSet,
                                               Date startDate, Date endDate) {
        QFilter[] baseFilters = {
                new QFilter("perattperiodid", "in", perattperiodIdSet),
                new QFilter("attfilevid", "in", attFileSet),
                new QFilter("perperiodbegindate", ">=", startDate),
                new QFilter("perperiodenddate", "<=", endDate)

        };
        // A single period id is filtered with "=" instead of "in"; the loop-free get(0) is safe
        // because the size is exactly one.
        if (!CollectionUtils.isEmpty(perattperiodIdSet) && perattperiodIdSet.size() == 1) {
            baseFilters[0] = new QFilter("perattperiodid", "=", new ArrayList<>(perattperiodIdSet).get(0));
        }
        // The file set is matched against the attfilevid column here, while the other total
        // queries use attfileid.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtctd_atttotalbase");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal",
                "id,attfileid", baseFilters);
        // Only the copy is consumed, so baseDataSet stays unread for the join below.
        DataSet copy = baseDataSet.copy();
        // 考勤归属信息mid转换
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        while (copy.hasNext()) {
            Row row = copy.next();
            ids.add(row.getLong("id"));
        }
        // No base rows means nothing to join, and callers treat null as an empty result.
        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        //  查询考勤扎差详情根据基础in mid转换集合
        QFilter[] detailFilters = {
                baseFilters[0],
                new QFilter(ATTITEMID, "in", attItemSet),
                new QFilter("attmain", "in", ids)
        };
        // baseFilters[0] is reused on the detail table, so detail rows must carry the same period
        // id or ids as their base rows.
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(ATTITEMID, "valuelong", "attmain");
        DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal",
                select, detailFilters);
        // The join attaches attfileid to each detail row through attmain = id; the output has
        // exactly three columns: item, value and file.
        return detailDataSet.join(baseDataSet).on("attmain", "id")
                .select(new String[]{ATTITEMID, "valuelong", "attfileid"}).finish();
    }

    /**
     * Walks the map in its iteration order and throws a RuntimeException "<key> is null." for the
     * first null value; an empty map passes.
     */
    private void checkAttPersonIdAndAttItemSet(Map<String, Object> checkInputParamMap) {
        for (Map.Entry<String, Object> mapEntry : checkInputParamMap.entrySet()) {
            if (mapEntry.getValue() == null) {
                throw new RuntimeException(mapEntry.getKey() + " is null.");
            }
        }
    }


    /**
     * 查询所有指定时间及考勤项目明细
     * 查询 考勤记录->考勤扎差详情
     *
     * @param attItemSet 考勤项目元数据
     * @param ownDate    考勤日期
     * @param attFileSet 考勤人员
     * @return detail
     */
    private DataSet queryAttRecord(Date ownDate, Set<Long> attItemSet, Set<Long> attFileSet) {
        // 考勤日期 查询考勤记录基础（mid）
        QFilter[] baseFilters = {
                new QFilter("owndate", "=", ownDate),
                new QFilter("attfileid", "in", attFileSet)
        };
        // Step one: base record ids for the exact owndate and file set; the attfileid column is
        // kept for the join in step two.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryAttRecord",
                "id,attfileid", baseFilters);
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        // The ids are read from a copy, and the copy is closed once read, leaving the original
        // open for the join.
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            ids.add(row.getLong("id"));
        }
        copy.close();
        // When nothing matches, the base set is closed as well, because it will not be joined.
        if (WTCCollections.isEmpty(ids)) {
            baseDataSet.close();
            return null;
        }
        //  查询考勤扎差详情根据基础in mid转换集合
        QFilter[] detailFilters = {
                new QFilter("owndate", "=", ownDate),
                new QFilter("attmain", "in", ids),
                new QFilter(ATTITEMID, "in", attItemSet)
        };
        // The detail query repeats the owndate equality along with the attmain ids and the item
        // filter.
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        String select = WTCStringUtils.joinOnComma(ATTITEMID, "valuelong", "attmain");
        DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttRecord",
                select, detailFilters);
        // 考勤扎差详情明细 attmainColname 考勤扎差基础 id attfileColname 考勤人员id
        return detailDataSet.join(baseDataSet).on("attmain", "id")
                .select(new String[]{ATTITEMID, "valuelong", "attfileid"}).finish();
    }


    /**
     * 查询考勤人员考勤期间的汇总数据
     * 查询 考勤汇总->考勤汇总详情
     *
     * @param perattperiodId 考勤期间id
     * @param attItemSet     考勤项目 元数据
     * @param attFileSet     考勤人员
     * @return detail
     */
    private DataSet queryAttTotal(Long perattperiodId, Set<Long> attItemSet, Set<Long> attFileSet) {
        // 考勤期间id 人员id 考勤日期 查询考勤记录基础（mid）
        QFilter[] baseFilters = {
                new QFilter("perattperiodid", "=", perattperiodId),
                new QFilter("attfileid", "in", attFileSet)
        };
        // Same two-step pattern as queryAttRecord, keyed by one base period id instead of a date.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtctd_atttotalbase");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal",
                "id,attfileid", baseFilters);
        // A copy is walked, so the base set can still be joined afterwards.
        DataSet copy = baseDataSet.copy();
        // 考勤归属信息mid转换
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        while (copy.hasNext()) {
            Row row = copy.next();
            ids.add(row.getLong("id"));
        }
        // No base totals for the period and files returns null, which getAttItemValueByPeriod
        // turns into an empty map.
        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        //  查询考勤扎差详情根据基础in mid转换集合
        QFilter[] detailFilters = {
                new QFilter("perattperiodid", "=", perattperiodId),
                new QFilter(ATTITEMID, "in", attItemSet),
                new QFilter("attmain", "in", ids)
        };
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(ATTITEMID, "valuelong", "attmain");
        DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal",
                select, detailFilters);
        // Joining on attmain = id supplies attfileid, which dealResultMap needs for grouping.
        return detailDataSet.join(baseDataSet).on("attmain", "id")
                .select(new String[]{ATTITEMID, "valuelong", "attfileid"}).finish();
    }

    /**
     * Fills attfileMap with base record id to attfileid for the given files and the inclusive
     * range, and returns the matching detail rows. The caller must pass an empty map and read it
     * afterwards, because the detail rows carry only attmain and not the file id.
     */
    private DataSet queryAttFileAttRecord(Set<Long> attfileBoidSet, Date startDate, Date endDate, Set<Long> attItemSet, Map<Long, Long> attfileMap) {
        QFilter[] baseFilters = {
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate),
                new QFilter("attfileid", "in", attfileBoidSet)
        };
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        String baseSelect = WTCStringUtils.joinOnComma("attfileid", "id");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord", baseSelect, baseFilters);
        // Reading from a copy leaves baseDataSet itself unread.
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            Long id = row.getLong("id");
            attfileMap.put(id, row.getLong("attfileid"));
        }
        // The map size decides the result: no base rows gives null, and the caller returns its
        // empty result.
        if (WTCCollections.isEmpty(attfileMap.keySet())) {
            return null;
        } else {
            // The range is applied again on the detail rows, and the attmain ids come straight
            // from the map keys.
            QFilter[] detailFilters = {new QFilter("owndate", ">=", startDate), new QFilter("owndate", "<=", endDate), new QFilter("attmain", "in", attfileMap.keySet()), new QFilter(ATTITEMID, "in", attItemSet)};
            HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
            String select = WTCStringUtils.joinOnComma("attmain", ATTITEMID, "valuestring", "owndate");
            return detailHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord", select, detailFilters);
        }
    }

    /**
     * 查询指定人员的考勤明细表数据
     *
     * @param personId   人员id
     * @param startDate  开始日期
     * @param endDate    结束日期
     * @param attItemSet 考勤项目
     * @return detail
     */
    private DataSet queryPersonAttRecord(Long personId, Date startDate, Date endDate, Set<Long> attItemSet) {
        // 人员 考勤日期区间 查询考勤记录基础（mid）
        QFilter[] baseFilters = {
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate),
                new QFilter("personid", "in", personId)
        };
        // Only ids are selected, because the detail rows are returned as they are, without a join
        // back to the base.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord",
                "id", baseFilters);
        // The single personId goes into an "in" filter, and the collected ids feed the attmain
        // filter below.
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        DataSet copy = baseDataSet.copy();
        while (copy.hasNext()) {
            Row row = copy.next();
            ids.add(row.getLong("id"));
        }
        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        //  查询考勤扎差详情根据基础in mid
        QFilter[] detailFilters = {
                new QFilter("owndate", ">=", startDate),
                new QFilter("owndate", "<=", endDate),
                new QFilter("attmain", "in", ids),
                new QFilter(ATTITEMID, "in", attItemSet)
        };
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        // No attmain column is selected, so the rows cannot be traced back to their base record,
        // which is enough for the single-person result.
        String select = WTCStringUtils.joinOnComma(ATTITEMID, "valuestring", "owndate");
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttRecord",
                select, detailFilters);
    }

    /**
     * 查询指定人员,考勤期间，考勤项目的考勤汇总数据
     *
     * @param personId          人员id
     * @param personAttPeriodId 考勤期间视图基础id
     * @param attItemSet        考勤项目
     * @return detail
     */
    private DataSet queryPersonAttTotal(Long personId, String personAttPeriodId, Set<Long> attItemSet) {
        // 人员 考勤日期区间 查询考勤汇总基础（mid）
        QFilter[] filters = {
                new QFilter("perattperiodid", "=", getAttPeriodId(personAttPeriodId)),
                new QFilter("attperattperiodid", "=", personAttPeriodId),
                new QFilter("personid", "=", personId)
        };
        // The base set is read directly rather than through a copy, because it is not joined
        // later.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtctd_atttotalbase");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttTotal",
                "id", filters);
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        while (baseDataSet.hasNext()) {
            Row row = baseDataSet.next();
            ids.add(row.getLong("id"));
        }
        // Null here makes listSummaryAttItems return an empty list.
        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        //  查询考勤扎差详情根据基础in mid转换集合
        QFilter[] detailFilters = {
                new QFilter("perattperiodid", "=", getAttPeriodId(personAttPeriodId)),
                new QFilter(ATTITEMID, "in", attItemSet),
                new QFilter("attmain", "in", ids)
        };
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        // Only item and value are selected; listSummaryAttItems reads exactly these two columns.
        String select = WTCStringUtils.joinOnComma(ATTITEMID, "valuelong");
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal",
                select, detailFilters);
    }

    /**
     * 查询指定人档,考勤期间，考勤项目的考勤汇总数据
     *
     * @param attFileBoid       人档id
     * @param personAttPeriodId 考勤期间视图基础id
     * @param attItemSet        考勤项目
     * @return detail
     */
    private DataSet queryAttfileAttTotal(Long attFileBoid, String personAttPeriodId, Set<Long> attItemSet) {
        // Mirrors queryPersonAttTotal, but matches the attendance file id instead of the person
        // id, and still checks both the base period id and the full period string.
        QFilter[] filters = {
                new QFilter("perattperiodid", "=", getAttPeriodId(personAttPeriodId)),
                new QFilter("attperattperiodid", "=", personAttPeriodId),
                new QFilter("attfileid", "=", attFileBoid)
        };
        // Base ids are collected by reading the set directly, and the set is not used again.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtctd_atttotalbase");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttTotal",
                "id", filters);
        List<Long> ids = Lists.newArrayListWithExpectedSize(30);
        while (baseDataSet.hasNext()) {
            Row row = baseDataSet.next();
            ids.add(row.getLong("id"));
        }
        if (WTCCollections.isEmpty(ids)) {
            return null;
        }
        QFilter[] detailFilters = {
                new QFilter("perattperiodid", "=", getAttPeriodId(personAttPeriodId)),
                new QFilter(ATTITEMID, "in", attItemSet),
                new QFilter("attmain", "in", ids)
        };
        // Detail rows are filtered by the parsed period id, the items and the collected base ids,
        // and return item and value only.
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(ATTITEMID, "valuelong");
        return detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal",
                select, detailFilters);
    }


    /**
     * 根据考勤期间(人员档案考勤期间)id获取基础考勤期间id(adminorg为空)
     *
     * @return id
     */
    private Long getAttPeriodId(String personAttPeriodId) {
        // Takes the second "_" part as a Long; callers first check for at least three parts, and a
        // non-numeric part throws NumberFormatException.
        return Long.valueOf(personAttPeriodId.split("_")[1]);
    }

    /**
     * 根据考勤期间(人员档案考勤期间)id集合获取基础考勤期间id(adminorg为空)
     *
     * @return id
     */
    private Set<Long> getAttPeriodIds(List<String> personAttPeriodIds) {
        // Collects into a set, so period strings that share a base period id give one entry.
        return personAttPeriodIds.stream()
                .map(periodStr -> Long.valueOf(periodStr.split("_")[1]))
                .collect(Collectors.toSet());
    }

    /**
     * Validates all inputs up front and returns an immutable empty map on any problem, so callers
     * must not add to the result.
     */
    @Override
    public Map<Long, Map<String, Map<Long, BigDecimal>>> getAttItemValueByPerAttPeriodIds(List<String> perAttPeriodIdSet, List<Long> attItemSet, List<Long> attFileSet) {
        // An empty list among the three inputs logs them and returns an empty map.
        if (CollectionUtils.isEmpty(attItemSet) || CollectionUtils.isEmpty(perAttPeriodIdSet) || CollectionUtils.isEmpty(attFileSet)) {
            log.info("getAttItemValueByPerAttPeriodIds_perAttPeriodIdSet_error_attItemSet_{}_perAttPeriodIdSet_{}_attFileSet_{}", attItemSet,
                    perAttPeriodIdSet, attFileSet);
            return Collections.emptyMap();
        }
        // A single malformed period string, whether empty, without "_" or with fewer than three
        // parts, empties the whole result instead of skipping only that entry.
        final Optional<String> errorPeriodStr = perAttPeriodIdSet.stream()
                .filter(periodStr -> WTCStringUtils.isEmpty(periodStr) || !periodStr.contains("_")
                        || periodStr.split("_").length < 3).findFirst();
        if (errorPeriodStr.isPresent()) {
            log.info("getAttItemValueByPerAttPeriodIds_perAttPeriodIdSet_error_{}", perAttPeriodIdSet);
            return Collections.emptyMap();
        }
        // Result shape: file id to period string to item id to valuelong.
        return queryAttFileAttTotal(attFileSet, perAttPeriodIdSet, attItemSet);
    }

    /**
     * 查询指定人档,考勤期间，考勤项目的考勤汇总数据
     *
     * @param attFileBoIds      人档id集合
     * @param perAttPeriodIdSet 考勤期间视图基础id
     * @param attItemSet        考勤项目
     * @return detail
     */
    private Map<Long, Map<String, Map<Long, BigDecimal>>> queryAttFileAttTotal(List<Long> attFileBoIds, List<String> perAttPeriodIdSet,
                                                                               List<Long> attItemSet) {
        // The filter slots are filled out of order, but each index is set exactly once, so all
        // three filters are present.
        QFilter[] filters = new QFilter[3];
        final Set<Long> attPeriodIds = getAttPeriodIds(perAttPeriodIdSet);
        filters[0] = new QFilter("perattperiodid", "in", attPeriodIds);
        filters[2] = new QFilter("attfileid", "in", attFileBoIds);
        filters[1] = new QFilter("attperattperiodid", "in", perAttPeriodIdSet);
        // The base rows keep the period string and file id so that detail rows can be grouped in
        // memory without a join.
        HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtctd_atttotalbase");
        String baseSelect = WTCStringUtils.joinOnComma("id", "attperattperiodid", "attfileid");
        DataSet baseDataSet = baseServiceHelper.queryDataSet(this.getClass().getName() + ".queryPersonAttTotal", baseSelect, filters);
        // Keyed by base record id; each value holds the period string under "attperattperiodid"
        // and the file id under "attfile".
        Map<Long, Map<String, Object>> baseDataMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        while (baseDataSet.hasNext()) {
            Row row = baseDataSet.next();
            final Map<String, Object> data = Maps.newHashMapWithExpectedSize(3);
            data.put("attperattperiodid", row.getString("attperattperiodid"));
            data.put("attfile", row.getLong("attfileid"));
            baseDataMap.put(row.getLong("id"), data);
        }
        // No base rows gives an empty immutable map.
        if (WTCCollections.isEmpty(baseDataMap)) {
            return Collections.emptyMap();
        }
        // The detail filter repeats the parsed base period ids with the items and the collected
        // base ids.
        QFilter[] detailFilters = new QFilter[3];
        detailFilters[0] = new QFilter("perattperiodid", "in",  attPeriodIds);
        detailFilters[1] = new QFilter(ATTITEMID, "in", attItemSet);
        detailFilters[2] = new QFilter("attmain", "in", baseDataMap.keySet());
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtctd_atttotaldetail");
        String select = WTCStringUtils.joinOnComma(ATTITEMID, "valuelong", "attmain");
        DataSet detailDataSet = detailHelper.queryDataSet(this.getClass().getName() + ".queryAttTotal",
                select, detailFilters);
        // The isEmpty check runs before the loop, so an empty detail result returns an immutable
        // map instead of a new empty HashMap.
        if (detailDataSet.isEmpty()) {
            return Collections.emptyMap();
        }
        final Map<Long, Map<String, Map<Long, BigDecimal>>> resultMap = Maps.newHashMapWithExpectedSize(attFileBoIds.size());
        while (detailDataSet.hasNext()) {
            final Row row = detailDataSet.next();
            // Every attmain comes from the base key set, and the null/empty check only guards
            // against a row that has no entry.
            final Map<String, Object> baseData = baseDataMap.get(row.getLong("attmain"));
            if (WTCCollections.isEmpty(baseData)) {
                continue;
            }
            // The cast relies on row.getLong having stored a Long under "attfile" above.
            final Long attFile = (Long) baseData.get("attfile");
            final Map<String, Map<Long, BigDecimal>> attPerPeriodMap =
                    resultMap.computeIfAbsent(attFile, key -> Maps.newHashMapWithExpectedSize(16));
            final String attPerPeriodStr = baseData.get("attperattperiodid").toString();
            final Map<Long, BigDecimal> attItemMap =
                    attPerPeriodMap.computeIfAbsent(attPerPeriodStr, key -> Maps.newHashMapWithExpectedSize(16));
            // When two detail rows share file, period and item, the later row's value replaces the
            // earlier one.
            attItemMap.put(row.getLong(ATTITEMID), row.getBigDecimal("valuelong"));
        }
        return resultMap;
    }
}
