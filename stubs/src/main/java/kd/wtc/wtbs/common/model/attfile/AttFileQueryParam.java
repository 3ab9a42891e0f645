// Stand-in for the host platform: a query for attendance file versions.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

public class AttFileQueryParam {
    /** The wtp_attfilebase columns most callers read. */
    public static String baseProperties = "id,boid,attperson,adminorg,bsed,bsled,firstbsed,startdate,enddate,iscurrentversion,datastatus";

    private Set<Long> setBoIds;
    private String properties;

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
