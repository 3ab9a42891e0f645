/*
 * Three bulk calls, each given a list of attendance file ids and returning nothing.
 */
package kd.wtc.wtte.mservice.api;

import java.util.List;

/**
 * 计算服务管家服务
 */
public interface ICalculateService {

    void attFileDiscardAdjust(List<Long> attFileIdList);

    void attFileDiscardAccountMsg(List<Long> attFileIdList);

    void attFileDiscardDataJson(List<Long> attFileIdList);
}
