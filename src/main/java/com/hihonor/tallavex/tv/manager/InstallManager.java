/*
 * Drives a firmware install. startInstall records the caller's context, clears the stop flag and
 * checks free space and the downloaded package. installNow then prepares the recovery install and
 * either continues a self-update or runs authorization. Without network, authorization is checked
 * locally through each auth action; otherwise it runs on a background thread through AuthTask and
 * AuthListener, whose results return through the static call helpers. A passed authorization calls
 * installFirmware and a failed one reaches handleInstallError, both only while isContinueInstall
 * allows it. Whether context is an Activity decides between dialogs and screen changes, or errors
 * recorded quietly for the next boot.
 */
package com.hihonor.tallavex.tv.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import cache.AppCacheManager;
import factory.ServiceFactory;
import app.tallavex.security.UpdateAuthHelper;
import app.upgrade.state.UpgradeStateManager;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.protocol.XmlManager;
import com.hihonor.android.tallavex.updateauth.impl.BaseAuthAction;
import com.hihonor.android.tallavex.updateauth.manager.UpdateAuthManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.android.tallavex.util.RomSizeInfoUtil;
import com.hihonor.android.tallavex.util.SpaceCheckUtil;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.autoinstall.InstallDispatcher;
import com.hihonor.android.tallavex.util.autoinstall.InstallStatusListener;
import com.hihonor.android.tallavex.util.autoinstall.RecoveryCommandUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.config.OucConfig;
import com.hihonor.android.tallavex.util.selfupdate.SelfUpdateHelper;
import com.hihonor.android.tallavex.util.thirdappcheck.util.ThirdAppCheckedUtils;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.ui.DownloadActivity;
import com.hihonor.tallavex.tv.ui.FinishListener;
import com.hihonor.tallavex.tv.ui.InstallProgressActivity;
import com.hihonor.tallavex.tv.ui.UpdateActivity;
import com.hihonor.tallavex.tv.ui.UpdateNoticeDialog;
import com.hihonor.tallavex.tv.ui.VersionCheckActivity2;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.tallavex.tv.util.UpdateConstants;
import com.hihonor.tallavex.tv.util.UpdateDialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance from getInstance holds the state of the current install, and each startInstall
 * overwrites its context.
 */
public class InstallManager {

    private static final String TAG = "HnUpdateService";

    /**
     * Context of the latest startInstall call, also read by AuthTask through getContext. An
     * Activity means a user-driven install with dialogs; any other context means errors are stored
     * without UI.
     */
    private Context context;

    private ConfigStore appConfig;

    private OucConfig updateInfoConfig;

    /**
     * Static, so every instance uses the same cleaner; cleanInstallState uses it to clear the
     * install and upgrade caches.
     */
    private static AppCacheManager installFileCleaner = ServiceFactory.create();

    /**
     * firmwarePath and firmwareVersion are filled by the reportEvent callback in startAutoInstall
     * and copied into appConfig as the upgrade version id and name.
     */
    private String firmwarePath;

    private String firmwareVersion;

    /**
     * Set when the user leaves the install screen; later auth results then install nothing.
     */
    private volatile boolean isStopped = false;


    /**
     * Holder idiom: the JVM creates INSTANCE once, lazily, on the first getInstance call, under
     * class initialization locking.
     */
    private static class InstallManagerHolder {
        private final static InstallManager INSTANCE = new InstallManager();

        static InstallManager getInstance() {
            return INSTANCE;
        }
    }


    /**
     * updateInfoConfig is only used for the report URL logged in installFirmware.
     */
    public InstallManager() {
        appConfig = TallaVexApplication.getConfig();
        updateInfoConfig = appConfig.getOrCreateAccessoryHelper();
    }

    public static InstallManager getInstance() {
        return InstallManagerHolder.getInstance();
    }

    /**
     * Reached through dispatchInstallResult for error code 8, after a failed package check.
     */
    private void finishInstallActivity() {
        cleanInstallState();

        if (context instanceof Activity) {
            ((Activity) context).finish();
            showSystemUpdateScreen();
        }
    }

    public void startInstall(Context context, boolean isAutoInstall) {
        LogUtil.logInfo(TAG, "startInstall isAutoInstall=" + isAutoInstall);
        this.context = context;
        // Resetting here keeps a stopInstall from an earlier run from blocking this one.
        isStopped = false;

        // A failed check has already shown or stored its error inside checkInstallPrerequisites,
        // so this only returns.
        if (!checkInstallPrerequisites()) {
            LogUtil.logWarn(TAG, "startInstall check fail");
            return;
        }
        // 上报开始安装的状态码
        HiAnalyticsReporter.reportStartInstall(context, 530, !HotPatchUtil.isHotPatchOnlyUpdate(), isAutoInstall ? "auto" : "manul");
        installNow();

    }

