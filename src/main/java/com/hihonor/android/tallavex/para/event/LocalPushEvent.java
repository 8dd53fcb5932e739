/*
 * Handles the local para-updated broadcast. When push is enabled for the current time, it records
 * that time as the last local push. It then starts a version check, or, without a non-roaming
 * network, marks a retry for a later event instead.
 */
package com.hihonor.android.tallavex.para.event;

import android.content.Context;

import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

public class LocalPushEvent extends ParaEventHandler {
    private void notifyResult() {
        // Starts the check with the same arguments (true, false) that the other handlers use.
        ParaCheckRunner.startCheckPara(true, false);
    }

    @Override
    public void handleAction(Context context, String action) {
        ParaPreferences preferences = ParaPreferences.getInstance();
        final long currentTime = System.currentTimeMillis();
        // The push time is saved before the network test, so an offline attempt still counts as
        // the last push. The pending check is carried only by the retry flag.
        if (preferences.isPushEnable(currentTime)) {
            preferences.setLastLocalPushTime(currentTime);
            if (!VeldaRoUtils.isNetworkAvailableNotRoaming(context)) {
                OucLog.info("PARA_OUC", "no network when local push");
                preferences.setNeedRetryCheck(true);
                return;
            } else {
                OucLog.info("PARA_OUC", "start check new version when local push");
                OucLog.log("[push]local");
                notifyResult();
            }
        } else {
            OucLog.info("PARA_OUC", "checked recently, not need check again");
        }
    }
}
