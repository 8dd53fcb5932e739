package com.hihonor.android.tallavex.util.config;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * Each constant binds one persisted boolean key to the value read returns when that key has never
 * been written. The enum only maps names to keys; storage is done by the config object from
 * TallaVexApplication.
 */
public enum BooleanTypeConfigEnum {

    /**
     * Log 监控机制的标志位
     */
    CHECK_ERROR_MONITOR_FLAG("check_error_monitor_flag", false),

    /**
     * 第一次检测到企业FUEL包时，弹窗展示企业声明
     */
    ENTERPRISE_STATEMENT_NEED_SHOW("enterprise_statement_need_show", true),

    /**
     * 企业版 OTA 升级安装完成的标志位 升级结果上报需要使用 为false表示在安装状态或者没有安装任务 默认为true
     */
    ENTERPRISE_INSTALL_COMPLETED("enterprise_install_completed", true),

    /**
     * 企业版 OTA 标记当前是否在安装企业版升级包
     */
    ENTERPRISE_INSTALLING("enterprise_installing", false),

    /**
     * 标记是否没有夜间免打扰包
     */
    HOTA_NIGHT_PACKAGE_NOT_EXIST_FLAG("hota_night_package_not_exist_flag", false),

    /**
     * 前台类型更新包-正在升级过程中执行恢复出厂的标记位 保存“前台类型升级”当前正在安装 若用户在安装过程中，进行数据恢复 需要记录此标记 用于发送安装结果
     */
    FOREGROUND_TYPE_HOT_INSTALLING("foreground_type_hot_installing_flag", false),

    /**
     * 前台类型更新包，热升级升级结果的恢复标志位 安装结果上传，因正在升级用户重启终端，升级结果上传失败的情况，需要恢复安装
     */
    HOT_INSTALL_RESUME_FLAG("hot_install_resume", false),

    /**
     * 记录前台手动安装标志
     */
    FOREGROUND_MANUAL_INSTALL("foreground_manual_install", true),

    /**
     * 是否处于模块回退过程
     */
    MODULE_ROLLBACK_PROCESSING("module_rollback_processing", false),

    /**
     * 是否已经触发过image 校验
     */
    HAS_TRIGGERED_IMAGE_VERIFY("has_triggered_image_verify", false),

    /**
     * image 校验是否成功过
     */
    IMAGE_VERIFY_SUCCESS_COTA("image_verify_success_cota", false),

    /**
     * 轻量化版本 image 校验是否成功过 为true，表示image校验已成功
     */
    IMAGE_VERIFY_SUCCESS_COTA_LITE("image_verify_success_cota_lite", true),

    /**
     * 企业版 image 校验是否成功过
     */
    IMAGE_VERIFY_SUCCESS_ENTERPRISE("image_verify_success_enterprise", false),

    /**
     * 恢复升级（升级环节重启，并且需要从断点恢复升级）的标志位 为 true 表示当前已经在执行恢复升级
     */
    ROLLBACK_NIGHT_FLAG("rollback_night_flag", false),

    /**
     * 是否真正是融合包
     */
    REALLY_FUSION_PACKAGE_FLAG("really_fusion_package_flag", false),

    /**
     * 增量差分上报异常且升级结果为失败的标志位
     */
    RESULT_REPORT_EXCEPT_PMS_FLAG("result_report_except_pms_flag", false),

    /**
     * 增量差分上报异常且升级结果为成功的标志位
     */
    UPGRADE_RESULT_EXCEPT_PMS_FLAG("upgrade_result_except_pms_flag", false),

    /**
     * PMS 增量扫包完成标志
     */
    PMS_SCANNING_FINISH_FLAG("pms_scanning_finish_flag", false),

    /**
     * PMS 扫包完成且升级成功标志
     */
    PMS_SCANNING_UPGRADE_RESULT_FLAG("pms_scanning_upgrade_result_flag", false),

    /**
     * PMS 扫包是否由 HnOuc扫包引起
     */
    PMS_SCANNING_BY_TALLAVEX("pms_scanning_by_tallavex", false),

    /**
     * COTA 轻量化版本 展示通知
     */
    CHECK_UPGRADE_NOTIFICATION_SHOW_FLAG("check_upgrade_notification_show_flag", false),

    /**
     * 配件的自动更新开关
     */
    ACCESSORY_AUTO_UPDATE("accessory_auto_update", false),

    /**
     * 配件是否查看过自动更新开关的详情
     */
    ACCESSORY_AUTO_DETAIL("accessory_auto_detail", false),

    /**
     * 夜间升级标志，在OOBE时是否初始化
     */
    INIT_NIGHT_UPGRADE_OOBE("init_night_upgrade_oobe", false),

    /**
     * DCOTA恢复升级开关是否被关闭
     */
    DCOTA_RESUME_SWITCH_CLOSED("dcota_resume_switch_closed", false);


    /**
     * This is the stored key name, so renaming it loses every value already saved under the old
     * name. Keys are unique within this enum, so two constants never share a value.
     */
    private final String keyName;

    /**
     * This is returned only while the key is absent. Writing false is still a stored value and
     * does not bring back a default of true, as with ENTERPRISE_INSTALL_COMPLETED.
     */
    private final boolean defaultValue;


    BooleanTypeConfigEnum(String keyName, boolean defaultValue) {
        this.keyName = keyName;
        this.defaultValue = defaultValue;
    }


    /**
     * This reads the shared config on every call, with no caching here, so a write through any
     * constant is seen by the next read of the same key.
     */
    public boolean read() {
        return TallaVexApplication.getConfig().getBoolean(keyName, defaultValue);
    }


    /**
     * This is an alias of read, so the boolean enum offers the same readValue/writeValue pair as
     * the int, long and string enums.
     */
    public boolean readValue() {
        return read();
    }


    /**
     * This always stores the value, even when it equals the default, so from then on the default
     * is never used for this key.
     */
    public void write(boolean value) {
        TallaVexApplication.getConfig().putBoolean(keyName, value);
    }


    /**
     * This is an alias of write, with the method name shared by the other typed config enums.
     */
    public void writeValue(boolean value) {
        write(value);
    }

}
