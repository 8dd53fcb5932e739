/*
 * Shared constants for the para update code, grouped into nested holders by topic: preference and
 * config keys, switch strings, integer codes for sources, download modes, install stages, SIM
 * slots, status, errors, reminders, results and networks, plus broadcast action names and timing
 * limits. Only ParaComponentState has behaviour, and all it does is map each state to a fixed int.
 * ParaPreferences and ParaRemindHelper read several of these values, such as the SIM slot indices,
 * CYCLE_HOURS and the remind limits. Changing a value here therefore changes which stored key is
 * chosen and how reminders are timed there.
 */
package com.hihonor.android.tallavex.para.utils;

/**
 * Constants placed directly on the class are used as plain values. ParaRemindHelper turns
 * CYCLE_HOURS into 24 * 60 * 60 * 1000L = 86,400,000 ms until the next reminder, and uses twice
 * that as the TV reminder window. The "1"/"0" switch values are strings, not ints or booleans, so
 * compare them with equals.
 */
public class ParaConstant {
    /**
     * veldaRo log 标记 统一为 "PARA-"
     */
    public static final String LOG_TAG_PREFIX = "PARA-";

    /**
     * 周期小时数：24小时
     */
    public static final int CYCLE_HOURS = 24;

    /**
     * 无效值定义
     */
    public static final int INVALID_VALUE = -1;

    /**
     * PARA是否自动下载的配置值
     */
    public static final String AUTO_DOWNLOAD_KEY = "autoDownload";

    /**
     * 是否自动更新配置值
     */
    public static final String AUTO_UPDATE_KEY = "autoUpdate";

    /**
     * 更新条件签名字段
     */
    public static final String CONDITION_SIGNATURE_KEY = "conditionSignature";

    /**
     * 是否需要重启标记属性
     */
    public static final String NEED_REBOOT_KEY = "mscw.tallavex.para_update.need_reboot";

    /**
     * 开关打开的字符串值
     */
    public static final String SWITCH_ON_VALUE = "1";

    /**
     * 开关关闭的字符串值
     */
    public static final String SWITCH_OFF_VALUE = "0";

    /**
     * Plain int codes rather than an enum, with 0 reserved for no source. Comparisons depend on
     * these exact numbers.
     */
    public static class SourceType {
        public static final int SOURCE_NONE = 0;
        public static final int SOURCE_POLLING = 1;
        public static final int SOURCE_PUSH = 2;
    }

    /**
     * Two int modes, 0 and 1, matching the screen state described on each.
     */
    public static class DownloadMode {
        /**
         * 下载时关屏
         */
        public static final int MODE_ZERO = 0;

        /**
         * 下载时点亮
         */
        public static final int MODE_ONE = 1;
    }

    /**
     * Stages are numbered 0, 1, 2 in the order of the download progress described on each, so a
     * higher value means more has been fetched.
     */
    public static final class InstallStage {
        /**
         * 对比当前版本成功, 未下载未安装
         */
        public static final int STAGE_NONE = 0;
        /**
         * 下载完全量成功, 未安装
         */
        public static final int STAGE_FIRST = 1;
        /**
         * 下载检测增量成功, 未安装
         */
        public static final int STAGE_SECOND = 2;
    }

    /**
     * Slot indices are zero-based: SLOT_1 is 0 and SLOT_2 is 1. ParaPreferences maps each slot to
     * its own stored SIM identify key and refuses any other index.
     */
    public static final class SlotId {
        /**
         * sim卡槽位1
         */
        public static final int SLOT_1 = 0;
        /**
         * sim卡槽位2
         */
        public static final int SLOT_2 = 1;
    }

    /**
     * Each state carries an explicit int starting at 1, so getValue differs from ordinal(). For
     * example, HOT_NEED_INSTALL has ordinal 2 but value 3. Code that stores or compares these
     * numbers must use getValue.
     */
    public enum ParaComponentState {
        /**
         * 热更新需要下载
         */
        HOT_NEED_DOWNLOAD(1),

        /**
         * 传统更新需要下载
         */
        COLD_NEED_DOWNLOAD(2),

        /**
         * 热更新需要安装
         */
        HOT_NEED_INSTALL(3),

