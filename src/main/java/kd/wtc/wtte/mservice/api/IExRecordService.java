/*
 * Exception record lookups by person or file boid, by day or month, plus a bulk delete by file
 * boids.
 */
package kd.wtc.wtte.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.Tuple;

/**
 * 异常记录服务
 */
public interface IExRecordService {

    List<String> getExDateByPersonMonth(Long personId, String yearMonth, Set<Long> ids);

    /**
     * Each file boid maps to a Tuple of two dates.
     */
    List<String> getExRecordByAttFileBo(Long personId, Map<Long, Tuple<Date, Date>> attFileBoidMap, Set<Long> ids);

    List<Map<String, String>> getExInfoByAttFileBidDay(Long attFileBid, String day, Set<Long> ids);

    List<Map<String, String>> getExInfoByPersonDay(Long personId, String day, Set<Long> ids);

    void deleteExRecord(List<Long> attFileBoIdList);
}
