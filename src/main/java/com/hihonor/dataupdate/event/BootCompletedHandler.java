/*
 * On boot, resumes a resource install or download that was left in progress but is not currently
 * running, with install taking priority; when neither is pending it starts an asynchronous remind
 * check instead.
 */
package com.hihonor.dataupdate.event;

import android.content.Context;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.download.TempStatusReporter;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.remind.ResRemindManager;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateState;

/**
 * To process the broadcast of BOOT_COMPLETED from system
 *
 */
public class BootCompletedHandler extends ResUpdateEventHandler {
    @Override
    public void handle(Context context, String action) {
        if (ResAutoInstaller.isInstalling()) {
            // The running flag keeps this from starting a second install when one is already
            // active.
            if (!ResUpdateState.getInstance().isInstallRunning()) {
                LogUtil.logInfo("RES_OUC", "BootCompleted  trigger resume install");
                ResAutoInstaller.resumeInstall();
            }
        } else if (ResDownloadManager.isResDownloading()) {
            // The same guard applies to downloads; the pending status is set before the resume
            // call so it is already in place when the download restarts.
            if (!ResUpdateState.getInstance().isDownloadRunning()) {
                LogUtil.logInfo("RES_OUC", "BootCompleted  trigger resume download");
                TempStatusReporter.setPendingStatus(107);
                ResDownloadManager.changeDownloadToResume();
            }
        } else {
            ResRemindManager.checkRemindAsync();
        }
    }
}
