/*
 * Holds string and numeric constants for the survey flow: intent actions, broadcast action names,
 * a preferences file name, a theme name and status codes. The private constructor prevents
 * instantiation.
 */
package survey;

/**
 * Constants
 *
 */
public class SurveyConstants {
    public static final String QUESTION_TAB_TAG = "serveyquestion_tab";

    public static final String SP_FILE_NAME = "usersurveyspf";

    public static final String THEME_STYLE = "androidhnext:style/Theme.Magic";

    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;

    /**
     * action for auto check activity
     */
    public static final class SurveyAction {
        public static final String AUTO_CHECK_ACTION_SHORT =
                "hihonor.android.intent.action.autoCheckVersionAction";
        public static final String AUTO_CHECK_ACTION =
                "hihonor.android.intent.action.AUTO_CHECK_FOR_NEW_VERSION";
    }

    /**
     * ROM系统升级检测结果
     *
     */
    public static final class SurveyResult {
        public static final int RESULT_ONE = 1;

        public static final int RESULT_THREE = 3;

        /**
         * A negative value that lies outside the positive result codes above.
         */
        public static final int RESULT_NONE = -1;
    }

    /**
     * 弹出界面流程控制状态
     *
     */
    public static final class SurveyState {
        public static final int STATE_1 = 1;

        public static final int STATE_2 = 2;

        public static final int STATE_3 = 3;
    }

    /**
     * 7 × 24 × 60 × 60 = 604,800 seconds; the 1000L factor makes the product a long, giving
     * 604,800,000 milliseconds.
     */
    public static final long ONE_WEEK_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    public static final String ACTION_CLOSE_ACTIVITY =
            "action.romsurvey.sucloseActivity";
    public static final String ACTION_SERVER_RESPONSE_SUCCESS =
            "action.romsurvey.serverResponseSuc";
    public static final String ACTION_SERVER_RESPONSE_FAIL =
            "action.romsurvey.serverResponseFail";

    public static final String REGION_TW = "tw";

    /**
     * Private so the class is used only for its static constants.
     */
    private SurveyConstants() {
    }
}
