/*
 * Posts and removes the notifications that report a hot-patch install as in progress, succeeded or
 * failed. showInstallNotification turns a NOTIFY_* kind into an IntentFactory that holds an icon,
 * strings, a flag and the activity to open. postNotification then has buildNotification make the
 * Notification.Builder, adds the timeout and channel, and posts it under the factory's request
 * code. An unknown kind leaves the factory null, which postNotification logs and skips.
 * cancelInstallNotification runs on its own and removes a notification by a fixed id.
 */
package com.hihonor.android.tallavex.hotpatch.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import app.intent.IntentFactory;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.NotificationChannelHelper;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.mvp.activity.FirmwareNewVersionActivity;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.utils.ConstantProvider;
import notification.NotificationHelper;

/**
 * 热补丁安装通知工具类
 */
public class HotPatchNotifier {
    private static final String TAG = "P_OUC";

    /**
     * The id cancelled here is the drawable passed first to IntentFactory in the NOTIFY_INSTALLING
     * case. Because notify posts under getRequestCode, this cancel reaches the installing
     * notification only while those two values match.
     */
    public static void cancelInstallNotification(Context context) {
        if (context == null) {
            OucLog.error(TAG, "context is null");
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            OucLog.debug(TAG, "cancelHotPatchInstallingNotification onPause, updateNotification");
            notificationManager.cancel(R.drawable.icsvg_hnoobe_cloud_data_import_cloudbackup);
        }
    }

    /**
     * The content intent comes from the factory for its target class, with the install kind passed
     * along; auto-cancel removes the notification once the user taps it.
     */
    private static Notification.Builder buildNotification(Context context, IntentFactory hotPatchNotificationBean,
        int hotPatchInstallRes) {
        Notification.Builder builder = new Notification.Builder(context);
        PendingIntent pi = hotPatchNotificationBean.createPendingIntent(context,
            hotPatchNotificationBean.getTargetClass(), hotPatchInstallRes);
        builder.setSmallIcon(ConstantProvider.getBaseValue())
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_HIGH);
        // A failure gets content text only, with no title; the other kinds get both a title and
        // text.
        if (hotPatchInstallRes == HotPatchConstants.NOTIFY_INSTALL_FAILED) {
            builder.setContentText(hotPatchNotificationBean.getUri());
        } else {
            builder.setContentTitle(hotPatchNotificationBean.getText())
                .setContentText(hotPatchNotificationBean.getUri());
        }

        // The factory flag picks the alert: true (the success and failure cases) vibrates, and
        // false (the installing case) uses lights only.
        if (hotPatchNotificationBean.isEnabled()) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        } else {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        return builder;
    }

    /**
     * For example, NOTIFY_INSTALL_SUCCESS (1) builds a factory that opens MainEntranceActivity
     * with the install-success string, while a value such as 3 falls to default and nothing is
     * posted.
     */
    public static void showInstallNotification(Context context, int hotPatchInstallRes) {
        if (context == null) {
            OucLog.error(TAG, "context is null");
            return;
        }
        OucLog.debug(TAG, "showHotPatchInstallNotification, type = " + hotPatchInstallRes);
        IntentFactory hotPatchNotificationBean = null;
        switch (hotPatchInstallRes) {
            case HotPatchConstants.NOTIFY_INSTALLING:
                hotPatchNotificationBean = new IntentFactory(
                        R.drawable.icsvg_hnoobe_cloud_data_import_cloudbackup,
                        context.getString(R.string.optimization_app_software_update_name),
                        context.getString(R.string.optimization_app_software_update_name),
                        context.getString(R.string.Emotion_60_hot_patch_notification_installing_title),
                        false, FirmwareNewVersionActivity.class);
                break;
            case HotPatchConstants.NOTIFY_INSTALL_SUCCESS:
                hotPatchNotificationBean = new IntentFactory(
                        R.drawable.icsvg_hnoobe_cloud_data_import_otherequipment,
                        context.getString(R.string.optimization_app_software_update_name),
                        context.getString(R.string.optimization_app_software_update_name),
                        context.getString(R.string.Emotion_60_hot_patch_notification_install_success_content),
                        true, MainEntranceActivity.class);
                break;
            case HotPatchConstants.NOTIFY_INSTALL_FAILED:
                hotPatchNotificationBean = new IntentFactory(R.drawable.icsvg_hnoobe_cloud_id,
                        context.getString(R.string.optimization_app_software_update_name),
                        context.getString(R.string.optimization_app_software_update_name),
                        context.getString(R.string.hot_patch_install_failed_notif_remind),
                        true, MainEntranceActivity.class);
                break;
            // Leaves the factory null, so postNotification logs and posts nothing.
            default:
                break;
        }
        postNotification(context, hotPatchNotificationBean, hotPatchInstallRes);
    }

    private static void postNotification(Context context, IntentFactory hotPatchNotificationBean,
        int hotPatchInstallRes) {
        if (hotPatchNotificationBean != null) {
            NotificationManager notificationManager =
                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = HotPatchNotifier.buildNotification(context,
                    hotPatchNotificationBean, hotPatchInstallRes);
            // The timeout and channel are set on the builder returned by buildNotification before
            // getNotification turns it into the posted Notification.
            NotificationHelper.setTimeoutValue(builder, 31536000000L);
            // Posts on the "TallaVex_Low" channel while the builder sets PRIORITY_HIGH.
            NotificationChannelHelper.setNotificationChannel(context, builder, "TallaVex_Low");
            // Posting again under the same request code replaces the earlier notification of that
            // kind instead of adding a second one.
            notificationManager.notify(hotPatchNotificationBean.getRequestCode(),
                    builder.getNotification());
        } else {
            OucLog.debug(TAG, "hotPatchNotificationBean is null , not showNotifyToInstallNotification!");
        }
    }
}
