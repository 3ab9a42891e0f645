/*
 * Deletes all quota details for a list of attendance archive ids inside a new transaction of its
 * own. A null or empty list does nothing. On failure the transaction is marked for rollback, the
 * error is logged, and the exception is rethrown to the caller.
 */
package kd.wtc.wtte.mservice;

import java.util.List;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtte.business.quota.QuotaDetailService;
import kd.wtc.wtte.mservice.api.IQTAttItemService;

public class QTAttItemServiceImpl implements IQTAttItemService {

    Log LOG = LogFactory.getLog(QTAttItemServiceImpl.class);

    @Override
    public void deleteQuota(List<Long> attFileBoIds) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("QTAttItemServiceImpl deleteQuota.attFileBoIds : {}", attFileBoIds);
        }
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return;
        }
        try (TXHandle tx = TX.requiresNew()) {
            try {
                QuotaDetailService.deleteAllDealByFileBoId(attFileBoIds);
            } catch (Exception ex) {
                tx.markRollback();
                LOG.warn("QTAttItemServiceImpl deleteQuota.ERROR", ex);
                throw ex;
            }
        }
    }

}
