/*
 * Maps each string setting, such as identifiers, version strings, stored info and remind policies,
 * to a persisted key and the fallback used when reading it. Reading runs through readValue, which
 * delegates to read, which asks the config object from TallaVexApplication.getConfig() for the key
 * with the constant's fallback; writeValue stores through the same object. No state lives in the
 * enum beyond each constant's two final fields, so constants are independent and need no call
 * order.
 */
package com.hihonor.android.tallavex.util.config;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * A few constants carry a non-empty default that callers may compare against:
 * ENTERPRISE_EXPIRED_TIME uses "0", PARA_ROLLBACK_RESULT uses "default" and
 * AUTO_DOWNLOAD_FORM_SERVER uses "enable". Key strings are not always lowercase:
 * DOWNLOAD_NOTIFY_LEVEL, VERSION_LOGO, READ_AND_AGREED_UPGRADE and URL_INFO are stored under their
 * uppercase names.
 */
public enum StringTypeConfigEnum {
    /**
     * 默认值
     */
    STRING_DEFAULT("string_default", ""),

    /**
     * launcher 弹框
     */
    LAUNCHER_DIALOG_QUEUE("launcher_dialog_queue", ""),

    /**
     * 企业ID
     */
    ENTERPRISE_ID("enterprise_id", ""),

    /**
     * 下载提示框已提示的次数
     */
    ENTERPRISE_DOWNLOAD_DIALOG_SHOW_TIMES("enterprise_download_dialog_show_times", ""),

    /**
     * 安装提示框已提示的次数
     */
    ENTERPRISE_INSTALL_DIALOG_SHOW_TIMES("enterprise_install_dialog_show_times", ""),

    /**
     * 企业版企业包的过期时间
     */
    ENTERPRISE_EXPIRED_TIME("enterprise_expired_time", "0"),

    /**
     * 企业版提示框在弹出的类型
     */
    ENTERPRISE_DIALOG_TYPE("enterprise_dialog_type", ""),

    /**
     * 企业版 FUEL 包被发现的时间
     */
    ENTERPRISE_FOUND_TIME("enterprise_found_time", ""),

    /**
     * 公测功能的版本隐私协议版本号
     */
    BETA_PRIVACY_VERSION("beta_privacy_version", ""),

    /**
     * 公测版本到期提醒日
     */
    BETA_PROFILE_EXPIRE_REMIND_DATE("beta_profile_expire_remind_date", ""),

    /**
     * PARA 授权串
     */
    UPDATE_AUTH_PARAMS("update_auth_params", ""),

    /**
     * PARA 回退版本第三方回调配置信息
     */
    ROLLBACK_VERSION("rollback_version", ""),

    /**
     * PARA 回退版本第三方回调配置信息（通过bundle携带）
     */
    PARA_ROLLBACK_MSG("para_rollback_msg", ""),

    /**
     * RollBack结果 "default"表示默认结果（未更新）
     */
    PARA_ROLLBACK_RESULT("para_rollback_result", "default"),

    /**
     * 本地安装失败时，已校验但没安装成功的版本号
     */
    MAGIC_VERSION("magic_version", ""),

    /**
     * push 透传信息
     */
    PUSH_MSG("push_msg", ""),

    /**
     * 下载完成时的通知等级
     */
    DOWNLOAD_NOTIFY_LEVEL("DOWNLOAD_NOTIFY_LEVEL", ""),

    /**
     * COTA升级过程中的 MagicOS OS version
     */
    VERSION_LOGO("VERSION_LOGO", ""),

    /**
     * 由后台配置的前台提示
     */
    REMIND_POLICY("remind_policy", ""),

    /**
     * 弹窗配置的重复提示次数
     */
    REMIND_TIMES_DIALOG("remind_times_dialog", ""),

    /**
     * 通知配置的重复提示次数
     */
    REMIND_TIMES_NOTIFY("remind_times_notify", ""),

    /**
     * 升级包阅读并同意并升级按钮选择状态
     */
    READ_AND_AGREED_UPGRADE("READ_AND_AGREED_UPGRADE", ""),

    /**
     * 自动下载时，前台已经拉起升级详情后的版本号
     */
    COTA_AUTO_NOTIFY_VERSION("cota_auto_notify_version", ""),

    /**
     * 重启已就绪的版本号
     */
    VERSION_READY_TO_RESTART("version_ready_to_restart", ""),

    /**
     * 点击详情的包名
     */
    CLICK_DETAILS("click_details", ""),

    /**
     * HICARE自动上传的版本列表值
     */
    HICARE_VERSION_LIST("hicare_version_list", ""),

    /**
     * 本次OTA升级前Version 作为升级后的base版本号
     */
    OTA_UPGRADE_BASE_VERSION("ota_upgrade_base_version", ""),

    /**
     * 本次升级之前，终端中预装包信息
     */
    OTA_BUNDLE_APPS_INFO_BEFORE_UPGRADE("ota_bundle_apps_info_before_upgrade", ""),

    /**
     * 本次升级之前，语言hash值
     */
    OTA_LANGUAGES_INFO_BEFORE_UPGRADE("ota_bundle_languages_before_upgrade", ""),

    /**
     * 本次升级之前，LF包信息列表
     */
    OTA_LF_APPS_INFO_BEFORE_UPGRADE("ota_lf_apps_info_before_upgrade", ""),

    /**
     * 本次升级之前，feature列表
     */
    OTA_ROM_FEATURES_INFO_BEFORE_UPGRADE("ota_rom_features_info_before_upgrade", ""),

    /**
     * apollo配置信息
     */
    URL_INFO("URL_INFO", ""),

    /**
     * 是否需要从服务器拉取自动下载配置
     */
    AUTO_DOWNLOAD_FORM_SERVER("auto_download_form_server", "enable"),

    /**
     * dcota版本号信息
     */
    DCOTA_VERSION("dcota_version", ""),
    /**
     * 机型多品牌配置信息
     */
    BRAND("brand", ""),

    /**
     * 资源更新提醒策略
     */
    RES_REMIND_POLICY("res_remind_policy", ""),

    /**
     * 资源更新弹框已提醒的次数
     */
    RES_REMIND_TIMES_DIALOG("res_remind_times_dialog", "");

    /**
     * Key used for both getString and putString; changing it points reads at a different stored
     * entry than earlier writes used.
     */
    private final String keyName;

    /**
     * Fallback argument for getString, non-empty for the constants noted above.
     */
    private final String defaultValue;


    StringTypeConfigEnum(String keyName, String defaultValue) {
        this.keyName = keyName;
        this.defaultValue = defaultValue;
    }


    /**
     * Each call goes back to the config object; nothing is cached in the enum.
     */
    public String read() {
        return TallaVexApplication.getConfig().getString(keyName, defaultValue);
    }


    /**
     * Gives the same result as read(); both names stay available to callers.
     */
    public String readValue() {
        return read();
    }


    /**
     * There is no write() counterpart to read(); writeValue is the only way this enum stores a
     * string.
     */
    public void writeValue(String value) {
        TallaVexApplication.getConfig().putString(keyName, value);
    }

}
