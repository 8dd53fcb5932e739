/*
 * Collects the shared string, number and key constants for the TV update code: preference keys,
 * broadcast actions, system property names, JSON field names, file names and status codes. It also
 * offers static helpers that save and read typed values in one private SharedPreferences file,
 * named by PREFS_NAME. Every helper first checks that the context is non-null and the key is
 * non-empty. Save helpers then do nothing, and read helpers return a fixed default, so callers
 * never get an exception from a missing context. Writes use commit(), so each save has reached
 * disk by the time it returns. Two fields are not literals: they are filled from DeviceInfoUtils
 * when the class is first initialized.
 */
package com.hihonor.tallavex.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Static holder only: the private constructor below blocks instances, and the nested classes group
 * related values so that names that look alike stay apart.
 */
public class UpdateConstants {
    /**
     * Preference keys for setup and privacy state, read and written through the helpers below;
     * they are kept in the same file as every other key here.
     */
    public static final String USER_SETUP_COMPLETE_KEY = "user_setup_complete";
    public static final String IS_COMMERCIAL_PACKAGE_KEY = "is_commercial_package";
    public static final String IS_PRIVACY_SIGNED_KEY = "is_privacy_signed";
    /**
     * Integer stored to mark privacy as signed, so it pairs with saveInt and getInt. An unsigned
     * state reads back as getInt's default of 0, not as this value.
     */
    public static final int PRIVACY_SIGNED_VALUE = 1;
    public static final String IS_DECLINE_AVAILABLE_KEY = "is_decline_available";

    //record update time
    public static final String RECORD_UPDATE_TIME_KEY = "record_update_time";
    //record download time
    public static final String RECORD_DOWNLOAD_TIME_KEY = "record_download_time";
    //save report_versionIds
    public static final String REPORT_VERSION_IDS_KEY = "report_versionIds";
    /**
     * The four type keys are a type number followed by this suffix. For example, VERSION_TYPE_3
     * joined with "_versionIds" gives "3_versionIds", which equals VERSION_IDS_TYPE3_KEY. A key
     * built at run time and a key taken from the constant therefore name the same preference
     * entry.
     */
    public static final String VERSION_IDS_SUFFIX = "_versionIds";
    public static final String VERSION_IDS_TYPE1_KEY = "1_versionIds";
    public static final String VERSION_IDS_TYPE2_KEY = "2_versionIds";
    public static final String VERSION_IDS_TYPE3_KEY = "3_versionIds";
    public static final String VERSION_IDS_TYPE4_KEY = "4_versionIds";
    public static final int VERSION_TYPE_1 = 1;
    public static final int VERSION_TYPE_2 = 2;
    public static final int VERSION_TYPE_3 = 3;
    public static final int VERSION_TYPE_4 = 4;

    /**
     * Dotted keys, unlike the underscore keys above, so the two spellings must not be mixed when a
     * stored value is looked up.
     */
    public static final String OOBE_VERSION_CHECK_KEY = "oobe.versioncheck";
    public static final String OS_UPDATE_START_TIME_KEY = "update.os.start.time";
    public static final String RCD_UPDATE_START_TIME_KEY = "update.rcd.start.time";

