/*
 * Chooses and registers the notification channel a builder posts to. setChannel switches the
 * requested channel to CHANNEL_LOW whenever the do-not-disturb check reports true. It then creates
 * that channel and sets its id on the builder. buildChannel knows only the two constants, which
 * share one display name and differ in importance. Any other id gives null and no channel is
 * created, although the builder still receives that id.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.NotDisturbManager;
import com.hihonor.uimodule.AppResources;

/**
 * Notification related interface class
 *
 */
public class NotificationChannels {
    /**
     * There may be a sound prompt channel of notifications
     */
    public static final String CHANNEL_DEFAULT = "TallaVex_Default";

    /**
     * Do not disturb mode notification channel
     */
    public static final String CHANNEL_LOW = "TallaVex_Low";

    /**
     * set Channel ID
     *
     * @param context the context
     * @param builder the builder
     * @param channel the channel
     */
    public static void setChannel(Context context, Notification.Builder builder, String channel) {
        // A null context or builder makes the call a no-op, and the builder keeps whatever channel
        // it had.
        if (context == null || builder == null) {
            return;
        }

        String targetChannel = channel;

        // While this check is true the request is overridden; for example, CHANNEL_DEFAULT becomes
        // CHANNEL_LOW.
        if (NotDisturbManager.getInstance().isNotDisturb(1)) {
            LogUtil.logInfo("HnUpdateService", "createChannel: Not Disturb");
            targetChannel = CHANNEL_LOW;
        }

        // The channel is registered before its id is set, so the builder points at a channel that
        // exists once createChannel succeeds.
        createChannel(context, targetChannel);
        builder.setChannelId(targetChannel);
    }

    @Nullable
    private static NotificationChannel buildChannel(Context context, String channel) {
        switch (channel) {
            case CHANNEL_DEFAULT: {
                CharSequence name = context.getText(AppResources.StringRes.CHANNEL_NAME);

                return new NotificationChannel(CHANNEL_DEFAULT, name, NotificationManager.IMPORTANCE_DEFAULT);
            }
            case CHANNEL_LOW: {
                CharSequence name = context.getText(AppResources.StringRes.CHANNEL_NAME);

                return new NotificationChannel(CHANNEL_LOW, name, NotificationManager.IMPORTANCE_LOW);
            }
        }
        return null;
    }

    private static void createChannel(Context context, String channel) {
        NotificationChannel notificationChannel = buildChannel(context, channel);
        NotificationManager notificationManager = getNotificationManager(context);

        // An unknown channel id or a missing NotificationManager skips registration silently.
        if (notificationChannel == null || notificationManager == null) {
            return;
        }

        // The platform accepts creating a channel id that already exists, so this safely runs on
        // every setChannel call.
        notificationManager.createNotificationChannel(notificationChannel);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return context.getSystemService(NotificationManager.class);
    }
}
