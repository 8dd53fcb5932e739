/*
 * Runs the live (no-reboot) COTA install path. After an install reset it polls Settings.Global
 * once a second for per-module results and posts a result message to the base class handler: 101
 * when all modules succeed, 102 when all settle with some failures, 103 on timeout. It also
 * records per-module statistics. The prop-driven step is separate: finishRebootInstall sets the
 * live-update prop to "start", and a 200 ms timer waits for "finish" or "failed" and posts
 * HOT_UPDATE_* messages that onUnknownStatus acts on. handleInstallResult reports the outcome and
 * then either clears the install state or leaves it waiting for a reboot. The single instance's
 * successModules, failedModules and cotaStarted are read and written both by the timer thread and
 * by callers.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsInstallManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaPropUtils;
import com.hihonor.android.tallavex.cota2.report.CotaReporter;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CotaInstallHandler extends CotaInstallerBase {
    private static final String TAG = "COTA_OUC";

    /**
     * Poll period in ms for the module-result timer. onInstallReset also multiplies the retry
     * count by it to get its fallback delay, so 30 retries give 30000 ms.
     */
    private static final int TIMEOUT_CHECK_INTERVAL = 1000;
    /**
     * Poll period in ms for the live-update prop timer in dealWithApkAndHwCfg.
     */
    private static final int PROP_CHECK_INTERVAL = 200;
    /**
     * Status codes for the prop-driven update. They are stored through setCotaStatus and also
     * posted as handler message codes; onUnknownStatus switches on 12 to 14.
     */
    private static final int HOT_UPDATE_START = 11;
    private static final int HOT_UPDATE_FINISH = 12;
    private static final int HOT_UPDATE_FAILED = 13;
    private static final int HOT_UPDATE_TIME_OUT = 14;

    /**
     * Created lazily by getInstance, which is synchronized so only one instance is built.
     */
    private static CotaInstallHandler instance;

    // for multi-modules.
    private int timeoutCount = 0;
    /**
     * Settings.Global keys polled for per-module results. A round ends once successModules and
     * failedModules together hold as many entries as this array.
     */
    private final String[] modules = new String[] {
        "cota_stk",
        "cota_hwcarrierconfig",
        "cota_settingsprovider"
    };

    private Timer timer;
    /**
     * Modules settled in the current round. startModuleCheck clears them, and reportModuleStatus
     * reads them after each result is sent.
     */
    private ArrayList<String> successModules = new ArrayList<>();
    private ArrayList<String> failedModules = new ArrayList<>();

    // check if cotaStart has been called.
    private volatile boolean cotaStarted = false;

    protected CotaInstallHandler() {
    }

    /**
     * Get an instance of CotaInstallHandler
     *
     * @return CotaInstallHandler
     */
    public static synchronized CotaInstallHandler getInstance() {
        if (instance == null) {
            instance = new CotaInstallHandler();
        }
        return instance;
    }

    /**
     * Starts a timer that polls the result of each module in Settings.Global.
     * Modules that already succeeded or failed are skipped.
     */
    private void startModuleCheck() {
        // Per-round state is reset before scheduling, so results and the start guard from an
        // earlier round don't carry over.
        timer = new Timer();
        timeoutCount = 0;
        successModules.clear();
        failedModules.clear();
        cotaStarted = false;

        // skip the stk module if the stk apk is not installed.
        if (!isApkAvailable("com.android.stk")) {
            // Counting stk as already succeeded takes it out of polling and still lets the
            // all-success total of three be reached.
            successModules.add("cota_stk");
        }

        // The task runs at once and then every TIMEOUT_CHECK_INTERVAL ms on the timer's own
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Context ctx = TallaVexApplication.getInstance();
                ContentResolver contentResolver = ctx.getContentResolver();
                StringBuilder result = new StringBuilder();
                for (String module : modules) {
                    // if the module is already in the list, continue.
                    if (successModules.contains(module) || failedModules.contains(module)) {
                        continue;
                    }
                    // Each stored value is prefixed with the downloaded COTA version. After
                    // removePrefix the remainder decides the case: "_1" is success, "_2" is
                    // failure, and "_0" or any other value leaves the module pending for the next
                    // poll.
                    String downloadedVersion = CotaPropUtils.getDownloadedCotaVersion(ctx);
                    String cotaResult = Settings.Global.getString(contentResolver, module);
                    result.append("checkAllModules, module: ").append(module);
                    cotaResult = CotaManager.removePrefix(cotaResult, downloadedVersion);
                    result.append(" result: ").append(cotaResult);
                    if ("_0".equalsIgnoreCase(cotaResult)) {
                        result.append(", ").append("initialized");
                    } else if ("_2".equalsIgnoreCase(cotaResult)) {
                        result.append(", ").append("failed");
                        OucLog.log("cota install: module = " + module);
                        failedModules.add(module);
                    } else if ("_1".equalsIgnoreCase(cotaResult)) {
                        result.append(", ").append("success");
                        successModules.add(module);
                    } else {
                        result.append(", ").append("unknown result");
                    }

                    // Once stk has settled, the COTA install may start without waiting for the
                    // other modules. tryStartCotaInstall keeps this to one start per round even
                    // though it is reached on every checked module.
                    if (isStkDone()) {
                        tryStartCotaInstall();
                    }
                }
                OucLog.info(TAG, result.toString());

                // Example: stk success, carrierconfig failed and settingsprovider success give 2
                // successes, not 3. With 1 failure the total is 2 + 1 = 3, which matches
                // modules.length, so the result is 102.
                if (successModules.size() == modules.length) {
                    sendResultMessage(101);
                    timer.cancel();
                } else if (successModules.size() + failedModules.size() == modules.length) {
                    sendResultMessage(102);
                    timer.cancel();
                } else {
                    OucLog.debug(TAG, "checkAllModules");
                    timeoutCount++;
                    if (CotaSettings.getInstance().getResultRetryTimes() == timeoutCount) {
                        OucLog.info(TAG, "checkAllModules, result: timeout.");
                        sendResultMessage(103);
                        if (!isStkDone()) {
                            tryStartCotaInstall();
                        }
                        timer.cancel();
                    }
                }
            }
        }, 0, TIMEOUT_CHECK_INTERVAL);
    }

    // records the result code of each module for the pai statistics
    private void reportModuleStatus() {
        // The stk package check wraps every entry, so nothing at all is recorded when stk is
        // absent. Otherwise each module maps to a success or failure code pair, for example
        // cota_settingsprovider gives 95 if it is in successModules and 96 if not.
        for (String oneModule : modules) {
            boolean isModuleUpgraded = successModules.contains(oneModule);
            if (isApkAvailable("com.android.stk")) {
                int code = -1;
                switch (oneModule) {
                    case "cota_hwcarrierconfig":
                        code = isModuleUpgraded ? 91 : 92;
                        break;
                    case "cota_stk":
                        code = isModuleUpgraded ? 99 : 100;
                        break;
                    case "cota_settingsprovider":
                        code = isModuleUpgraded ? 95 : 96;
                        break;
                    case "cota_launcher":
                        code = isModuleUpgraded ? 93 : 94;
                        break;
                    default:
                        break;
                }
                GooglePaiCota.recordResultForPai(code);
            }
        }
    }

    /**
     * Sends the carrier-config provider a "cota_live_update" update once. The persisted flag is
     * set only after the update call returns, so a null resolver or an IllegalArgumentException
     * leaves it unset and a later reset tries again.
     */
    private void notifyCarrierConfigLiveUpdate() {
        if (CotaSettings.getInstance().isHotHasNotifyHwcfg()) {
            return;
        }

        try {
            Context ctx = TallaVexApplication.getInstance();
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                ContentValues value = new ContentValues();
                value.put("tallavex_para", "cota_live_update");
                OucLog.info(TAG, "dealWithHwCfgLiveUpdate, notify CarrierConfig");
                resolver.update(Uri.parse(
                        "content://com.hihonor.carrierconfig.hwcarrierconfigprovider/hwcarrierconfigCotaUpdate"),
                        value, null, null);
                CotaSettings.getInstance().setHotHasNotifyHwcfg(true);
            }
        } catch (IllegalArgumentException e) {
            OucLog.error(TAG, "dealWithHwCfgLiveUpdate, got IllegalArgumentException : " + e.getMessage());
        }
        // The presets reload runs whether or not the notice succeeded, but it is skipped when the
        // early return above was taken.
        OucLog.info(TAG, "dealWithHwCfgLiveUpdate, reload tallavex_presets.xml!");
        TallaVexApplication.getSettings().reloadPresets(TallaVexApplication.getInstance());
    }

    /**
     * Maps the live-update prop to a status: "finish" gives 12, "failed" gives 13, and any other
     * value is treated as still started, 11.
     */
    private int getRealStatusFromInit() {
        int status;
        String updateResult = CotaPropUtils.getLiveUpdateProp();
        if ("finish".equalsIgnoreCase(updateResult)) {
            status = HOT_UPDATE_FINISH;
        } else if ("failed".equalsIgnoreCase(updateResult)) {
            status = HOT_UPDATE_FAILED;
        } else {
            status = HOT_UPDATE_START;
            OucLog.debug(TAG, "getRealStatusFromInit status = " + status);
        }
        return status;
    }

    /**
     * Any pending 103 is removed before sending, so the delayed fallback from onInstallReset
     * doesn't follow a result that already arrived. Module statistics are recorded each time a
     * result is sent.
     */
    private void sendResultMessage(int what) {
        Message msg = getHandler().obtainMessage();
        msg.what = what;
        getHandler().removeMessages(103);
        getHandler().sendMessage(msg);
        reportModuleStatus();
    }

    /**
     * Used for resume type 11. It goes on to install only when CotaManager reports the COTA update
     * succeeded, and otherwise finishes with failure for the same resume type.
     */
    private void handleCotaVersionResult(final int resumeType) {
        OucLog.info(TAG, "handleCotaVersionResult, resumeType:" + resumeType);
        if (CotaManager.isCotaUpdateSuccess()) {
            startInstall(resumeType);
        } else {
            finishWithFailure(resumeType);
        }
    }

    /**
     * Guarded by cotaStarted so prepareCotaInstall runs at most once per round, even though the
     * timer can reach this on several polls; startModuleCheck clears the flag for each new round.
     */
    private void tryStartCotaInstall() {
        // This returns without setting cotaStarted, so a later poll can still start the install
        // once a launcher refresh is needed.
        if (!CotaUtils.isNeedRefreshLauncher()) {
            return;
        }
        // The check and the set happen under the lock so that only one caller passes.
        // prepareCotaInstall itself runs outside the lock.
        synchronized (this) {
            if (cotaStarted) {
                return;
            }
            cotaStarted = true;
        }
        prepareCotaInstall();
    }

    /**
     * Returns true when PackageManager resolves the package. NameNotFoundException is logged and
     * gives false.
     */
    private boolean isApkAvailable(String apkName) {
        ApplicationInfo applicationInfo = null;
        try {
            Context ctx = TallaVexApplication.getInstance();
            applicationInfo = ctx.getPackageManager().getApplicationInfo(apkName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            OucLog.error(TAG, "isApkAvailable, " + apkName + " does not exist");
        }
        return applicationInfo != null;
    }

    private boolean isModuleDone(String module) {
        return successModules.contains(module) || failedModules.contains(module);
    }

    private boolean isStkDone() {
        return isModuleDone("cota_stk");
    }

    @Override
    public void onResumeInstallResult(int resumeType, int settingsInstallResult) {
        OucLog.info(TAG, "resumeAfterUnpack, resumeType=" + resumeType +
                ", status=" + settingsInstallResult);
        switch (settingsInstallResult) {
            case 3: {
                if (resumeType == 11) {
                    handleCotaVersionResult(resumeType);
                } else {
                    finishRebootInstall();
                }
                break;
            }
            case 6: {
                if (resumeType == 11) {
                    handleCotaVersionResult(resumeType);
                } else {
                    tryStartInstall(resumeType);
                }
                break;
            }
            case 5: {
                if (resumeType == 11) {
                    handleCotaVersionResult(resumeType);
                } else {
                    PmsInstallManager.getInstance().listenInstallResult(getHandler());
                    // Message 9 is a fallback posted after getPmsResultTimeout seconds, so 60
                    // gives 60000 ms.
                    getHandler().sendEmptyMessageDelayed(
                        9, CotaSettings.getInstance().getPmsResultTimeout() * 1000L);
                }
                break;
            }
            case 7: {
                if (resumeType == 11) {
                    handleCotaVersionResult(resumeType);
                } else {
                    tryStartInstall(resumeType);
                }
                break;
            }
            case HOT_UPDATE_START: {
                if (resumeType == 11) {
                    handleCotaVersionResult(resumeType);
                } else {
                    dealWithApkAndHwCfg();
                }
                break;
            }
            case HOT_UPDATE_FINISH: {
                if (resumeType == 11) {
                    handleCotaVersionResult(resumeType);
                } else {
                    PmsInstallManager.getInstance().startPmsInstall(getHandler());
                }
                break;
            }
            case HOT_UPDATE_FAILED: {
                if (resumeType == 11) {
                    handleCotaVersionResult(resumeType);
                } else {
                    OucLog.log("resumeAfterUnpack, status is STATUS_PROP_PROCESS_FAILED");
                    finishWithFailure(15);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onInstallReset() {
        int timeout = CotaSettings.getInstance().getResultRetryTimes();
        OucLog.info(TAG, "startHwCfgLiveUpdate. cota result retry times : " + timeout);
        startModuleCheck();
        getHandler().sendEmptyMessageDelayed(103,
            timeout * TIMEOUT_CHECK_INTERVAL);
        notifyCarrierConfigLiveUpdate();
    }

    @Override
    public void startDirectRebootInstall(final String binFile) {
        UpdateEngineInstaller installer = new UpdateEngineInstaller(binFile,
            engineParams, generateCallback(), "FreeRebootInstallImpl");
        installer.startUpdateZip();
    }

    /**
     * Polls the live-update prop every 200 ms on a new timer. "finish" and "failed" post and store
     * the matching status. After getPropResultRetryTimes unsettled polls it posts
     * HOT_UPDATE_TIME_OUT but stores HOT_UPDATE_FAILED; 50 retries is about 10 s.
     */
    protected void dealWithApkAndHwCfg() {
        final Timer propTimer = new Timer();
        propTimer.schedule(new TimerTask() {
            // The counter belongs to this TimerTask, so each call to dealWithApkAndHwCfg counts
            // its own retries.
            private int propTimeoutCount = 0;

            @Override
            public void run() {
                final String processResult = CotaPropUtils.getLiveUpdateProp();
                OucLog.info(TAG, "dealWithApkAndHwCfg, checking prop result: " + processResult);
                if ("finish".equalsIgnoreCase(processResult)) {
                    getHandler().sendEmptyMessage(HOT_UPDATE_FINISH);
                    setCotaStatus(HOT_UPDATE_FINISH);
                    propTimer.cancel();
                } else if ("failed".equalsIgnoreCase(processResult)) {
                    getHandler().sendEmptyMessage(HOT_UPDATE_FAILED);
                    setCotaStatus(HOT_UPDATE_FAILED);
                    propTimer.cancel();
                } else {
                    OucLog.debug(TAG, "dealWithApkAndHwCfg");
                    propTimeoutCount++;
                    if (CotaSettings.getInstance().getPropResultRetryTimes() == propTimeoutCount) {
                        OucLog.info(TAG, "dealWithApkAndHwCfg, checking prop result: timeout");
                        getHandler().sendEmptyMessage(HOT_UPDATE_TIME_OUT);
                        setCotaStatus(HOT_UPDATE_FAILED);
                        propTimer.cancel();
                    }
                }
            }
        }, 0, PROP_CHECK_INTERVAL);
    }

    protected void dealWithPropLiveUpdate() {
        OucLog.info(TAG, "dealWithPropLiveUpdate, trigger init process."
            + " timeout : " + CotaSettings.getInstance().getPropResultRetryTimes());

        // Status 11 is stored before the prop is set to "start". A resume at this point then goes
        // through getRealStatusFromInit, which reads the prop's current value.
        setCotaStatus(HOT_UPDATE_START);

        CotaPropUtils.setLiveUpdateProp("start");
    }

    /**
     * The cota update is real live update or not
     *
     * @return true if live update install type 2 is set and the reported update status is 3
     */
    protected boolean isCotaLiveUpdateReally() {
        // Both conditions must hold: the type-2 setting alone is not enough unless the reported
        // update status is 3.
        boolean isUpdateTypeTwo = CotaSettings.getInstance().isLiveUpdateInstallType2();
        final int updateStatus = CotaPropUtils.getUpdateStatusReport();
        return isUpdateTypeTwo && updateStatus == 3;
    }

    @Override
    public int mapInstallStatus(final int installStatus) {
        int realStatus;
        if (installStatus == 5) {
            realStatus = getHotInstallStatus();
        } else if (installStatus == HOT_UPDATE_START) {
            realStatus = getRealStatusFromInit();
        } else {
            realStatus = installStatus;
            OucLog.debug(TAG, "getRealStatusAfterUnpacking result = " + realStatus);
        }
        return realStatus;

    }

    @Override
    public void handleNotCompletedException(final int status) {
        OucLog.info(TAG, "handleNotCompletedWhenException free");
    }

    @Override
    public void onUnknownStatus(final int status) {
        switch (status) {
            case CotaInstallHandler.HOT_UPDATE_FINISH:
                GooglePaiCota.recordResultForPai(87);
                setCotaStatus(CotaInstallHandler.HOT_UPDATE_FINISH);
                PmsInstallManager.getInstance().startPmsInstall(getHandler());
                break;
            case CotaInstallHandler.HOT_UPDATE_FAILED:
                OucLog.log("CotaInstallHandler, status is STATUS_PROP_PROCESS_FAILED");
                OucLog.info(TAG, "CotaInstallHandler, status is STATUS_PROP_PROCESS_FAILED");
                GooglePaiCota.recordResultForPai(88);
                setCotaStatus(CotaInstallHandler.HOT_UPDATE_FAILED);
                finishWithFailure(15);
                break;
            case CotaInstallHandler.HOT_UPDATE_TIME_OUT:
                OucLog.log("CotaInstallHandler, status is STATUS_PROP_PROCESS_TIME_OUT");
                OucLog.info(TAG, "CotaInstallHandler, status is STATUS_PROP_PROCESS_TIME_OUT");
                GooglePaiCota.recordResultForPai(88);
                setCotaStatus(CotaInstallHandler.HOT_UPDATE_FAILED);
                finishWithFailure(15);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleInstallResult(final boolean result, final int resumeType) {
        // On success it sets the pending flag if a download APK is still needed, notifies success
        // and marks the COTA as upgraded. The report info starts with "89", or with "90" when an
        // earlier unpack failure was allowed to continue.
        final boolean isUpdateTypeTwo = CotaSettings.getInstance().isLiveUpdateInstallType2();
        OucLog.info(TAG, "handleResultForCotaInstall, isSuccess is " + result
            + ", resumeType is " + resumeType
            + ", isCotaLiveUpdateReally is " + isUpdateTypeTwo);
        PmsInstallManager.getInstance().disconnect();
        final Context ctx = TallaVexApplication.getInstance();
        StringBuilder info = new StringBuilder("");
        if (result) {
            if (ApkDataAccess.hasValidNeedDownloadApk()) {
                CotaSettings.getInstance().setPendingFlag(true);
            }
            onInstallSuccess(2);
            if (CotaSettings.getInstance().isContinueWhenUnpackFailed()) {
                info.append("90");
                info.append(",free reboot unpack failed");
            } else {
                info.append("89");
                info.append(",");
            }
            CotaManager.setCotaUpgraded(ctx);
            CommonUtils.onCotaUpdated();
            TallaVexApplication.getConfig().setCotaUpdated(true);
            VeldaRoUtils.onVeldaRoSuccess(TallaVexApplication.getInstance());
            ResUpdateUtils.clearInstallFailedRecord();
            CotaSettings.getInstance().resetNotificationCount();
        } else {
            notifyInstallFailed(2);
            info.append("90");
            info.append(",free reboot install failed");
        }

        // The last two conditions form one term because && binds before ||. Example: a type-2
        // update that failed with resume type 12, hot status 4 and no reboot needed still takes
        // the clean-up branch and reports 4. Any other failed type-2 case outside resume type 11
        // keeps the install state and sets liveUpdateFailed so it can be handled after a reboot.
        if (!isUpdateTypeTwo || result || resumeType == 11
            || CotaSettings.getInstance().getHotInstallStatus() == 4
            && !CotaSettings.getInstance().needRebootWhenUnpackFailed()) {
            if (result) {
                // The first version is appended only once, because the flag is cleared right
                // after; later successes append an empty value.
                if (TallaVexApplication.getConfig().isFirstVersion()) {
                    info.append("|firstVersion:").append(CommonUtils.getFirstVersion()).append("|");
                    TallaVexApplication.getConfig().setFirstVersion(false);
                } else {
                    info.append("|firstVersion:").append("|");
                }
                CotaReporter.reportCotaStatus(3, "", info.toString());
            } else {
                CotaReporter.reportCotaStatus(4, "", info.toString());
            }
            setCotaStatus(0);
            CotaSettings.getInstance().setHotInstallComplete(true);
            connected = false;
            deleteInstallData(TallaVexApplication.getInstance());
            CotaManager.clearAllModules(isUpdateTypeTwo);
            CommonUtils.setCotaInstallFlag(0);
        } else {
            OucLog.info(TAG, "handleResultForCotaInstall, free reboot failed, waiting for rebooting the phone");
            CotaSettings.getInstance().setHotInstallComplete(false);
            CotaSettings.getInstance().setLiveUpdateFailed(true);
        }
    }

    @Override
    public void handleUnpackFailure(final int resumeType) {
        OucLog.info(TAG, "handleWhenUnpackFailed, unpack failed. resumeType: " + resumeType);
        if (resumeType == 11) {
            handleCotaVersionResult(resumeType);
        } else if (isCotaLiveUpdateReally()) {
            CotaSettings.getInstance().setContinueWhenUnpackFailed(true);
            finishRebootInstall();
        } else {
            finishWithFailure(resumeType);
        }
    }

    @Override
    public void finishRebootInstall() {
        final boolean isCotaLiveUpdateReally = CotaSettings.getInstance().isLiveUpdateInstallType2();
        OucLog.info(TAG, "handleWhenUnpackSuccess, isCotaLiveUpdateReally: " + isCotaLiveUpdateReally);
        if (!isCotaLiveUpdateReally) {
            return;
        }
        String version = CotaPropUtils.getDownloadedCotaVersion(TallaVexApplication.getInstance());
        CotaManager.setCotaUpdateFlag(version);
        dealWithPropLiveUpdate();
        dealWithApkAndHwCfg();
    }
}
