/*
 * Runs the shared body of the plugin download jobs. doWork reads the auto-download mode, groups
 * the updatable plugins by rule key, and flattens the groups into the plugins allowed to download.
 * It downloads these at once by day, or at night hands them to onNightAutoDownload with a network
 * type chosen from the group keys. When nothing can be downloaded, it first tries to install or
 * schedule pending plugins and completes the job only if that call returns false. cancelWork
 * reacts to a stop by possibly starting an async install and re-running automatic download.
 */
package com.hihonor.pluginupdate.service.plugin;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.report.PluginReport;
import com.hihonor.pluginupdate.service.BaseJobService;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import app.plugin.policy.PluginUpdatePolicy;

import java.util.List;
import java.util.Map;

public abstract class PluginDownloadJobBase extends BaseJobService {

    /**
     * Wraps nowInstallOrScheduleJob with code 108. The boolean it returns decides whether doWork
     * must still complete the job itself.
     */
    private boolean startPendingDownload(List<NewVersionPlugin> plugins, int jobMode) {
        return PluginUpdateScheduler.getInstance().nowInstallOrScheduleJob(
                plugins, jobMode, 108);
    }

    @Override
    protected void doWork() {
        // -1 when no night download was recorded, which lets the NonCharge subclass's three-day
        // check pass.
        long lastAutoDownloadTime = PreferenceUtils.getLong(
                "last_plugin_night_auto_download_time", -1);
        boolean inNightTimeSlot = PluginNightUpdate.isInNightTimeWindow();
        PluginReport.reportJobStart(getReportType(), inNightTimeSlot, lastAutoDownloadTime);

        PluginUpdateScheduler scheduler = PluginUpdateScheduler.getInstance();
        int jobMode = scheduler.getAutoDownloadMode();
        // 0: auto download switched off
        if (jobMode == 0) {
            LogUtil.logWarn("Plugin_OUC", getClass().getSimpleName()
                    + ":onStart:Auto download switch closed");
            completeJob(false);
            return;
        }
        List<NewVersionPlugin> updatablePlugins = scheduler.getAutoUpdatePlugins();
        // A null map and an empty map are treated the same, as nothing to download.
        Map<Integer, List<NewVersionPlugin>> groupMap = PluginUpdatePolicy.groupByRuleKey(updatablePlugins, jobMode);
        if (groupMap == null || groupMap.isEmpty()) {
            LogUtil.logWarn("Plugin_OUC", getClass().getSimpleName()
                    + ":onStart:no need auto download versions");
            if (!startPendingDownload(updatablePlugins, jobMode)) {
                completeJob(false);
            }
            return;
        }
        // Groups can exist yet yield no allowed plugin. In that case, if nothing is installed or
        // scheduled instead, the job completes and a night download job is scheduled with delay
        // -1L and a network type chosen from the group keys.
        List<NewVersionPlugin> needDownloadPlugins = PluginUpdatePolicy.flattenAllowedPlugins(groupMap, jobMode);
        if (!SystemInfoUtils.isListNotEmpty(needDownloadPlugins)) {
            LogUtil.logWarn("Plugin_OUC", getClass().getSimpleName()
                    + ":onStart:no allow auto download versions");
            if (!startPendingDownload(updatablePlugins, jobMode)) {
                completeJob(false);
                scheduler.scheduleNightPluginDownloadJob(-1L, PluginUpdatePolicy.chooseDownloadNetworkType(groupMap.keySet(), jobMode));
            }
            return;
        }
        // The hook's third argument carries the network type from chooseDownloadNetworkType. This
        // matches what the early-exit branch passes to scheduleNightPluginDownloadJob.
        if (inNightTimeSlot) {
            onNightAutoDownload(needDownloadPlugins, lastAutoDownloadTime,
                    PluginUpdatePolicy.chooseDownloadNetworkType(groupMap.keySet(), jobMode));
        } else {
            LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName()
                    + ":onStart: start auto download");
            scheduler.startPluginAutoDownload(needDownloadPlugins, getReportType());
        }
    }

    @Override
    protected void cancelWork() {
        PluginUpdateScheduler scheduler = PluginUpdateScheduler.getInstance();
        // jobMode若为off，则无需处理
        int jobMode = scheduler.getAutoDownloadMode();
        if (jobMode == 0) {
            return;
        }
        // If the scheduler reports every plugin at status 212, there is nothing to resume.
        if (scheduler.hasAllStatus(212)) {
            LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName()
                    + ":onStop: Download completed.");
            return;
        }
        // On an explicit stop, an async install with code -209 fires only when no updatable plugin
        // has been downloaded. autoDownloadPlugin with delay -1L runs in every stop case.
        if (isStopRequested()) {
            List<NewVersionPlugin> updatablePlugins = scheduler.getAutoUpdatePlugins();
            boolean anyReady = scheduler.anyPluginDownloaded(updatablePlugins);
            if (!anyReady) {
                LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName()
                        + ":onStop: Download pause");
                scheduler.installPluginNowAsync(-209,
                        "NO_ALLOW_AUTO_DOWNLOAD");
            }
            scheduler.autoDownloadPlugin(updatablePlugins, jobMode, -1L);
        }
    }

    protected abstract void onNightAutoDownload(List<NewVersionPlugin> plugins,
                                                long lastAutoDownloadTime, int jobMode);
}
