/*
 * Plugin install job with job id 20015 and report type 105. Its night hook installs the package
 * groups right away, so day and night runs make the same startPluginAutoInstall call.
 */
package com.hihonor.pluginupdate.service.plugin;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdate.PluginUpdateScheduler;

import java.util.List;
import java.util.Map;

public class PluginInstallJobCharge extends PluginInstallJobBase {
    public static final PluginInstallJobCharge INSTANCE = new PluginInstallJobCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        // Returns the JobState owned by INSTANCE, shared by every object of this class.
        return INSTANCE.jobHelper;
    }

    @Override
    protected void onNightAutoInstall(Map<String, List<NewVersionPlugin>> groupMap) {
        LogUtil.logInfo("Plugin_OUC", "onNightAutoInstall:start auto install");
        PluginUpdateScheduler.getInstance().startPluginAutoInstall(groupMap, getReportType());
    }

    @Override
    protected int getJobId() {
        return 20015;
    }

    @Override
    protected int getReportType() {
        return 105;
    }
}
