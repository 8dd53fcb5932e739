/*
 * Character download job with job id 30002 and report type 203, whose night hook throttles
 * downloads. It starts one only when more than 72 hours have passed since the last recorded night
 * download and the scheduler reports the night limit is not exceeded. Otherwise it schedules the
 * character download job, either to the next night slot or to the end of the current night window.
 * It then returns without downloading.
 */
package com.hihonor.pluginupdate.service.character;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import app.dorreno.NightUpdateHelper;

import mivalor.BetaVersionInfo;

import java.util.Date;
import java.util.List;

public class CharacterDownloadJobNonCharge extends CharacterDownloadJobBase {
    public static final CharacterDownloadJobNonCharge INSTANCE = new CharacterDownloadJobNonCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        // Returns INSTANCE's JobState, so all objects of this class share one state.
        return INSTANCE.jobHelper;
    }

    @Override
    protected void onNightAutoDownload(List<BetaVersionInfo> versions, long lastAutoDownloadTime) {
        LogUtil.logInfo("Character_OUC", "lastNightAutoDownloadTime: "
                + new Date(lastAutoDownloadTime));
        // 72 hours in milliseconds
        boolean overDownloadCheckInterval = System.currentTimeMillis() - lastAutoDownloadTime
                > 259200000L;
        if (!overDownloadCheckInterval) {
            LogUtil.logWarn("Character_OUC", "no more than 72 hours");
            // Reschedules with NightUpdateHelper.getNextNightDownloadDelay() as the delay and ends
            // without starting a download.
            PluginUpdateScheduler.getInstance().scheduleCharacterDownloadJob(
                    NightUpdateHelper.getNextNightDownloadDelay());
            return;
        }
        // This is checked only after the 72-hour gate passes. A true result delays the job by
        // getMillisUntilNightEnd and leaves the timestamp untouched.
        boolean outNightLimitTime = PluginUpdateScheduler.getInstance()
                .isOutNightLimitTime(PluginUpdateScheduler.CHARACTER_UPDATE_TYPE,
                        getReportType());
        if (outNightLimitTime) {
            LogUtil.logWarn("Character_OUC", "use more than 3 minutes at night");
            PluginUpdateScheduler.getInstance().scheduleCharacterDownloadJob(
                    PluginNightUpdate.getMillisUntilNightEnd());
        } else {
            LogUtil.logInfo("Character_OUC", "onNightAutoDownload:start auto download");
            // Recording the start time here restarts the 72-hour window read at the next night
            // run.
            PreferenceUtils.putLong("last_character_night_auto_download_time",
                    System.currentTimeMillis());
            PluginUpdateScheduler.getInstance().startCharacterAutoDownload(versions,
                    getReportType());
        }
    }

    @Override
    protected int getJobId() {
        return 30002;
    }

    @Override
    protected int getReportType() {
        return 203;
    }
}
