/*
 * Runs the install notification through a foreground service. startInstallService starts
 * CotaInstallForegroundService, that service is handed in through setService, and
 * showInstallNotification then puts it in front with an ongoing notification. cancelNotification
 * stops the service and removes the notification. The held service reference is the state these
 * calls share.
 */
package com.hihonor.android.tallavex.newThird.googlepai;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.CotaInstallForegroundService;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.ouc.R;

import notification.NotificationChannels;

/**
 * The COTA install notification, held by CotaInstallForegroundService while the package installs.
 */
public final class CotaNotificationManager {
    /** Id of the install notification. */
    public static final int INSTALL_NOTIFICATION_ID = 3010;

    private static final CotaNotificationManager INSTANCE = new CotaNotificationManager();

    /**
     * Null until setService runs. While it is null, showInstallNotification does nothing and
     * cancelNotification only removes the notification.
     */
    private Service service;

    private CotaNotificationManager() {
    }

    public static CotaNotificationManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the foreground service that shows the install notification.
     */
    public void startInstallService() {
        Context context = TallaVexApplication.getContext();
        // Android expects a service started this way to call startForeground shortly after;
        // showInstallNotification makes that call here, once setService has run.
        context.startForegroundService(new Intent(context, CotaInstallForegroundService.class));
    }

    public void setService(Service service) {
        this.service = service;
    }

    /**
     * Puts the service in front with the install notification.
     */
    public void showInstallNotification() {
        if (service == null) {
            return;
        }
        // A maximum and current value of zero with indeterminate set shows a running bar without a
        // percentage.
        Notification.Builder builder = new Notification.Builder(service)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(service.getString(R.string.cota_notification_title))
            .setContentText(service.getString(R.string.cota_installing, CotaManager.getNewCotaVersionNumber()))
            .setProgress(0, 0, true)
            .setOngoing(true);
        NotificationChannels.setChannel(service, builder, NotificationChannels.CHANNEL_LOW);
        service.startForeground(INSTALL_NOTIFICATION_ID, builder.build());
    }

    /**
     * Stops the service and removes the install notification.
     */
    public void cancelNotification() {
        Context context = TallaVexApplication.getContext();
        if (service != null) {
            service.stopSelf();
            // Cleared so that a later show does nothing until a new service is set.
            service = null;
        }
        // Cancelled by id with no tag, which matches the startForeground post, and this runs even
        // when no service was held.
        context.getSystemService(NotificationManager.class).cancel(INSTALL_NOTIFICATION_ID);
    }
}
