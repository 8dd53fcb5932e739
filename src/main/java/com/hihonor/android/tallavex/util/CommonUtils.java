package com.hihonor.android.tallavex.util;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemProperties;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newThird.googlepai.hotinstall.pms.PmsInstallManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers the updater's flows share: closing cursors and streams, reading lines, device and
 * version facts.
 */
public final class CommonUtils {
    private static final String TAG = "CommonUtils";

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private CommonUtils() {
    }

    public static void closeCursor(Cursor cursor, String tag) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeStream(Closeable stream, String msg) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            OucLog.e(TAG, msg + " " + e.getMessage());
        }
    }

    public static void closeQuietly(AutoCloseable closeable, String msg) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            OucLog.e(TAG, msg + " " + e.getMessage());
        }
    }

    public static String readLine(BufferedReader reader) throws IOException {
        return reader.readLine();
    }

    /**
     * A line, or null at the end or on a read error.
     */
    public static String readLineSafely(BufferedReader reader) {
        try {
            return reader.readLine();
        } catch (IOException e) {
            OucLog.e(TAG, "readLineSafely " + e.getMessage());
            return null;
        }
    }

    /**
     * Compares two version names by their number groups in order ("8.0.0.120" before "8.0.1.10",
     * "9.0.0.1(C00)" after "8.2.0.5"): negative, 0 or positive. A missing name is the lowest.
     */
    public static int compareVersion(String first, String second) {
        if (first == null || second == null) {
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        Matcher left = NUMBER.matcher(first);
        Matcher right = NUMBER.matcher(second);
        while (true) {
            boolean hasLeft = left.find();
            boolean hasRight = right.find();
            if (!hasLeft || !hasRight) {
                return hasLeft ? 1 : (hasRight ? -1 : 0);
            }
            int diff = new BigInteger(left.group()).compareTo(new BigInteger(right.group()));
            if (diff != 0) {
                return diff;
            }
        }
    }

    // ---- COTA ----

    /**
     * @return true when a found firmware version waits to be installed
     */
    public static boolean hasPendingUpdate() {
        return !TallaVexApplication.getConfig().getString("upgrade_version_id", "").isEmpty();
    }

    /**
     * @return true when a found COTA package is not downloaded yet (idle, paused or waiting)
     */
    public static boolean hasPendingCotaDownload() {
        CotaXmlParser.AutoVersionInfo.ComponentInfo info =
            CotaManager.getInstance().getComponentInfo(TallaVexApplication.getContext());
        return info != null && (info.getState() == 0 || info.getState() == 3 || info.getState() == 4);
    }

    /**
     * @return true when an install must wait: installs not allowed now, or a call is going on
     */
    public static boolean isInstallBlocked() {
        if (!TallaVexApplication.getConfig().isUpdateAllowedNow()) {
            return true;
        }
        android.telephony.TelephonyManager tm =
            TallaVexApplication.getContext().getSystemService(android.telephony.TelephonyManager.class);
        try {
            return tm != null && tm.getCallState() != android.telephony.TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            return false;
        }
    }

    public static void cancelNotification() {
        CotaManager.cancelDefaultNotifications();
    }

    /**
     * @return the time of the next alarm clock, 0 when none is set
     */
    public static long getNextAlarmTime(Context context) {
        android.app.AlarmManager alarms = context.getSystemService(android.app.AlarmManager.class);
        android.app.AlarmManager.AlarmClockInfo next = alarms == null ? null : alarms.getNextAlarmClock();
        return next == null ? 0L : next.getTriggerTime();
    }

    public static void clearNextInstallRemindTime() {
        TallaVexApplication.getConfig().putLong("next_install_remind_time", -1L);
    }

    public static boolean isAppForeground() {
        return TallaVexApplication.getAppConfig().isForeground();
    }

    /**
     * Stops the install reminders: count, next time and notification.
     */
    public static void clearInstallReminder() {
        CotaSettings.getInstance().setAutoDownloadInstallRemindTimes(0);
        clearNextInstallRemindTime();
        CotaManager.cancelInstallNotification();
    }

    public static void clearLiveUpdateWarning() {
        CotaSettings.getInstance().setLiveUpdateFailed(false);
    }

    public static boolean isNightUpgrading() {
        return TallaVexApplication.getConfig().isNightUpgrade();
    }

    /**
     * @return true inside the night install window (2:00 to 4:00) with the night switch on
     */
    public static boolean isNightUpgradeAllowed() {
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        return TallaVexApplication.getConfig().isNightUpgradeSwitchOn() && hour >= 2 && hour < 4;
    }

    public static void setRebootPending(boolean pending) {
        TallaVexApplication.getConfig().putBoolean("reboot_pending", pending);
    }

    public static void clearRebootFlag() {
        setRebootPending(false);
    }

    /**
     * @return the firmware version a fused firmware+COTA update brings
     */
    public static String getFusionTarget() {
        return TallaVexApplication.getConfig().getString("fusion_target", "");
    }

    /**
     * Asks the COTA screens to show the download state again.
     */
    public static void refreshDownloadState(Context context) {
        context.sendBroadcast(new android.content.Intent("hihonor.intent.action.COTA_UI_REFRESH")
            .setPackage(context.getPackageName()));
    }

    /**
     * @return true on mobile data, where the user is asked before a download
     */
    public static boolean isDataDialogRequired() {
        int type = com.hihonor.basemodule.net.NetworkUtils.getNetworkType(TallaVexApplication.getContext());
        return type == com.hihonor.basemodule.net.NetworkUtils.NET_TYPE_MOBILE
            || type == com.hihonor.basemodule.net.NetworkUtils.NET_TYPE_MOBILE_ROAMING;
    }

    /**
     * The installed COTA version and operator become the current ones.
     */
    public static void onCotaUpdated() {
        CotaSettings.getInstance().setCurrentVersionAndOperator();
    }

    /**
     * @return the firmware version the first COTA install ran on
     */
    public static String getFirstVersion() {
        return android.os.Build.DISPLAY;
    }

    public static void setCotaInstallFlag(int flag) {
        TallaVexApplication.getConfig().putInt("cota_install_flag", flag);
    }

    public static void rebootDevice() {
        android.os.PowerManager pm = TallaVexApplication.getContext().getSystemService(android.os.PowerManager.class);
        if (pm != null) {
            pm.reboot(null);
        }
    }

    /**
     * @return true when a device policy postpones system updates
     */
    public static boolean isUpgradeForbidden() {
        android.app.admin.DevicePolicyManager dpm =
            TallaVexApplication.getContext().getSystemService(android.app.admin.DevicePolicyManager.class);
        android.app.admin.SystemUpdatePolicy policy = dpm == null ? null : dpm.getSystemUpdatePolicy();
        return policy != null && policy.getPolicyType() == android.app.admin.SystemUpdatePolicy.TYPE_POSTPONE;
    }

    public static String getPhoneVersion() {
        return android.os.Build.DISPLAY;
    }

    /**
     * Binds the carrier package service before a background install.
     */
    public static void prepareCotaInstall() {
        PmsInstallManager.getInstance().prepareInstall();
    }

    public static void startActivityByAction(Context context, String action) {
        android.content.Intent intent = new android.content.Intent(action);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            OucLog.error("TallaVex", "no activity for " + action);
        }
    }

    public static void onSystemAuthFailed() {
        TallaVexApplication.getConfig().putBoolean("system_auth_failed", true);
    }

    /**
     * @return true when the device language is English, where the raw operator name fits
     */
    public static boolean isRawOperatorNameNeeded(Context context) {
        return "en".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private static boolean isProvisioned(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(),
            android.provider.Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    /**
     * @return true when a check may run: setup finished and a network is up
     */
    public static boolean isCheckAllowed(Context context) {
        return isProvisioned(context) && com.hihonor.basemodule.net.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * @return true when COTA reminders are not shown: setup unfinished or the user said never
     */
    public static boolean isRemindFiltered(Context context) {
        return !isProvisioned(context) || CotaSettings.getInstance().isLiteDialogNeverRemind();
    }

    /**
     * The device's serial number, "" where it is hidden.
     */
    public static String getSerialNumber() {
        return SystemProperties.get("ro.serialno", "");
    }
}
