/*
 * Drives installation of downloaded resources through the update client and reports the outcome.
 * The getters scan the resource list from ResUpdateUtils and pick version ids by status: resumable
 * ones have an installing status, waiting ones have status 212, and pending ones have either.
 * triggerAutoInstall and resumeInstall choose between the automatic path in ResDownloadManager and
 * startManualInstall, which hands the list to the client with an InstallProgressListener. The
 * listener's callbacks update the shared install-running flag, the notifications and the single
 * static ResInstallCallback, and finishInstall then starts the next install or download. The
 * RES_AUTO_INSTALL preference, true by default, picks automatic or manual behaviour throughout.
 */
package com.hihonor.dataupdate.resupdate.install;

import android.text.format.Formatter;

import androidx.annotation.Nullable;

import app.update.constants.PluginStatusCodes;
import app.version3.VersionDetail;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.dataupdate.DataUpdateClient;
import com.hihonor.dataupdate.callback.InstallCallback;
import com.hihonor.dataupdate.param.DataUpdateResultInfo;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyConstant;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyManager;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import com.hihonor.uimodule.dialog.base.DialogController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import ouc.update.UpdateServiceHelper;

/**
 * ResAutoInstaller
 *
 */
public class ResAutoInstaller {
    /**
     * Every read of this preference here defaults to true when unset, and the space-shortage path
     * writes it back to true.
     */
    public static final String AUTO_INSTALL_KEY = "RES_AUTO_INSTALL";

    /**
     * The single receiver for notifyResult, set and cleared through the static methods. While it
     * is null, results are dropped.
     */
    private static ResInstallCallback callback;

    /**
     * Collapses the status bar panels first. Needing 500 MB with 200 MB free gives a 300 MB
     * shortfall, formatted as a readable size. The last flag passed is true only when automatic
     * install is off.
     */
    private static void showSpaceNotEnough(long spaceNeeded, long spaceAvailable) {
        long spaceShortfall = spaceNeeded - spaceAvailable;
        String formattedSpace = Formatter.formatFileSize(UpdateServiceHelper.getApplication(), spaceShortfall);
        StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
        boolean isAutoInstallEnabled = PreferenceUtils.getBoolean(AUTO_INSTALL_KEY, true);
        ResUpdateUtils.postShowSpaceNotEnough(formattedSpace, false, !isAutoInstallEnabled);
    }

    /**
     * getPendingFileNames
     *
     * @return List<String>
     */
    public static List<String> getPendingFileNames() {
        // A null list gives an empty result; otherwise the ids come from getLocalVersionId of each
        // matching entry.
        Collection<VersionDetail> allComponents = ResUpdateUtils.getResInfoList();
        if (allComponents == null) {
            return new ArrayList<>();
        }
        return allComponents.stream()
            .filter(componentInfo -> isPending(componentInfo))
            .map(VersionDetail::getLocalVersionId)
            .collect(Collectors.toList());
    }

    /**
     * getResumableFileNames
     *
     * @return List<String>
     */
    public static List<String> getResumableFileNames() {
        // Like the other getters, a null list from getResInfoList gives an empty result.
        Collection<VersionDetail> resumableComponents = ResUpdateUtils.getResInfoList();
        if (resumableComponents == null) {
            return new ArrayList<>();
        }
        return resumableComponents.stream()
            .filter(componentInfo -> isResumable(componentInfo))
            .map(VersionDetail::getLocalVersionId)
            .collect(Collectors.toList());
    }

    /**
     * getWaitingFileNames
     *
     * @return List<String>
     */
    public static List<String> getWaitingFileNames() {
        Collection<VersionDetail> list = ResUpdateUtils.getResInfoList();
        if (list == null) {
            return new ArrayList<>();
        }
        return list.stream()
            .filter(componentInfo -> isWaiting(componentInfo))
            .map(VersionDetail::getLocalVersionId)
            .collect(Collectors.toList());
    }

