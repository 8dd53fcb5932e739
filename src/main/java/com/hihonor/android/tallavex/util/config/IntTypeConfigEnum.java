/*
 * Maps each integer setting to a persisted key name and the fallback passed when reading it, so
 * callers read and write counters, indexes and type codes through the constant instead of handling
 * raw key strings. Unlike the sibling enums, reads and writes go straight to static CacheStore
 * calls with the constant's key. The enum holds no state beyond its two final fields, so the order
 * of calls between constants does not matter.
 */
package com.hihonor.android.tallavex.util.config;

import com.hihonor.basemodule.utils.CacheStore;

/**
 * The constant name and its key string can differ, for example PARA_NIGHT_JOB_FLAG stores under
 * "PARA_FORCE_UPGRADE" and DIALOG_TEMP_CONTROL_INTERCEPT_COUNT under
 * "temp_control_intercept_count", so trace stored data by key, not by name; changing a key string
 * makes reads look up a different entry than earlier writes used.
 */
public enum IntTypeConfigEnum {
    /**
     * 默认值
     */
    INT_DEFAULT("int_default", 0),

    /**
     * 发现企业版 FUEL 包但未展示提示框的次数
     */
    ENTERPRISE_ABNORMAL_DIALOG_SHOW_TIMES("enterprise_abnormal_dialog_show_times", 0),

    /**
     * 企业版升级包类型
     */
    ENTERPRISE_PACKAGE_TYPE("enterprise_package_type", 0),

    /**
     * 在下载任务注册延迟提示框的时间数组中的索引，默认为 0
     */
    ENTERPRISE_DOWNLOAD_REMIND_TIME_ARRAY_INDEX("enterprise_download_remind_time_array_index", 0),

    /**
     * 在安装任务注册延迟提示框的时间数组中的索引，默认为 0
     */
    ENTERPRISE_INSTALL_REMIND_TIME_ARRAY_INDEX("enterprise_install_remind_time_array_index", 0),

    /**
     * 企业声明的版本 ID，用于本地判断保存声明的版本是否过期，过期则需要再次弹出声明
     */
    ENTERPRISE_STATEMENT_VERSION("enterprise_statement_version", 0),

    /**
     * 企业版提示框的弹出类型
     */
    ENTERPRISE_DIALOG_TYPE("enterprise_dialog_type", 0),

    /**
     * 企业版OTA 安装状态
     */
    ENTERPRISE_INSTALL_STATUS("enterprise_install_status", 0),

    /**
     * 模块回退 SessionID
     */
    MODULE_ROLLBACK_SESSION_ID("module_rollback_session_id", 0),

    /**
     * 企业版包身份校验失败的次数
     */
    ENTERPRISE_ABNORMAL_CHECK_ID_FAILED_TIMES("enterprise_abnormal_check_id_failed_times", 0),

    /**
     * 上次提示升级过的版本号_COTA基础版
     */
    REPORTED_VERSION_ID_COTA_NORMAL("reported_version_id_cota_normal", 0),

    /**
     * 上次提示升级过的版本号_COTA轻量化版
     */
    REPORTED_VERSION_ID_COTA_LITE("reported_version_id_cota_lite", 0),

    /**
     * 上次提示升级过的版本号_企业版基础版
     */
    REPORTED_VERSION_ID_ENTERPRISE_NORMAL("reported_version_id_enterprise_normal", 0),

    /**
     * 轮询的SIM锁上报和激活接口的调用次数
     */
    OTA_SIMLOCK_ACTIVATED_COUNT("ota_simlock_activated_count", 0),

    /**
     * 存储弹窗拦截的次数
     */
    DIALOG_TEMP_CONTROL_INTERCEPT_COUNT("temp_control_intercept_count", 0),

    /**
     * 存储通知拦截的次数
     */
    TEMP_NOTIFICATION_CONTROL_INTERCEPT_COUNT("temp_notification_control_intercept_count", 0),

    /**
     * 冷却期结束后，需要再提示弹窗或通知的类型
     */
    COTA_DIALOG_DETAILS_SHOWED_TYPE("cota_dialog_details_showed_type", 0),

    /**
     * 冷却期结束后，需要再提示的通知等级
     */
    COTA_NOTIFY_LEVEL("cota_notify_level", -1),

    /**
     * 记录下载完成后通知提示的时间
     */
    COTA_DOWNLOAD_NOTIFY_TIME("cota_download_notify_time", 0),

    /**
     * PARA 夜间任务标志
     */
    PARA_NIGHT_JOB_FLAG("PARA_FORCE_UPGRADE", 0),

    /**
     * 配置本地化上报id
     */
    HIANALYTICS_LOCAL_ID("hianalytics_local_id", 0),

    /**
     * 鉴权失败后的重试次数
     */
    BACK_AUTH_ERROR_RETRY_COUNT("auth_error_retry_count", 0),

    /**
     * 当用户选择提醒我重启终端时，更新次数
     */
    REBOOT_TEMP_CONTROL_INTERCEPT_COUNT("reboot_temp_control_intercept_count", 0),

    /**
     * 终端到重启冷却时间时，重弹重启通知被拦截次数
     */
    REBOOT_NOTIFY_TEMP_CONTROL_INTERCEPT_COUNT("reboot_notify_temp_control_intercept_count", 0),

    /**
     * DCOTA类型存储
     */
    DCOTA_TYPE("dcota_type", -1),

    /**
     * DCOTA恢复升级开关弹出次数
     */
    DCOTA_RESUME_SWITCH_REMIND_TIMES("dcota_resume_switch_remind_times", 0);

    /**
     * Key passed to CacheStore on every read and write of this constant.
     */
    private final String keyName;

    /**
     * Fallback handed to CacheStore.getInt; most constants use 0, while COTA_NOTIFY_LEVEL and
     * DCOTA_TYPE use -1, so readValue on DCOTA_TYPE passes -1.
     */
    private final int defaultValue;


    IntTypeConfigEnum(String keyName, int defaultValue) {
        this.keyName = keyName;
        this.defaultValue = defaultValue;
    }


    /**
     * Looks up keyName in CacheStore on each call; the enum keeps no copy of the value.
     */
    public int readValue() {
        return CacheStore.getInt(keyName, defaultValue);
    }


    public void writeValue(int value) {
        CacheStore.putInt2(keyName, value);
    }

}
