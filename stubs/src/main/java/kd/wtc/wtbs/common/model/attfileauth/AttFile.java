// Stand-in for the host platform: one attendance file version and its effective range.
package kd.wtc.wtbs.common.model.attfileauth;

import java.util.Date;

public class AttFile {
    private Long vid;
    private Long boid;
    private Date bsed;
    private Date bsled;

    public Long getVid() {
        return vid;
    }

    public void setVid(Long vid) {
        this.vid = vid;
    }

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }
}