    /**
     * startManualInstall
     *
     * @param packages packages
     */
    public static void startManualInstall(List<String> packages) {
        // The packages are marked in progress in the UI task list and the running flag is set
        // before any client call. Meanwhile, triggerAutoInstall and resumeInstall return early.
        UiTaskManager.getInstance()
            .updateDoingExecuteItemId(packages);

        ResUpdateState.getInstance()
            .setInstallRunning(true);

        // Resets the stored automatic retry count, as the other install starts also do.
        PreferenceUtils.putInt2("RES_AUTO_RETRY_ALARM_TIMES", 0);
        DialogController.dismissCurrentDialog();
        boolean isAutoInstall = PreferenceUtils.getBoolean(AUTO_INSTALL_KEY, true);
        // The current notification is kept only when a resource is already installing and
        // automatic install is off; in every other case it is cancelled.
        if (!isInstalling() || isAutoInstall) {
            ResNotifyManager.getInstance()
                .cancelNotification();
        }
        DataUpdateClient installClient = DataUpdateClient.getInstance(UpdateServiceHelper.getApplication());
        // Without a client the running flag set above is cleared again before returning.
        if (installClient == null) {
            ResUpdateState.getInstance()
                .setInstallRunning(false);
            return;
        }
        // The listener keeps this package list, so every later callback reports on these same ids.
        installClient.installNewVersion(packages, new InstallProgressListener(packages));
    }

    /**
     * isInstalling
     *
     * @return true means this component is processing
     */
    public static boolean isInstalling() {
        // Checks the stored statuses, not the running flag. It returns true as soon as one
        // non-null entry has a status in INSTALLING_STATUSES, and false on an empty or null list.
        List<VersionDetail> componentList = ResUpdateUtils.getResInfoList();
        if (!IoUtils.isListNotEmpty(componentList)) {
            LogUtil.logInfo("RES_OUC", "isInstalling  componentList is null");
            return false;
        }

        for (VersionDetail bean : componentList) {
            if (bean == null) {
                continue;
            }
            int versionStatus = bean.getVersionStatus();
            if (PluginStatusCodes.INSTALLING_STATUSES.contains(versionStatus)) {
                LogUtil.logInfo("RES_OUC", "isInstalling true,fileId:" + bean.getItemId());
                return true;
            }
        }
        return false;
    }

    private static boolean isPending(VersionDetail componentInfo) {
        int resourceStatus = componentInfo.getVersionStatus();
        return resourceStatus == 212 || PluginStatusCodes.INSTALLING_STATUSES.contains(resourceStatus);
    }

    private static boolean isResumable(VersionDetail componentInfo) {
        int resourceStatus = componentInfo.getVersionStatus();
        return PluginStatusCodes.INSTALLING_STATUSES.contains(resourceStatus);
    }

    private static boolean isWaiting(VersionDetail componentInfo) {
        int resourceStatus = componentInfo.getVersionStatus();
        return resourceStatus == 212;
    }

