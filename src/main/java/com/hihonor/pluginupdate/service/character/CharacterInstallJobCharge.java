/*
 * Character install job with job id 30003 and report type 205. Its night hook installs straight
 * away with no usage limit, so day and night runs make the same startCharacterAutoInstall call.
 */
package com.hihonor.pluginupdate.service.character;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdate.PluginUpdateScheduler;

import mivalor.BetaVersionInfo;

import java.util.List;

public class CharacterInstallJobCharge extends CharacterInstallJobBase {
    public static final CharacterInstallJobCharge INSTANCE = new CharacterInstallJobCharge();
    private JobState jobHelper = new JobState();

    @Override
    protected JobState getState() {
        // Shares INSTANCE's JobState across all objects of this class.
        return INSTANCE.jobHelper;
    }

    @Override
    protected void onNightAutoInstall(List<BetaVersionInfo> versions) {
        LogUtil.logInfo("Character_OUC", "onNightAutoInstall:start auto install");
        PluginUpdateScheduler.getInstance().startCharacterAutoInstall(versions, getReportType());
    }

    @Override
    protected int getJobId() {
        return 30003;
    }

    @Override
    protected int getReportType() {
        return 205;
    }
}
