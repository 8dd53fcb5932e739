package com.hihonor.android.tallavex.util;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;

/**
 * Small helpers of the update flows: empty-text checks and quiet closing.
 */
public final class SpaceUtils {
    private SpaceUtils() {
    }

    public static boolean isEmptyString(String text) {
        return TextUtils.isEmpty(text) || text.trim().isEmpty();
    }

    public static void closeQuietly(AutoCloseable closeable, String msg) {
        CommonUtils.closeQuietly(closeable, msg);
    }

    // ---- COTA ----

    /**
     * @return true when a prompt may pop up now: the screen is on and no silent or navigation
     *     mode is set
     */
    public static boolean isNetworkPopupAllowed() {
        android.os.PowerManager pm =
            TallaVexApplication.getContext().getSystemService(android.os.PowerManager.class);
        return !TallaVexApplication.getConfig().isSilentOrNaviMode() && pm != null && pm.isInteractive();
    }

    /**
     * @param unmeteredOnly count only a Wi-Fi that is not metered
     */
    public static boolean isWifiConnected(boolean unmeteredOnly) {
        android.net.ConnectivityManager cm =
            TallaVexApplication.getContext().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null || !caps.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI)) {
            return false;
        }
        return !unmeteredOnly || caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
    }

    /**
     * @return true when COTA is on and a check may run now
     */
    public static boolean isAutoCheckAllowed(Context context) {
        return CotaSettings.getInstance().isCotaOpen() && CommonUtils.isCheckAllowed(context);
    }

    public static void refreshCotaState(Context context) {
        CommonUtils.refreshDownloadState(context);
    }

    /**
     * Deletes the left-over package files and the COTA cache.
     */
    public static void clearCotaResidue() {
        CotaManager.cleanAtlDirectory();
        CotaManager.clearCotaCache();
    }

    /**
     * Forgets the last COTA install: its flag and start time.
     */
    public static void clearInstallRecord() {
        TallaVexApplication.getConfig().putInt("cota_install_flag", 0);
        TallaVexApplication.getConfig().setStartInstallCotaTime(-1L);
    }

    public static String getFirstVersion() {
        return CommonUtils.getFirstVersion();
    }

    public static void setNotifyState(int state) {
        TallaVexApplication.getConfig().putInt("notify_state", state);
    }

    /**
     * @return true when the updater's front task shows that activity
     */
    public static boolean isActivityOnTop(String className) {
        android.app.ActivityManager am =
            TallaVexApplication.getContext().getSystemService(android.app.ActivityManager.class);
        if (am == null) {
            return false;
        }
        for (android.app.ActivityManager.AppTask task : am.getAppTasks()) {
            android.content.ComponentName top = task.getTaskInfo().topActivity;
            if (top != null && className.equals(top.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a notification (tag, or "cota_notify" when null).
     *
     * @param contentIntent what a tap opens, or null
     * @param ongoing whether the user cannot swipe it away
     */
    public static void showNotification(int iconId, String title, android.app.PendingIntent contentIntent,
        String content, Context context, String tag, boolean ongoing) {
        android.app.Notification.Builder builder = new android.app.Notification.Builder(context)
            .setSmallIcon(iconId)
            .setContentTitle(title)
            .setContentText(content)
            .setOngoing(ongoing)
            .setAutoCancel(!ongoing);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        notification.NotificationChannels.setChannel(context, builder, notification.NotificationChannels.CHANNEL_DEFAULT);
        context.getSystemService(android.app.NotificationManager.class)
            .notify(tag == null ? "cota_notify" : tag, iconId, builder.build());
    }

    /**
     * The device has a secure lock screen (PIN, pattern or password).
     */
    public static boolean isKeyguardEnabled(Context context) {
        android.app.KeyguardManager manager = context.getSystemService(android.app.KeyguardManager.class);
        return manager != null && manager.isKeyguardSecure();
    }

    /**
     * The lock screen is showing now.
     */
    public static boolean isKeyguardLocked(Context context) {
        android.app.KeyguardManager manager = context.getSystemService(android.app.KeyguardManager.class);
        return manager != null && manager.isKeyguardLocked();
    }

    /**
     * The current time as "yyyy-MM-dd HH:mm:ss" (for report records).
     */
    public static String getCurrentTime() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT)
                .format(new java.util.Date());
    }

    public static void closeStream(java.io.Closeable stream, String msg) {
        CommonUtils.closeStream(stream, msg);
    }

    public static void closeCursor(android.database.Cursor cursor, String tag) {
        CommonUtils.closeCursor(cursor, tag);
    }
}