        /**
         * 传统更新需要安装
         */
        COLD_NEED_INSTALL(4);

        /**
         * Set once by the constructor and final, so a state's number never changes at run time.
         */
        private final int value;

        ParaComponentState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Intent action strings. A broadcast reaches a receiver only when the action matches exactly,
     * so editing one of these breaks delivery to any component still using the old text. The
     * prefixes are not uniform: some start with com. and some do not. SCREEN_ON_ACTION is the
     * platform's own screen-on action.
     */
    public static final class IntentAction {
        /**
         * 轮询告警广播
         */
        public static final String POLLING_ALARM_ACTION = "com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM";

        /**
         * 升级告警广播
         */
        public static final String UPDATE_ALARM_ACTION = "com.hihonor.android.tallavex.action.ACTION_UPDATE_ALARM";

        /**
         * 提示告警广播
         */
        public static final String REMIND_ALARM_ACTION = "com.hihonor.android.tallavex.action.ACTION_REMIND_ALARM";

        /**
         * PARA升级重启应广播
         */
        public static final String PARA_RESTART_ACTION = "com.hihonor.android.tallavex.action.PARA_RESTART";

        /**
         * PARA升级不带版本的下载应广播
         */
        public static final String PARA_DOWNLOAD_UPDATE_ACTION = "com.hihonor.android.tallavex.action.PARA_DOWNLOAD_UPDATE";

        /**
         * PARA升级不带版本的安装应广播
         */
        public static final String PARA_INSTALL_UPDATE_ACTION = "com.hihonor.android.tallavex.action.PARA_INSTALL_UPDATE";

        /**
         * PARA升级继续下载广播
         */
        public static final String PARA_CONTINUE_DOWNLOADING_ACTION = "com.hihonor.android.tallavex." +
                "action.PARA_CONTINUE_DOWNLOADING";

        /**
         * 配置文件更新完成广播
         */
        public static final String CFG_UPDATED_ACTION = "hihonor.android.tallavex.intent.action.CFG_UPDATED";

        /**
         * PARA升级完成应广播
         */
        public static final String PARA_UPDATED_ACTION = "hihonor.android.tallavex.intent.action.PARA_UPDATED";

        /**
         * HOTA的回退广播
         */
        public static final String ROLLBACK_ACTION = "com.hihonor.android.tallavex.action.ACTION_ROLLBACK";

        /**
         * 开机向导结束广播
         */
        public static final String STARTUP_GUIDE_FINISH_ACTION =
                "hihonor.android.tallavex.intent.action.ACTION_STARTUP_GUIDE_FINISH";

        /**
         * Tv端发送升级成功的广播
         */
        public static final String TV_INSTALL_SUCCESS_ACTION =
                "com.hihonor.android.tallavex.action.ACTION_TV_INSTALL_SUCCESS";

        /**
         * 屏幕亮屏事件的广播
         */
        public static final String SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";

        /**
         * 文件清理广播
         */
        public static final String CLEAN_ACTION = "com.hihonor.android.tallavex.action.CLEAN";
    }

    /**
     * Two states only: 0 means no update task and 1 means a task exists.
     */
    public static class StatusCode {
        /**
         * 没有升级任务
         */
        public static final int STATUS_IDLE = 0;

        /**
         * 有升级任务
         */
        public static final int STATUS_ACTIVE = 1;

    }

    /**
     * Error codes run from 0 to 11, each equal to the number in its name; ERROR_0 is the default
     * code.
     */
    public static final class ErrorCode {
        /**
         * 系统的默认错误码
         */
        public static final int ERROR_0 = 0;

        /**
         * 文件校验错误
         */
        public static final int ERROR_1 = 1;

        /**
         * OTA后配置项的集合包名为空
         */
        public static final int ERROR_2 = 2;

        /**
         * 生成的OTA后配置项的集合文件不存在
         */
        public static final int ERROR_3 = 3;

        /**
         * 解压失败错误码
         */
        public static final int ERROR_4 = 4;

        /**
         * 安装失败错误码
         */
        public static final int ERROR_5 = 5;

        /**
         * 没有安装权限的错误码
         */
        public static final int ERROR_6 = 6;

        public static final int ERROR_7 = 7;

