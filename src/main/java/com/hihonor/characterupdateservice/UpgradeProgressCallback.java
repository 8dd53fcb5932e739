/*
 * Turns task status for a PMS-started update into PMS answers. Status 5 hands over to
 * pmsOnlyInstall with this same listener, and -104 is ignored. Statuses 3, 0 or negative save the
 * result, release the PMS claim except on -103, and send PMS its result array.
 */
package com.hihonor.characterupdateservice;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;
import listener.StatusListener;

class UpgradeProgressCallback implements StatusListener {
    private static final String TAG = "Character_OUC";

    UpgradeProgressCallback(ProactiveUpgradeListener owner) {
        this.owner = owner;
    }

    final ProactiveUpgradeListener owner;

    @Override
    public void onStatus(int percent) {
        LogUtil.logError(TAG, "onDownloadProgressUpdate： percent " + percent);
    }

    @Override
    public void onError(int status, int errorCode, String message) {
        LogUtil.logInfo(TAG, "onStatusUpdate： status " + status + " , errorCode = "
                + errorCode + " , message = " + message);
        // 静默安装时以message状态为准回调pms
        if (status == 5) {
            // Passing this object means statuses from the resumed install come back here.
            owner.manager.pmsOnlyInstall(owner.updateInfo, owner.callback, this);
        } else {
            if (status == -104) {
                return;
            }
            DorreNoUtils.saveDorreNoResult(owner.updateInfo.getTitle(), status);
            // Only these statuses answer PMS; for example, 1 is saved but PMS keeps waiting, while
            // -103 answers PMS without releasing the claim.
            if (status == 3
                    || status == 0
                    || status < 0) {
                if (status != -103) {
                    owner.manager.removePmsUpdatingMode(owner.updateInfo.getTitle());
                }
                // Unless the message holds the install session ids, PMS receives an empty result
                // array.
                int[] result = new int[0];
                if (status == 0 && !TextUtils.isEmpty(message)) {
                    result = SystemInfoUtils.parseIntArray(message);
                }
                DorreNoManager.getInstance().notifyPmsUpdate(owner.callback, result,
                        owner.updateInfo.getTitle());
            }
        }
    }
}
