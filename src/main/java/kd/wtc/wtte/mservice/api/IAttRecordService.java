/*
 * Query contract for attendance item values, both daily by date and summed by attendance period.
 * Five methods are abstract. Four are defaults returning immutable empty collections, so an
 * implementation that skips them answers those queries with nothing.
 */
package kd.wtc.wtte.mservice.api;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.Tuple;

/**
 * 考勤记录查询服务
 */
public interface IAttRecordService {

    List<Map<String, String>> listSummaryAttItems(Long attPersonId, String personAttPeriodId, Set<Long> attItemSet);

    default List<Map<String, String>> listSummaryAttItemsByAttFileBo(Long attFileBoid, String personAttPeriodId, Set<Long> attItemSet) {
        // Collections.emptyList is immutable, so callers cannot add to this default result.
        return Collections.emptyList();
    }

    /**
     * As the tests show, keys are yyyy-MM-dd day strings holding rows of attitemid and value, and
     * the bounds compare by whole day.
     */
    Map<String, List<Map<String, String>>> listDetailAttItemsByDateScope(Long attPersonId, Date startDate, Date endDate, Set<Long> attItemSet);

    default Map<String, List<Map<String, String>>> listDetailAttItemsByMutilBo(Map<Long, Tuple<Date, Date>> attfileMultBoQueryMap, Set<Long> attItemSet) {
        return Collections.emptyMap();
    }

    /**
     * Per source id, entries of file id to summed value, highest first; the tests expect
     * {90=[12=7.0, 11=3.5]}.
     */
    Map<Long, List<Map.Entry<Long, Double>>> dailyAttItemValueRank(Date ownDate, Set<Long> sourceIdSet, Set<Long> attFileSet);

    Map<Long, Map<Long, Double>> getDailyAttItemDataByDate(List<Long> attItemSet, Date ownDate, List<Long> attFileSet);

    Map<Long, Map<Long, Double>> getAttItemValueByPeriod(Long perattperiodId, Set<Long> attItemSet, Set<Long> attFileSet);

    default Map<Long, Map<Long, Double>> getAttItemValueByPeriodSet(List<Long> perattperiodIdSet, List<Long> attItemSet, List<Long> attFileSet, Date startDate, Date endDate) {
        return Collections.emptyMap();
    }

    default Map<Long, Map<String, Map<Long, BigDecimal>>> getAttItemValueByPerAttPeriodIds(List<String> perAttPeriodIdSet, List<Long> attItemSet, List<Long> attFileSet) {
        return Collections.emptyMap();
    }
}
