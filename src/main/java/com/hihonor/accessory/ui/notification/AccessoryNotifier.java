/*
 * Shows, updates and removes one status-bar notification per accessory address. It reacts to
 * update states from AccessoryUpdateManager or to an explicit download start. Every display goes
 * through show, which makes sure the low-importance channel exists, titles the notification with
 * the controller's download path and posts it with the address as tag and id 0. cancelNotification
 * removes that same tag and id pair, so each accessory's notification is replaced and removed on
 * its own.
 */
package com.hihonor.accessory.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;

/**
 * The status-bar notification of one accessory's update: download started, installing, done or
 * failed.
 */
public class AccessoryNotifier {
    /**
     * One channel serves every accessory; creating an existing channel again does not reset its
     * importance.
     */
    private static final String CHANNEL_ID = "accessory_update";

    /**
     * Used as the notification tag; when built through AccessoryNotifierRegistry, a null address
     * arrives here as an empty string.
     */
    private final String address;

    AccessoryNotifier(String address) {
        this.address = address;
    }

    public void notifyDownloadStart() {
        show(R.string.accessory_downloading, true);
    }

    /**
     * Shows the notification for an update state; other states leave it as it is.
     */
    public void onStatusChanged(int state) {
        if (state == AccessoryUpdateManager.STATE_DOWNLOADING) {
            show(R.string.accessory_downloading, true);
        } else if (state == AccessoryUpdateManager.STATE_INSTALLING
                || state == AccessoryUpdateManager.STATE_TRANSFERRING) {
            show(R.string.accessory_updating, true);
        } else if (state == AccessoryUpdateManager.STATE_INSTALLED) {
            show(R.string.accessory_finish, false);
        } else if (state >= AccessoryUpdateManager.STATE_FAILED) {
            show(R.string.accessory_download_fail, false);
        }
    }

    public void cancelNotification() {
        NotificationManager manager = manager();
        if (manager != null) {
            manager.cancel(address, 0);
        }
    }

    /**
     * isOngoing keeps the download and install notifications from being swiped away, while
     * finished and failed ones can be dismissed.
     */
    private void show(int textId, boolean isOngoing) {
        NotificationManager manager = manager();
        if (manager == null) {
            return;
        }
        Context context = TallaVexApplication.getInstance();
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.accessory_update), NotificationManager.IMPORTANCE_LOW));
        // The title is read from the accessory's controller on every show, so it follows whatever
        // download path the controller holds at that moment.
        String name = ControllerRegistry.obtainControllerByMac(address).getDownloadPath();
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(name)
                .setContentText(context.getString(textId))
                .setOngoing(isOngoing)
                .build();
        manager.notify(address, 0, notification);
    }

    private static NotificationManager manager() {
        return TallaVexApplication.getInstance().getSystemService(NotificationManager.class);
    }
}
