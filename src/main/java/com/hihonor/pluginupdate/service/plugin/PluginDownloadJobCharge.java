/*
 * Plugin download job with job id 20012 and report type 102. Its night hook records the current
 * time under the plugin night-download key and starts the download without the interval or usage
 * checks. It ignores its lastAutoDownloadTime and jobMode arguments.
 */
package com.hihonor.pluginupdate.service.plugin;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;

import java.util.List;

public class PluginDownloadJobCharge extends PluginDownloadJobBase {
    public static final PluginDownloadJobCharge INSTANCE = new PluginDownloadJobCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        // Returns the JobState owned by INSTANCE, shared by every object of this class.
        return INSTANCE.jobHelper;
    }

    @Override
    protected void onNightAutoDownload(List<NewVersionPlugin> plugins,
                                       long lastAutoDownloadTime, int jobMode) {
        LogUtil.logInfo("Plugin_OUC", "onNightAutoDownload:start auto download");
        PreferenceUtils.putLong("last_plugin_night_auto_download_time",
                System.currentTimeMillis());
        PluginUpdateScheduler.getInstance().startPluginAutoDownload(plugins, getReportType());
    }

    @Override
    public int getJobId() {
        return 20012;
    }

    @Override
    protected int getReportType() {
        return 102;
    }
}
