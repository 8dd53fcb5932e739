/*
 * Schedules, reschedules and cancels a single wake-up alarm that starts HotPatchService with
 * ACTION_INSTALL_CHECK after a delay on the elapsed-realtime clock. All three public methods get
 * their PendingIntent from buildCheckIntent, so they all address the same alarm: a later set or
 * reset replaces the pending one, and cancel removes it.
 */
package com.hihonor.android.tallavex.hotpatch.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.hihonor.android.tallavex.hotpatch.HotPatchService;
import com.hihonor.android.tallavex.util.log.OucLog;

public class HotPatchAlarm {
    private static final String TAG = "P_OUC";
    public static final String ACTION_INSTALL_CHECK = "hotpatch_install_check_action";
    /**
     * Two minutes: 2 * 60 * 1000 = 120000 ms, which setAlarm adds to elapsedRealtime.
     */
    public static final int INSTALL_CHECK_DELAY_MS = 2 * 60 * 1000;

    public static void setAlarm(Context context) {
        OucLog.info(TAG, "setHotPatchInstallAlarm");
        long triggerTime = SystemClock.elapsedRealtime() + INSTALL_CHECK_DELAY_MS;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, and
        // ELAPSED_REALTIME_WAKEUP wakes the device when the alarm is due.
        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, buildCheckIntent(context));
    }

    public static void cancelAlarm(Context context) {
        OucLog.info(TAG, "cancelHotPatchInstallAlarm");
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(buildCheckIntent(context));
    }

    private static PendingIntent buildCheckIntent(Context context) {
        final Intent intent = new Intent(context, HotPatchService.class);
        intent.setAction(ACTION_INSTALL_CHECK);
        // The same component, action and request code 0 make each call return a matching
        // PendingIntent, which lets cancel and later set calls find the existing alarm;
        // FLAG_IMMUTABLE stops the receiver from altering the intent.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Works like setAlarm but takes the delay in ms from the caller; for example, a delayTime of
     * 90000 fires 90 s from now, and a delay of 0 fires as soon as possible.
     */
    public static void resetAlarm(Context context, long delayTime) {
        OucLog.info(TAG, "resetHotPatchInstallAlarm");
        long triggerTime = SystemClock.elapsedRealtime() + delayTime;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, buildCheckIntent(context));
    }
}
