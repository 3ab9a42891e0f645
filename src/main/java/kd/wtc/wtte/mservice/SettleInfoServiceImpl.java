/*
 * Voids or re-assigns the organisation of settlement records keyed by attendance file business id,
 * and reads them back. Each write touches the current table "wtte_settleinfo" and the history
 * table "wtte_settleinfohis" inside one new transaction, so both tables change together or neither
 * does. Voiding sets busstatus to "0" on every matching row. Re-assigning the organisation only
 * touches rows whose busstatus is "1". Reads query only the current table.
 */
package kd.wtc.wtte.mservice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.mservice.api.ISettleInfoService;

/**
 * 结算信息服务实现类
 */
public class SettleInfoServiceImpl implements ISettleInfoService {

    private static final String ATT_FILE_BOID = "attfile.boid";

    Log LOG = LogFactory.getLog(SettleInfoServiceImpl.class);

    @Override
    public void discardSettleInfo(Set<Long> attFileBoIds) {
        if (LOG.isDebugEnabled()){
            LOG.debug("discardSettleInfo.attFileBoIds : {}", attFileBoIds);
        }

        // requiresNew runs these updates apart from any caller transaction, so a caller rollback
        // does not undo them and their failure does not roll back the caller.
        try( TXHandle tx = TX.requiresNew()) {
            try {
                updateSettleInfoData(attFileBoIds, "wtte_settleinfo");
                updateSettleInfoData(attFileBoIds, "wtte_settleinfohis");
            } catch (Exception ex) {
                // The rollback mark makes closing the handle undo the first table's save when the
                // history update throws, keeping the two tables in step.
                tx.markRollback();
                LOG.error("discardSettleInfo.ERROR", ex);
                throw ex;
            }
        }
    }

    @Override
    public List<DynamicObject> obtainSettleInfo(Set<Long> attFileBoIds, String selectProperties) {
        // A null or empty set returns an empty list without querying.
        if (CollectionUtils.isEmpty(attFileBoIds)){
            return Collections.emptyList();
        }

        if (LOG.isDebugEnabled()){
            LOG.debug("obtainSettleInfo.attFileBoIds : {}", attFileBoIds);
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settleinfo");

        DynamicObject[] dys;
        // With a field list, only those fields are read; otherwise full objects are loaded through
        // the same attfile.boid "in" filter.
        if(WTCStringUtils.isNotEmpty(selectProperties)){
            dys = helper.queryOriginalArray(selectProperties, new QFilter[]{new QFilter(ATT_FILE_BOID, "in", attFileBoIds)});
        } else {
            dys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter(ATT_FILE_BOID, "in", attFileBoIds)});
        }

        return Arrays.stream(dys).collect(Collectors.toList());
    }

    @Override
    public void updateSettleInfo(Set<Long> attFileBoIds, Long orgId) {
        // A null or empty set, or a null organisation, returns silently with nothing changed.
        if (CollectionUtils.isEmpty(attFileBoIds)){
            return;
        }

        if(orgId == null){
            return;
        }

        if (LOG.isDebugEnabled()){
            LOG.debug("updateSettleInfo.attFileBoIds : {}", attFileBoIds);
        }

        try( TXHandle tx = TX.requiresNew()) {
            try {
                updateSettleInfoOrg(attFileBoIds, "wtte_settleinfo", orgId);
                updateSettleInfoOrg(attFileBoIds, "wtte_settleinfohis", orgId);
            } catch (Exception ex) {
                tx.markRollback();
                LOG.error("updateSettleInfo.ERROR", ex);
                throw ex;
            }
        }
    }

    /**
     * 更新有效的已结转记录的组织
     */
    private void updateSettleInfoOrg(Set<Long> attFileBoIds, String pageNumber, Long orgId){
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        QFilter qFilter1 = new QFilter(ATT_FILE_BOID, "in", attFileBoIds);
        // Only rows with busstatus "1" get the new organisation; rows already voided to "0" keep
        // their old one.
        QFilter qFilter2 = new QFilter("busstatus", "=", "1");
        QFilter[] filters = new QFilter[]{qFilter1, qFilter2};
        DynamicObject[] dys = helper.loadDynamicObjectArray(filters);
        Arrays.stream(dys).forEach( dy ->{
            dy.set("org", orgId);
        } );

        // An empty array results when no row matches.
        helper.save(dys);
    }

    /**
     * 作废已结转数据
     */
    private void updateSettleInfoData(Set<Long> attFileBoIds, String pageNumber){
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        // There is no status filter here, so rows already at "0" are loaded and saved again
        // unchanged.
        DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter(ATT_FILE_BOID, "in", attFileBoIds)});
        Arrays.stream(dys).forEach( dy ->{
            dy.set("busstatus", "0");
        } );

        helper.save(dys);
    }
}