    /**
     * Fully qualified activity and package names, used as given when addressing components; they
     * are not resolved here.
     */
    public static final String PRIVACY_CENTER_ACTIVITY = "com.hihonor.dataprivacycenter.MainActivity";
    public static final String SYSTEM_MANAGER_PACKAGE = "com.hihonor.tvsystemmanager";
    /**
     * Keys for the times the user postponed download, update or reboot. A long value fits them,
     * and getLong returns 0 when the key was never saved.
     */
    public static final String LAST_DOWNLOAD_LATER_TIME_KEY = "last_download_later_time";
    public static final String LAST_UPDATE_LATER_TIME_KEY = "last_update_later_time";
    public static final String LAST_REBOOT_LATER_TIME_KEY = "last_reboot_later_time";
    /**
     * Permission string that a broadcast sender or receiver can require; it must match the
     * declared permission name exactly.
     */
    public static final String ACCESS_LAUNCHER_BROADCAST_PERMISSION = "com.hihonor.ouc.permission.ACCESS_LAUNCHER_BROADCAST";
    public static final String AUTO_EXECUTE_UPDATE_ACTION = "auto.execute.update.action";
    public static final String LOCKED_BOOT_COMPLETED_ACTION_KEY = "is_locked_boot_completed_action";
    /**
     * Keys for the auto-check date and for the year and month used for component updates; only
     * their names are fixed here.
     */
    public static final String AUTO_CHECK_DATE_KEY = "smart_tv_auto_check_date";
    public static final String COMPONENT_UPDATE_YEAR_KEY = "year_for_component_update";
    public static final String COMPONENT_UPDATE_MONTH_KEY = "month_for_component_update";
    /**
     * Intent action strings; like all action names they are compared exactly, including case.
     */
    public static final String DOWNLOAD_INTENT_ACTION = "com.hihonor.ouc.download.intent";
    public static final String DOWNLOAD_SIZE_ACTION = "com.hihonor.ouc.download.size";
    public static final String DOWNLOAD_STATUS_KEY = "download_status";
    public static final String INSTALL_FAIL_ERROR_CODE_KEY = "install_fail_error_code";
    /**
     * Plain numbers named after their values, so a call site shows the literal's size and not its
     * purpose. FOUR_VALUE and FOUR_COUNT both equal 4.
     */
    public static final int MINUS_ONE_VALUE = -1;
    public static final int ZERO_VALUE = 0;
    public static final int THREE_VALUE = 3;
    public static final int FOUR_VALUE = 4;
    public static final int FIVE_VALUE = 5;
    public static final int SIX_VALUE = 6;
    public static final int NINE_VALUE = 9;
    public static final int TEN_VALUE = 10;
    public static final int THIRTEEN_VALUE = 13;
    public static final int ONE_THOUSAND_VALUE = 1000;
    public static final int FOUR_COUNT = 4;
    public static final int FIVE_COUNT = 5;

    //store version info.
    public static final String NEW_VERSION_INFO_KEY = "new_version_info";
    //store download version info.
    public static final String DOWNLOAD_VERSION_INFO_KEY = "download_version_info";
    public static final String IS_FIRST_BOOT_DOWNLOAD_KEY = "is.first.boot.download";

    /**
     * Name of the single preferences file that every helper below opens in MODE_PRIVATE. All keys
     * in this class share that one namespace, so two keys with the same text overwrite each other.
     */
    public static final String PREFS_NAME = "update_pres";

    //screen off type.
    public static final String STR_SCREEN_OFF_KEY = "str_screen_off";
    public static final String NORMAL_SCREEN_OFF_KEY = "normal_screen_off";
    public static final String CLOSE_DIALOGS_ACTION = "close_dialogs";

    //record percent
    public static final String PERCENT_KEY = "percent";
    //record size_info
    public static final String SIZE_INFO_KEY = "size_info";


