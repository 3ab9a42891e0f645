/*
 * Stateless static helpers over exception data. One filters an in-memory process entry by item and
 * attribute. The other queries wtte_exrecordconfirm once and, for each given confirmation,
 * collects the other confirmations of the same record.
 */
package kd.wtc.wtte.business.ex;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * 异常记录业务服务
 */
public class ExRecordService {

    /**
     * Operation ids of the exception process entry rows for this item and exception attribute, in
     * entry order.
     */
    public static List<String> getRecordOperationIds(DynamicObjectCollection entry, long itemId, long exAttributeId) {
        List<String> operationIds = Lists.newArrayList();
        for (DynamicObject row : entry) {
            // Both ids must match, so a row with the right item but another attribute is skipped.
            if (row.getLong("attitem.id") == itemId && row.getLong("exattribute.id") == exAttributeId) {
                // Duplicates are kept: each matching row adds its own string.
                operationIds.add(String.valueOf(row.getLong("operation.id")));
            }
        }
        return operationIds;
    }

    /**
     * For each confirmation id, the other confirmations of the same exception record (exrecordid).
     */
    public static Map<Long, List<DynamicObject>> querySameConfirmRecord(List<DynamicObject> confirms) {
        // A Set lists each record id once in the IN filter. With an empty confirms list the query
        // still runs, but the loop adds nothing and the map comes back empty.
        Set<Long> exRecordIds = confirms.stream().map(dy -> dy.getLong("exrecordid")).collect(Collectors.toSet());
        // Only id and exrecordid are selected, so the sibling objects returned carry just those
        // two properties.
        DynamicObject[] sameDys = new HRBaseServiceHelper("wtte_exrecordconfirm").query("id,exrecordid",
                new QFilter[]{new QFilter("exrecordid", "in", exRecordIds)});
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(confirms.size());
        for (DynamicObject confirm : confirms) {
            long id = confirm.getLong("id");
            long exRecordId = confirm.getLong("exrecordid");
            List<DynamicObject> others = Lists.newArrayList();
            // The scan costs confirms times rows. Example: confirmations 1 and 2 on record 9, plus
            // row 3 on record 9, give 1→[2,3] and 2→[1,3].
            for (DynamicObject sameDy : sameDys) {
                // Skipping the own id keeps a confirmation out of its own list. A confirmation
                // with no siblings maps to an empty list, not null.
                if (sameDy.getLong("exrecordid") == exRecordId && sameDy.getLong("id") != id) {
                    others.add(sameDy);
                }
            }
            // A repeated id in confirms overwrites its entry with an identical list.
            result.put(id, others);
        }
        return result;
    }
}
