/*
 * Schedules a one-shot exact wakeup alarm that, after the configured modem install result timeout,
 * starts ModemPatchResultService with the result-check action.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * ModemPatchResultAlarm
 */
public class ModemPatchResultAlarm {

    /**
     * install result check action
     */
    public static final String ACTION_INSTALL_RESULT_CHECK
            = "modem_patch_install_result_check_action";

    private static final String TAG = "P_OUC";

    /**
     * Read once when the class is loaded, so every schedule uses that ConfigStore instance.
     */
    private static ConfigStore config = TallaVexApplication.getConfig();

    private static PendingIntent buildCheckIntent(Context context) {
        Intent intent = new Intent(context, ModemPatchResultService.class);
        intent.setAction(ACTION_INSTALL_RESULT_CHECK);
        // The same component, action and request code 0 always give an equal PendingIntent.
        // Scheduling again therefore replaces the earlier alarm rather than adding a second one.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * 开始检测安装结果
     *
     * @param context Context 对象
     */
    public static void scheduleInstallResultCheck(Context context) {
        OucLog.info(TAG, "setModemPatchInstallResultCheckAlarm");
        // Elapsed realtime keeps counting through deep sleep. For example, at 10000 ms with a
        // 60000 ms timeout the alarm fires at 70000 ms.
        long deliverTime = SystemClock.elapsedRealtime() + config.getModemInstallResultTimeout();
        Object temp = context.getSystemService(Context.ALARM_SERVICE);
        AlarmManager alarmManager = null;
        if (temp instanceof AlarmManager) {
            alarmManager = (AlarmManager) temp;
        }
        PendingIntent checkIntent = buildCheckIntent(context);
        // If the alarm service is unavailable, nothing is scheduled and no error is reported.
        if (alarmManager != null) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, deliverTime, checkIntent);
        }
    }
}