        /**
         * 升级失败的过程中出现irq错误码
         */
        public static final int ERROR_8 = 8;

        /**
         * 点亮屏 OR 关闭屏 构建wakelock时,空指针异常
         */
        public static final int ERROR_9 = 9;

        /**
         * Log文件找不到
         */
        public static final int ERROR_10 = 10;

        public static final int ERROR_11 = 11;
    }

    /**
     * RemindType numbers download as 0 and install as 1, while RemindKind below uses 1 and 2.
     * ParaRemindHelper compares against RemindKind. For example, passing RemindType.REMIND_INSTALL
     * (1) to recordRemind equals KIND_DOWNLOAD and is counted as a download reminder.
     */
    public static class RemindType {
        /**
         * 下载提示
         */
        public static final int REMIND_DOWNLOAD = 0;

        /**
         * 安装提示
         */
        public static final int REMIND_INSTALL = 1;
    }

    /**
     * These are the values ParaRemindHelper branches on: 1 for download, 2 for install. Any other
     * int takes its logged fallback path.
     */
    public static class RemindKind {
        /**
         * 安装提示
         */
        public static final int KIND_INSTALL = 2;

        /**
         * 下载提示
         */
        public static final int KIND_DOWNLOAD = 1;
    }

    /**
     * Lower-case string tags; "default" is the value used before a success or fail outcome is set.
     */
    public static class ResultTag {
        /**
         * 默认值
         */
        public static final String TAG_DEFAULT = "default";

        /**
         * 成功状态
         */
        public static final String TAG_SUCCESS = "success";

        /**
         * 失败状态
         */
        public static final String TAG_FAIL = "fail";
    }

    /**
     * Failure is 0 and success is 1, so an int field left at Java's default of zero reads as
     * failed.
     */
    public static class ResultCode {
        public static final int RESULT_FAILED = 0;

        public static final int RESULT_SUCCESS = 1;
    }

    /**
     * Lower-case strings naming the two config types.
     */
    public static class ConfigType {
        public static final String PARA_TYPE = "para";

        public static final String PERI_TYPE = "peri";
    }

    /**
     * Network types start at 1 (wifi), then 2 (mobile data) and 3 (off); no 0 value is defined.
     */
    public static class NetworkType {
        /**
         * wifi
         */
        public static final int NETWORK_ONE = 1;

        /**
         * 数据连接
         */
        public static final int NETWORK_TWO = 2;

        /**
         * OFF状态
         */
        public static final int NETWORK_THREE = 3;
    }

    public static class RemindConfig {
        public static final int REMIND_COUNT_START = 0;

        /**
         * 24 * 60 * 60 * 1000 is evaluated in int as 86,400,000, and the multiplication by 2L then
         * widens it to long, giving 172,800,000 ms, which is two days.
         */
        public static final long REMIND_INTERVAL_MILLIS = 24 * 60 * 60 * 1000 * 2L;

        /**
         * Default reminder cap. ParaPreferences.getMaxRemindTimes falls back to 4 when no positive
         * REMIND_TIMES is stored, and ParaRemindHelper.isDownloadRemindTimesExceeded uses 4
         * directly.
         */
        public static final int MAX_REMIND_TIMES = 4;
    }

    /**
     * Component types 0 to 3, with 0 meaning none.
     */
    public static class ComponentType {

        public static final int TYPE_NONE = 0;

        public static final int TYPE_FIRST = 1;

        public static final int TYPE_SECOND = 2;

        public static final int TYPE_THIRD = 3;
    }

    /**
     * Units are in the names: seconds for the 30 s timeout and 5 s retry interval, milliseconds
     * for DELAY_MILLIS (5000 ms, also 5 s). MAX_RETRY_COUNT is a plain count of 5.
     */
    public static final long DEFAULT_TIMEOUT_SECONDS = 30L;
    public static final long RETRY_INTERVAL_SECONDS = 5L;
    public static final long DELAY_MILLIS = 5000L;
    public static final int MAX_RETRY_COUNT = 5;

    /**
     * Private so the outer holder cannot be instantiated; the nested holders keep their default
     * constructors.
     */
    private ParaConstant() {
        // ignore construct method;
    }
}