    /**
     * UNKNOWN_VALUE and UNKNOWN_STRING hold the same text, so a comparison against either one
     * gives the same result.
     */
    public static final String UNKNOWN_VALUE = "UNKNOWN";
    public static final String UNKNOWN_STRING = "UNKNOWN";
    /**
     * Fixed version label strings, used as whole strings.
     */
    public static final String CUST_VERSION_LABEL = "PLAT-760-CUST 1.0.0.1(C00)";
    public static final String PRELOAD_VERSION_LABEL = "PLAT-760-PRELOAD 1.0.0.1(C00R1)";
    /**
     * These are the names of system properties, not their values; the reading is done by the
     * caller.
     */
    public static final String VERSION_MAGIC_PROP = "ro.build.version.magic";
    public static final String DISPLAY_ID_PROP = "ro.build.display.id";
    public static final String EMPTY_STRING = "";
    /**
     * Property names under which a local and a service SHA-256 value are held; only the names are
     * defined here.
     */
    public static final String LOCAL_VERSION_SHA256_PROP = "local.version.sha256.value";
    public static final String SERVICE_VERSION_SHA256_PROP = "service.version.sha256.value";
    /**
     * Not a compile-time constant: it is computed once, when the class is initialized (for example
     * on the first call to a helper here), by calling DeviceInfoUtils. A later change on the
     * device is not seen until the process restarts.
     */
    public static final String CHANNEL_VERSION = DeviceInfoUtils.getChannelVersion();
    /**
     * Points to the same string as CHANNEL_VERSION, fixed at the same moment, so the two can never
     * differ.
     */
    public static final String CACHED_CHANNEL_VERSION = CHANNEL_VERSION;
    /**
     * Like CHANNEL_VERSION, filled once at class initialization from DeviceInfoUtils.
     */
    public static final String DEVICE_MODEL = DeviceInfoUtils.getDeviceModel();

    //prop
    public static final String PRODUCT_BASE_VERSION_PROP = "ro.comp.hl.product_base_version";
    /**
     * Holds the same property name as PRODUCT_BASE_VERSION_PROP, so reading through either field
     * queries the same system property.
     */
    public static final String BASE_VERSION_PROP = "ro.comp.hl.product_base_version";
    /**
     * System property names for the force-update and auto-update flags.
     */
    public static final String FORCE_UPDATE_PROP = "persist.product.forceupdate";
    public static final String AUTO_UPDATE_PROP = "persist.sys.auto.update";

    /**
     * Literal tokens, braces included; any text search or replace must match the braces exactly.
     */
    public static final String NEW_VERSION_PLACEHOLDER = "{NEW_VERSION}";
    public static final String CURRENT_VERSION_PLACEHODLER = "{CURRENT_VERSION}";

    /**
     * A stored 1 means the download page should be shown, and it is read back with getInt. A key
     * that was never saved reads as 0, so it does not match this value.
     */
    public static final String SHOW_DOWNLOAD_PAGE_KEY = "is.show.download.page";
    public static final int SHOW_DOWNLOAD_PAGE_VALUE = 1;

    /**
     * Key for the change-log type, whose stored value is one of the two type constants below.
     */
    public static final String CHANGE_LOG_TYPE_KEY = "update.change.log.type";
    public static final int CHANGE_LOG_TYPE_0 = 0;
    public static final int CHANGE_LOG_TYPE_1 = 1;
    public static final String UPDATE_TYPE_KEY = "update.type";
    /**
     * Exact file names for change logs and update packages; a comparison against a found file name
     * must match character for character.
     */
    public static final String BASE_CHANGELOG_NAME = "changelog_base.xml";
    public static final String CUST_CHANGELOG_NAME = "changelog_cust_all_cn.xml";
    public static final String PRELOAD_CHANGELOG_NAME = "changelog_preload_all_cn_R2-C00.xml";
    public static final String BASE_PACKAGE_NAME = "update_base.zip";
    public static final String FULL_BASE_PACKAGE_NAME = "update_full_base.zip";
    public static final String FULL_TYPE = "full";
    public static final String SMART_TV_NEW_VERSION_KEY = "smart.tv.newversion";
    public static final String EXIST_NEW_VERSION_KEY = "exist.newversion";
    /**
     * Extension without its dot, so a full file name is built as name + DOT + XML_EXTENSION, for
     * example "filelist" + "." + "xml" gives "filelist.xml", the value of FILE_LIST_NAME.
     */
    public static final String XML_EXTENSION = "xml";
    public static final String DOT = ".";
    public static final String FILE_LIST_NAME = "filelist.xml";
    /**
     * Declared long so that a product such as size * BYTES_PER_KB is done in long arithmetic. For
     * example, 4096 * 1024L * 1024 gives 4,294,967,296, which would overflow an int.
     */
    public static final long BYTES_PER_KB = 1024L;
    public static final int DELAY_3000_MILLIS = 3000;
    public static final int DELAY_6000_MILLIS = 6000;
    /**
     * The product is computed in int before it is widened to long. 48 * 60 * 60 * 1000 =
     * 172,800,000, which stays below Integer.MAX_VALUE (2,147,483,647). A larger day count written
     * the same way would need a long operand.
     */
    public static final long TWO_DAYS_MILLIS = 48 * 60 * 60 * 1000;
    /**
     * String forms of 0, 1, false and true, for values stored or sent as text and not as numbers
     * or booleans.
     */
    public static final String ZERO_STRING = "0";
    public static final String ONE_STRING = "1";
    public static final String FALSE_VALUE = "false";
    public static final String TRUE_VALUE = "true";
    public static final String JSON_MIME_TYPE = "application/json";
    public static final int ONE_VALUE = 1;
    public static final int TWO_VALUE = 2;

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private UpdateConstants() {
    }

