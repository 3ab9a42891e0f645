/*
 * One call that removes quota data for the given attendance file boids.
 */
package kd.wtc.wtte.mservice.api;

import java.util.List;

/**
 * 定额服务
 */
public interface IQTAttItemService {

    void deleteQuota(List<Long> attFileBoIds);
}
