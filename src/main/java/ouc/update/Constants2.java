/*
 * Shared constants for the update service: time spans, feature and type codes, file names and data
 * paths, preference keys, package names, request keys, and numeric state, mode, kind and result
 * codes grouped into nested classes. IS_WIFI_ONLY is the only value computed at run time. It reads
 * the Application from UpdateServiceHelper while the class initializes, so
 * UpdateServiceHelper.init must run first.
 */
package ouc.update;

import com.hihonor.basemodule.net.NetworkUtils;

public class Constants2 {
    public static final int MAX_ITEMS = 100;
    /**
     * 365 days times ONE_DAY_MILLIS gives 365 × 86400000 = 31536000000, so leap days are not
     * counted.
     */
    public static final long ONE_YEAR_MILLIS = 31536000000L;
    public static final long ONE_DAY_MILLIS = 86400000L;
    public static final long INTERVAL_MILLIS_500 = 500L;
    public static final long ONE_MINUTE_MILLIS = 60000L;

    /**
     * Has the same value as INTERVAL_MILLIS_500 but is a separate constant, so changing one leaves
     * the other as it is.
     */
    public static final long DELAY_MILLIS_500 = 500L;
    public static final long ONE_SECOND_MILLIS = 1000L;
    /**
     * Unlike the spans around it, this one is in seconds (6 × 60 × 60 = 21600); multiply it by
     * ONE_SECOND_MILLIS before mixing it with the millisecond values.
     */
    public static final int SIX_HOURS_SECONDS = 6 * 60 * 60;

    public static final String FEATURE_CODE_9 = "9";
    public static final String FEATURE_CODE_10 = "10";
    public static final String FEATURE_CODE_11 = "11";
    public static final String FEATURE_CODE_12 = "12";

    public static final String LIST_SEPARATOR = ",";

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TEN = 10;
    public static final int TYPE_ELEVEN = 11;
    public static final int MAX_RETRY_COUNT = 100;
    /**
     * CHARACTER_DIR, RESOURCE_DIR and PARA_DIR start with a slash and have none at the end, while
     * FULL_DIR ends with one, so each joins onto a base path differently.
     */
    public static final String CHARACTER_DIR = "/character";
    /**
     * Spells out DATA_ROOT_PATH plus "character/" by hand, so changing the root does not change
     * this path.
     */
    public static final String CHARACTER_DATA_PATH = "/data/update/TallaVex/character/";

    public static final String XML_EXTENSION = ".xml";
    public static final String ZIP_EXTENSION = ".zip";
    public static final String BIN_EXTENSION = ".bin";
    public static final String FULL_DIR = "full/";
    public static final String CHANGELOG_FILE_NAME = "changelog.xml";
    public static final String FILELIST_FILE_NAME = "filelist.xml";
    public static final String RESOURCE_DIR = "/UPDATE_RESOURCE";
    public static final String PARA_DIR = "/UPDATE_PARA";
    public static final String HEADER_KEY = "header";
    public static final String END_KEY = "end";
    public static final String DATA_ROOT_PATH = "/data/update/TallaVex/";

    public static final String FIRM_TRANSITION_FLAG_KEY = "isFirmTransition";
    public static final String LOCAL_PRIORITY_DOWNLOAD_KEY = "Is_allowed_local_priority_download";
    public static final String PULL_CHANGELOG_TIMES_KEY = "pull_changelog_times";

    public static final String CHARACTER_SERVICE_PACKAGE = "com.hihonor.characterupdateservice";
    public static final String PLUGIN_SERVICE_PACKAGE = "com.hihonor.pluginupdateservice";
    public static final String DATA_SERVICE_PACKAGE = "com.hihonor.dataupdateservice";
    public static final String OUC_PACKAGE = "com.hihonor.ouc";
    public static final String SETTINGS_PACKAGE = "com.android.settings";
    public static final String WIFI_DIALOG_ACTIVITY = "com.android.settings.wifi.dialog.WifiSettingsDialogActivity";

    public static final String OUC_CHANNEL_NAME = "tallavex";

    public static final int DIGEST_LENGTH = 32;

    /**
     * -1 differs from DEFAULT_INT_VALUE 0, so an unset number can be told apart from a real zero.
     */
    public static final int NO_VALUE = -1;
    public static final int DEFAULT_INT_VALUE = 0;

    /**
     * Not a compile-time constant: it is evaluated once, when Constants2 is first initialized,
     * from whatever getApplication returns at that moment, and it is never recomputed. Reading the
     * String and primitive constants above does not trigger that initialization, because Java
     * inlines them at each use.
     */
    public static final boolean IS_WIFI_ONLY = NetworkUtils.isWifiOnly(UpdateServiceHelper.getApplication());

    public static final class Tips {
        public static final String TIPS_PACKAGE = "com.hihonor.tips";
        public static final String ACTION_FEATURE_ID = "com.hihonor.android.tips.ACTION_FEATURE_ID";
        public static final String FEATURE_ID = "SF-00000000_f387";
        public static final String ACTION_VIEW_TIPS = "com.hihonor.tips.ACTION_VIEW_TIPS";
        public static final String MAGIC_MANUAL_PATH = "/system/delapp/HnMagicManual";
        public static final String ICONS_DIR = "icons/";
    }

    public static final class RequestKeys {
        public static final String MAGIC = "magic";
        public static final String LANG = "lang";
        public static final String DOC_VERSION = "docVersion";
        public static final String PRODUCT_REGION = "productRegion";
        public static final String REQUEST_ID = "X-Request-ID";
    }

    /**
     * StateCodes, ModeCodes and KindCodes each run without gaps, and every constant is named after
     * its own value.
     */
    public static final class StateCodes {
        public static final int STATE_ZERO = 0;
        public static final int STATE_ONE = 1;
        public static final int STATE_TWO = 2;
        public static final int STATE_THREE = 3;
        public static final int STATE_FOUR = 4;
        public static final int STATE_FIVE = 5;
        public static final int STATE_SIX = 6;
        public static final int STATE_SEVEN = 7;
    }

    public static class ModeCodes {
        public static final int MODE_ZERO = 0;
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        public static final int MODE_THREE = 3;
    }

    public static class KindCodes {
        public static final int KIND_ONE = 1;
        public static final int KIND_TWO = 2;
    }

    public static class ResultCodes {
        public static final int CODE_10001 = 10001;
        public static final int CODE_10002 = 10002;
        public static final int CODE_10003 = 10003;
        public static final int CODE_10004 = 10004;
        public static final int CODE_10005 = 10005;
        public static final int CODE_10006 = 10006;
        public static final int CODE_10007 = 10007;
        public static final int CODE_10008 = 10008;
        public static final int CODE_10009 = 10009;
        public static final int CODE_10010 = 10010;
        public static final int CODE_10011 = 10011;
    }
}
