/*
 * Coordinates download and install requests for every known task, building a fresh name-to-task
 * map from ParaInfoManager on each call. The download entry points loop over the map under a
 * shared static lock and show a notice or dialog when a task refuses to start. The install path
 * checks each task's download state and starts installs. It then runs at most one follow-up: a
 * failure dialog, a failure notification, an install-readiness check on the thread pool, or
 * finishing a night update with false.
 */
package torvano;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.ParaInstallJobService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.DialogFactory;
import com.hihonor.android.tallavex.para.install.PackageInstaller2;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.ui.DownloadProgressManager;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.tallavex.DeviceUtils;

import app.para.policy.VeldaRoPolicy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParaNoticeDispatcher {

    private static final Object LOCK = new Object();

    private Context context = TallaVexApplication.getInstance();

    private void dispatchTaskInstall(boolean isFromNetwork, PackageInstaller2.InstallListener listener, HashMap<String, TorvaNo> dispatchMap) {
        // When this is a smart-home device and the launcher is the top app, a failed task leads to
        // a dialog instead of the normal failure handling.
        int needPauseInstall = UpgradeRemindDialogs.isLauncherTopApp(context) && DeviceUtils.isSmartHome() ? 1 : 0;
        boolean isShowDownloadFailedDialog = false;
        boolean isNotifyDownloadFail = false;
        boolean isNotifyInstall = false;
        int notDownloadCount = 0;
        for (Map.Entry<String, TorvaNo> listEntry : dispatchMap.entrySet()) {
            TorvaNo dispatchInstance = listEntry.getValue();
            // Tasks still downloading are only counted; if every task is, a night update reports
            // that it finished below.
            if (!dispatchInstance.isAllDownloaded()) {
                notDownloadCount++;
                continue;
            }
            ParaPreferences.getInstance().setVerifying(false);
            // A fully failed task either defers to the dialog, or is reset through prepare and
            // reported with callback code 3. Unless it is then flagged for a failure notification,
            // it falls through to the install steps like a completed task.
            if (dispatchInstance.isAllDownloadFailed()) {
                ParaNotifier.getInstance().cancelNotification();
                if (needPauseInstall != 0) {
                    isShowDownloadFailedDialog = true;
                    continue;
                }

                dispatchInstance.prepare(context);
                DownloadProgressManager.getInstance().callbackDownload("", 3,
                        0L, true);
                if (isFromNetwork && dispatchInstance.isFailureNotifiable()) {
                    isNotifyDownloadFail = true;
                    continue;
                }
            }
            DownloadProgressManager.getInstance().callbackDownload("", 5,
                    0L, true);
            // The isFromNetwork flag is passed as the silent flag, so a silent install that the
            // task refuses marks the install-readiness check for later.
            boolean isInstallSuccess = dispatchInstance.startInstall(isFromNetwork, listener);
            if (isFromNetwork && !isInstallSuccess) {
                isNotifyInstall = true;
            }
        }
        OucLog.info("PARA_OUC", "isNeedShowFailedDialog:" + isShowDownloadFailedDialog + " isNeedNotifyDownloadFail:"
                + isNotifyDownloadFail + " isNeedNotifyInstall:" + isNotifyInstall);
        // Only one follow-up runs, in this priority order, even if several flags are set.
        if (isShowDownloadFailedDialog) {
            showDownloadFailedDialog();
        } else if (isNotifyDownloadFail) {
            notifyDownloadFailure();
        } else if (isNotifyInstall) {
            // prepareInstall runs on the pool, and its Boolean result is passed to
            // onInstallPrepared, which notifies only on true.
            ThreadPoolManager.getInstance().submitWithCallback(() -> prepareInstall(listener), dispatchResult -> onInstallPrepared(dispatchResult));
        } else if (ParaPreferences.getInstance().isNightUpdate() && notDownloadCount == dispatchMap.size()
                && listener != null) {
            // Reached only in night-update mode when no task had finished downloading, so the
            // caller learns that nothing was installed.
            listener.onFinished(false);
        } else {
            OucLog.debug("PARA_OUC", "NoticeManager dispatchInstall nothing to do");
        }
    }

    private static Boolean prepareInstall(final PackageInstaller2.InstallListener listener) throws Exception {
        // Returns true, asking for a notification, when a forced upgrade is not ready. Otherwise
        // it starts the install itself and returns false so no notification follows.
        if (!VeldaRoPolicy.isReadyForceUpgrade()) {
            return true;
        }

        if (DeviceUtils.isSmartHome()) {
            // Smart-home devices install the components with related id 5 directly; other devices
            // schedule the install job.
            List<ParaComponent> smList = ParaInfoManager.getInstance().getComponentsByRelatedId(
                    5);
            PackageInstaller2.getInstance().install(smList, listener);
        } else {
            ParaInstallJobService.scheduleInstallJob(TallaVexApplication.getInstance());
        }
        return false;
    }

    private void onInstallPrepared(Boolean prepared) {
        if (prepared) {
            OucLog.info("PARA_OUC", "notifyInstall");
            notifyInstallReady();
        }
    }

    private void notifyDownloadFailure() {
        OucLog.info("PARA_OUC", "notifyDownloadFail");
        ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.INSTALL_FAIL);
    }

    private void notifyInstallReady() {
        if (DeviceUtils.isSmartHome()) {
            DialogFactory.create(DialogConstant.DialogType.LAUNCHER).showDialog(TallaVexApplication.getInstance());
        } else {
            ParaNotifier.getInstance().scheduleRemind();
        }
    }

    private void showDownloadFailedDialog() {
        OucLog.info("PARA_OUC", "showDownloadFailedDialog");
        DialogFactory.create(DialogConstant.DialogType.LAUNCHER).showDialog(context);
    }

    public void dispatchDownload(boolean isFirstDownload, boolean isAutoDownload) {
        // LOCK is static, so downloads from every dispatcher instance, including the push path,
        // run one at a time.
        synchronized (LOCK) {
            OucLog.info("PARA_OUC", "dispatchDownload,isFirst:" + isFirstDownload
                    + ",isAuto:" + isAutoDownload);
            HashMap<String, TorvaNo> dispatchMap = getTaskMap();
            boolean allNotStart = false;

            for (Map.Entry<String, TorvaNo> listEntity : dispatchMap.entrySet()) {
                TorvaNo downloadParallelInstance = listEntity.getValue();
                boolean notStart = downloadParallelInstance.startDownload(isAutoDownload);
                // Set when, on a first download, any task refuses to start; one refusal is enough
                // to trigger notifyInstallReady.
                if (isFirstDownload && !notStart) {
                    allNotStart = true;
                }
            }

            if (allNotStart) {
                OucLog.info("PARA_OUC", "notifyDownload");
                notifyInstallReady();
            }
        }
    }

    public void dispatchDownloadFromPush() {
        synchronized (LOCK) {
            OucLog.info("PARA_OUC", "dispatchDownloadFromPush");
            HashMap<String, TorvaNo> dispatchMap = getTaskMap();
            boolean needNotify = false;
            for (Map.Entry<String, TorvaNo> listEntity : dispatchMap.entrySet()) {
                TorvaNo downloadParallelInstance = listEntity.getValue();
                // Push downloads are always auto, and a refusal shows the push dialog once after
                // the loop.
                if (!downloadParallelInstance.startDownload(true)) {
                    needNotify = true;
                }
            }
            if (needNotify) {
                DialogFactory.create(DialogConstant.DialogType.PUSH).showDialog(context);
            }
        }
    }

    public void dispatchInstall(boolean isFirstInstall, final PackageInstaller2.InstallListener listener) {
        OucLog.info("PARA_OUC", "dispatchInstall");
        HashMap<String, TorvaNo> dispatchMap = getTaskMap();
        // An empty map means no components are stored, and the listener, if any, is told the
        // install did not happen.
        if (dispatchMap.isEmpty()) {
            OucLog.info("PARA_OUC", "night update map is null");
            if (listener != null) {
                listener.onFinished(false);
            }
            return;
        }
        // The first-install flag is passed on as isFromNetwork.
        dispatchTaskInstall(isFirstInstall, listener, dispatchMap);
    }

    public HashMap<String, TorvaNo> getTaskMap() {
        // A new map and task are built on every call, so state is re-read from ParaInfoManager
        // each time; only the "Normal" key is ever used.
        HashMap<String, TorvaNo> dispatchMap = new HashMap<>();
        List<ParaComponent> components = ParaInfoManager.getInstance().getAllComponents();
        if (components != null && !components.isEmpty()) {
            TorvaNo task = new ParaComponentTask(components);
            dispatchMap.put("Normal", task);
        }
        return dispatchMap;
    }
}
