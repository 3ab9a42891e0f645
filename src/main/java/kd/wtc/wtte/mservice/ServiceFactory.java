/*
 * Maps a service name to a new implementation object. Each call creates a fresh instance, so
 * callers share no state through this factory.
 */
package kd.wtc.wtte.mservice;

import kd.wtc.wtte.mservice.calculate.CalculateServiceImpl;

/**
 * 服务注册：按 api 接口的简单名创建其实现，供宿主查找服务
 */
public class ServiceFactory {

    public static Object getService(String serviceName) {
        switch (serviceName) {
            case "IAttRecordService":
                return new AttRecordServiceImpl();
            case "IExRecordService":
                return new ExRecordServiceImpl();
            case "IQTAttItemService":
                return new QTAttItemServiceImpl();
            case "QTTaskService":
                return new QTTaskServiceImpl();
            case "ISettleInfoService":
                return new SettleInfoServiceImpl();
            case "ISettleTaskService":
                // Unlike the other cases, this implementation class name has no Impl suffix.
                return new SettleTaskService();
            case "ITieTaskService":
                return new TieTaskServiceImpl();
            case "ICalculateService":
                return new CalculateServiceImpl();
            default:
                // Any unknown name fails here instead of returning null. A null name throws
                // NullPointerException at the switch before reaching this line.
                throw new IllegalArgumentException("Unknown service: " + serviceName);
        }
    }
}
