// Stand-in for the host platform: what a background task is started with.
package kd.wtc.wtbs.business.formtask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class WTCTaskForm {
    private final Date startDate;
    private final Date endDate;
    private final List<Long> attFileIds;
    private final Map<String, Object> params;

    public WTCTaskForm(Date startDate, Date endDate, Collection<Long> attFileIds, Map<String, Object> params) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.attFileIds = new ArrayList<>(attFileIds);
        this.params = params;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<Long> getAttFileIds() {
        return attFileIds;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
