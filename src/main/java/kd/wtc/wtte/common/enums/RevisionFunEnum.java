/*
 * Six adjustment kinds, three at day level and three at period level, each tied to one bill;
 * getByOpenPage maps a bill back to its constant.
 */
package kd.wtc.wtte.common.enums;

/**
 * 调整单据：btrimtype 的值（key）、调整记录的 revisiontype（code）和打开的单据（openPage）
 */
public enum RevisionFunEnum {

    DAY_TRIM("1", "day", "wtte_daydetailtrim"),
    DAY_RESET("2", "day", "wtte_daydetailreset"),
    DAY_MOVE("3", "day", "wtte_daydetailmove"),
    PERIOD_TRIM("4", "period", "wtte_periodtrim"),
    PERIOD_RESET("5", "period", "wtte_periodreset"),
    PERIOD_MOVE("6", "period", "wtte_periodmove");

    /**
     * code groups constants, with three sharing "day" and three sharing "period", so it cannot
     * pick out one constant alone.
     */
    private final String key;
    private final String code;
    /**
     * openPage has no getter; only getByOpenPage reads it.
     */
    private final String openPage;

    RevisionFunEnum(String key, String code, String openPage) {
        this.key = key;
        this.code = code;
        this.openPage = openPage;
    }

    /**
     * The constant whose bill is openPage, or null when none.
     */
    public static RevisionFunEnum getByOpenPage(String openPage) {
        for (RevisionFunEnum value : values()) {
            // equals is called on the constant's own page, so a null argument matches nothing and
            // yields null. The pages are all distinct, so at most one constant matches.
            if (value.openPage.equals(openPage)) {
                return value;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getCode() {
        return code;
    }
}
