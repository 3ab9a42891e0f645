// Stand-in for the host platform: the bounds of history end dates.
package kd.wtc.wtbs.business.history.service;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WTCHisServiceHelper {
    /** 1900-01-01 */
    public static Date getMinEndDate() {
        return new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime();
    }

    /** 2999-12-31 */
    public static Date getMaxEndDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
