/*
 * Handles broadcasts from PendingIntents built by NotificationRecords by removing the record whose
 * type is the intent's action; a null action is ignored.
 */
package com.hihonor.uimodule.notifyrecords;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.basemodule.log.LogUtil;

public class NotificationRemoveReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // 获得Action
        final String action = intent.getAction();
        LogUtil.logInfo("HnUpdateService", "NotificationRestoreReceiver action = " + action);
        if (action == null) {
            return;
        }
        NotificationRecords.removeRecord(action);
    }
}
