/*
 * Answers pmsUpdate's install-condition check for one PMS request. onComplete gives up by
 * releasing the PMS claim and sending PMS an empty result, while onError prepares temp files and
 * starts the task with an UpgradeProgressCallback that reaches back through this object.
 */
package com.hihonor.characterupdateservice;

import com.hihonor.android.content.pm.DependencyInstallerCallback;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.characterupdateservice.download.DownloadStateListener;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import model.UpdateInfo;

class ProactiveUpgradeListener implements DownloadStateListener {
    private static final String TAG = "Character_OUC";

    final DorreNoManager manager;
    final UpdateInfo updateInfo;
    final DependencyInstallerCallback callback;

    ProactiveUpgradeListener(DorreNoManager manager, UpdateInfo updateInfo, DependencyInstallerCallback callback) {
        this.manager = manager;
        this.updateInfo = updateInfo;
        this.callback = callback;
    }

    @Override
    public void onComplete() {
        LogUtil.logInfo(TAG, "Does not meet the conditions for proactive upgrade. taskId" + updateInfo.getDisplayName());
        // The claim is released before PMS is notified, so no 302 mode remains when the answer
        // arrives.
        manager.removePmsUpdatingMode(updateInfo.getTitle());
        DorreNoManager.getInstance().notifyPmsUpdate(callback, new int[0], updateInfo.getTitle());
    }

    @Override
    public void onError() {
        updateInfo.getItems().forEach(DorreNoUtils::createDownloadAndInstallTempFile);
        DorreNoManager.getInstance().checkAndStartTask(updateInfo, new UpgradeProgressCallback(this));
    }
}
