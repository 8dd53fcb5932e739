/*
 * Runs a background install of a downloaded COTA package. installInBackGround checks the package
 * files and verifies them, then checks free space, battery and a system property; if all pass, it
 * runs an update authorization on a worker thread before starting a hot install. The authorization
 * result comes back as a message to a lazily created handler, which turns it into progress or a
 * failure. processOnlyApkInstall either posts a reminder notification or starts
 * CotaInstallHelper.startPmsNormalInstall, whose result arrives on a main-thread handler. The
 * singleton holds one shared callback field, and all progress and failure codes go through
 * whichever InstallCallback was stored last.
 */
package com.hihonor.android.tallavex.newThird.googlepai.bginstall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.tallavex.security.UpdateAuthHelper;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.cota2.CotaInstallHelper;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaFileUtils;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaStringUtils;
import com.hihonor.android.tallavex.updateauth.impl.UpdateAuthCallback;
import com.hihonor.android.tallavex.updateauth.manager.UpdateAuthManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台安装管理类
 */
public class BgInstallManager {

    private static final String TAG = "COTA_OUC";

    /**
     * Used as the what value of the authorization result message. It is also the progress code
     * passed to onInstallUpdate when that result arrives, after 101 is sent before authorization
     * and before 103 is sent ahead of the hot install.
     */
    private static final int AUTH_RESULT_MSG = 102;

    /**
     * Created lazily by getInstance; every caller shares its callback and waitHandler fields.
     */
    private static BgInstallManager instance;

    /**
     * Created when the first authorization result arrives and reused after that, so it stays bound
     * to the looper chosen that first time.
     */
    private InstallWaitHandler waitHandler;

    /**
     * Receives the result of startPmsNormalInstall on the main thread. A what of 16 goes to
     * handleInstallSuccess; every other what is passed as the status to handleInstallFail. Both
     * calls pass 2 as the second argument.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 16) {
                CotaInstallHelper.handleInstallSuccess(2);
            } else {
                OucLog.info(TAG, "BgInstallManager, status is " + msg.what);
                CotaInstallHelper.handleInstallFail(msg.what, 2);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 安装回调接口
     *
     */
    public interface InstallCallback {

        /**
         * 更新状态
         *
         * @param updateType updateType
         */
        void onUpdate(int updateType);

        /**
         * 提示安装失败
         *
         * @param failType failType
         */
        void onFailed(int failType);
    }

    /**
     * Target of onInstallUpdate and onInstallFailed; while it is null, events are dropped.
     * installInBackGround and processOnlyApkInstall each replace it, so the latest caller receives
     * every later event, including results from an authorization still in progress.
     */
    private InstallCallback callback;

    /**
     * Set by processOnlyApkInstall. Progress is forwarded to the details screen only when that
     * activity is already on top, so a status change never opens the screen by itself. Any failure
     * opens the screen with the restart-and-install dialog action and refreshUI set to true.
     */
    private InstallCallback defaultCallback = new InstallCallback() {
        @Override
        public void onUpdate(int updateType) {
            if (CommonUtils.isActivityOnTop(UpdateTypeUtils.getDetailsActivityClass().getName())) {
                forwardToDownloadActivity("UpdateUiWhenBGInstalling", updateType, false);
            }
        }

        @Override
        public void onFailed(int failType) {
            OucLog.info(TAG, "install background failed, popup");
            forwardToDownloadActivity("PopRestartAndInstallDialog", -1, true);
        }
    };

    private BgInstallManager() {

    }

    /**
     * 取后台安装管理类单例模式对象
     *
     * @return BgInstallManager
     */
    public static synchronized BgInstallManager getInstance() {
        // Synchronized so that two threads calling at the same moment cannot create two instances.
        if (instance == null) {
            instance = new BgInstallManager();
        }
        return instance;
    }

    /**
     * Turns the authorization status carried in msg.obj into an outcome. Progress 102 is always
     * reported first. Then -1, 1 and -2 become failure types 6, 7 and 8, 0 continues to
     * rebootToInstallCota, and any other value is only logged. Messages with any other what are
     * ignored.
     */
    private class InstallWaitHandler extends Handler {
        InstallWaitHandler() {
        }

        InstallWaitHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTH_RESULT_MSG:
                    // Fallback for a non-Integer obj. Because 2 matches none of the handled cases,
                    // such a message reports progress 102 and is then only logged.
                    int status = 2;
                    if (msg.obj instanceof Integer) {
                        status = (Integer) msg.obj;
                    }
                    onInstallUpdate(AUTH_RESULT_MSG);
                    // 首先检测系统异常
                    if (status == -1) {
                        OucLog.info(TAG, "BGInstall--InstallWaitHandler updateAuth system error");
                        onInstallFailed(6);
                    } else if (status == 1) {
                        OucLog.info(TAG, "BGInstall--InstallWaitHandler updateAuth failed");
                        onInstallFailed(7);
                    } else if (status == -2) {
                        OucLog.info(TAG, "BGInstall--InstallWaitHandler updateAuth server error");
                        onInstallFailed(8);
                    } else if (status == 0) {
                        OucLog.info(TAG, "BGInstall--InstallWaitHandler updateAuth success");
                        rebootToInstallCota();
                    } else {
                        OucLog.debug(TAG, "handleMessage status = " + status);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Prefers the looper of the calling thread, so the result is handled on the thread that
     * delivered the authorization callback. If that thread has no looper, the main looper is used,
     * and the no-argument constructor is the last resort. Once a handler exists, it is kept.
     */
    private void initInstallWaitHandler() {
        if (waitHandler != null) {
            OucLog.info(TAG, "BgInstallManager--initInstallWaitHandler not null");
            return;
        }
        Looper looper = Looper.myLooper();
        if (looper != null) {
            OucLog.info(TAG, "BGInstall--looper in myLooper");
            waitHandler = new InstallWaitHandler(looper);
            return;
        }
        looper = Looper.getMainLooper();
        if (looper != null) {
            OucLog.info(TAG, "BGInstall--looper in MainLooper");
            waitHandler = new InstallWaitHandler(looper);
        } else {
            waitHandler = new InstallWaitHandler();
        }
    }

    private void installCota() {
        OucLog.info(TAG, "BGInstall--installCota");
        beginSystemUpdateBeforeInstall();
    }

    /**
     * Posts the persistent reminder that opens CotaNewVersionDetailsActivity with the
     * reboot_to_install action; night mode changes only the message text.
     */
    private void showInstallReminder() {
        Context context = TallaVexApplication.getInstance();
        if (TallaVexApplication.getConfig().isNightMode()) {
            CotaManager.showAlwaysRemindNotification(2131241341,
                CotaStringUtils.getNightNotificationText(CotaStringUtils.Situation.INSTALLED_NIGHT_NOTIFICATION),
                context, CotaNewVersionDetailsActivity.class, "reboot_to_install");
        } else {
            CotaManager.showAlwaysRemindNotification(2131241341,
                context.getString(R.string.cota2_operator_auto_install_remind_message_lite_only_app), context,
                CotaNewVersionDetailsActivity.class, "reboot_to_install");
        }
    }

    /**
     * Failure types used in this class: 0 package missing or not verified, 1 low space, 2 low
     * battery, 4 no network, 5 upgrade forbidden, 6 to 8 authorization errors, 9 system property
     * off, 10 auto install off.
     */
    private void onInstallFailed(int failType) {
        if (callback != null) {
            OucLog.info(TAG, "BgInstall--onFailed failType is " + failType);
            callback.onFailed(failType);
        }
    }

    private void onInstallUpdate(int status) {
        if (callback != null) {
            OucLog.info(TAG, "BgInstall--onUpdate updateType is " + status);
            callback.onUpdate(status);
        }
    }

    /**
     * Fails with type 4 when there is no network. The authorization items are flagged before the
     * worker thread starts and unflagged in both result paths, so the flag covers the whole
     * request. Progress 101 is reported before the thread starts. The result is not acted on in
     * the callback; it is posted to waitHandler as AUTH_RESULT_MSG.
     */
    private void beginSystemUpdateBeforeInstall() {
        OucLog.info(TAG, "BGInstall--beginSystemUpdateBeforeInstallCota");
        if (!CommonUtils.isNetworkAvailable(TallaVexApplication.getInstance())) {
            OucLog.debug(TAG, "BGInstall--beginSystemUpdateBeforeInstallCota->no network when click update");
            onInstallFailed(4);
            return;
        }
        final UpdateAuthManager authManager = new UpdateAuthManager();
        final ArrayList authActions = authManager.buildAuthActions();
        UpdateAuthHelper.setUpdateAuthItemsFlag(authActions, true);

        onInstallUpdate(101);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateAuthCallback authCallback = new UpdateAuthCallback() {
                    @Override
                    public void onFailed(int errCode) {
                        authManager.removeCallback(this);
                        OucLog.debug(TAG, "BGInstall--systemUpdateAuth return onFailed errorCode:" + errCode);
                        UpdateAuthHelper.setUpdateAuthItemsFlag(authActions, false);
                        initInstallWaitHandler();
                        // errCode becomes msg.obj, autoboxed to the Integer that
                        // InstallWaitHandler expects; for example, errCode -2 leads to failure
                        // type 8.
                        Message.obtain(waitHandler, AUTH_RESULT_MSG, errCode).sendToTarget();
                    }

                    @Override
                    public void onSuccess() {
                        authManager.removeCallback(this);
                        OucLog.debug(TAG, "BGInstall--systemUpdateAuth return onSuccess");
                        UpdateAuthHelper.setUpdateAuthItemsFlag(authActions, false);
                        initInstallWaitHandler();
                        // 0 is the status that InstallWaitHandler treats as success, which leads
                        // on to rebootToInstallCota.
                        Message.obtain(waitHandler, AUTH_RESULT_MSG, 0).sendToTarget();
                    }
                };
                // The same callback is registered with addCallback and also passed to
                // systemUpdateAuth; each of its two methods removes it when it fires.
                authManager.addCallback(authCallback);
                authManager.systemUpdateAuth(TallaVexApplication.getInstance(), authCallback, false, authActions);
            }
        }, "BeginSystemUpdateBeforeInstallCotaThread").start();
    }

    /**
     * Runs on waitHandler's thread after a successful authorization. If upgrades are forbidden, it
     * ends with failure type 5. Otherwise it cancels the install notification, reports progress
     * 103 and starts the hot install. The file name and size are read only for the log.
     */
    private void rebootToInstallCota() {
        Context context = TallaVexApplication.getInstance();
        if (CommonUtils.isUpgradeForbidden()) {
            OucLog.info(TAG, "BGInstall--rebootToInstallCota Upgrade Forbidden return null");
            onInstallFailed(5);
            return;
        }
        String cotaFileName = CotaFileUtils.getFileNameForCotaInstall(context);
        String cotaSize = CotaSettings.getInstance().getCurrentPackageSize();
        OucLog.info(TAG, "BGInstall--COLD_INSTALLING TO INSTALL " + cotaFileName + "cotaSize is " + cotaSize);
        CotaManager.cancelInstallNotification();
        onInstallUpdate(103);
        GooglePaiCota.startCotaHotInstall();
    }

    /**
     * Opens the details activity from the application context, using action as the intent action.
     * Only the two known actions add extras: the dialog request gets autoInstallFlag true and
     * refreshFailedUI, and the UI update gets updateType. Any other action is logged and sent with
     * an empty bundle.
     */
    public static void forwardToDownloadActivity(String action, int updateType, boolean refreshUI) {
        Bundle bundle = new Bundle();
        if ("PopRestartAndInstallDialog".equals(action)) {
            bundle.putBoolean("autoInstallFlag", true);
            bundle.putBoolean("refreshFailedUI", refreshUI);
        } else if ("UpdateUiWhenBGInstalling".equals(action)) {
            bundle.putInt("updateType", updateType);
        } else {
            OucLog.info(TAG, "forwardToDownloadActivity action = " + action);
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(TallaVexApplication.getInstance(), UpdateTypeUtils.getDetailsActivityClass());
        intent.setAction(action);
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP makes an
        // instance already on top receive the intent through onNewIntent instead of a new one
        // being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(TallaVexApplication.getInstance(), intent);
    }

    /**
     * 后台安装
     *
     * @param isAutoInstall 是否自动安装
     * @param installCallback 安装过程回调
     */
    public void installInBackGround(boolean isAutoInstall, InstallCallback installCallback) {
        // Runs before the auto-install check, so it happens on every call, including calls that
        // end with failure type 10.
        CommonUtils.prepareCotaInstall();

        // With auto install off, the callback is stored first so that failure type 10 still
        // reaches the caller.
        if (!isAutoInstall) {
            OucLog.info(TAG, "BGInstall--installInBackGround stop, autoInstallFlag is " + isAutoInstall);
            callback = installCallback;
            onInstallFailed(10);
            return;
        }

        OucLog.info(TAG, "BGInstall--installInBackGround start");
        Context context = TallaVexApplication.getInstance();
        // When the COTA property is on and GooglePaiCota reports an upgrade, the install is handed
        // to GooglePaiCota.rebootToInstallCota. This path returns before installCallback is
        // stored, so the caller gets no progress or failure report.
        if (CotaSettings.getInstance().isCotaSystemPropEnabled() && GooglePaiCota.isCotaUpgradeAvailable()) {
            GooglePaiCota.rebootToInstallCota(context);
            return;
        }
        callback = installCallback;
        List<String> filePath = CotaFileUtils.getInitInstallFilePaths(context);
        // Read before verification. When true, the COTA app file must also exist; for example, a
        // verified package whose app file is missing still fails with type 0.
        boolean cotaAppFileExist = ApkDataAccess.hasValidNeedDownloadApk();
        // The checks run in a fixed order and stop at the first failure: package, space, battery,
        // then the system property. Authorization starts only when all of them pass.
        if (filePath.size() > 0) {
            boolean verifyBoolean = CotaFileUtils.verifyFirmwarePackage(filePath);
            if (cotaAppFileExist) {
                boolean isCotaFileExist = CotaUtils.isCotaAppFileExists();
                verifyBoolean = verifyBoolean && isCotaFileExist;
            }

            if (!verifyBoolean) {
                OucLog.info(TAG,
                    "BGInstall--the UpdatePackage has not been exists, refresh this application when re-login this "
                        + "page");
                onInstallFailed(0);
                return;
            }

            if (!CotaFileUtils.isSpaceEnoughForCota()) {
                onInstallFailed(1);
                return;
            }

            if (!CotaManager.isBatterySufficient()) {
                onInstallFailed(2);
                return;
            }
            // If the property is on but no upgrade was reported at the top, the install proceeds
            // to installCota here; if the property is off, it fails with type 9.
            if (!CotaSettings.getInstance().isCotaSystemPropEnabled()) {
                OucLog.info(TAG, "BGInstall--installInBackGround need auto install");
                onInstallFailed(9);
            } else {
                installCota();
            }
        } else {
            OucLog.info(TAG, "BGInstall--filePath is null!!");
            onInstallFailed(0);
        }
    }

    /**
     * Same persistent notification as the reminder, but with download-finished text and the
     * activity class chosen by UpdateTypeUtils.
     */
    private void showDownloadFinishNotification() {
        Context context = TallaVexApplication.getInstance();
        CotaManager.showAlwaysRemindNotification(2131241341,
            context.getString(R.string.cota_log_download_finish_only_app), context, UpdateTypeUtils
                .getDetailsActivityClass(), "reboot_to_install");
    }

    /**
     * 处理仅含apk的cota包安装
     *
     * @param isDirUpdate 是否忽略静默升级标识直接升级
     */
    public void processOnlyApkInstall(boolean isDirUpdate) {
        // Replaces any caller-supplied callback, so failures from this path go through
        // defaultCallback to the details screen.
        callback = defaultCallback;
        boolean isSlientOrNaviModel = TallaVexApplication.getConfig().isSilentOrNaviMode();
        OucLog.info(TAG, "processOnlyApkInstall isAuto =" + isSlientOrNaviModel + " dir =" + isDirUpdate);
        // Outside silent or navi mode, and without isDirUpdate, no install starts; the user only
        // gets a notification. Force install shows the download-finished notification; otherwise
        // the reminder is shown.
        if (!isSlientOrNaviModel && !isDirUpdate) {
            if (CotaSettings.getInstance().isForceInstallOne()) {
                OucLog.info(TAG, "cota force install, show notification");
                showDownloadFinishNotification();
            } else {
                showInstallReminder();
            }
        } else {
            // Space is checked before battery, with the same failure types 1 and 2 as in
            // installInBackGround; this path has no network or authorization step.
            if (!CotaFileUtils.isSpaceEnoughForCota()) {
                onInstallFailed(1);
                return;
            }
            if (!CotaManager.isBatterySufficient()) {
                onInstallFailed(2);
                return;
            }
            // The install result comes back as a message to mainHandler.
            CotaInstallHelper.startPmsNormalInstall(mainHandler);
        }
    }
}
