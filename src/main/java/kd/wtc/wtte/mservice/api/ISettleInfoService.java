/*
 * Settle info keyed by attendance file boids: discard it, read it with a caller-given property
 * list, or update it to an org id.
 */
package kd.wtc.wtte.mservice.api;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 结算信息服务
 */
public interface ISettleInfoService {

    void discardSettleInfo(Set<Long> attFileBoIds);

    List<DynamicObject> obtainSettleInfo(Set<Long> attFileBoIds, String selectProperties);

    void updateSettleInfo(Set<Long> attFileBoIds, Long orgId);
}
