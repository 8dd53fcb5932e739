/*
 * Posts one ongoing progress notification for each download row whose status is 192.
 * updateNotification reads each row's version id, total bytes and current bytes, parses the
 * version id as the notification id, and calls notify. Subclasses may override notify. Because
 * every notification shares one tag, posting again for the same row replaces its notification
 * rather than adding another.
 */
package com.hihonor.android.tallavex.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.hihonor.android.tallavex.newUtils.download.provider.CotaDownloads;
import com.hihonor.ouc.R;

import notification.NotificationChannels;

/**
 * Shows the progress of the running COTA downloads (rows of status 192), one notification per
 * row, tag "notify_tag" and id = the row's version id.
 */
public class DownloadNotifier {
    protected static final String NOTIFY_TAG = "notify_tag";

    protected final Context context;

    private final NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = context.getSystemService(NotificationManager.class);
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Posts a progress notification for every running download.
     */
    public void updateNotification() {
        // The cursor is closed by try-with-resources on every path. A null cursor is allowed and
        // simply produces no rows.
        try (Cursor cursor = context.getContentResolver().query(CotaDownloads.Impl.CONTENT_URI,
            new String[] {"version_id", "total_bytes", "current_bytes"}, "status=?", new String[] {"192"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                int id;
                try {
                    // Rows whose version id is null or not a decimal int are skipped, because
                    // Integer.parseInt throws NumberFormatException for both.
                    id = Integer.parseInt(cursor.getString(0));
                } catch (NumberFormatException e) {
                    continue;
                }
                // Column 1 is total_bytes and column 2 is current_bytes, in the order the
                // projection lists them.
                notify(id, cursor.getInt(1), cursor.getInt(2));
            }
        } catch (RuntimeException e) {
            // no download table: nothing to show
        }
    }

    protected void notify(int id, int total, int current) {
        // Negative values are clamped to 0, and a total of 0 or less makes the bar indeterminate.
        // For example, total -1 and current 500 become setProgress(0, 500, true).
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(context.getString(R.string.cota_notification_title))
            .setProgress(Math.max(total, 0), Math.max(current, 0), total <= 0)
            .setOngoing(true);
        NotificationChannels.setChannel(context, builder, NotificationChannels.CHANNEL_LOW);
        // The same tag and id replace the earlier notification for that row instead of stacking a
        // new one.
        notificationManager.notify(NOTIFY_TAG, id, builder.build());
    }
}
