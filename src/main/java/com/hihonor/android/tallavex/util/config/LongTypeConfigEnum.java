/*
 * Binds each long setting, mostly timestamps plus one package size, to a persisted key and the
 * fallback used when reading it. Reads and writes go through the config object returned by
 * TallaVexApplication.getConfig() on every call, so the enum holds no values of its own and calls
 * on different constants do not depend on each other's order.
 */
package com.hihonor.android.tallavex.util.config;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * Fallbacks are not uniform: DELAYED_DIALOG_ALARM_TIME, INSTALL_COMPLETED_TIME and the other later
 * timestamps use -1L, while DIALOG_INTERCEPTION_TIME and the enterprise times use 0L, so any check
 * against the unset state must use the fallback the constant itself declares.
 */
public enum LongTypeConfigEnum {
    /**
     * 默认值
     */
    LONG_DEFAULT("long_default", 0L),

    /**
     * 企业升级安装包的大小
     */
    ENTERPRISE_INSTALL_SIZE("enterprise_install_size", 0L),

    /**
     * 企业版下次需要提示的下载任务时间
     */
    ENTERPRISE_NEXT_DOWNLOAD_REMIND_TIME("enterprise_next_download_remind_time", 0L),

    /**
     * 企业版注册下次下载任务提醒的时间戳
     */
    NEXT_ENTERPRISE_DOWNLOAD_REMIND_REGISTER_TIME("next_enterprise_download_remind_register_time", 0L),

    /**
     * 企业版下次需要提示的安装任务时间
     */
    NEXT_ENTERPRISE_INSTALL_REMIND_TIME("next_enterprise_install_remind_time", 0L),

    /**
     * 最后一次企业版校验包的时间
     */
    LAST_ENTERPRISE_VERIFY_TIME("last_enterprise_verify_time", 0L),

    /**
     * 企业版注册下次安装任务提醒的时间戳
     */
    NEXT_ENTERPRISE_INSTALL_REMIND_REGISTER_TIME("next_enterprise_install_remind_register_time", 0L),

    /**
     * 记录电视最近一次弹出 FUEL 版本校验失败提示框的时间戳
     */
    LAST_ENTERPRISE_TELEVISION_VERIFY_FAIL_DIALOG_TIME("last_enterprise_television_verify_fail_dialog_time", 0L),

    /**
     * 记录当前Launcher弹框成功的时间
     */
    LAST_LAUNCHER_DIALOG_TIME("last_launcher_dialog_time", -1L),

    /**
     * 弹窗提示被拦截的时间
     */
    DIALOG_INTERCEPTION_TIME("dialog_interception_time", 0L),

    /**
     * 通知提示被拦截的时间
     */
    NOTIFICATION_INTERCEPTION_TIME("notification_interception_time", 0L),

    /**
     * 延迟弹窗提醒的时间戳
     */
    DELAYED_DIALOG_ALARM_TIME("delayed_dialog_alarm_time", -1L),

    /**
     * 延迟通知提醒的时间戳
     */
    DELAYED_NOTIFICATION_ALARM_TIME("delayed_notification_alarm_time", -1L),

    /**
     * 延迟重启弹窗提醒的时间戳
     */
    DELAYED_REBOOT_DIALOG_ALARM_TIME("delayed_reboot_dialog_alarm_time", -1L),

    /**
     * 延迟重启通知提醒的时间戳
     */
    DELAYED_REBOOT_NOTIFY_ALARM_TIME("delayed_reboot_notify_alarm_time", -1L),
    /**
     * 存储最后一次弹窗的时间
     */
    REMIND_SHOW_TIME_DIALOG("REMIND_SHOW_TIME_DIALOG", -1L),

    /**
     * 存储最后一次通知的时间
     */
    REMIND_SHOW_TIME_NOTIFY("REMIND_SHOW_TIME_NOTIFY", -1L),

    /**
     * 注册下载通知闹钟的时间戳
     */
    REGISTER_COTA_DOWNLOAD_NOTIFY_TIMESTAMP("register_cota_download_notify_timestamp", -1L),

    /**
     * 下次下载提示通知的时间戳
     */
    COTA_NEXT_DOWNLOAD_NOTIFY_TIMESTAMP("cota_next_download_notify_timestamp", -1L),

    /**
     * 记录配件模块上报安装结果的时间
     */
    ACCESSORY_UPDATE_RESULT_REPORT_TIME("accessory_update_result_report_time", -1L),

    /**
     * 用于记录安装完成时间
     */
    INSTALL_COMPLETED_TIME("install_completed_time", -1L),

    /**
     * DCOTA恢复升级开关弹窗弹出时间
     */
    DCOTA_RESUME_SWITCH_REMIND_SHOW_TIME("dcota_resume_switch_remind_show_time", -1L),

    /**
     * 资源更新弹框上次提醒的时间
     */
    RES_REMIND_SHOW_TIME_DIALOG("res_remind_show_time_dialog", -1L);

    /**
     * Key string as stored, with case kept as written, so REMIND_SHOW_TIME_DIALOG and
     * res_remind_show_time_dialog are separate entries.
     */
    private final String keyName;

    /**
     * Passed to getLong as the fallback argument on every read.
     */
    private final long defaultValue;


    LongTypeConfigEnum(String keyName, long defaultValue) {
        this.keyName = keyName;
        this.defaultValue = defaultValue;
    }


    /**
     * Queries the config object afresh on each call; the enum keeps no copy of the stored value.
     */
    public long readValue() {
        return TallaVexApplication.getConfig().getLong(keyName, defaultValue);
    }


    public void writeValue(long value) {
        TallaVexApplication.getConfig().putLong(keyName, value);
    }

}
