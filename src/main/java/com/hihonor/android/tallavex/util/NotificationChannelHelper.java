package com.hihonor.android.tallavex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The updater's notification channels: a notice goes out on the channel its importance names.
 */
public final class NotificationChannelHelper {
    private NotificationChannelHelper() {
    }

    /**
     * Puts the notice on channelId ("TallaVex_Low" and the like), creating the channel first.
     */
    public static void setNotificationChannel(Context context, Notification.Builder builder, String channelId) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null && manager.getNotificationChannel(channelId) == null) {
            int importance = channelId.endsWith("_Low") ? NotificationManager.IMPORTANCE_LOW
                    : NotificationManager.IMPORTANCE_DEFAULT;
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, importance));
        }
        builder.setChannelId(channelId);
    }
}
