// Stand-in for the host platform: reads shifts (entity wtbd_shift, detail rows in entry shiftentry).
package kd.wtc.wtbs.business.shift;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;

public class ShiftService {
    private static final ShiftService INSTANCE = new ShiftService();

    public static ShiftService getInstance() {
        return INSTANCE;
    }

    /** Shift id to shift, for the listed ids that are found. */
    public Map<Long, Shift> getShiftEvalVoMapByVids(Set<Long> vids) {
        DynamicObject[] shiftDys = new HRBaseServiceHelper("wtbd_shift")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", vids)});
        Map<Long, Shift> result = new HashMap<>(shiftDys.length);
        for (DynamicObject shiftDy : shiftDys) {
            List<ShiftDetail> details = new ArrayList<>();
            for (DynamicObject row : shiftDy.getDynamicObjectCollection("shiftentry")) {
                details.add(new ShiftDetail(row.getString("outworktype"), row.getBoolean("isworktimestart"),
                        row.getBoolean("isworktimeend"), row.getString("shiftstartdatestr"), row.getString("shiftenddatestr")));
            }
            result.put(shiftDy.getLong("id"), new Shift(details));
        }
        return result;
    }
}
