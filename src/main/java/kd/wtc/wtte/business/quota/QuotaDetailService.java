package kd.wtc.wtte.business.quota;

import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 定额明细服务
 */
public class QuotaDetailService {

    /**
     * Deletes every quota detail row of the given attendance file boids.
     */
    public static void deleteAllDealByFileBoId(List<Long> attFileBoIds) {
        DeleteServiceHelper.delete("wtte_qtdetail", new QFilter[]{new QFilter("attfilebo", "in", attFileBoIds)});
    }
}
