/*
 * Handles boot completion for the update flow and the follow-up after an update. onBootCompleted
 * separates the first boot from normal boots. On a normal boot it consumes RecoveryManager's
 * recovery flag, shows an install error stored by InstallManager, hands over to AutoUpdateManager,
 * or falls back to a version check once time is reliable. handleScreenOff is guarded by a stored
 * flag it clears, and either shows a waiting dialog or puts the device to sleep.
 */
package com.hihonor.tallavex.tv.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import app.update.UpdateConfigDbHelper;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.SpaceCheckUtil;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.config.AppConfig;
import com.hihonor.tallavex.tv.config.HomeKeyManager;
import com.hihonor.tallavex.tv.util.SystemTimeValidator;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.tv.util.UpdateConstants;
import com.hihonor.tallavex.tv.util.UpdateDialogManager;
import com.hihonor.tallavex.tv.util.UpdateUtils;

/**
 * 开机启动处理类
 */
public class UpdateStartupHandler {

    private static final String TAG = "HnUpdateService";

    /**
     * May be null; handleScreenOff checks for that before using it.
     */
    Context context;

    public UpdateStartupHandler(Context context) {
        this.context = context;
    }

    /**
     * Only logs the stored and current versions; the recovery flag alone decides whether the
     * screen-off task with dialog is posted.
     */
    private void checkVersionStatus() {
        String newVersion = UpdateConstants.getString(context, "new_version_info");
        String currentVersion = UpdateUtils.getBaseVersion();
        LogUtil.logInfo(TAG, "The update version is  " + newVersion + ", the current version " + currentVersion);
        LogUtil.logInfo(TAG, "The update status " + newVersion.equals(currentVersion));

        if (RecoveryManager.getInstance().isRecoveryActionOff()) {
            postScreenOffTask(true);
        }
    }

    /**
     * Starts a version check tagged time_change only when the system time is reliable and no TV
     * status must be resumed.
     */
    private void checkVersionOnTimeChange() {
        LogUtil.logInfo(TAG, "start version check");
        if (SystemTimeValidator.isTimeReliable()) {
            LogUtil.logInfo(TAG, "The panel is power on.");
            if (!TvUpdateHelper.isNeedResumeTvStatus()) {
                TvUpdateHelper.startCheckNewVersion(context, "time_change");
            }
        }
    }

    // BOOT_COMPLETED处理
    public void onBootCompleted() {
        // Normal boot handling runs when user setup is done or the device came back from recovery;
        // otherwise the boot counts as the first boot.
        if (!HomeKeyManager.getInstance().isUserSetupIncomplete() || RecoveryManager.getInstance().isRecoveryActionOff()) {
            // 清除策略版本查询服务完成的标志
            AppConfig.getInstance().saveQueryVersionServiceFlag(false);
            SystemTimeValidator.setTimeValid(false);
            checkVersionStatus();

            // Consumes the recovery flag by storing 1, so the isRecoveryActionOff call below reads
            // false and the auto update branch can run. In standby mode the model is cleared and
            // boot handling ends here.
            if (RecoveryManager.getInstance().isRecoveryActionOff()) {
                RecoveryManager.getInstance().setRecoveryActionOn();
                if (AutoUpdateManager.getInstance().isStandByModel()) {
                    AutoUpdateManager.getInstance().saveModel("");
                    LogUtil.logWarn(TAG, "Update os done, no need update component right now.");
                    return;
                }
            }
            if (AutoUpdateManager.getInstance().isAutoUpdateSupported() && !RecoveryManager.getInstance().isRecoveryActionOff()) {
                // 判断是否安装失败，失败就弹框
                int errorCode = UpdateConstants.getInt(context, "install_fail_error_code");
                // A non-zero code was stored by InstallManager.handleInstallError on a non-VAB
                // device. It is reset to 0 first so the dialog appears once: 9 gets the
                // clear-cache dialog with the required space, any other code the firmware error
                // dialog.
                if (!CommonUtils.isVabSupported() && errorCode != 0) {
                    UpdateConstants.saveInt(context, "install_fail_error_code", 0);
                    if (errorCode == 9) {
                        String sizeStr = SpaceCheckUtil.getSpaceNotEnoughToInstall(
                            Formatter.formatFileSize(context, TallaVexApplication.getConfig().getInstallRequiredSpace()));
                        UpdateDialogManager.getInstance().showClearCacheDialog(context, sizeStr);
                    } else {
                        UpdateDialogManager.getInstance().showFirmwareErrorDialog(context, null, errorCode);
                    }
                    return;
                }
                // 标志为false时，重置标志并交由自动升级流程处理
                if (!UpdateConstants.getBoolean(context, "is_locked_boot_completed_action")) {
                    UpdateConstants.saveBoolean(context, "is_locked_boot_completed_action", false);
                    AutoUpdateManager.getInstance().checkAutoUpdateOnScreenOn();
                    return;
                }
            }
            checkVersionOnTimeChange();
        } else {
            LogUtil.logInfo(TAG, "The first boot action.");
            // 首次开机，设置时间有效
            SystemTimeValidator.setTimeValid(true);

            // On the first boot the time is marked valid and a boot_complete check starts unless
            // TV status must be resumed.
            if (!TvUpdateHelper.isNeedResumeTvStatus()) {
                TvUpdateHelper.startCheckNewVersion(context, "boot_complete");
            }
        }

    }

    /**
     * Clears the new-version flag and the cached query config at once, then runs handleScreenOff
     * later on the main looper.
     */
    public void postScreenOffTask(final boolean dialogFlag) {
        TvUpdateHelper.setNewVersionFlag("false");
        // 清除缓存的查询策略版本内容
        new UpdateConfigDbHelper(context).deleteConfig(null, null);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleScreenOff(dialogFlag);
            }
        });
    }

    // 升级完成后提示或熄屏
    public void handleScreenOff(boolean isDialogFlag) {
        if (context == null) {
            LogUtil.logError(TAG, "The mContext is null.");
            return;
        }

        // 如果不是升级，直接返回
        if (!UpdateConstants.getBoolean(context, "auto.execute.update.action")) {
            LogUtil.logWarn(TAG, "This is not update action.");
            return;
        }

        LogUtil.logInfo(TAG, "Screen off after update os.isDialogFlag:" + isDialogFlag);

        // The flag is cleared before acting, so a second call for the same update action returns
        // at the check above.
        UpdateConstants.saveBoolean(context, "auto.execute.update.action", false);
        if (isDialogFlag) {
            UpdateDialogManager.getInstance().showWaitingDownDialog(context);
        } else {
            // Without the dialog, standby mode sleeps with the model kept; otherwise the model is
            // cleared before sleeping.
            if (AutoUpdateManager.getInstance().isStandByModel()) {
                TvUpdateHelper.goToSleep(context, "standBy");
            } else {
                AutoUpdateManager.getInstance().saveModel("");
                TvUpdateHelper.goToSleep(context, "screenOff");
            }
        }
    }
}