    /**
     * Skips the write when the context is null or the key is empty. commit() writes to disk
     * synchronously and returns a success flag that is ignored here, so a failed write goes
     * unreported to the caller.
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Same guard and synchronous commit as saveBoolean; the stored type is int, so read it back
     * only with getInt.
     */
    public static void saveInt(Context context, String key, int value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Stores a long. Reading the same key with getInt makes SharedPreferences throw
     * ClassCastException, so the save and read types must match.
     */
    public static void saveLong(Context context, String key, long value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * A null value is accepted; SharedPreferences treats putString with null as removing the key,
     * so a later getString returns the empty default.
     */
    public static void saveString(Context context, String key, String value) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns true both when the guard fails and when the key was never stored, so "unset" reads
     * as true here but as false through getBoolean.
     */
    public static boolean getBooleanDefaultTrue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return true;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, true);
    }

    /**
     * Returns false for a null context, an empty key or a missing key, so a caller cannot tell a
     * stored false from a value that was never set.
     */
    public static boolean getBoolean(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    /**
     * Defaults to 0, which cannot be told apart from a stored 0. A key saved with saveLong makes
     * this call throw ClassCastException.
     */
    public static int getInt(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    /**
     * Returns 0 when the key is missing. For example, an unset postpone time reads as 0, and any
     * elapsed-time difference is then measured from the epoch.
     */
    public static long getLong(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * Never returns null for a missing key: absent keys, a null context and an empty key all give
     * EMPTY_STRING, so a stored "" cannot be told apart from no value.
     */
    public static String getString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return EMPTY_STRING;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return preferences.getString(key, EMPTY_STRING);
    }

    /**
     * The caller's default is returned both when the guard fails and when the key is absent. A
     * stored empty string is returned as it is and does not fall back to the default.
     */
    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        if (context == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * Text values for download state; they are compared as strings, so spelling and case must
     * match exactly.
     */
    public static class DownloadStatus {
        public static final String DOWNLOADING_STATUS = "downloading";
        public static final String DOWNLOAD_DONE_STATUS = "download_done";
        public static final String DOWNLOAD_FAILURE_STATUS = "download_failure";
    }

    /**
     * Field names for version records; VERSION_KEY has the same text as
     * VersionJsonKeys.JSON_VERSION.
     */
    public static class VersionKeys {
        private VersionKeys() {
        }

        public static final String FILENAME_KEY = "filename";
        public static final String UPGRADE_TYPE_KEY = "upgrade_type";
        public static final String VERSION_KEY = "version";
        public static final String INTERNAL_VERSION_KEY = "internal_version";
    }

    /**
     * Result strings, compared as text.
     */
    public static class ResultValues {
        private ResultValues() {
        }

        public static final String SUCCESS_RESULT = "success";
        public static final String FAILURE_RESULT = "failure";
    }

    /**
     * Numeric error codes kept under their own literal values.
     */
    public static class ErrorCodeValues {
        private ErrorCodeValues() {
        }

        public static final int ERROR_CODE_992362001 = 992362001;
        public static final int ERROR_CODE_992362002 = 992362002;
    }

    /**
     * Install mode labels, either manual or automatic.
     */
    public static class InstallModes {
        private InstallModes() {
        }

        public static final String MANUAL_MODE = "manual";
        public static final String AUTO_MODE = "auto";
    }

    /**
     * Update source labels for a USB disk or online delivery.
     */
    public static class SourceTypes {
        private SourceTypes() {
        }

        public static final String UDISK_SOURCE = "udisk";
        public static final String ONLINE_SOURCE = "online";
    }

    /**
     * Device type labels, both in upper case.
     */
    public static class DeviceTypes {
        private DeviceTypes() {
        }

        public static final String RCU_DEVICE = "RCU";
        public static final String OS_DEVICE = "OS";
    }

    /**
     * Progress step numbers 0 to 10, each named after its own value.
     */
    public static class ProgressStates {
        private ProgressStates() {
        }

        public static final int PROGRESS_0 = 0;
        public static final int PROGRESS_1 = 1;
        public static final int PROGRESS_2 = 2;
        public static final int PROGRESS_3 = 3;
        public static final int PROGRESS_4 = 4;
        public static final int PROGRESS_5 = 5;
        public static final int PROGRESS_6 = 6;
        public static final int PROGRESS_7 = 7;
        public static final int PROGRESS_8 = 8;
        public static final int PROGRESS_9 = 9;
        public static final int PROGRESS_10 = 10;
    }

    /**
     * FULL_TYPE here has the same text as the outer UpdateConstants.FULL_TYPE, so a check against
     * either one matches "full".
     */
    public static class UpgradeTypes {
        private UpgradeTypes() {
        }

        public static final String FULL_TYPE = "full";
        public static final String FULL_RECOVERY_TYPE = "full_recovery";
        public static final String INCREMENT_TYPE = "increment";
    }

    /**
     * Download step numbers 0 to 5.
     */
    public static class DownloadStep {
        private DownloadStep() {
        }

        public static final int DOWNLOAD_STEP_0 = 0;
        public static final int DOWNLOAD_STEP_1 = 1;
        public static final int DOWNLOAD_STEP_2 = 2;
        public static final int DOWNLOAD_STEP_3 = 3;
        public static final int DOWNLOAD_STEP_4 = 4;
        public static final int DOWNLOAD_STEP_5 = 5;
    }

    /**
     * Broadcast action strings. ERROR_CODE_KEY is an extra name that travels with an action, not
     * an action itself.
     */
    public static class BroadcastActions {
        private BroadcastActions() {
        }

        public static final String ACTION_DOWNLOAD_COMPLETE = "hwtv.update.download_complete";
        public static final String ACTION_ENTERPRISE_DOWNLOAD_COMPLETE = "action_enterprise_download_complete";
        public static final String ACTION_DOWNLOAD_COMPLETE_CONTINUE = "hwtv.update.download_complete_continue";
        public static final String ACTION_DOWNLOAD_COMPLETE_FORCE = "hwtv.update.download_complete_force";
        public static final String ACTION_REDOWNLOAD = "hwtv.update.redownload";
        public static final String ACTION_PERCENT = "hwtv.update.percent";
        public static final String ACTION_UPDATE_ERROR = "hwtv.update.error";
        public static final String ERROR_CODE_KEY = "error_code";
    }

    /**
     * Report type codes held as strings, so they compare with equals and not with ==. The sequence
     * has no 5 and jumps to 50.
     */
    public static class ReportTypes {
        private ReportTypes() {
        }

        public static final String REPORT_TYPE_1 = "1";
        public static final String REPORT_TYPE_2 = "2";
        public static final String REPORT_TYPE_3 = "3";
        public static final String REPORT_TYPE_4 = "4";
        public static final String REPORT_TYPE_6 = "6";
        public static final String REPORT_TYPE_7 = "7";
        public static final String REPORT_TYPE_50 = "50";
    }

    /**
     * Channel numbers 1 to 3.
     */
    public static class ChannelTypes {
        private ChannelTypes() {
        }

        public static final int CHANNEL_1 = 1;
        public static final int CHANNEL_2 = 2;
        public static final int CHANNEL_3 = 3;
    }

    /**
     * JSON field names for version entries. The names are case-sensitive: "versionID" matches
     * RequestKeys.VERSION_ID_KEY but would not match "versionId".
     */
    public static class VersionJsonKeys {
        private VersionJsonKeys() {
        }

        public static final String JSON_NAME = "name";
        public static final String JSON_VERSION = "version";
        public static final String JSON_VERSION_ID = "versionID";
        public static final String JSON_RESERVE_URL = "reserveUrl";
        public static final String JSON_VERSION_TYPE = "versionType";
        public static final String JSON_AUTO_INSTALL = "autoInstall";
        public static final String JSON_URL = "url";
    }

    /**
     * HTTP status values held as named integers.
     */
    public static class HttpStatus {
        private HttpStatus() {
        }

        public static final int HTTP_STATUS_200 = 200;
        public static final int HTTP_STATUS_300 = 300;
        public static final int HTTP_STATUS_400 = 400;
        public static final int HTTP_STATUS_600 = 600;
    }

    /**
     * Top-level JSON field names read from a response.
     */
    public static class ResponseKeys {
        private ResponseKeys() {
        }

        public static final String JSON_STATUS = "status";
        public static final String JSON_CONFIG = "config";
        public static final String JSON_COMPONENTS = "components";
        public static final String JSON_FORCED_UPDATE = "forcedupdate";
        public static final String JSON_VERSION_PACKAGE_TYPE = "versionPackageType";
        public static final String JSON_VERSION_PACKAGE_CHECK_RESULTS = "versionPackageCheckResults";
    }

    /**
     * Package type numbers 1 to 4.
     */
    public static class PackageTypes {
        private PackageTypes() {
        }

        public static final int PACKAGE_TYPE_1 = 1;
        public static final int PACKAGE_TYPE_2 = 2;
        public static final int PACKAGE_TYPE_3 = 3;
        public static final int PACKAGE_TYPE_4 = 4;
    }

    /**
     * Flag values as strings, including "-1"; FLAG_0 and FLAG_1 have the same text as ZERO_STRING
     * and ONE_STRING.
     */
    public static class FlagValues {
        private FlagValues() {
        }

        public static final String FLAG_0 = "0";
        public static final String FLAG_1 = "1";
        public static final String FLAG_2 = "2";
        public static final String FLAG_MINUS_1 = "-1";
    }

    public static class ConfigValues {
        private ConfigValues() {
        }

        public static final int CONFIG_VALUE_8 = 8;
    }

    /**
     * Request field names in lower camel case. JSON keys are case-sensitive, so these are not
     * interchangeable with the capitalized names in DeviceRequestKeys.
     */
    public static class RequestKeys {
        private RequestKeys() {
        }

        public static final String OPERATE_TYPE_KEY = "operateType";
        public static final String DEVICE_ID_KEY = "deviceId";
        public static final String CLIENT_VERSION_KEY = "clientversion";
        public static final String VERSION_ID_KEY = "versionID";
        public static final String FIRMWARE_KEY = "firmware";
        public static final String DEVICE_NAME_KEY = "deviceName";
        public static final String APP_ID_KEY = "appId";
        public static final String UPDATE_LOG_KEY = "updateLog";
    }

    /**
     * Device request field names. Some are capitalized ("DeviceName", "Firmware"), so they differ
     * from the RequestKeys spellings ("deviceName", "firmware").
     */
    public static class DeviceRequestKeys {
        private DeviceRequestKeys() {
        }

        public static final String DEVICE_ID_FIELD = "deviceId";
        public static final String DEVICE_NAME_FIELD = "DeviceName";
        public static final String FIRMWARE_FIELD = "Firmware";
        public static final String PACKAGE_TYPE_FIELD = "PackageType";
        public static final String VERSION_PACKAGE_TYPE_FIELD = "versionPackageType";
        public static final String DEVICE_DISPLAY_VERSION_FIELD = "deviceDisplayVersion";
        public static final String OS_FIELD = "OS";
        public static final String LANGUAGE_FIELD = "Language";
        public static final String CONTROL_FLAG_FIELD = "controlFlag";
        public static final String KEY_ATTESTATION_FIELD = "keyAttestation";
        public static final String DEVICE_CERTIFICATE_FIELD = "deviceCertificate";
        public static final String RULES_FIELD = "rules";
        public static final String COMMON_RULES_FIELD = "commonRules";
        public static final String VERSION_PACKAGE_RULES_FIELD = "versionPackageRules";
    }

    /**
     * Booleans written as "1" and "0" text, the same strings as FlagValues.FLAG_1 and FLAG_0.
     */
    public static class BooleanFlags {
        private BooleanFlags() {
        }

        public static final String FLAG_TRUE_STR = "1";
        public static final String FLAG_FALSE_STR = "0";
    }

    /**
     * Report status strings; pending is "2", so the numeric order does not follow on, off,
     * pending.
     */
    public static class ReportStatus {
        private ReportStatus() {
        }

        public static final String STATUS_PENDING = "2";
        public static final String STATUS_ON = "1";
        public static final String STATUS_OFF = "0";
    }

    /**
     * Update lifecycle states, from init (0) through running (1) to done (2).
     */
    public static class UpdateState {
        private UpdateState() {
        }

        public static final int STATE_INIT = 0;
        public static final int STATE_RUNNING = 1;
        public static final int STATE_DONE = 2;
    }

    /**
     * Besides error codes, this class holds two timeouts of different types: TIMEOUT_MILLIS_1500
     * is long and TIMEOUT_MILLIS_30000 is int. ERROR_CODE_5 equals ERROR_CODE_5_ALT and
     * ERROR_CODE_4096 equals ERROR_CODE_4096_ALT, so a switch cannot use both of a pair as case
     * labels; Java rejects duplicate case constants.
     */
    public static class ErrorCodes {
        private ErrorCodes() {
        }

        public static final long TIMEOUT_MILLIS_1500 = 1500;
        public static final int TIMEOUT_MILLIS_30000 = 30000;
        public static final int ERROR_CODE_307 = 307;

        public static final int ERROR_CODE_492 = 492;
        public static final int ERROR_CODE_400 = 400;
        public static final int ERROR_CODE_489 = 489;
        public static final int ERROR_CODE_491 = 491;
        public static final int ERROR_CODE_493 = 493;
        public static final int ERROR_CODE_494 = 494;
        public static final int ERROR_CODE_901 = 901;
        public static final int ERROR_CODE_416 = 416;
        public static final int ERROR_CODE_5_ALT = 5;
        public static final int ERROR_CODE_200 = 200;
        public static final int ERROR_CODE_4096 = 4096;
        public static final int ERROR_CODE_495 = 495;
        public static final int ERROR_CODE_194 = 194;
        public static final int ERROR_CODE_195 = 195;
        public static final int ERROR_CODE_5 = 5;
        public static final int ERROR_CODE_4096_ALT = 4096;
        public static final int ERROR_CODE_201 = 201;
        public static final int ERROR_CODE_497 = 497;
    }
}
