/*
 * Runs the shared body of the character install jobs. doWork looks up versions waiting to be
 * installed and completes the job when there are none. Otherwise it installs at once by day, or at
 * night hands the list to the subclass hook onNightAutoInstall. A stop request refreshes the
 * install job through the scheduler.
 */
package com.hihonor.pluginupdate.service.character;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.service.BaseJobService;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import app.dorreno.DorreNoUtils;
import app.dorreno.report.CharacterReporter;

import mivalor.BetaVersionInfo;

import java.util.List;

public abstract class CharacterInstallJobBase extends BaseJobService {

    @Override
    protected void doWork() {
        boolean inNightTimeSlot = PluginNightUpdate.isInNightTimeWindow();
        // No night-download timestamp is read here, so the start report gets 0 for the last
        // download time.
        CharacterReporter.postStartJobReport(301, getReportType(),
                inNightTimeSlot, 0);

        // 判断是否存在待安装版本
        List<BetaVersionInfo> versions = DorreNoUtils.queryNeedInstallVersions(null);
        if (versions.isEmpty()) {
            LogUtil.logWarn("Character_OUC", getClass().getSimpleName()
                    + ":onStart:no install version");
            completeJob(false);
            return;
        }

        // Unlike the download jobs, there is no auto-download switch check here. Only the presence
        // of install candidates gates the work.
        if (inNightTimeSlot) {
            onNightAutoInstall(versions);
        } else {
            LogUtil.logInfo("Character_OUC", getClass().getSimpleName()
                    + ":start auto install");
            PluginUpdateScheduler.getInstance().startCharacterAutoInstall(versions, getReportType());
        }
    }

    /**
     * 停止任务时若已请求停止, 则刷新安装任务
     */
    @Override
    protected void cancelWork() {
        if (isStopRequested()) {
            PluginUpdateScheduler.getInstance().refreshCharacterInstallJob();
        }
    }

    protected abstract void onNightAutoInstall(List<BetaVersionInfo> versions);
}
