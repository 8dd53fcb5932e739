/*
 * Runs the shared body of the character download jobs. doWork checks the auto-download switch and
 * the active versions. It then starts a download at once by day, or inside the night window hands
 * the versions to the subclass hook onNightAutoDownload. cancelWork reacts to an explicit stop: it
 * may fire an async install, then reschedules the download job. Subclasses supply the job id, the
 * report type and the night policy.
 */
package com.hihonor.pluginupdate.service.character;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.service.BaseJobService;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import app.dorreno.DorreNoUtils;
import app.dorreno.report.CharacterReporter;
import app.plugin.policy.PluginUpdatePolicy;

import mivalor.BetaVersionInfo;

import java.util.List;

public abstract class CharacterDownloadJobBase extends BaseJobService {

    /**
     * Asks the scheduler to install now or schedule the character job with code 208. A true result
     * keeps doWork from calling completeJob(false).
     */
    private boolean isDownloadRestricted() {
        return PluginUpdateScheduler.getInstance().nowInstallOrScheduleCharacterJob(208);
    }

    /**
     * A version counts as pending only when its status is exactly 201. cancelWork uses this to
     * decide whether to fire the async install.
     */
    private static boolean isDownloadPending(BetaVersionInfo betaVersionInfo) {
        return betaVersionInfo.getStatus() == 201;
    }

    @Override
    protected void doWork() {
        // -1 means no night auto download was ever recorded. The start report carries this value,
        // and subclasses compare it with the current time.
        long lastAutoDownloadTime = PreferenceUtils.getLong(
                "last_character_night_auto_download_time", -1);
        boolean inNightTimeSlot = PluginNightUpdate.isInNightTimeWindow();
        CharacterReporter.postStartJobReport(301, getReportType(),
                inNightTimeSlot, lastAutoDownloadTime);

        PluginUpdateScheduler scheduler = PluginUpdateScheduler.getInstance();
        // With the switch off, the job finishes at once through completeJob(false) and nothing is
        // downloaded.
        if (!scheduler.isAutoDownloadSwitchOn()) {
            LogUtil.logWarn("Character_OUC", getClass().getSimpleName()
                    + ":onStart:Auto download switch closed");
            completeJob(false);
            return;
        }
        List<BetaVersionInfo> versions = DorreNoUtils.queryVersionsByStatus(PluginUpdatePolicy.ACTIVE_STATUSES);
        if (versions.isEmpty()) {
            LogUtil.logWarn("Character_OUC", getClass().getSimpleName()
                    + ":onStart:no need auto download versions");
            // With no active versions, the job is completed only if the scheduler call returns
            // false. On true, doWork returns and leaves the job open.
            if (!isDownloadRestricted()) {
                completeJob(false);
            }
            return;
        }
        // Night runs defer to the subclass, which may delay or reschedule. Day runs start
        // downloading every active version straight away.
        if (inNightTimeSlot) {
            onNightAutoDownload(versions, lastAutoDownloadTime);
        } else {
            LogUtil.logInfo("Character_OUC", getClass().getSimpleName()
                    + ":onStart: start auto download");
            scheduler.startCharacterAutoDownload(versions, getReportType());
        }
    }

    @Override
    protected void cancelWork() {
        PluginUpdateScheduler scheduler = PluginUpdateScheduler.getInstance();
        // 自动下载开关关闭则无需处理
        if (!scheduler.isAutoDownloadSwitchOn()) {
            return;
        }
        List<BetaVersionInfo> versions = DorreNoUtils.queryVersionsByStatus(PluginUpdatePolicy
                .ACTIVE_STATUSES);
        if (versions.isEmpty()) {
            LogUtil.logInfo("Character_OUC", getClass().getSimpleName()
                    + ":onStop: Download completed.");
            return;
        }
        // Only an explicit stop acts. When no version has status 201, an async install with code
        // -209 fires first. In both cases the download job is rescheduled with delay -1L.
        if (isStopRequested()) {
            boolean anyPending = versions.stream()
                    .anyMatch(CharacterDownloadJobBase::isDownloadPending);
            if (!anyPending) {
                LogUtil.logInfo("Character_OUC", getClass().getSimpleName()
                        + ":onStop: Download pause");
                scheduler.installCharacterNowAsync(-209,
                        "NO_ALLOW_AUTO_DOWNLOAD");
            }
            scheduler.scheduleCharacterDownloadJob(-1L);
        }
    }

    protected abstract void onNightAutoDownload(List<BetaVersionInfo> versions, long lastAutoDownloadTime);
}
