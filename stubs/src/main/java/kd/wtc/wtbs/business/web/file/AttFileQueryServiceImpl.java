// Stand-in for the host platform: reads attendance file versions (entity wtp_attfilebase).
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_attfilebase");

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The versions whose id is listed. */
    public List<DynamicObject> queryAttFileByIds(String properties, List<Long> ids) {
        return new ArrayList<>(Arrays.asList(helper.query(properties, new QFilter[]{new QFilter("id", "in", ids)})));
    }

    /** The live versions (datastatus 0, 1 or 2) of the files whose boid is listed. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        QFilter[] filters = {new QFilter("boid", "in", param.getSetBoIds()),
                new QFilter("datastatus", "in", Arrays.asList("0", "1", "2"))};
        return new ArrayList<>(Arrays.asList(helper.query(param.getProperties(), filters)));
    }
}
