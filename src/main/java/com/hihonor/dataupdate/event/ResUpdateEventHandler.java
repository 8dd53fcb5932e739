/*
 * Base for all resource-update event handlers. execute moves the work onto the shared thread pool,
 * where handleAction marks the update state available, resets alarms, runs a network-gated search
 * check, calls the subclass handle and finally clears the flag. Subclasses supply handle.
 * doSerialUpdateAction is the shared step that picks exactly one next install, download or remind
 * action.
 */
package com.hihonor.dataupdate.event;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import valrevex.ValreVexAlarm;
import cloudconfig.CloudConfigStore;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.download.TempStatusReporter;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.remind.ResRemindManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.ui.manager.UiTaskManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateSettings;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * resource update event handler
 *
 */
public abstract class ResUpdateEventHandler {
    public abstract void handle(Context context, String action);

    private void handleCheckAction(Context context, String action) {
        LogUtil.logDebug("RES_OUC", "start handleCheckAction");
        if (NetworkUtils.isNetworkAvailable(context)) {
            long currentTime = System.currentTimeMillis();
            long lastTime = ResUpdateSettings.getLastSearchTime();
            LogUtil.logInfo("RES_OUC", "currentTime:" + currentTime + ",lastTime:" + lastTime);
            // Because && short-circuits, shouldAutoCheck is evaluated only for POWER_CONNECTED;
            // other actions search only under the 24-hour rule.
            boolean isPowerConnected = TextUtils.equals(Intent.ACTION_POWER_CONNECTED, action) && shouldAutoCheck(context);
            // A search starts when none was ever recorded (-1), when at least 86,400,000 ms (24
            // hours) separate now and the last search in either direction (so a clock moved
            // backwards also counts), or on an eligible power connect.
            if (lastTime == -1 || Math.abs(currentTime - lastTime) >= 86400000L ||
                    isPowerConnected) {
                LogUtil.logInfo("RES_OUC", "startCheck");
                if (isPowerConnected) {
                    // Setting the all-search time to -1 makes shouldAutoCheck return false on
                    // later power connects until it is set non-negative again.
                    ResUpdateSettings.setLastAllSearchTime(-1);
                }
                ResSearchManager.startSearch(false, 1);
                ResUpdateSettings.recordSearchTime();
            }
        } else {
            LogUtil.logInfo("RES_OUC", "network not available");
        }
    }

    private boolean shouldAutoCheck(Context context) {
        long autoCheckTime = ResUpdateSettings.getLastAllSearchTime();
        // With no recorded all-search time, or with a zero probability, a power connect never
        // triggers a search.
        if (autoCheckTime < 0) {
            return false;
        }
        // get probability of auto check
        int probability = CloudConfigStore.getAutoCheckProbability(context);
        if (probability == 0) {
            return false;
        }
        // The wait is that percentage of the polling cycle. With a cycle of 1,000,000 ms and
        // probability 40, the search is allowed 400,000 ms after the last all-search, but never
        // sooner than 24 hours after it.
        long time = autoCheckTime + ResUpdateSettings.getPollingCycle() * probability / 100L;
        long currentTime = System.currentTimeMillis();
        LogUtil.logInfo("RES_OUC", "time=" + new Date(time) + " currentTime=" + new Date(currentTime) + " autoCheckTime="
                + new Date(autoCheckTime));
        return currentTime > time && Math.abs(currentTime - autoCheckTime) >= 86400000L;
    }

    private void handleAction(Context context, String action) {
        // The available flag is set only while this event is processed and is cleared after the
        // subclass handle returns.
        ResUpdateState.getInstance().setUpdateAvailable(true);
        ValreVexAlarm.getInstance().resetAlarms(context, action);
        handleCheckAction(context, action);
        handle(context, action);
        ResUpdateState.getInstance().setUpdateAvailable(false);
    }

    public final void execute(Context context, String action) {
        // Running on the pool lets the caller return at once; every step of handleAction happens
        // off the calling thread.
        ThreadPoolManager.getInstance().execute(() -> handleAction(context, action));
    }

    /**
     * Picks exactly one next action in priority order: an install in progress, then files waiting
     * to install, then a download in progress, then manual UI items, then auto-download items, and
     * otherwise a remind check. The running flags prevent restarting work that is already active.
     */
    protected void doSerialUpdateAction() {
        // install have highest priority
        if (ResAutoInstaller.isInstalling()) {
            if (!ResUpdateState.getInstance().isInstallRunning()) {
                LogUtil.logInfo("RES_OUC", "doSerialUpdateAction  trigger resume install");
                ResAutoInstaller.resumeInstall();
            }
            return;
        }

        List<String> waitingInstallFileNames = ResAutoInstaller.getWaitingFileNames();
        if (IoUtils.isListNotEmpty(waitingInstallFileNames)) {
            if (!ResUpdateState.getInstance().isInstallRunning()) {
                LogUtil.logInfo("RES_OUC", "doSerialUpdateAction  trigger auto install");
                ResAutoInstaller.triggerAutoInstall();
            }
        } else if (ResDownloadManager.isResDownloading()) {
            if (!ResUpdateState.getInstance().isDownloadRunning()) {
                LogUtil.logInfo("RES_OUC", "doSerialUpdateAction  trigger resume download");
                TempStatusReporter.setPendingStatus(103);
                ResDownloadManager.changeDownloadToResume();
            }
        } else {
            Set<String> isManual = UiTaskManager.getInstance().getItemIdSet();
            if (isManual != null && !isManual.isEmpty()) {
                ResSearchManager.triggerManualDownload(false, false);
            } else {
                List<String> autoDownloadItemIds = ResSearchManager.getAllowDownloadStatusList(true);
                if (IoUtils.isListNotEmpty(autoDownloadItemIds)) {
                    LogUtil.logInfo("RES_OUC", "doSerialUpdateAction  trigger auto download");
                    TempStatusReporter.setPendingStatus(103);
                    // The retry-alarm counter is reset to 0 before a fresh auto download starts.
                    PreferenceUtils.putInt2("RES_AUTO_RETRY_ALARM_TIMES", 0);
                    ResUpdateUtils.startAutoDownload(autoDownloadItemIds);
                } else {
                    ResRemindManager.checkRemindAsync();
                }
            }
        }
    }
}
