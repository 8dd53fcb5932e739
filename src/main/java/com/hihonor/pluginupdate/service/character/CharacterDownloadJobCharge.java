/*
 * Concrete character download job with job id 30001 and report type 202. Its night hook records
 * the current time as the last night download and starts the download with no further checks.
 */
package com.hihonor.pluginupdate.service.character;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;

import mivalor.BetaVersionInfo;

import java.util.List;

public class CharacterDownloadJobCharge extends CharacterDownloadJobBase {
    public static final CharacterDownloadJobCharge INSTANCE = new CharacterDownloadJobCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        // Returns the state held by INSTANCE, so every object of this class shares one JobState
        // whichever instance is run.
        return INSTANCE.jobHelper;
    }

    @Override
    protected void onNightAutoDownload(List<BetaVersionInfo> versions, long lastAutoDownloadTime) {
        LogUtil.logInfo("Character_OUC", "onNightAutoDownload:start auto download");
        // This preference key is also read and written by CharacterDownloadJobNonCharge. Stamping
        // it here therefore resets that job's 72-hour window too.
        PreferenceUtils.putLong("last_character_night_auto_download_time",
                System.currentTimeMillis());
        PluginUpdateScheduler.getInstance().startCharacterAutoDownload(versions, getReportType());
    }

    @Override
    public int getJobId() {
        return 30001;
    }

    @Override
    protected int getReportType() {
        return 202;
    }
}
