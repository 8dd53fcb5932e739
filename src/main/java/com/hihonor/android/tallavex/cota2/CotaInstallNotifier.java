/*
 * Posts one error notification, built from string resources, telling the user that the COTA apps
 * failed to install.
 */
package com.hihonor.android.tallavex.cota2;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;

import notification.NotificationChannels;

/**
 * Tells the user that the COTA apps could not be installed.
 */
public final class CotaInstallNotifier {
    /**
     * With the tag "cota_notify", this fixed id makes a repeated failure replace the earlier
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 3003;

    private static final CotaInstallNotifier INSTANCE = new CotaInstallNotifier();

    private CotaInstallNotifier() {
    }

    public static CotaInstallNotifier getInstance() {
        return INSTANCE;
    }

    public void installFailedNotify() {
        Context context = TallaVexApplication.getContext();
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle(context.getString(R.string.cota_notification_title))
            .setContentText(context.getString(R.string.cota_app_install_failed))
            .setAutoCancel(true);
        // The channel is applied to the builder before build(), so the built notification carries
        // it; the builder itself is created without a channel id.
        NotificationChannels.setChannel(context, builder, NotificationChannels.CHANNEL_DEFAULT);
        context.getSystemService(NotificationManager.class).notify("cota_notify", NOTIFICATION_ID, builder.build());
    }
}