    /**
     * Maps an auth failure code to an install error code: -2 gives 5, 1 gives 7, and any other
     * value, such as 0 or 3, gives 6. dispatchInstallResult later closes the update screen for 5
     * and 6 but cancels the whole install for 7.
     */
    private int mapErrorCode(int errorCode) {
        if (errorCode == -2) {
            return 5;
        } else if (errorCode == 1) {
            return 7;
        }
        return 6;
    }

    /**
     * Reached from the auth thread through callOnAuthFailed. It sets the auth item flag back to
     * false and dismisses the dialog before deciding whether to report the error.
     */
    private void onAuthFailed(ArrayList<BaseAuthAction> paramArrayList, UpdateNoticeDialog dialog, final int errorCode) {
        LogUtil.logInfo(TAG, "systemUpdateAuth return onFailed");
        UpdateAuthHelper.setUpdateAuthItemsFlag(paramArrayList, false);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (isContinueInstall()) {
            // handleInstallError shows dialogs and finishes activities, so it is posted to the
            // main looper instead of running on the auth thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleInstallError(mapErrorCode(errorCode));
                }
            });
        }

    }

    /**
     * Unlike onAuthFailed, the install starts before the dialog is dismissed and runs directly on
     * the thread that delivered the result.
     */
    private void onAuthSuccess(ArrayList<BaseAuthAction> paramArrayList, UpdateNoticeDialog dialog) {
        LogUtil.logInfo(TAG, "systemUpdateAuth return onSuccess");
        UpdateAuthHelper.setUpdateAuthItemsFlag(paramArrayList, false);

        if (isContinueInstall()) {
            installFirmware();
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Activity callers get a dialog, and closing it runs dispatchInstallResult; other callers get
     * no UI.
     */
    private void handleInstallError(int errorCode) {
        if (!(context instanceof Activity)) {
            // Without an Activity, codes 8 and 7 also wipe the downloaded update state.
            if (errorCode == 8
                || errorCode == 7) {
                // 清理下载的版本文件
                cleanInstallState();
            }

            // 如果不是A/B分区设备，将安装状态写到配置文件，供开机启动的时候显示安装错误框
            if (!CommonUtils.isVabSupported()) {
                // The stored code is read by UpdateStartupHandler.onBootCompleted, which shows the
                // matching dialog on the next boot and resets the code to 0.
                // handleScreenOff(false) may then put the device to sleep.
                UpdateConstants.saveInt(context, "install_fail_error_code", errorCode);
                UpdateStartupHandler startupHandler = new UpdateStartupHandler(context);
                startupHandler.handleScreenOff(false);
                if (AutoUpdateManager.getInstance().isStandByModel()) {
                    AutoUpdateManager.getInstance().saveModel("");
                    LogUtil.logWarn(TAG, "Update os done, no need update component right now.");
                }
            }
            return;
        }
        FinishListener listener = new FinishListener() {
            @Override
            public void onFinish() {
                dispatchInstallResult(errorCode);
            }
        };
        // Code 9 comes from the space check and gets the clear-cache dialog without the finish
        // listener, so dispatchInstallResult never runs for it.
        if (errorCode == 9) {
            String sizeStr = SpaceCheckUtil.getSpaceNotEnoughToInstall(
                Formatter.formatFileSize(context, TallaVexApplication.getConfig().getInstallRequiredSpace()));
            UpdateDialogManager.getInstance().showClearCacheDialog(context, sizeStr);
        } else {
            UpdateDialogManager.getInstance().showFirmwareErrorDialog(context, listener, errorCode);
        }
    }

    /**
     * The waiting dialog is shown only for Activity callers, but it is still passed along so
     * either auth path can dismiss it.
     */
    private void beginSystemAuth() {
        LogUtil.logInfo(TAG, "begin system auth");
        UpdateNoticeDialog dialog = new UpdateNoticeDialog(context, 3, null);

        if (context instanceof Activity) {
            dialog.show();
        }
        UpgradeStateManager upgradeStateManager = new UpgradeStateManager();
        upgradeStateManager.getDownloadState();
        List<XmlManager.NewVersionInfoXml.Component> targets = upgradeStateManager.getFullComponents();

        UpdateAuthManager updateAuthManager = new UpdateAuthManager();
        ArrayList<BaseAuthAction> authActionList = updateAuthManager.buildAuthActions();
        // Offline, each action's own checkAuthResult is used on this thread instead of the online
        // request.
        if (!CommonUtils.isNetworkAvailable(context)) {
            beginLocalAuth(authActionList, targets, dialog);
            return;
        }

        // 认证之前上报待安装的组件信息
        HiAnalyticsReporter.reportVersionIdsEvent138(context, targets);
        // onAuthFailed and onAuthSuccess set this flag back to false.
        UpdateAuthHelper.setUpdateAuthItemsFlag(authActionList, true);

        // The online auth runs on its own thread so the caller is not blocked; its result arrives
        // through AuthListener.
        Thread thread = new Thread(new AuthTask(this, targets, updateAuthManager, authActionList, dialog),
            "SystemUpdateAuthThread");
        thread.start();
    }

    /**
     * Resets what an ended install leaves behind: the new-version flag, update records, install
     * and upgrade caches, check status 1 and the update state.
     */
    private void cleanInstallState() {
        // 清理固件升级状态信息标识
        TvUpdateHelper.setNewVersionFlag("false");
        // 清理升级本次更新的历史记录
        CommonUtils.clearUpdateRecords(context);
        // 清理安装时不需要的文件，验证包
        installFileCleaner.clearInstallCache(context);
        installFileCleaner.clearUpgradeCache(context);

        appConfig.setCheckStatus(1);

        // 重置升级状态标志
        CommonUtils.resetUpdateState();

    }

    /**
     * Runs when the error dialog closes. Codes 1, 5 and 6 close the update screen, 7 cancels
     * downloads and cleans up, 8 cleans up and returns to version check, and other codes do
     * nothing. Example: a local auth failure passes 1 and only closes the screen, while a server
     * failure code 1 maps to 7 and cancels the install.
     */
    private void dispatchInstallResult(int errorCode) {
        switch (errorCode) {
            case 1:
            case 5:
            case 6:
                closeUpdateDialog();
                break;
            case 7:
                cancelInstall();
                break;
            case 8:
                finishInstallActivity();
                break;
            default:
                break;
        }
    }

    private void cancelInstall() {
        // 取消下载请求
        CommonUtils.cancelAllDownload();

        // 清理固件升级状态信息标识
        cleanInstallState();

        // 关闭固件升级对话框后，刷新界面显示为版本检查界面
        if (context instanceof Activity) {
            ((Activity) context).finish();
            showSystemUpdateScreen();
        }
    }

    /**
     * Hands the current download percent and empty extra lists to
     * RecoveryCommandUtils.prepareInstall; the listener records the reported version id and name.
     */
    private void startAutoInstall(ArrayList<String> extraPackages, ArrayList<Integer> extraShares) {

        UpgradeStateManager upgradeStateManager = new UpgradeStateManager();
        upgradeStateManager.getDownloadState();
        int percent = upgradeStateManager.getProgressPercent();

        RecoveryCommandUtils.prepareInstall(extraPackages, extraShares, percent, context, new InstallStatusListener() {

            @Override
            public void reportEvent(String setType, String patchVersion) {
                super.reportEvent(setType, patchVersion);
                firmwarePath = setType;
                firmwareVersion = patchVersion;
                appConfig.setUpgradeVersionId(firmwarePath);
                appConfig.setUpgradeVersionName(firmwareVersion);
            }
        }, false);
    }

    /**
     * VAB devices with a HOTA update start the dispatcher and, when direct install is allowed from
     * an Activity, switch to the progress screen and close the current one. All other devices only
     * start the dispatcher.
     */
    private void installFirmware() {
        LogUtil.logToFile("[install]install Firmware Package");
        if (CommonUtils.isVabSupported() && UpdateTypeUtils.isHotaUpdateAvailable()) {
            // VAB 分区安装方式
            LogUtil.logInfo(TAG, "FirmwareNewVersionPresenter install vab!");
            InstallDispatcher.startInstall(context, new InstallStatusListener() {

                @Override
                public void reportStage(String stage) {
                    super.reportStage(stage);

                }
            });
            if (CommonUtils.isDirectInstallAllowed() && context instanceof Activity) {
                Intent intent = new Intent(context, InstallProgressActivity.class);
                // CLEAR_TASK only takes effect together with NEW_TASK; the pair replaces the
                // existing task with the progress screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(context, intent);
                ((Activity) context).finish();
            }
        } else {
            InstallDispatcher.startInstall(context, new InstallStatusListener() {
                @Override
                public void reportStage(String stage) {
                    super.reportStage(stage);
                    if ("initHotPatchInstallView".equals(stage)) {
                        // 此阶段无需额外处理
                    }
                }
            });

        }
        LogUtil.logDebug(TAG, "!!! COLD_INSTALLING TO INSTALL XmlManager.UpdateLogXml.SERVERURI "
            + updateInfoConfig.getUpdateReportUrl() + " !!!");
        // Third-party app check data is cleared on both paths once the install has been started.
        ThirdAppCheckedUtils.clearThirdAppCheckData(context);
    }

    /**
     * HOTA updates save zone optimize data first. prepareInstall runs before the self-update
     * check, so it happens whichever path follows.
     */
    private void installNow() {
        if (RomSizeInfoUtil.isHotaUpdate()) {
            RomSizeInfoUtil.saveZoneOptimizeInfoData();
        }

        startAutoInstall(new ArrayList<>(), new ArrayList<>());
        if (SelfUpdateHelper.isSelfUpdateInstalling(context)) {
            SelfUpdateHelper.selfUpdateInstallNow(false);
        } else {
            LogUtil.logToFile("[install]install Now");
            beginSystemAuth();
        }
    }

    /**
     * Checks space first, failing with code 9, then the downloaded package, failing with code 8.
     * The first failure reports, handles its error and returns false, so the package is not
     * verified when space is short.
     */
    private boolean checkInstallPrerequisites() {
        // 检查安装空间大小是否匹配
        if (!CommonUtils.isInstallSpaceEnough()) {
            handleInstallError(9);
            HiAnalyticsReporter.reportDownloadDialogNotShow(context,
                526,
                "check fail in install space");
            return false;
        }

        // 校验下载的升级包文件
        if (!CommonUtils.verifyUpdateFile(CommonUtils.getUpdateFile(TallaVexApplication.getInstance(), false))) {
            HiAnalyticsReporter.reportDownloadDialogNotShow(context,
                526,
                "check fail in verify file");
            handleInstallError(8);
            return false;
        }
        return true;
    }

    /**
     * Blocks the install after stopInstall, or when an Activity started it but direct install is
     * not allowed; non-Activity callers always pass the second check.
     */
    private boolean isContinueInstall() {
        if (isStopped) {
            LogUtil.logInfo(TAG, "isContinueInstall false, install stopped");
            return false;
        }
        if ((context instanceof Activity) && !CommonUtils.isDirectInstallAllowed()) {
            LogUtil.logInfo(TAG, "isContinueInstall false");
            return false;
        }
        LogUtil.logInfo(TAG, "isContinueInstall true");
        return true;
    }

    /**
     * Walks the auth actions in order and stops at the first one whose checkAuthResult is
     * non-zero, reporting error 1. The install starts only after the last index passes, for
     * example at i == 2 with three actions. With an empty list the loop never runs, so neither
     * outcome happens and the dialog stays as it is.
     */
    private void beginLocalAuth(ArrayList<BaseAuthAction> paramArrayList, List<XmlManager.NewVersionInfoXml.Component> targets,
                                UpdateNoticeDialog dialog) {
        LogUtil.logDebug(TAG, "beginSystemUpdateBeforeInstallFirmware->no network when click update");
        HiAnalyticsReporter.reportSystemUpdateAuthStart(context, targets, "LOCAL_AUTH_RESULT");

        int size = paramArrayList.size();
        int i = 0;
        while (i < size) {
            if (paramArrayList.get(i).checkAuthResult(context) != 0) {
                LogUtil.logInfo(TAG, "startUsePreAuth local auth info not available");
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isContinueInstall()) {
                    handleInstallError(1);
                }
                break;
            }

            if (i == size - 1) {
                LogUtil.logInfo(TAG, "startUsePreAuth local auth success");
                HiAnalyticsReporter.reportSystemUpdateAuthSuccess(context, targets, "LOCAL_AUTH_RESULT");

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (isContinueInstall()) {
                    installFirmware();
                }
            } else {
                LogUtil.logDebug(TAG, "startUsePreAuth");
            }
            i++;
        }
    }

    /**
     * Closes the calling Activity and opens the update status screen only when DownloadActivity is
     * on top.
     */
    private void closeUpdateDialog() {
        if (context instanceof Activity) {
            if (CommonUtils.isActivityTop(DownloadActivity.class.getName())) {
                ((Activity) context).finish();

                showUpdateStatusScreen();
            }
        }
    }

    /**
     * The user left the install screen: a pending auth result no longer starts the install.
     */
    public void stopInstall() {
        LogUtil.logInfo(TAG, "stopInstall");
        isStopped = true;
    }

    /**
     * This and showUpdateStatusScreen open their screen in a cleared new task, which discards the
     * old activity stack.
     */
    public void showSystemUpdateScreen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, VersionCheckActivity2.class);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    public void showUpdateStatusScreen() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, UpdateActivity.class);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * These static bridges let AuthTask and AuthListener in this package reach the private context
     * and result handlers.
     */
    static Context getContext(InstallManager installManager) {
        return installManager.context;
    }

    static void callOnAuthFailed(InstallManager installManager, ArrayList<BaseAuthAction> paramArrayList, UpdateNoticeDialog dialog, int errorCode) {
        installManager.onAuthFailed(paramArrayList, dialog, errorCode);
    }

    static void callOnAuthSuccess(InstallManager installManager, ArrayList<BaseAuthAction> paramArrayList, UpdateNoticeDialog dialog) {
        installManager.onAuthSuccess(paramArrayList, dialog);
    }
}
