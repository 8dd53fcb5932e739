/*
 * Runs the shared body of the plugin install jobs. doWork groups the updatable plugins by package
 * name for the current auto-download mode and completes the job when no group results. Otherwise
 * it installs the groups at once by day, or at night passes them to the subclass hook
 * onNightAutoInstall. On a stop request, cancelWork asks the scheduler to refresh the install job
 * for the current plugins and mode.
 */
package com.hihonor.pluginupdate.service.plugin;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.report.PluginReport;
import com.hihonor.pluginupdate.service.BaseJobService;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import app.plugin.policy.PluginUpdatePolicy;

import java.util.List;
import java.util.Map;

public abstract class PluginInstallJobBase extends BaseJobService {

    @Override
    protected void doWork() {
        boolean inNightTimeSlot = PluginNightUpdate.isInNightTimeWindow();
        // Install jobs read no night-download timestamp, so the start report gets 0.
        PluginReport.reportJobStart(getReportType(), inNightTimeSlot, 0);

        Map<String, List<NewVersionPlugin>> groupMap = PluginUpdatePolicy
                .groupByPackageName(PluginUpdateScheduler.getInstance().getAutoUpdatePlugins(),
                        PluginUpdateScheduler.getInstance().getAutoDownloadMode());
        // Unlike the download base, there is no switch-off check here. Mode 0 still reaches
        // groupByPackageName, and an empty map is the only early exit.
        if (groupMap.isEmpty()) {
            LogUtil.logWarn("Plugin_OUC", getClass().getSimpleName()
                    + ":onStart:no install version");
            completeJob(false);
            return;
        }
        if (inNightTimeSlot) {
            onNightAutoInstall(groupMap);
        } else {
            LogUtil.logInfo("Plugin_OUC", getClass().getSimpleName()
                    + ":start auto install");
            PluginUpdateScheduler
                    .getInstance()
                    .startPluginAutoInstall(groupMap, getReportType());
        }
    }

    @Override
    protected void cancelWork() {
        if (isStopRequested()) {
            int jobMode = PluginUpdateScheduler.getInstance().getAutoDownloadMode();
            List<NewVersionPlugin> updatablePlugins = PluginUpdateScheduler.getInstance().getAutoUpdatePlugins();
            // The final true differs from the asynchronous path of InstallConstrainsResultService,
            // which passes false.
            PluginUpdateScheduler.getInstance().refreshInstallJob(updatablePlugins, jobMode, true);
        }
    }

    protected abstract void onNightAutoInstall(Map<String, List<NewVersionPlugin>> groupMap);
}
