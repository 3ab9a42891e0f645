/*
 * Fixed English tip texts for settlement request checks, one static getter per case.
 */
package kd.wtc.wtte.common.constants;

/**
 * 考勤结算提示语
 */
public class AttSettleKDString {

    /**
     * Each getter returns a literal, so every caller gets the same text.
     */
    public static String getAttFileNotObtainedTips() {
        return "No attendance file was found for the request.";
    }

    public static String getAttPeriodEntryNotObtainedTips() {
        return "The attendance period was not found.";
    }

    public static String getSettleTypeIsNotAllowedToBeEmptyTips() {
        return "The settle type must not be empty.";
    }

    public static String getPeriodIdNotAllowedToBeEmptyTips() {
        return "The period id must not be empty.";
    }

    /**
     * The two sets named here match AttSettleTaskReq's attFileIds and affiliateAdminOrgIds.
     */
    public static String getAttFileAndAdminOrgIsNotAllowedToBeEmptyTips() {
        return "The attendance files and the admin orgs must not both be empty.";
    }
}
