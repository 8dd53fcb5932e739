/*
 * Builds and posts the single parameter-package notification for a NotifyType. Every post uses the
 * same channel and notification id, so a new type replaces whatever was shown before, and
 * cancelNotification removes it. textOf picks the text and actionOf picks an AlarmService action;
 * only the remind and restart types get an action, so only they respond to a tap. scheduleRemind
 * chooses between the two remind types by whether ParaInfoManager has components under related id
 * 5. Each post is also recorded in NotificationRecords under RECORD_TYPE.
 */
package com.hihonor.android.tallavex.para.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.alarm.AlarmService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;

/**
 * Shows the one parameter-package notification (remind, progress, result, restart); its button
 * sends the matching action to AlarmService.
 */
public class ParaNotifier {
    /** Record type of the para notification */
    public static final String RECORD_TYPE = "para_notify";

    private static final String CHANNEL_ID = "para_update";

    /**
     * One fixed id for all types, so posting any type replaces the current para notification.
     */
    private static final int NOTIFY_ID = 0x7061;

    private static volatile ParaNotifier instance;

    /**
     * Double-checked locking; instance is volatile, so the check outside the lock never sees a
     * half-built object.
     */
    public static ParaNotifier getInstance() {
        if (instance == null) {
            synchronized (ParaNotifier.class) {
                if (instance == null) {
                    instance = new ParaNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Reminds of what is pending: installing when something is downloaded (state 5), else
     * downloading.
     */
    public void scheduleRemind() {
        boolean hasDownloaded = !ParaInfoManager.getInstance().getComponentsByRelatedId(5).isEmpty();
        showNotify(TallaVexApplication.getInstance(), hasDownloaded
                ? NotifyConstant.NotifyType.PARA_INSTALL_REMIND : NotifyConstant.NotifyType.PARA_DOWNLOAD_REMIND);
    }

    public void showNotify(Context context, NotifyConstant.NotifyType type) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null || type == null) {
            return;
        }
        // Created on every post; creating a channel whose id already exists does not add a second
        // channel.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.para_update_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_app)
                .setContentTitle(context.getString(R.string.para_update_notification_title))
                .setContentText(context.getString(textOf(type)))
                .setAutoCancel(type != NotifyConstant.NotifyType.INSTALLING)
                .setOngoing(type == NotifyConstant.NotifyType.INSTALLING);
        String action = actionOf(type);
        if (action != null) {
            Intent intent = new Intent(context, AlarmService.class).setAction(action);
            // type.ordinal() as the request code keeps the pending intents of different types
            // apart, for example 1 for PARA_INSTALL_REMIND; FLAG_UPDATE_CURRENT reuses and
            // refreshes an existing one of the same type.
            PendingIntent pendingIntent = PendingIntent.getService(context, type.ordinal(), intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
        manager.notify(NOTIFY_ID, builder.build());
        NotificationRecords.addRecord(RECORD_TYPE);
        OucLog.info("PARA_OUC", "showNotify " + type);
    }

    public void cancelNotification() {
        // Uses the application context, so callers need no Context of their own.
        NotificationManager manager = TallaVexApplication.getInstance().getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }

    private static int textOf(NotifyConstant.NotifyType type) {
        switch (type) {
            case PARA_DOWNLOAD_REMIND:
                return R.string.para_notify_download_remind;
            case PARA_INSTALL_REMIND:
                return R.string.para_notify_install_remind;
            case INSTALLING:
                return R.string.para_installing;
            case INSTALL_SUCCESS:
                return R.string.para_update_success;
            case INSTALL_FAIL:
                return R.string.para_update_failed;
            // The default branch covers RESTART and any constant added later.
            default:
                return R.string.para_notify_restart;
        }
    }

    private static String actionOf(NotifyConstant.NotifyType type) {
        switch (type) {
            case PARA_DOWNLOAD_REMIND:
                return "com.hihonor.android.tallavex.action.PARA_DOWNLOAD_UPDATE";
            case PARA_INSTALL_REMIND:
                return "com.hihonor.android.tallavex.action.PARA_INSTALL_UPDATE";
            case RESTART:
                return "com.hihonor.android.tallavex.action.PARA_RESTART";
            // INSTALLING, INSTALL_SUCCESS and INSTALL_FAIL get no action, so showNotify sets no
            // content intent for them.
            default:
                return null;
        }
    }
}
