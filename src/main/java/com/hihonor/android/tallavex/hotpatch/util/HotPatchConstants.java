/*
 * Holds the integer and string constants shared by the hot-patch code: state, step and result
 * codes, patch types, error codes, notification kinds, property names, and millisecond timeouts,
 * delays and retry limits.
 */
package com.hihonor.android.tallavex.hotpatch.util;

/**
 * 常量定义类
 */
public class HotPatchConstants {
    /**
     * Install states run from 0 to 4; the step codes below continue at 5 and 6, so they do not
     * overlap these values.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_INSTALLING = 1;
    public static final int STATUS_SUCCESS = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_CANCELED = 4;

    public static final int STEP_DOWNLOAD = 5;
    public static final int STEP_VERIFY = 6;
    public static final int RESULT_NONE = -1;
    public static final int RESULT_OK = 0;
    public static final int RESULT_SET = 1;

    /**
     * InstallRecords.recordStep maps each of these types to a record key: 201 to 1, 301 to 2, 501
     * to 64 and 601 to 512.
     */
    public static final int PATCH_TYPE_201 = 201;
    public static final int PATCH_TYPE_301 = 301;
    public static final int PATCH_TYPE_501 = 501;
    public static final int PATCH_TYPE_601 = 601;

    public static final int ERROR_CODE_200 = 200;
    public static final int ERROR_CODE_100 = 100;
    public static final int ERROR_CODE_300 = 300;
    public static final int ERROR_CODE_400 = 400;
    public static final int ERROR_CODE_500 = 500;
    public static final int ERROR_CODE_700 = 700;
    public static final int ERROR_CODE_800 = 800;

    // 通知类型：安装中、安装成功、安装失败
    public static final int NOTIFY_INSTALLING = 0;
    /**
     * HotPatchNotifier.showInstallNotification switches on these three values, and any other int
     * posts no notification.
     */
    public static final int NOTIFY_INSTALL_SUCCESS = 0x1;
    public static final int NOTIFY_INSTALL_FAILED = 0x2;

    public static final class InstallStatus {
        /**
         * A separate unset/set pair that uses the same -1 and 0 as RESULT_NONE and RESULT_OK, so
         * the two groups cannot be told apart by value alone.
         */
        public static final int STATUS_UNSET = -1;
        public static final int STATUS_SET = 0;
    }

    public static final String PATCH_PROP_PATH = "/patch_hn/patch.prop";
    public static final String PROP_PATCH_VERSION = "ro.patchversion";

    public static final String DEFAULT_PATCH_VERSION = "patch00";

    public static final String HOT_PATCH_INSTALL_SUCCESS = "hotpatchinstallsuccess";
    public static final String HOT_PATCH_INSTALL_FAILED = "hotpatchinstallfailed";

    /**
     * All times below are in milliseconds, so TIMEOUT_90S, DELAY_90S and WAIT_90S are each 90000.
     */
    public static final long TIMEOUT_2S = 2000;
    public static final long TIMEOUT_3S = 3000;
    public static final long TIMEOUT_5S = 5000;
    public static final long TIMEOUT_8S = 8000;
    public static final long TIMEOUT_90S = 90000;

    public static final long DELAY_90S = 90000;
    public static final long WAIT_90S = 90000;
    public static final long DELAY_20S = 20000;
    public static final long DELAY_10S = 10000;
    public static final long DELAY_60S = 60000;
    /**
     * Both attempt limits are 5; they are counts, not times.
     */
    public static final int MAX_RETRY_TIMES = 5;
    public static final int MAX_CHECK_TIMES = 5;
    public static final long INTERVAL_200MS = 200;
    public static final long NO_DELAY = 0;
    public static final long INTERVAL_1S = 1000;

    /**
     * String forms of an on/off flag: "1" for on and "0" for off.
     */
    public static final String VALUE_ON = "1";
    public static final String VALUE_OFF = "0";
}
