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

    public static void recordUpdateResult(int result, String fromVersion, String versionId, String extra,
            String steps, int category) {
        CommonUtils.reportUpdateResult(result, fromVersion, versionId, extra, steps, category);
    }

    /**
     * The facts an update-result event carries: the versions before and after.
     */
    public static org.json.JSONObject getAnalyticsInfo(Context context) {
        org.json.JSONObject info = new org.json.JSONObject();
        try {
            info.put("fromVersion", getCurrentVersion()).put("toVersion", getNewVersionName(context));
        } catch (org.json.JSONException e) {
            return info;
        }
        return info;
    }

    /**
     * The version found by the last check ("" for none).
     */
    public static String getNewVersionName(Context context) {
        try (android.database.Cursor cursor = context.getContentResolver().query(
                com.hihonor.android.tallavex.provider.DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_version"}, null, null, "_id")) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public static String getCurrentVersion() {
        return TallaVexApplication.getSettings().getFirmwareVersion();
    }

    /**
     * A line, or null at the end or on a read error.
     */
    public static String readLine(java.io.BufferedReader reader) {
        return CommonUtils.readLineSafely(reader);
    }

    /**
     * The mode the next check runs in (0 normal).
     */
    public static void setCheckMode(int mode) {
        TallaVexApplication.getConfig().putInt("check_mode", mode);
    }

    /**
     * The value is there: not null, and not empty for a text.
     */
    public static boolean isAvailable(Object value) {
        return value != null && !(value instanceof String && ((String) value).isEmpty());
    }

    /**
     * One of the app's screens is in front.
     */
    public static boolean isOnTopUi() {
        return TallaVexApplication.getAppConfig().isForeground();
    }
}
