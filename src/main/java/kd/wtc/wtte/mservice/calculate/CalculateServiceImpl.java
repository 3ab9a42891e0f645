/*
 * Removes the data tied to discarded attendance files from the calculation service's adjustment,
 * process-detail, revision, count-message and data-json entities. attFileDiscardAdjust runs
 * deleteFileEntry over each adjustment bill and its history table. deleteFileEntry strips only the
 * matching entry rows, saves bills that still have entries and deletes bills left empty. It then
 * removes whole rows from the process-detail and revision tables whose attfilebase matches. The
 * other two public methods each delete by the attfileid field in one call. No state is shared
 * between calls; every call builds its own filters from the given id list.
 */
package kd.wtc.wtte.mservice.calculate;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtte.mservice.api.ICalculateService;

/**
 * 计算服务管家服务实现类
 *
 */
public class CalculateServiceImpl implements ICalculateService {

    /**
     * Each adjustment entity is paired with its history entity, and all twelve keep the file
     * reference in the entry "entryentity" under the field "attfilebase", so only the entity
     * number changes between calls.
     */
    @Override
    public void attFileDiscardAdjust(List<Long> attFileIdList) {
        // 待换休调整表
        this.deleteFileEntry(attFileIdList, "wtte_daydetailtrim", "entryentity", "attfilebase");
        this.deleteFileEntry(attFileIdList, "wtte_daydetailtrimhis", "entryentity", "attfilebase");
        // 已换休调整表
        this.deleteFileEntry(attFileIdList, "wtte_daydetailreset", "entryentity", "attfilebase");
        this.deleteFileEntry(attFileIdList, "wtte_daydetailresethis", "entryentity", "attfilebase");
        // 已转存调整表
        this.deleteFileEntry(attFileIdList, "wtte_daydetailmove", "entryentity", "attfilebase");
        this.deleteFileEntry(attFileIdList, "wtte_daydetailmovehis", "entryentity", "attfilebase");
        // 周期待换休调整表
        this.deleteFileEntry(attFileIdList, "wtte_periodtrim", "entryentity", "attfilebase");
        this.deleteFileEntry(attFileIdList, "wtte_periodtrimhis", "entryentity", "attfilebase");
        // 周期已换休调整表
        this.deleteFileEntry(attFileIdList, "wtte_periodreset", "entryentity", "attfilebase");
        this.deleteFileEntry(attFileIdList, "wtte_periodresethis", "entryentity", "attfilebase");
        // 周期已转存调整表
        this.deleteFileEntry(attFileIdList, "wtte_periodmove", "entryentity", "attfilebase");
        this.deleteFileEntry(attFileIdList, "wtte_periodmovehis", "entryentity", "attfilebase");
        // 调整放弃删除结果表数据
        // 日调整过程表
        this.deleteDetail(attFileIdList, "wtte_daymovedetail");
        this.deleteDetail(attFileIdList, "wtte_dayresetdetail");
        this.deleteDetail(attFileIdList, "wtte_daytrimdetail");
        // 周期调整过程表
        this.deleteDetail(attFileIdList, "wtte_periodtrimdetail");
        this.deleteDetail(attFileIdList, "wtte_periodmovedetail");
        this.deleteDetail(attFileIdList, "wtte_periodresetdetail");
        // 调整放弃删除记录表数据
        DeleteServiceHelper.delete("wtte_revisionhis", new QFilter[]{new QFilter("attfilebase", "in", attFileIdList)});

    }

    @Override
    public void attFileDiscardAccountMsg(List<Long> attFileIdList) {
        // Count-message records reference the file through "attfileid" rather than "attfilebase",
        // so the filter uses that field.
        DeleteServiceHelper.delete("wtte_countmsgrecord", new QFilter[]{new QFilter("attfileid", "in", attFileIdList)});

    }

    @Override
    public void attFileDiscardDataJson(List<Long> attFileIdList) {
        DeleteServiceHelper.delete("wtte_datajson", new QFilter[]{new QFilter("attfileid", "in", attFileIdList)});

    }

    /**
     * 删除工作记录
     *
     * @param attFileIdList     考勤档案ID列表
     * @param workRecordDetail  工作记录明细实体编号
     */
    private void deleteDetail(List<Long> attFileIdList, String workRecordDetail) {
        // Deletes every row of the given entity whose attfilebase is in the list, with no loading
        // or saving.
        DeleteServiceHelper.delete(workRecordDetail, new QFilter[]{new QFilter("attfilebase", "in", attFileIdList)});
    }

    /**
     * 删除考勤档案明细数据
     *
     * @param attFileIdList     考勤档案ID列表
     * @param pageNumber        实体元数据
     * @param entryKey          单据分录名称
     * @param fileKey           考勤档案字段的名称
     */
    private void deleteFileEntry(List<Long> attFileIdList, String pageNumber, String entryKey, String fileKey) {
        // The set removes duplicate ids and gives a constant-time lookup for the removeIf check on
        // every entry row.
        Set<Long> attFileBoIdSet = new HashSet<>(attFileIdList);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(pageNumber);
        // Filtering on "entry.field" loads only bills with at least one matching entry, but each
        // bill comes back with all of its entries.
        DynamicObject[] attRecordTrimDys = helper.loadDynamicObjectArray(new QFilter[]{new QFilter(entryKey + "." + fileKey, "in", attFileBoIdSet)});
        // With nothing loaded there is nothing to save or delete.
        if (attRecordTrimDys.length == 0) {
            return;
        }
        List<Long> ids = Lists.newArrayListWithExpectedSize(attRecordTrimDys.length);
        List<DynamicObject> saveDyn = Lists.newArrayListWithExpectedSize(attRecordTrimDys.length);
        for (DynamicObject attRecordTrimDy : attRecordTrimDys) {
            DynamicObjectCollection attFileDyColl = attRecordTrimDy.getDynamicObjectCollection(entryKey);
            // Example: a bill with entries for files 1, 2 and 3 and the input {2} keeps entries 1
            // and 3 and is saved. With the input {1, 2, 3} it becomes empty and its id is queued
            // for deletion.
            attFileDyColl.removeIf(dy -> attFileBoIdSet.contains(WTCDynamicObjectUtils.getBaseDataId(dy, fileKey)));
            if (WTCCollections.isEmpty(attFileDyColl)) {
                ids.add(attRecordTrimDy.getLong("id"));
            } else {
                saveDyn.add(attRecordTrimDy);
            }
        }
        // A bill goes into either saveDyn or ids, never both, so no bill is both saved and
        // deleted.
        helper.save(saveDyn.toArray(new DynamicObject[0]));
        helper.delete(ids.toArray());
    }
}
