/*
 * Cancels the pending enterprise install alarm and clears its stored time.
 */
package app.enterprise;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.config.LongTypeConfigEnum;

/**
 * The alarm that brings the enterprise install back at its next time.
 */
public final class EnterpriseAlarms {
    /**
     * Action of the alarm's broadcast.
     */
    public static final String ACTION_INSTALL_ALARM = "com.hihonor.android.tallavex.action.ENTERPRISE_INSTALL_ALARM";

    private EnterpriseAlarms() {
    }

    /**
     * The install runs now: its next reminder is not needed.
     */
    public static void cancelNextInstallAlarm() {
        Context context = TallaVexApplication.getContext();
        // The lookup finds the alarm only if the action, the package and request code 0 match the
        // ones it was set with.
        Intent intent = new Intent(ACTION_INSTALL_ALARM).setPackage(context.getPackageName());
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent when none exists, so
        // nothing new is left behind.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = context.getSystemService(AlarmManager.class);
        if (pending != null && manager != null) {
            manager.cancel(pending);
        }
        // Written even when no alarm was found, so the stored time is 0 after every call.
        LongTypeConfigEnum.NEXT_ENTERPRISE_INSTALL_REMIND_TIME.writeValue(0L);
    }
}
