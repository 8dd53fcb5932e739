/*
 * Picks a CotaInstallerBase for an install type and forwards install, callback, resume and step
 * calls to it. The constructor maps the type to an installer once, forcing the normal type during
 * a night upgrade. Every other method goes through getInstaller(), so the installer must come from
 * one of the four known types or from setInstaller. installCota registers the default callback for
 * the stored type before starting, while installNightOrFusion attaches a caller-supplied callback
 * instead.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.vab.util.VabUpdateUtils;

/**
 * cota安装，Vab安装入口，各个具体安装类型，父类
 *
 */
public class CotaInstaller {
    /**
     * 普通安装
     */
    public static final int TYPE_NORMAL = 0;

    /**
     * 夜间触发安装
     */
    public static final int TYPE_NIGHT = 1;

    /**
     * 直接重启
     */
    public static final int TYPE_LIVE = 2;

    /**
     * 预留融合
     */
    public static final int TYPE_FUSION = 3;

    /**
     * 直接重启路径
     */
    public static final String LIVE_UPDATE_PATH = "/data/cota/live_update";

    /**
     * 夜间半重启安装路径
     */
    public static final String REBOOT_UPDATE_PATH = "/data/cota/reboot_update";

    /**
     * 日常静默半重启安装路径
     */
    public static final String NORMAL_REBOOT_UPDATE_PATH = "/data/cota/cota_normal/reboot_update";
    /**
     * lite包安装路径
     */
    public static final String LITE_REBOOT_UPDATE_PATH = "/data/cota/cota_lite/reboot_update";

    private static final String TAG = "COTA_OUC";

    private CotaInstallerBase installer;

    private int type;

    /**
     * 构造方法
     *
     * @param type 安装类型
     */
    public CotaInstaller(int type) {
        OucLog.info(TAG, "CotaInstall type =" + type);
        // A night upgrade overrides the requested type; for example, a request for TYPE_LIVE at
        // night still ends up as TYPE_NORMAL with DirectRebootInstaller.
        if (TallaVexApplication.getConfig().isNightUpgrade()) {
            OucLog.info(TAG, "night upgrade,go direct reboot");
            this.type = CotaInstaller.TYPE_NORMAL;
        } else {
            this.type = type;
        }

        switch (this.type) {
            case TYPE_NIGHT:
                installer = HalfRebootInstallHandler.getInstance();
                break;

            case TYPE_LIVE:
                installer = CotaInstallHandler.getInstance();
                break;

            case TYPE_NORMAL:
                installer = DirectRebootInstaller.getInstance();
                break;

            // Fusion decides once, at construction, from isLiveUpdateInstallType3: the live
            // handler when it is true, the half-reboot handler otherwise.
            case TYPE_FUSION:
                if (CotaSettings.getInstance().isLiveUpdateInstallType3()) {
                    installer = CotaInstallHandler.getInstance();
                } else {
                    installer = HalfRebootInstallHandler.getInstance();
                }
                break;

            // Any other type leaves installer null, so setInstaller must be called before any
            // forwarding method is used.
            default:
                break;
        }
    }

    /**
     * 注册监听
     *
     * @param callback 监听器
     */
    public void addResultCallback(CotaInstallerBase.InstallResultCallback callback) {
        getInstaller().addCallback(callback);
    }

    /**
     * 获得安装器实例
     *
     * @return 安装器实例
     */
    public CotaInstallerBase getInstaller() {
        return installer;
    }

    /**
     * 获得安装类型
     *
     * @return 安装类型
     */
    public int getType() {
        return type;
    }

    /**
     * 首次安装cota
     *
     * @param cotaPath 路径
     */
    public void installCota(String cotaPath) {
        OucLog.info(TAG, "installCota");
        // The default callback is registered for the stored type, which setType may have changed
        // since construction.
        getInstaller().registerDefaultCallback(getType());
        getInstaller().installCota(cotaPath);
    }

    /**
     * 夜间自动升级
     *
     * @param cotaPath 路径
     * @param callback 监听器
     */
    public void installNightOrFusion(String cotaPath, CotaInstallerBase.InstallResultCallback callback) {
        OucLog.info(TAG, "nightOrFusionInstall");
        getInstaller().addCallback(callback);
        // An empty or null path only registers the callback and starts no install.
        if (!TextUtils.isEmpty(cotaPath)) {
            getInstaller().installCota(cotaPath);
        }
    }

    /**
     * 移除监听
     *
     * @param callback 监听器
     */
    public void removeResultCallback(CotaInstallerBase.InstallResultCallback callback) {
        getInstaller().removeCallback(callback);
    }

    /**
     * 恢复安装
     *
     * @param type 安装类型
     */
    public void resumeInstall(int type) {
        // Skipped entirely while VabUpdateUtils reports that a reboot is pending.
        if (!VabUpdateUtils.isNeedReboot()) {
            OucLog.info(TAG, "resumeCotaInstallOrResultHandle resumeType =" + type);
            getInstaller().resumeOrHandleResult(type);
        }
    }

    /**
     * 设置安装器实例
     *
     * @param installer 安装器实例
     */
    public void setInstaller(CotaInstallerBase installer) {
        this.installer = installer;
    }

    /**
     * 设置安装类型
     *
     * @param installType installType
     */
    public void setType(int installType) {
        // Changes only the stored type; the installer chosen in the constructor stays in place,
        // and setInstaller likewise leaves the type unchanged.
        this.type = installType;
    }

    /**
     * 处理start和end步骤
     *
     * @param status status
     */
    public void handleInstallStep(int status) {
        // Passes the start or end step status unchanged to the current installer.
        getInstaller().setCotaStatus(status);
    }
}
