/*
 * Stands in for the attendance record service with fixed in-memory results and no data access. The
 * summary and detail lookups share getMaps, a single row with a fixed item id and the value "1".
 * The detail lookup files that row under one fixed date key. The numeric lookups give the value
 * 2.0 to every requested item of every requested file, and the period lookup reuses the daily one.
 * The ranking method returns null.
 */
package kd.wtc.wtte.mservice.mock;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtte.mservice.api.IAttRecordService;

/**
 * 汇总服务Mock
 **/
public class AttRecordServiceMock implements IAttRecordService {

    @Override
    public List<Map<String, String>> listSummaryAttItems(Long attPersonId, String personAttPeriodId, Set<Long> attItemSet) {
        return getMaps();
    }

    @Override
    public Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attPersonId, Date startDate, Date endDate, Set<Long> attItemSet) {

        List<Map<String, String>> resultList = getMaps();

        // The date key is fixed and does not depend on startDate or endDate.
        Map<String, List<Map<String, String>>> resultMap = Maps.newHashMapWithExpectedSize(1);
        resultMap.put("2022-01-01", resultList);
        return resultMap;
    }

    @Override
    public Map<Long, Map<Long, Double>> getDailyAttItemDataByDate(List<Long> attItemSet, Date ownDate, List<Long> attFileSet) {
        // Example: items [10, 11] and files [1] give {1: {10: 2.0, 11: 2.0}}. A file id repeated
        // in the list overwrites its earlier map.
        Double value = new Double(2);

        Map<Long, Map<Long, Double>> resultMap = Maps.newHashMapWithExpectedSize(2);
        for (Long attFileId : attFileSet) {
            Map<Long, Double> attItemMap = Maps.newHashMapWithExpectedSize(2);

            for (Long attItemId : attItemSet) {
                attItemMap.put(attItemId, value);
            }

            resultMap.put(attFileId, attItemMap);
        }

        return resultMap;
    }

    @Override
    public Map<Long, Map<Long, Double>> getAttItemValueByPeriod(Long perattperiodId, Set<Long> attItemSet, Set<Long> attFileSet) {
        // The period id is ignored, and the sets are copied into lists to fit the daily method,
        // which never reads the date passed as null.
        return getDailyAttItemDataByDate(new ArrayList<>(attItemSet), null, new ArrayList<>(attFileSet));

    }

    @Override
    public Map<Long, List<Map.Entry<Long, Double>>> dailyAttItemValueRank(Date ownDate, Set<Long> sourceIdSet, Set<Long> attFileSet) {
        return null;
    }

    /**
     * A new list and map are built on every call, so a caller that changes the result does not
     * affect later calls.
     */
    private List<Map<String, String>> getMaps() {
        List<Map<String, String>> resultList = Lists.newArrayListWithExpectedSize(1);
        resultList.add(Maps.newHashMapWithExpectedSize(2));
        for (Map<String, String> resultMap : resultList) {
            resultMap.put("attitemid", "1438449118908253184");
            resultMap.put("value", "1");
        }
        return resultList;
    }

}
