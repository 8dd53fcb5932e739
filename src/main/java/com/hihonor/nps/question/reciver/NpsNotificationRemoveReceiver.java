/*
 * Handles the broadcasts fired when survey notifications go away. buildPendingIntent creates
 * broadcast PendingIntents aimed at this receiver, and onReceive uses their action and extras to
 * clear what was stored for that notification. A dismissed beta survey drops its saved URL for the
 * batch. A dismissed regular survey marks its batch as handled by the user in preferences, reports
 * an event and removes its record.
 */
package com.hihonor.nps.question.reciver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.nps.report.ReportHelper;
import com.hihonor.nps.util.NpsConstants;
import com.hihonor.nps.util.SpUtils;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;

import java.util.Set;

/**
 * 通知栏消失的广播接收器
 */
public class NpsNotificationRemoveReceiver extends BroadcastReceiver {
    /**
     * 创建一个跳转广播的PendingIntent
     */
    public static PendingIntent buildPendingIntent(Context context, String action, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, NpsNotificationRemoveReceiver.class);
        intent.setAction(action);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the new extras instead
        // of keeping the old ones, so requestCode is what keeps separate notifications apart.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        LogUtil.logInfo("HnUpdateService", "onReceive action = " + action);
        Bundle bundle = intent.getExtras();
        // Both handled actions read their batch from the extras, so an intent without extras is
        // ignored.
        if ((action == null) || (bundle == null)) {
            return;
        }

        if (action.equals("nps_beta_survey")) {
            String batch = bundle.getString("nps_beta_batch");
            LogUtil.logInfo("HnUpdateService", "remove nps beta notification batch = " + batch);
            NotificationRecords.removeNpsBetaSurveyUrl(batch);
        } else if ("nps_survey".equals(action)) {
            String batch = bundle.getString("nps_survey");
            // The batch joins the set of batches the user has already dealt with, and the set is
            // written back to the same preferences file and key.
            Set<String> userOperatedBatchSet = SpUtils.getStringSet(context, "nps_file2",
                NpsConstants.PrefKeys.USER_OPERATED_BATCH_SET_KEY);
            userOperatedBatchSet.add(batch);
            SpUtils.saveStringSet(context, userOperatedBatchSet, "nps_file2",
                NpsConstants.PrefKeys.USER_OPERATED_BATCH_SET_KEY);
            LogUtil.logInfo("HnUpdateService", "remove nps notification, batch = " + batch);
            ReportHelper.reportBaseEvent(992730856, batch);
            NotificationRecords.removeRecord(action);
        } else {
            LogUtil.logInfo("HnUpdateService", "onReceive action else");
        }
    }
}