    /**
     * Final step of an install, called from onInstallResult after the notification is cancelled.
     * On success it shows the success notice when install is manual, or in automatic mode only
     * when needNotification holds, and then reports status 301. On a download error code it
     * reports 303 and returns at once. Any other failure follows the same notice rules with the
     * failure notice and reports 302.
     */
    private static void finishInstall(boolean systemSuccess, List<String> fileNames, int errorCode,
            boolean needNotification) {
        ResNotifyManager.getInstance().cancelNotification();
        if (systemSuccess) {
            boolean manualInstall = !PreferenceUtils.getBoolean(AUTO_INSTALL_KEY, true);
            if (manualInstall) {
                ResNotifyManager.getInstance()
                    .showNotify(UpdateServiceHelper.getApplication(), ResNotifyConstant.NotifyType.RES_INSTALL_SUCCESS);
            } else {
                /*
                 * 静默安装成功
                 */
                if (needNotification) {
                    ResNotifyManager.getInstance()
                            .showNotify(UpdateServiceHelper.getApplication(),
                                    ResNotifyConstant.NotifyType.RES_INSTALL_SUCCESS);
                }
            }
            notifyResult(fileNames, 301, 0, errorCode);
        } else {
            /*
             * 如果是下载错误，则按下载失败处理
             */
            if (ResourceUpdateUtils.isDownloadErrorCode(errorCode)) {
                notifyResult(fileNames, 303, 0, errorCode);
                // This early return also skips removing the items from UiTaskManager and starting
                // the next step below.
                return;
            }
            /*
             * 在手动安装场景下，如果安装失败，需要主动推送安装失败通知，
             */
            boolean isManualInstall = !PreferenceUtils.getBoolean(AUTO_INSTALL_KEY,true);
            if (isManualInstall) {
                ResNotifyManager.getInstance()
                    .showNotify(UpdateServiceHelper.getApplication(), ResNotifyConstant.NotifyType.RES_INSTALL_FAIL);
            } else {
                /*
                 * 自动安装场景下，如果安装失败，符合指定条件的显示通知
                 */
                if (needNotification) {
                    ResNotifyManager.getInstance()
                            .showNotify(UpdateServiceHelper.getApplication(),
                                    ResNotifyConstant.NotifyType.RES_INSTALL_FAIL);
                }
            }
            notifyResult(fileNames, 302, 0, errorCode);
        }
        // Reached only on success and on failures that are not download errors; here the finished
        // ids leave the UI task list.
        for (String key : fileNames) {
            UiTaskManager.getInstance().removeItemById(key);
        }
        // Statuses are read again. If any resource is still pending, another install is started or
        // notified; otherwise the download is resumed or started.
        List<String> pendingFileNames = getPendingFileNames();
        if (IoUtils.isListNotEmpty(pendingFileNames)) {
            ResDownloadManager.installAutoOrNotify();
        } else {
            ResUpdateUtils.resumeOrStartDownload();
        }
    }

    /**
     * Replaces any earlier callback, so only one receiver is active at a time.
     */
    public static void setCallback(ResInstallCallback resInstallCallback) {
        callback = resInstallCallback;
    }

    /**
     * resumeInstall
     */
    public static void resumeInstall() {
        LogUtil.logInfo("RES_OUC", "resumeInstall");
        // Does nothing when an install is already running or no entry has an installing status.
        boolean isInstalling = ResUpdateState.getInstance().isInstallRunning();
        List<String> resumableFileNames = getResumableFileNames();
        if (isInstalling || !IoUtils.isListNotEmpty(resumableFileNames)) {
            LogUtil.logWarn("RES_OUC", "resumeInstall, do nothing");
            return;
        }
        LogUtil.logInfo("RES_OUC", "resumeInstall, resume size: " + resumableFileNames.size());
        boolean isAutoInstall = PreferenceUtils.getBoolean(AUTO_INSTALL_KEY, true);
        LogUtil.logInfo("RES_OUC", "resumeInstall, isAutoInstall: " + isAutoInstall);
        // Automatic mode resets the retry count and goes through ResDownloadManager. Manual mode
        // needs an available network and then calls startManualInstall, which sets the running
        // flag itself.
        if (isAutoInstall) {
            PreferenceUtils.putInt2("RES_AUTO_RETRY_ALARM_TIMES", 0);
            ResDownloadManager.autoInstall(resumableFileNames);
        } else {
            if (!NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
                LogUtil.logInfo("RES_OUC", "resumeInstall manualInstall network not available");
                return;
            }
            startManualInstall(resumableFileNames);
        }
    }

