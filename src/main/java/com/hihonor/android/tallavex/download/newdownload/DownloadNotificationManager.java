/*
 * Keeps one download notification for firmware and COTA downloads under a single id, rebuilt on
 * every progress update. The Notifier remembers the last notification it built. When a download
 * service attaches, the Notifier moves that notification into the service's foreground; until then
 * it is posted plainly. Cancelling forgets it, takes the service out of the foreground and removes
 * the notification.
 */
package com.hihonor.android.tallavex.download.newdownload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.ouc.R;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;

/**
 * The one download notification of the firmware and COTA downloads: its progress and whether the
 * download service holds it in the foreground.
 */
public final class DownloadNotificationManager {
    private static final String CHANNEL_ID = "tallavex_download";

    /**
     * Both download kinds share this id, so a COTA update replaces a firmware notification and the
     * reverse.
     */
    private static final int NOTIFICATION_ID = 1002;

    private static DownloadNotificationManager instance;

    private final Notifier notifier = new Notifier();

    private DownloadNotificationManager() {
    }

    public static synchronized DownloadNotificationManager getInstance() {
        if (instance == null) {
            instance = new DownloadNotificationManager();
        }
        return instance;
    }

    public Notifier getNotifier() {
        return notifier;
    }

    /**
     * Shows the download at progress (0..100; below 0 the last known progress) for a firmware
     * (isHota) or COTA download.
     */
    public void updateNotification(int progress, boolean isHota) {
        // Negative progress falls back to the firmware helper's stored value, which the COTA
        // download also sets. For example, -1 with a stored 42 shows 42.
        int shown = progress < 0 ? FirmwareDownloadHelper2.getDownloadProgress() : progress;
        notifier.show(shown, isHota);
    }

    public void cancelDownloadNotification() {
        notifier.cancelDownloadNotification();
    }

    /**
     * Posts the notification, in the foreground of the download service once it is attached.
     */
    public static final class Notifier {
        /**
         * Cleared on cancel, so later shows post plainly instead of through a service that has
         * left the foreground.
         */
        private Service service;

        /**
         * Kept so a service attaching mid-download can go to the foreground at once with the
         * current notification.
         */
        private Notification last;

        public synchronized void attachToService(Service service) {
            this.service = service;
            if (last != null) {
                // The same id is used, so this replaces the plainly posted notification instead of
                // adding a second one.
                service.startForeground(NOTIFICATION_ID, last);
            }
        }

        public synchronized void cancelDownloadNotification() {
            last = null;
            if (service != null) {
                // Removes the notification along with the foreground state. The cancel below also
                // covers the case where no service is attached.
                service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
                service = null;
            }
            manager().cancel(NOTIFICATION_ID);
        }

        synchronized void show(int progress, boolean isHota) {
            Context context = TallaVexApplication.getContext();
            // Creating a channel whose id already exists keeps the existing channel, so calling
            // this on every show only makes sure the channel exists before posting.
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.firmware_download_channel), NotificationManager.IMPORTANCE_LOW));
            Intent open = new Intent(context, isHota ? FirmwareNewVersionActivity.class
                    : CotaNewVersionDetailsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            last = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(context.getString(isHota ? R.string.firmware_downloading
                            : R.string.firmware_cota_downloading))
                    .setContentText(!isHota && progress >= 100 ? context.getString(R.string.cota_download_finish_normal)
                            : null)
                    .setProgress(100, Math.max(progress, 0), false)
                    .setOngoing(progress < 100)
                    .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE))
                    .build();
            if (service != null) {
                service.startForeground(NOTIFICATION_ID, last);
            } else {
                manager().notify(NOTIFICATION_ID, last);
            }
        }

        private static NotificationManager manager() {
            return TallaVexApplication.getContext().getSystemService(NotificationManager.class);
        }
    }
}
