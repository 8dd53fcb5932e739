/*
 * Plugin install job with job id 20014 and report type 104, whose night hook holds back installs
 * once the last night's usage reaches three minutes. In that case it refreshes the plugin night
 * alarm and schedules the auto-install job for the end of the night window. It passes along what
 * PluginUpdatePolicy.allGroupsPassCheck returns for the groups. Below the limit it installs the
 * groups at once.
 */
package com.hihonor.pluginupdate.service.plugin;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import app.plugin.policy.PluginUpdatePolicy;

import java.util.List;
import java.util.Map;

public class PluginInstallJobNonCharge extends PluginInstallJobBase {
    public static final PluginInstallJobNonCharge INSTANCE = new PluginInstallJobNonCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        return INSTANCE.jobHelper;
    }

    private boolean isOverNightUsage() {
        long nightUsedTime = PluginNightUpdate.getLastNightUsedTime();
        // Whole minutes by integer division: 150000 ms gives 2 minutes and the install proceeds,
        // while 180000 ms gives 3 and defers it.
        long nightUsedMinutes = nightUsedTime / 60000L;
        return nightUsedMinutes >= 3L;
    }

    @Override
    protected void onNightAutoInstall(Map<String, List<NewVersionPlugin>> groupMap) {
        if (isOverNightUsage()) {
            LogUtil.logInfo("Plugin_OUC", "out night install time");
            PluginNightUpdate.refreshPluginNightUpdateAlarm();
            boolean allGroupsSkippedCheck = PluginUpdatePolicy.allGroupsPassCheck(groupMap);
            PluginUpdateScheduler
                    .getInstance()
                    .scheduleAutoInstallJob(PluginNightUpdate.getMillisUntilNightEnd(), allGroupsSkippedCheck);
        } else {
            LogUtil.logInfo("Plugin_OUC", "onNightAutoInstall:start auto install");
            PluginUpdateScheduler
                    .getInstance()
                    .startPluginAutoInstall(groupMap, getReportType());
        }
    }

    @Override
    protected int getJobId() {
        return 20014;
    }

    @Override
    protected int getReportType() {
        return 104;
    }
}
