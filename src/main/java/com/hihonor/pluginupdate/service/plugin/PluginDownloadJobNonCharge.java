/*
 * Plugin download job with job id 20013 and report type 103, whose night hook throttles downloads.
 * It stamps the time and starts the download only after more than THREE_DAYS_MILLIS since the last
 * recorded night download, and only when the scheduler says the night limit is not exceeded.
 * Otherwise it schedules the night plugin download job, either to the next night slot or to the
 * end of the night window. jobMode is passed through unchanged in both cases.
 */
package com.hihonor.pluginupdate.service.plugin;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import java.util.Date;
import java.util.List;

public class PluginDownloadJobNonCharge extends PluginDownloadJobBase {
    public static final PluginDownloadJobNonCharge INSTANCE = new PluginDownloadJobNonCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        // All objects of this class share INSTANCE's JobState.
        return INSTANCE.jobHelper;
    }

    @Override
    protected void onNightAutoDownload(List<NewVersionPlugin> plugins,
                                       long lastAutoDownloadTime, int jobMode) {
        LogUtil.logInfo("Plugin_OUC", "lastNightAutoDownloadTime: "
                + new Date(lastAutoDownloadTime));
        // 72 hours in milliseconds
        boolean overDownloadCheckInterval = System.currentTimeMillis() - lastAutoDownloadTime
                > PluginNightUpdate.THREE_DAYS_MILLIS;
        if (!overDownloadCheckInterval) {
            LogUtil.logWarn("Plugin_OUC", "no more than 72 hours");
            PluginUpdateScheduler.getInstance().scheduleNightPluginDownloadJob(
                    PluginNightUpdate.getNextNightDownloadDelay(), jobMode);
            return;
        }
        // Evaluated only after the interval check passes. Being over the limit delays the job by
        // getMillisUntilNightEnd and leaves the timestamp untouched.
        boolean outNightLimitTime = PluginUpdateScheduler.getInstance()
                .isOutNightLimitTime(PluginUpdateScheduler.PLUGIN_UPDATE_TYPE,
                        getReportType());
        if (outNightLimitTime) {
            LogUtil.logWarn("Plugin_OUC", "use more than 3 minutes at night");
            PluginUpdateScheduler.getInstance().scheduleNightPluginDownloadJob(
                    PluginNightUpdate.getMillisUntilNightEnd(), jobMode);
        } else {
            LogUtil.logInfo("Plugin_OUC", "onNightAutoDownload:start auto download");
            PreferenceUtils.putLong("last_plugin_night_auto_download_time",
                    System.currentTimeMillis());
            PluginUpdateScheduler.getInstance().startPluginAutoDownload(plugins,
                    getReportType());
        }
    }

    @Override
    protected int getJobId() {
        return 20013;
    }

    @Override
    protected int getReportType() {
        return 103;
    }
}