    /**
     * Packs the arguments into a new ResInstallResult. When no callback is set, the result is
     * built and then dropped.
     */
    private static void notifyResult(List<String> packages, int status, int progress, int errorCode) {
        ResInstallResult result = new ResInstallResult();
        result.setFileNames(packages);
        result.setProgress(progress);
        result.setStatus(status);
        result.setErrorCode(errorCode);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * triggerAutoInstall
     */
    public static void triggerAutoInstall() {
        LogUtil.logInfo("RES_OUC", "triggerAutoInstall");
        boolean isInstalling = ResUpdateState.getInstance().isInstallRunning();
        if (isInstalling) {
            return;
        }
        // Resumable entries take priority, and waiting entries (status 212) start only when there
        // are none. Each path resets the retry count first.
        List<String> resumableFileNames = getResumableFileNames();
        if (IoUtils.isListNotEmpty(resumableFileNames)) {
            /*
             * 清空定时重试的次数
             */
            PreferenceUtils.putInt2("RES_AUTO_RETRY_ALARM_TIMES", 0);
            ResDownloadManager.autoInstall(resumableFileNames);
            return;
        }
        List<String> waitingInstallFileNames = getWaitingFileNames();
        if (IoUtils.isListNotEmpty(waitingInstallFileNames)) {
            PreferenceUtils.putInt2("RES_AUTO_RETRY_ALARM_TIMES", 0);
            ResDownloadManager.autoInstall(waitingInstallFileNames);
        }
    }

    public static void clearCallback() {
        callback = null;
    }

    /**
     * Receives install events from the update client for one package list. Each progress event
     * restarts a 10-second Timer. If no event arrives within that time, the timer clears the
     * running flag, so triggerAutoInstall and resumeInstall are not held back by it.
     */
    private static class InstallProgressListener extends InstallCallback.Stub {
        private List<String> fileNames;

        /**
         * Computed once in the constructor from the package list, and read only when automatic
         * install is on.
         */
        private boolean needNotification;

        private Timer timer;

        private void resetWatchdog() {
            // The previous Timer is cancelled before a new one is scheduled, leaving at most one
            // pending watchdog per listener.
            Timer timer = InstallProgressListener.this.timer;
            if (timer != null) {
                timer.cancel();
            }
            InstallProgressListener.this.timer = new Timer();
            InstallProgressListener.this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LogUtil.logInfo("RES_OUC", "install service die");
                    ResUpdateState.getInstance().setInstallRunning(false);
                }
            }, 10000L);
        }

        @Nullable
        @Override
        public DataUpdateResultInfo onInstallResult(boolean systemSuccess, String type, int errcode, String errMsg) {
            // Clears the running flag first. finishInstall then decides the notifications and the
            // next step, after which the client unbind is scheduled and null is returned.
            ResUpdateState.getInstance()
                .setInstallRunning(false);
            LogUtil.logInfo("RES_OUC",
                    "install  installResult : " + systemSuccess + ",errorCode:" + errcode + ",errorMsg:" + errMsg + ",isNeedShowNotification:" + needNotification);
            finishInstall(systemSuccess, fileNames, errcode, needNotification);
            DataUpdateClient.scheduleUnbind();
            return null;
        }

        @Override
        public int getCallbackVersion() {
            return Integer.MAX_VALUE;
        }

        @Override
        public void onInstallProgress(int progress) {
            // Each progress event sets the flag again, which undoes a watchdog that fired during a
            // gap. In manual mode the progress notification is also updated.
            ResUpdateState.getInstance()
                .setInstallRunning(true);
            boolean isAutoInstall = PreferenceUtils.getBoolean(AUTO_INSTALL_KEY, true);
            if (!isAutoInstall) {
                ResNotifyManager.getInstance()
                    .showProgressNotification(progress, false, fileNames);
            }
            LogUtil.logSampled("RES_OUC", "install  onInstallProgress " + progress, progress);
            resetWatchdog();
            // Reports status 300 with the current progress value and error code 0.
            notifyResult(fileNames, 300, progress, 0);
        }

        @Override
        public void onSpaceNotEnough(long spaceNeeded, long spaceAvailable) {
            // showSpaceNotEnough reads the automatic-install preference before it is rewritten to
            // true, so the notice reflects the mode the install ran in. The listener then reports
            // 303 with error code 0 and schedules the unbind.
            ResUpdateState.getInstance().setInstallRunning(false);
            showSpaceNotEnough(spaceNeeded, spaceAvailable);
            PreferenceUtils.putBoolean2(ResAutoInstaller.AUTO_INSTALL_KEY, true);
            LogUtil.logInfo("RES_OUC", "install  onSpaceNotEnough ");
            notifyResult(fileNames, 303, 0, 0);
            DataUpdateClient.scheduleUnbind();
        }

        private InstallProgressListener(List<String> packages) {
            this.fileNames = packages;
            this.needNotification = ResUpdateUtils.hasMatchingVersionWithFlag(packages);
            // The watchdog starts at construction, so if the client never reports, the flag is
            // still cleared after 10 seconds.
            resetWatchdog();
        }
    }
}
