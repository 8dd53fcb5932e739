/*
 * Shows the COTA download reminder and schedules the next one. notifyUserToDownload posts a
 * notification: its body opens the version details screen and its button broadcasts
 * ACTION_DOWNLOAD. It then sets a one-shot alarm a day later that broadcasts
 * ACTION_DOWNLOAD_REMIND to CotaDownloadReceiver. cancelDownloadAlarm removes that alarm through
 * an identical PendingIntent.
 */
package tallavex.download.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.download.provider.CotaDownloadReceiver;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;

import notification.NotificationChannels;

/**
 * Reminds the user to download a found COTA update: a notification with a download action, and
 * a daily alarm (ACTION_DOWNLOAD_REMIND to CotaDownloadReceiver) that repeats the reminder.
 */
public final class CotaDownloadNotifier {
    /** Broadcast of the remind alarm. */
    public static final String ACTION_DOWNLOAD_REMIND = "hihonor.android.tallavex.intent.action.ACTION_DOWNLOAD_REMIND";

    /** Broadcast of the notification's download button. */
    public static final String ACTION_DOWNLOAD = "hihonor.android.intent.action.LITE_OR_APK_DOWNLOAD";

    /** Id of the download reminder notification. */
    public static final int NOTIFICATION_ID = 3020;

    /**
     * Used as a one-shot delay, not a repeating alarm interval.
     */
    private static final long REMIND_INTERVAL = AlarmManager.INTERVAL_DAY;

    private CotaDownloadNotifier() {
    }

    private static PendingIntent remindIntent(Context context) {
        Intent intent = new Intent(ACTION_DOWNLOAD_REMIND).setClass(context, CotaDownloadReceiver.class);
        // Shared by arming and cancelling. The same action, target class and request code make the
        // two PendingIntents match, which cancel needs.
        return PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Shows the reminder and sets the next one a day later.
     */
    public static void notifyUserToDownload() {
        Context context = TallaVexApplication.getContext();
        // NEW_TASK is needed because the activity is started from a context that is not an
        // activity.
        PendingIntent open = PendingIntent.getActivity(context, NOTIFICATION_ID,
            new Intent(context, CotaNewVersionDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A separate request code and action keep this broadcast apart from the remind alarm's
        // PendingIntent.
        PendingIntent download = PendingIntent.getBroadcast(context, NOTIFICATION_ID + 1,
            new Intent(ACTION_DOWNLOAD).setClass(context, CotaDownloadReceiver.class),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.cota_notification_title))
            .setContentText(context.getString(R.string.cota_download_remind))
            .setContentIntent(open)
            .addAction(new Notification.Action.Builder(null, context.getString(R.string.cota_download), download).build())
            .setAutoCancel(true);
        // The channel is set before build because newer Android versions do not show a
        // notification without one.
        NotificationChannels.setChannel(context, builder, NotificationChannels.CHANNEL_DEFAULT);
        // The tag "cota_notify" and the id together identify this notification, so removing it
        // needs both.
        context.getSystemService(NotificationManager.class).notify("cota_notify", NOTIFICATION_ID, builder.build());
        NotificationRecords.addRecord("cota_notify");
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // RTC does not wake the device; the alarm is delivered once the device is awake. Setting
        // it again replaces the earlier alarm because the PendingIntent matches.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + REMIND_INTERVAL, remindIntent(context));
    }

    /**
     * Stops the reminders.
     */
    public static void cancelDownloadAlarm() {
        Context context = TallaVexApplication.getContext();
        context.getSystemService(AlarmManager.class).cancel(remindIntent(context));
    }
}
