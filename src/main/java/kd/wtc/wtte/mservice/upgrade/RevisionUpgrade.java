/*
 * Migrates revision documents into daily detail documents: wtte_revisiontrim, wtte_revisionreset
 * and wtte_revisionmove are copied into wtte_daydetailtrim, wtte_daydetailreset and
 * wtte_daydetailmove, keeping their document and entry ids. process runs upgradeAction in a
 * required transaction, and upgradeAction calls saveDynamicObject for each fromIdMap pair.
 * saveDynamicObject loads the source documents of the matching btrimtype and has dealDynamicObject
 * build target documents and wtte_revisionhis rows while collecting the ids to clear. It then
 * deletes the old rows and saves the new ones. keyMap maps each target entry field to the source
 * entry field it is read from.
 */
package kd.wtc.wtte.mservice.upgrade;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

public class RevisionUpgrade extends AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(RevisionUpgrade.class);

    /**
     * 需要升档的单据
     */
    private final static Map<String, String> fromIdMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * 字段对应关系
     */
    private final static Map<String, String> keyMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * Shared by every pair: it deletes history rows by revisionentryid and saves the new ones.
     */
    private final static HRBaseServiceHelper revisionHisHelper = new HRBaseServiceHelper("wtte_revisionhis");

    static {
        fromIdMap.put("wtte_revisiontrim", "wtte_daydetailtrim");
        fromIdMap.put("wtte_revisionreset", "wtte_daydetailreset");
        fromIdMap.put("wtte_revisionmove", "wtte_daydetailmove");
        keyMap.put("attfilebase", "attfileauth");
        keyMap.put("startdate", "startdate");
        keyMap.put("enddate", "enddate");
        keyMap.put("value", "value");
        keyMap.put("attitem", "item");
        keyMap.put("attitemto", "bemoveitem");
        keyMap.put("itemunit", "itemunit");
    }

    /**
     * Read once per instance. It is the org used when a source has no creator, and the last
     * fallback of getUserHasPerOrgIdByUseId.
     */
    private final Long DEFAULT_ORG = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();

    @Override
    protected String getJobId() {
        return "388=GJ+JBTZ2";
    }

    @Override
    protected String getScheduleId() {
        return "388=YP30VU9E";
    }

    @Override
    public boolean process() {
        LOG.info("RevisionUpgrade start process...");
        // Any exception from the three migrations marks the whole transaction for rollback, so a
        // failure in one pair also undoes pairs already saved.
        TXHandle txHandle = TX.required();

        try {
            LOG.info("RevisionUpgrade start ...");
            upgradeAction();
            LOG.info("RevisionUpgrade end ...");
        } catch (Exception ex) {
            LOG.info("process  error ...");
            txHandle.markRollback();
            LOG.warn("process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return true;
    }

    public void upgradeAction() {
        try {
            // Pairs run in HashMap iteration order. An exception is logged and rethrown as
            // KDBizException, which process wraps once more.
            for (Map.Entry<String,String> entry : fromIdMap.entrySet()){
                saveDynamicObject(entry);
            }
        } catch (Exception exception) {
            String msg = "RevisionUpgrade exception";
            LOG.warn(msg, exception);
            throw new KDBizException(exception, new ErrorCode("RevisionUpgrade", msg));
        }
    }


    /**
     * Old history rows (by entry id) and old target rows (by document id) are deleted before
     * saving. Because the ids are reused, a rerun replaces rows instead of duplicating them.
     * Target documents and history rows are each saved when there is at least one.
     */
    private void saveDynamicObject(Map.Entry<String,String> entry){
        final HRBaseServiceHelper keyHelper = new HRBaseServiceHelper(entry.getKey());
        final HRBaseServiceHelper valueHelper = new HRBaseServiceHelper(entry.getValue());
        // Loads only the source documents whose btrimtype equals the RevisionFunEnum key for the
        // target form.
        final QFilter qFilter = new QFilter("btrimtype", "=", RevisionFunEnum.getByOpenPage(entry.getValue()).getKey());
        DynamicObject[] keyDynamicObjects = keyHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
        List<Object> revisionHisIdList = Lists.newArrayListWithExpectedSize(16);
        List<Object> revisionIdList = Lists.newArrayListWithExpectedSize(16);
        DynamicObjectCollection revisionList = new DynamicObjectCollection();
        DynamicObjectCollection dynamicObjects = dealDynamicObject(keyDynamicObjects,entry.getKey(),entry.getValue(),revisionIdList,revisionHisIdList,revisionList);

        if (!CollectionUtils.isEmpty(revisionHisIdList)) {
            revisionHisHelper.deleteByFilter(new QFilter[]{new QFilter("revisionentryid", "in", revisionHisIdList)});
        }
        if (!CollectionUtils.isEmpty(revisionIdList)) {
            valueHelper.delete(revisionIdList.toArray());
        }
        if (!CollectionUtils.isEmpty(dynamicObjects)) {
            valueHelper.save(dynamicObjects);
        }
        if (!CollectionUtils.isEmpty(revisionList)) {
            revisionHisHelper.save(revisionList);
        }
    }

    /**
     * Builds one target document per source and fills the three out-parameters: revisionIdList
     * with document ids, revisionHisIdList with entry ids and revisionHisList with new history
     * rows.
     */
    private DynamicObjectCollection dealDynamicObject(DynamicObject[] keyDynamicObjects, String key, String value, List<Object> revisionIdList, List<Object> revisionHisIdList, DynamicObjectCollection revisionHisList) {
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : keyDynamicObjects) {
            final DynamicObject dynamicObjectMain = BusinessDataServiceHelper.newDynamicObject(value);
            HRDynamicObjectUtils.copy(dynamicObject, dynamicObjectMain);
            // A disabled source becomes enabled with status A. History rows are made only for
            // status C, so such documents get none.
            if(!dynamicObject.getBoolean("enable")){
                dynamicObjectMain.set("enable","1");
                dynamicObjectMain.set("status","A");
            }
            Object id = dynamicObject.get("id");
            dynamicObjectMain.set("id", id);
            revisionIdList.add(id);

            final Long createId = dynamicObject.getLong("creator.id");
            // A source without a creator gets DEFAULT_ORG; otherwise getUserHasPerOrgIdByUseId
            // picks the org for the target entity.
            long orgId = createId == null ? DEFAULT_ORG : getUserHasPerOrgIdByUseId(value, "wtte", createId);
            dynamicObjectMain.set("org", orgId);
            // The range starts inverted, so the first entry with dates sets both ends, and a
            // document with no usable entry keeps these starting bounds. Entries Jan 3–5 and Jan
            // 1–2 give Jan 1 to Jan 5.
            Date maxDate = WTCHisServiceHelper.getMinEndDate();
            Date minDate = WTCHisServiceHelper.getMaxEndDate();
            final DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            final DynamicObjectCollection valueDynamicObjectCollection = dynamicObjectMain.getDynamicObjectCollection("entryentity");
            int num = 0;
            // Target entry rows are matched to source rows by position num, which relies on the
            // copy producing them in the same order.
            for (DynamicObject entry : dynamicObjectCollection) {
                DynamicObject curRow = valueDynamicObjectCollection.get(num);
                Object entryId = entry.get("id");
                curRow.set("id", entry.get("id"));
                // The entry id is recorded before the checks below, so even an entry that ends the
                // loop has its old history rows deleted.
                revisionHisIdList.add(entryId);
                final Date startDate = entry.getDate("startdate");
                final Date endDate = entry.getDate("enddate");
                // A missing date, item or move-to item ends the loop for this document, and later
                // entries skip the mapping below. The document itself is still saved.
                if (startDate == null || endDate == null) {
                    break;
                }
                if (endDate.getTime() >= maxDate.getTime()) {
                    maxDate = endDate;
                }
                if (startDate.getTime() <= minDate.getTime()) {
                    minDate = startDate;
                }
                // Source field names come from keyMap; for example, attfilebase is read from
                // attfileauth and attitem from item.
                curRow.set("attfilebase", entry.get(keyMap.get("attfilebase")));
                curRow.set("startdate", entry.get(keyMap.get("startdate")));
                curRow.set("enddate", entry.get(keyMap.get("enddate")));
                curRow.set("value", entry.get(keyMap.get("value")));
                curRow.set("itemunit", entry.get(keyMap.get("itemunit")));
                final DynamicObject attitem = entry.getDynamicObject(keyMap.get("attitem"));
                if (attitem == null) {
                    break;
                }
                String moveAttitemBoid = null;
                // Move documents hold attitem and attitemto as single base data. The other two
                // targets hold attitem as a multi-select collection, so a new collection row is
                // added instead.
                if(HRStringUtils.equals("wtte_revisionmove",key)){
                    curRow.set("attitem", attitem);
                    final DynamicObject attitemTo = entry.getDynamicObject(keyMap.get("attitemto"));
                    if (attitemTo == null) {
                        break;
                    }
                    moveAttitemBoid = attitemTo.getString("boid");
                    curRow.set("attitemto", attitemTo);
                } else {
                    MulBasedataDynamicObjectCollection curCollection = (MulBasedataDynamicObjectCollection) curRow.get("attitem");
                    curCollection.add(getBasedataDynamicObject(value,curRow.get("id"),attitem.get("id")));
                }
                // moveAttitemBoid stays null outside move documents, so the history row's
                // attitemto is then left unset.
                if(HRStringUtils.equals(dynamicObjectMain.getString("status"), "C")){
                    revisionHisList.add(getTargetHis(attitem.get("boid"),moveAttitemBoid,entry,value,orgId,dynamicObject));
                }
                num++;
            }
            dynamicObjectMain.set("revisionstartdate", minDate);
            dynamicObjectMain.set("revisionenddate", maxDate);
            dynamicObjects.add(dynamicObjectMain);
        }
        return dynamicObjects;
    }

    /**
     * Creates an item of the attitem multi-select collection from the target entity's metadata,
     * with pkid set to the entry id and fbasedataid set to the base data id.
     */
    private DynamicObject getBasedataDynamicObject(String value, Object pkId, Object baseDataId) {
        MainEntityType mainType = (MainEntityType)EntityMetadataCache.getDataEntityType(value);
        MulBasedataProp mulBasedataProp = (MulBasedataProp)mainType.findProperty("attitem");
        DynamicObjectType subEntityType = mulBasedataProp.getDynamicCollectionItemPropertyType();
        DynamicObject newRow = new DynamicObject(subEntityType);
        newRow.set("pkid",pkId);
        newRow.set("fbasedataid",baseDataId);
        return newRow;
    }

    /**
     * History rows point attitem and attitemto at boids and take revisiontype and adjusttype from
     * RevisionFunEnum for formID. Creator and times are copied from the source, with the creator
     * also used as modifier. revisionentryid lets a rerun delete these rows by entry id.
     */
    private static DynamicObject getTargetHis(Object id,Object idTo,DynamicObject entry, String formID, Object createorg,DynamicObject source) {
        DynamicObject his = BusinessDataServiceHelper.newDynamicObject("wtte_revisionhis");
        his.set("attfilebase", entry.get(keyMap.get("attfilebase")));
        his.set("startdate", entry.get(keyMap.get("startdate")));
        his.set("enddate", entry.get(keyMap.get("enddate")));
        his.set("revisiontype", RevisionFunEnum.getByOpenPage(formID).getCode());
        his.set("adjusttype", RevisionFunEnum.getByOpenPage(formID).getKey());
        his.set("attitem", id);
        his.set("value", entry.get(keyMap.get("value")));
        if (idTo != null) {
            his.set("attitemto", idTo);
        }
        his.set("org", createorg);
        his.set("datastatus", "1");
        his.set("revisionentryid", entry.get("id"));
        his.set("creator", source.get("creator"));
        his.set("createtime", source.get("createtime"));
        his.set("modifytime", source.get("modifytime"));
        his.set("modifier", source.get("creator"));
        return his;
    }

    /**
     * Picks the user's main org if it lies in view 26 and the current request user has all-org
     * permission or that org in its permitted list. Otherwise it picks the smallest view org under
     * all-org permission, else the smallest permitted org, else the main org when non-zero, else
     * DEFAULT_ORG. Permissions are checked for the request user, not useId. Example: view {10, 20,
     * 30}, main org 20 and permitted {30} give 30.
     */
    private long getUserHasPerOrgIdByUseId(String entityName, String appId, long useId) {
        List<Long> allOrgList = OrgUnitServiceHelper.getAllOrgByViewId(26L, false);
        // An empty org view returns DEFAULT_ORG before any user or permission lookup.
        if (WTCCollections.isEmpty(allOrgList)) {
            return DEFAULT_ORG;
        }
        long userOrgID = UserServiceHelper.getUserMainOrgId(useId);
        HasPermOrgResult hasOrg = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "26", AppMetadataCache.getAppInfo(appId).getId(), entityName, "47150e89000000ac");
        Set<Long> allOrg = Sets.newHashSet(allOrgList);
        boolean hasUserCurOrg = (allOrg.contains(userOrgID) && hasOrg.hasAllOrgPerm()) || (allOrg.contains(userOrgID) && WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs()) && hasOrg.getHasPermOrgs().contains(userOrgID));
        if (hasUserCurOrg) {
            return userOrgID;
        } else if (hasOrg.hasAllOrgPerm()) {
            return allOrg.stream().min(Long::compareTo).orElse(DEFAULT_ORG);
        } else if (WTCCollections.isNotEmpty(hasOrg.getHasPermOrgs())) {
            return hasOrg.getHasPermOrgs().stream().min(Long::compare).orElse(DEFAULT_ORG);
        } else {
            return userOrgID != 0 ? userOrgID : DEFAULT_ORG;
        }
    }

}
