/*
 * Character install job with job id 30004 and report type 204, whose night hook holds back
 * installs once night power use reaches three minutes. In that case it refreshes the night update
 * alarm and schedules the install job for the end of the night window. Below the limit it installs
 * at once.
 */
package com.hihonor.pluginupdate.service.character;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import app.dorreno.NightUpdateHelper;

import mivalor.BetaVersionInfo;

import java.util.List;

public class CharacterInstallJobNonCharge extends CharacterInstallJobBase {
    public static final CharacterInstallJobNonCharge INSTANCE = new CharacterInstallJobNonCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        return INSTANCE.jobHelper;
    }

    private boolean isOverNightUsage() {
        long nightConsumePower = NightUpdateHelper.getNightConsumePower();
        // Integer division truncates. So 179999 ms gives 2 minutes and the install proceeds, while
        // 180000 ms gives 3 and meets the limit.
        long nightConsumeMinutes = nightConsumePower / 60000L;
        return nightConsumeMinutes >= 3L;
    }

    @Override
    protected void onNightAutoInstall(List<BetaVersionInfo> versions) {
        if (isOverNightUsage()) {
            LogUtil.logInfo("Character_OUC", "out night install time");
            NightUpdateHelper.refreshNightUpdateAlarm();
            long delay = PluginNightUpdate.getMillisUntilNightEnd();
            PluginUpdateScheduler.getInstance().scheduleCharacterAutoInstallJob(delay);
        } else {
            LogUtil.logInfo("Character_OUC", "onNightAutoInstall:start auto install");
            PluginUpdateScheduler.getInstance().startCharacterAutoInstall(versions,
                    getReportType());
        }
    }

    @Override
    protected int getJobId() {
        return 30004;
    }

    @Override
    protected int getReportType() {
        return 204;
    }
}
