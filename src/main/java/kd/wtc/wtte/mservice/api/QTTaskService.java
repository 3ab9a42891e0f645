/*
 * genTask returns only a task id, while startTask returns a QTTaskStartRes with a success flag and
 * error text.
 */
package kd.wtc.wtte.mservice.api;

import kd.sdk.wtc.wtte.business.qttask.QTTaskReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartReq;
import kd.sdk.wtc.wtte.business.qttask.QTTaskStartRes;

/**
 * 定额任务服务
 */
public interface QTTaskService {

    long genTask(QTTaskReq req);

    QTTaskStartRes startTask(QTTaskStartReq req);
}
