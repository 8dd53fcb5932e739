/*
 * Collects static helpers shared by the updater's flows: closing resources, comparing version
 * names, reading device and build facts, and reading or writing update state. That state lives in
 * the app's config store and in the firmware download table. The methods fall into groups: COTA
 * install and reminder state, the TV firmware packages on disk, the parameter-package part, and
 * changelog reporting. Most are single lookups. Those that read the firmware table open a new
 * cursor on each call and close it through try-with-resources, and only preparedContext and
 * alarmManager are kept between calls.
 */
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
        // A null or already closed cursor is left alone, so this is safe to call twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeStream(Closeable stream, String msg) {
        if (stream == null) {
            return;
        }
        try {
            // A failure to close is logged with the caller's message instead of being thrown, so
            // cleanup code can go on.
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
            // Same as closeStream for any AutoCloseable, and any Exception from close is caught
            // and logged.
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
            // Unlike readLine above, a read error ends in null, the same value as the end of
            // input, so callers cannot tell the two apart.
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
            // If both are null they are equal. Otherwise the null side is lower: (null, "1") gives
            // -1.
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        Matcher left = NUMBER.matcher(first);
        Matcher right = NUMBER.matcher(second);
        while (true) {
            boolean hasLeft = left.find();
            boolean hasRight = right.find();
            // Once one side runs out of digit groups, the side that still has one is higher. "8.0"
            // against "8.0.1" gives -1, and "8.0" against "8.0.0" also gives -1.
            if (!hasLeft || !hasRight) {
                return hasLeft ? 1 : (hasRight ? -1 : 0);
            }
            int diff = new BigInteger(left.group()).compareTo(new BigInteger(right.group()));
            if (diff != 0) {
                // The sign of the result is all that counts; it is not limited to -1 and 1.
                return diff;
            }
        }
    }

    // ---- COTA ----

    /**
     * @return true when a found firmware version waits to be installed
     */
    public static boolean hasPendingUpdate() {
        // A non-empty stored version id is the only sign of a pending firmware update.
        return !TallaVexApplication.getConfig().getString("upgrade_version_id", "").isEmpty();
    }

    /**
     * @return true when a found COTA package is not downloaded yet (idle, paused or waiting)
     */
    public static boolean hasPendingCotaDownload() {
        CotaXmlParser.AutoVersionInfo.ComponentInfo info =
            CotaManager.getInstance().getComponentInfo(TallaVexApplication.getContext());
        // With no component info, nothing is pending.
        return info != null && (info.getState() == 0 || info.getState() == 3 || info.getState() == 4);
    }

    /**
     * @return true when an install must wait: installs not allowed now, or a call is going on
     */
    public static boolean isInstallBlocked() {
        // The stored policy is checked first and without telephony, so a disallowed time blocks
        // the install even when no call state can be read.
        if (!TallaVexApplication.getConfig().isUpdateAllowedNow()) {
            return true;
        }
        android.telephony.TelephonyManager tm =
            TallaVexApplication.getContext().getSystemService(android.telephony.TelephonyManager.class);
        try {
            // Any call state other than idle blocks the install, whether the phone is ringing or
            // off hook. A missing telephony service counts as no call.
            return tm != null && tm.getCallState() != android.telephony.TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            // Reading the call state can require the phone-state permission. Without it, the
            // install is treated as not blocked.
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
        // The trigger time is a wall-clock time in milliseconds, so 0 cannot be mistaken for a
        // real alarm.
        return next == null ? 0L : next.getTriggerTime();
    }

    public static void clearNextInstallRemindTime() {
        // The next reminder time is stored as -1.
        TallaVexApplication.getConfig().putLong("next_install_remind_time", -1L);
    }

    public static boolean isAppForeground() {
        return TallaVexApplication.getAppConfig().isForeground();
    }

    /**
     * Stops the install reminders: count, next time and notification.
     */
    public static void clearInstallReminder() {
        // Clears the reminder count and time first, and only then removes the notification on
        // screen.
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
        // The hour comes from the device's default time zone. The window starts at 2:00 and ends
        // before 4:00: 3:59 is inside, 4:00 is not. The switch must be on as well.
        return TallaVexApplication.getConfig().isNightUpgradeSwitchOn() && hour >= 2 && hour < 4;
    }

    public static void setRebootPending(boolean pending) {
        TallaVexApplication.getConfig().putBoolean("reboot_pending", pending);
    }

    public static void clearRebootFlag() {
        // Same as setRebootPending(false).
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
        // setPackage limits the broadcast to this app's own receivers.
        context.sendBroadcast(new android.content.Intent("hihonor.intent.action.COTA_UI_REFRESH")
            .setPackage(context.getPackageName()));
    }

    /**
     * @return true on mobile data, where the user is asked before a download
     */
    public static boolean isDataDialogRequired() {
        int type = com.hihonor.basemodule.net.NetworkUtils.getNetworkType(TallaVexApplication.getContext());
        // Both plain mobile data and roaming call for the data dialog. Any other network type, or
        // none, does not.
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
        // Reads the build display id of the running system.
        return android.os.Build.DISPLAY;
    }

    public static void setCotaInstallFlag(int flag) {
        TallaVexApplication.getConfig().putInt("cota_install_flag", flag);
    }

    public static void rebootDevice() {
        android.os.PowerManager pm = TallaVexApplication.getContext().getSystemService(android.os.PowerManager.class);
        if (pm != null) {
            // Passes no reason to the reboot. Without a PowerManager nothing happens.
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
        // Only a postpone policy counts. An automatic or windowed policy, or none, does not forbid
        // the upgrade.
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
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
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
        // Checks only the first locale of the configuration, and only its language, so every
        // English region matches.
        return "en".equals(context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    private static boolean isProvisioned(Context context) {
        // If the setting is missing, the default 0 makes the device count as not provisioned.
        return android.provider.Settings.Global.getInt(context.getContentResolver(),
            android.provider.Settings.Global.DEVICE_PROVISIONED, 0) == 1;
    }

    /**
     * @return true when a check may run: setup finished and a network is up
     */
    public static boolean isCheckAllowed(Context context) {
        // Setup must be finished and a network must be up; either one failing blocks the check.
        return isProvisioned(context) && com.hihonor.basemodule.net.NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * @return true when COTA reminders are not shown: setup unfinished or the user said never
     */
    public static boolean isRemindFiltered(Context context) {
        // While setup is unfinished, reminders are filtered even if the user never chose "never
        // remind".
        return !isProvisioned(context) || CotaSettings.getInstance().isLiteDialogNeverRemind();
    }

    /**
     * The device's serial number, "" where it is hidden.
     */
    public static String getSerialNumber() {
        // Reads a system property, with "" as the fallback when it is absent.
        return SystemProperties.get("ro.serialno", "");
    }

    // TV firmware update (part tallavex): the package the TV downloaded, its state and checks.

    private static Context preparedContext;

    /**
     * The device installs updates into its other slot (A/B).
     */
    public static boolean isVabSupported() {
        // An absent property reads as false, so no A/B slots.
        return SystemProperties.getBoolean("ro.build.ab_update", false);
    }

    /**
     * A new TV version was found and not yet installed.
     */
    public static boolean isShowUpdate() {
        // Only the exact stored string "true" counts as a new version.
        return "true".equals(com.hihonor.tallavex.tv.util.UpdateConstants.getString(TallaVexApplication.getContext(),
            com.hihonor.tallavex.tv.util.UpdateConstants.SMART_TV_NEW_VERSION_KEY));
    }

    /**
     * Paths of the downloaded firmware packages (firmware table rows downloaded and verified).
     *
     * @param isFullOnly only full packages
     */
    public static java.util.List<String> getUpdatePackageList(Context context, boolean isFullOnly) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        // Selects the rows in the downloaded state, ordered by _id, so the oldest download comes
        // first. A null cursor gives an empty list.
        try (Cursor cursor = context.getContentResolver().query(
                com.hihonor.android.tallavex.provider.DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_storePath"}, "fw_state=?", new String[] {String.valueOf(
                    com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2.STATE_DOWNLOADED)},
                "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // With isFullOnly, a path is kept only if it contains FULL_TYPE. Rows with no path
                // are always skipped.
                if (path != null && (!isFullOnly || path.contains(com.hihonor.tallavex.tv.util.UpdateConstants.FULL_TYPE))) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    public static boolean isUpdatePackageExist(java.util.List<String> paths) {
        // An empty or null list counts as absent. Otherwise every path must be an existing regular
        // file, and one missing file makes the result false.
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        for (String path : paths) {
            if (!new java.io.File(path).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first downloaded package, or "" when there is none.
     */
    public static String getUpdateFile(Context context, boolean isFullOnly) {
        java.util.List<String> paths = getUpdatePackageList(context, isFullOnly);
        // Takes the first path in _id order, the same order the list uses.
        return paths.isEmpty() ? "" : paths.get(0);
    }

    /**
     * The package is one the download verified (md5) and is still on disk.
     */
    public static boolean verifyUpdateFile(String path) {
        // The path must exist on disk and also be listed among the downloaded rows. Each call runs
        // a new provider query.
        return path != null && !path.isEmpty() && new java.io.File(path).isFile()
            && getUpdatePackageList(TallaVexApplication.getContext(), false).contains(path);
    }

    public static String getNewVersionNumber(Context context) {
        return com.hihonor.tallavex.tv.util.UpdateConstants.getString(context,
            com.hihonor.tallavex.tv.util.UpdateConstants.NEW_VERSION_INFO_KEY);
    }

    /**
     * The version ids of the pending update, comma separated.
     */
    public static String getVersionIds(Context context) {
        // Joins the saved ids with ",", the form UpdateAuthManager.buildAuthActions splits again.
        return android.text.TextUtils.join(",", com.hihonor.tallavex.tv.util.TvUpdateHelper.getSavedVersionIds(context));
    }

    /**
     * The size of all packages of the pending firmware update.
     */
    public static long getTotalDownloadSizeBytes() {
        long total = 0L;
        // Sums the size column of every row, whatever its state. An empty table or a null cursor
        // gives 0.
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                com.hihonor.android.tallavex.provider.DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_byte_size"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                total += cursor.getLong(0);
            }
        }
        return total;
    }

    public static String getUpdatePackageSize(Context context) {
        // Formats the total as a human-readable size, such as "1.20 GB", following the context's
        // locale.
        return android.text.format.Formatter.formatFileSize(context, getTotalDownloadSizeBytes());
    }

    public static String getDisplayVersion(Context context) {
        // Reads the property directly; the context is not used.
        return SystemProperties.get("ro.build.display.id", "");
    }

    public static boolean isNetworkAvailable(Context context) {
        return com.hihonor.tallavex.tv.util.UpdateUtils.isNetworkConnected(context);
    }

    public static boolean isDownloadAllowed() {
        return isNetworkAvailable(TallaVexApplication.getContext());
    }

    /**
     * The TV restarts into the update by itself when it may update without asking.
     */
    public static boolean isAutoRebootSupported() {
        return com.hihonor.tallavex.tv.util.UpdateUtils.isAutoUpdateSupported();
    }

    /**
     * The install may start without another confirmation: nothing (a call, the update policy)
     * blocks it now.
     */
    public static boolean isDirectInstallAllowed() {
        return !isInstallBlocked();
    }

    public static boolean isActivityTop(String activityName) {
        // The stored top activity must equal the given name exactly, and an unset value never
        // matches.
        return activityName.equals(TallaVexApplication.getConfig().getString("top_activity", ""));
    }

    public static void prepareContext(Context context) {
        // Keeps the application context, so an activity passed in is not held on to.
        preparedContext = context.getApplicationContext();
    }

    /**
     * Free space for the install: as much again as the package. The missing bytes are kept for the
     * clear-space dialog.
     */
    public static boolean isInstallSpaceEnough() {
        // Compares the usable space of the volume holding the files folder with the total package
        // size, and stores the shortfall, never below 0. With 3 GB free and 2 GB required, it
        // stores 0 and returns true. With 1 GB free and 2 GB required, it stores 1 GB and returns
        // false.
        Context context = preparedContext != null ? preparedContext : TallaVexApplication.getContext();
        long free = context.getFilesDir().getUsableSpace();
        long required = getTotalDownloadSizeBytes();
        TallaVexApplication.getConfig().putLong("install_required_space", Math.max(0L, required - free));
        return free >= required;
    }

    /**
     * Deletes the downloaded packages of the pending update and the TV download record.
     */
    public static void clearUpdateRecords(Context context) {
        for (String path : getUpdatePackageList(context, false)) {
            // A file that cannot be deleted is logged and the loop goes on. The table rows are not
            // touched here.
            if (!new java.io.File(path).delete()) {
                OucLog.w("CommonUtils", "cannot delete " + path);
            }
        }
        // The download record is cleared only after the files are deleted.
        com.hihonor.tallavex.tv.util.UpdateConstants.saveString(context,
            com.hihonor.tallavex.tv.util.UpdateConstants.DOWNLOAD_VERSION_INFO_KEY, "");
    }

    public static void resetUpdateState() {
        Context context = TallaVexApplication.getContext();
        // Resets both the download status and the progress percent, so the screens show no
        // download.
        com.hihonor.tallavex.tv.util.UpdateConstants.saveString(context,
            com.hihonor.tallavex.tv.util.UpdateConstants.DOWNLOAD_STATUS_KEY, "");
        com.hihonor.tallavex.tv.util.UpdateConstants.saveInt(context,
            com.hihonor.tallavex.tv.util.UpdateConstants.PERCENT_KEY, 0);
    }

    /**
     * Stops the pending TV download: its record is dropped, so nothing is downloaded again.
     */
    public static void cancelAllDownload() {
        Context context = TallaVexApplication.getContext();
        // The record is dropped first, then the status and percent are reset through
        // resetUpdateState.
        com.hihonor.tallavex.tv.util.UpdateConstants.saveString(context,
            com.hihonor.tallavex.tv.util.UpdateConstants.DOWNLOAD_VERSION_INFO_KEY, "");
        resetUpdateState();
    }

    /**
     * A time in ms as "yyyy-MM-dd HH:mm:ss", "" for 0 (never).
     */
    public static String formatTime(long time) {
        // Zero and negative times both give "". Locale.ROOT keeps the digits ASCII, and the
        // device's default time zone is used.
        return time <= 0 ? "" : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT)
                .format(new java.util.Date(time));
    }

    /**
     * Reports go out only with a network connection.
     */
    public static boolean canReportNow(Context context) {
        android.net.ConnectivityManager manager = context.getSystemService(android.net.ConnectivityManager.class);
        // Any active network counts, whether or not it has reached the internet.
        return manager != null && manager.getActiveNetwork() != null;
    }

    /**
     * Version name of an installed package, "" when it is not installed.
     */
    public static String getVersionName(String packageName) {
        try {
            String name = TallaVexApplication.getInstance().getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;
            // A package without a version name also gives "".
            return name == null ? "" : name;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showNetworkUnavailableToast(Context context) {
        android.widget.Toast.makeText(context, com.hihonor.ouc.R.string.network_unavailable_toast,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * How much larger than normal the user shows texts (font scale, at least 1).
     */
    public static float getScaleFactor(Context context) {
        // Font scales below 1 are raised to 1, so a text can only grow by this factor.
        return Math.max(1f, context.getResources().getConfiguration().fontScale);
    }

    /**
     * Title texts are bold.
     */
    public static void applyTitleStyle(android.widget.TextView title) {
        title.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
    }

    /**
     * Starts the accessory downloads that wait for the network (state downloading).
     */
    public static void startDownloadTask(Context context) {
        // Looks up a controller by MAC hash for each connected accessory. Only the ones still in
        // the downloading state get autoDownload(false); other states are left alone.
        for (com.hihonor.accessory.AccessoryInfo info : com.hihonor.accessory.ui.onekeyupdate.AccessoryManager
                .getInstance().getConnectedAccessoryList()) {
            com.hihonor.accessory.controller.AccessoryUpdateManager controller =
                    com.hihonor.accessory.controller.ControllerRegistry.obtainControllerByMac(info.getDeviceMacHash());
            if (controller.getAccessoryState() == com.hihonor.accessory.controller.AccessoryUpdateManager.STATE_DOWNLOADING) {
                controller.autoDownload(false);
            }
        }
    }

    // ---- members of the parameter-package (para) part ----

    /** The alarm service of the application; null when read before the application exists. */
    public static android.app.AlarmManager alarmManager = TallaVexApplication.getInstance() == null ? null
            : TallaVexApplication.getInstance().getSystemService(android.app.AlarmManager.class);

    public static void setExactAlarm(long triggerTime, android.app.PendingIntent pendingIntent) {
        if (alarmManager != null) {
            // RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device. The
            // allow-while-idle variant still fires in Doze.
            alarmManager.setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        }
    }

    public static void cancelPendingAlarm(android.app.PendingIntent pendingIntent) {
        // Cancels alarms that match this PendingIntent. With no alarm service, nothing happens.
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    public static void closeSystemDialogs(Context context) {
        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Deletes what a folder holds, and the folder itself when asked; a file is simply deleted.
     */
    public static void deleteRecursively(String path, boolean isDeleteSelf) {
        // A null or empty path does nothing.
        if (path == null || path.isEmpty()) {
            return;
        }
        java.io.File file = new java.io.File(path);
        // listFiles gives null for a plain file or an unreadable folder, so the recursion stops
        // there.
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                // Children are always deleted, folders included. isDeleteSelf affects only the top
                // level. For "a" holding "a/b/c.txt" with isDeleteSelf false, c.txt and b are
                // deleted and a stays.
                deleteRecursively(child.getPath(), true);
            }
        }
        // A path that does not exist is not counted as a failure. A delete that fails is only
        // logged.
        if (isDeleteSelf && file.exists() && !file.delete()) {
            OucLog.warn(TAG, "delete failed " + path);
        }
    }

    /**
     * A download url as reported: without its query.
     */
    public static String formatDownloadUrl(String url) {
        if (url == null) {
            return "";
        }
        // Cuts at the first '?': "/a/b.zip?x=1" becomes "/a/b.zip". A URL without '?' is returned
        // whole.
        int query = url.indexOf('?');
        return query < 0 ? url : url.substring(0, query);
    }

    /**
     * The version name of an installed package, "" when it is not installed.
     */
    public static String getAppVersionName(String packageName) {
        try {
            String name = TallaVexApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0).versionName;
            return name == null ? "" : name;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static long getAvailableSize(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot read, which is reported
            // as 0 bytes free.
            return new android.os.StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    public static long getDataAvailableSize() {
        return getAvailableSize(android.os.Environment.getDataDirectory().getPath());
    }

    /**
     * The folder the parameter packages are downloaded to.
     */
    public static String getCurrentFilePath() {
        // The "para" folder is inside the app's internal files folder; it is not created here.
        return new java.io.File(TallaVexApplication.getInstance().getFilesDir(), "para").getPath();
    }

    public static String getBoardId() {
        return com.hihonor.basemodule.utils.ConfigUtils.getBoardId(false);
    }

    public static String getBaseVersion() {
        return com.hihonor.basemodule.utils.ConfigUtils.getBaseVersion();
    }

    public static String getCustVersion() {
        return com.hihonor.basemodule.utils.ConfigUtils.getCustVersion();
    }

    public static String getPreloadVersion() {
        return com.hihonor.basemodule.utils.ConfigUtils.getPreloadVersion();
    }

    public static String getGmsVersion() {
        return com.hihonor.basemodule.utils.ConfigUtils.getGmsVersion();
    }

    public static String getDeviceName() {
        return com.hihonor.basemodule.utils.ConfigUtils.getDeviceName();
    }

    public static String getMagic() {
        return com.hihonor.basemodule.utils.ConfigUtils.getMagicVersion();
    }

    public static String getOs() {
        return com.hihonor.basemodule.utils.ConfigUtils.getAndroidVersionString();
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }

    public static String getLanguage() {
        return com.hihonor.basemodule.utils.SystemInfoUtils.getLanguageOrDefault();
    }

    /**
     * The operator (MCC+MNC) of the network the phone is on, "" when none.
     */
    public static String getPlmn() {
        android.telephony.TelephonyManager manager =
                TallaVexApplication.getInstance().getSystemService(android.telephony.TelephonyManager.class);
        // A null operator becomes "", so callers always get a string.
        String plmn = manager == null ? null : manager.getNetworkOperator();
        return plmn == null ? "" : plmn;
    }

    public static String getReportTime() {
        // The current local time as 14 digits, year first, with ASCII digits because of
        // Locale.ROOT.
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.ROOT).format(new java.util.Date());
    }

    /**
     * The ROM (display) version of the device.
     */
    public static String getRomVersion() {
        // Reads the firmware version from the app settings, the same one the main entrance shows.
        return TallaVexApplication.getSettings().getFirmwareVersion();
    }

    /**
     * The joint base, cust and preload version.
     */
    public static String getRomJointVersion() {
        return com.hihonor.basemodule.utils.ConfigUtils.getFirmwareVersion2();
    }

    /**
     * The vendor and country of the device, "" when unknown.
     */
    public static String getVendorCountry() {
        String vendorCountry = com.hihonor.basemodule.utils.ConfigUtils.readRpCustVendorCountry();
        return vendorCountry == null ? "" : vendorCountry;
    }

    public static String getVendorCountry(boolean isLowerCase) {
        // Locale.ROOT lowercasing gives the same result whatever the device language.
        return isLowerCase ? getVendorCountry().toLowerCase(java.util.Locale.ROOT) : getVendorCountry();
    }

    /**
     * The vendor key of the device (vendor and country of the cust part), "" when unknown.
     */
    public static String getVnKey() {
        String vnKey = com.hihonor.basemodule.utils.ConfigUtils.getCustVendorAndCountry();
        return vnKey == null ? "" : vnKey;
    }

    /**
     * 1 for a fast Wi-Fi link (100 Mbps and more), 0 otherwise.
     */
    public static int getWifiSpeedLevel(Context context) {
        android.net.wifi.WifiManager manager = context.getSystemService(android.net.wifi.WifiManager.class);
        android.net.wifi.WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        // Link speed is in Mbps, and 100 exactly counts as fast. No Wi-Fi connection info gives 0.
        return info != null && info.getLinkSpeed() >= 100 ? 1 : 0;
    }

    public static boolean isAutoCheckEnabled() {
        return com.hihonor.basemodule.utils.ConfigUtils.isAutomaticUpdateEnabled();
    }

    /**
     * Takes the system's automatic-update switch into the stored auto-check choice.
     */
    public static void refreshSettingsState() {
        // Copies the system switch into the config store, replacing any earlier stored choice.
        TallaVexApplication.getConfig().setAutoCheckEnabled(isAutoCheckEnabled());
    }

    /**
     * Whether shown versions get a "D" before their bracket: the device carries a CustD version.
     */
    public static boolean needInsertDSuffix() {
        // Any non-empty CustD version property turns the "D" on.
        return !android.text.TextUtils.isEmpty(SystemProperties.get("ro.product.CustDVersion", ""));
    }

    public static boolean isBetaNpsEnabled() {
        return TallaVexApplication.getConfig().getBoolean("beta_nps_enabled", false);
    }

    public static boolean isCotaDownloadRetryNeeded() {
        return TallaVexApplication.getConfig().getBoolean("cota_download_retry", false);
    }

    /**
     * The download policy state; 1 lets downloads run whatever else is pending.
     */
    public static int getDownloadPolicyState(Context context) {
        // If nothing is stored, the state is 0. The context is not used.
        return TallaVexApplication.getConfig().getInt("download_policy_state", 0);
    }

    /**
     * Whether automatic downloads may also use mobile data.
     */
    public static boolean isUnrestrictedDownload() {
        return TallaVexApplication.getConfig().getBoolean("unrestricted_download", false);
    }

    public static boolean isDeviceInCharge(Context context) {
        return com.hihonor.basemodule.utils.BatteryUtils.isDeviceInCharge();
    }

    /**
     * Stores the current battery level in percent (ConfigStore.getInstallStatus reads it).
     */
    public static void refreshBatteryInfo() {
        android.os.BatteryManager manager =
                TallaVexApplication.getInstance().getSystemService(android.os.BatteryManager.class);
        if (manager != null) {
            // The capacity property is the battery level in percent. With no battery service
            // nothing is stored, so the last stored level stays.
            TallaVexApplication.getConfig().putInt("battery_level",
                    manager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY));
        }
    }

    /**
     * Ready: the user is unlocked and the startup guide is finished.
     */
    public static boolean isDeviceReady(Context context) {
        android.os.UserManager userManager = context.getSystemService(android.os.UserManager.class);
        // If there is no UserManager, the user counts as unlocked. The startup guide must be
        // finished either way.
        return (userManager == null || userManager.isUserUnlocked()) && isStartupGuideFinished(context);
    }

    public static boolean isStartupGuideFinished(Context context) {
        return com.hihonor.basemodule.utils.HnUpdateUtils.isStartupGuideFinished(context);
    }

    public static boolean isDomesticVersion() {
        return com.hihonor.basemodule.utils.ConfigUtils.isChineseMainland();
    }

    public static boolean isFileEncrypted() {
        return com.hihonor.basemodule.utils.ConfigUtils.isFileEncrypted();
    }

    /**
     * Parameter packages are updated where the system enables them.
     */
    public static boolean isParaSupported(Context context) {
        return com.hihonor.android.tallavex.para.utils.ParaPreferences.getInstance().isCotaVeldaRoEnabled();
    }

    public static boolean isParaAutoUpdateSupported() {
        return isParaSupported(TallaVexApplication.getInstance());
    }

    public static boolean isPhone() {
        return com.hihonor.basemodule.utils.DeviceUtils.getDeviceType() == com.hihonor.basemodule.utils.DeviceUtils.Type.PHONE;
    }

    public static boolean isScreenLocked() {
        android.app.KeyguardManager manager =
                TallaVexApplication.getInstance().getSystemService(android.app.KeyguardManager.class);
        // If there is no keyguard service, the screen counts as unlocked.
        return manager != null && manager.isKeyguardLocked();
    }

    public static void showNetworkUnavailableTip(Context context) {
        android.widget.Toast.makeText(context, com.hihonor.ouc.R.string.error_not_connection_toast,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    public static boolean isActivityOnTop(String className) {
        return SpaceUtils.isActivityOnTop(className);
    }

    /**
     * @return true when one of the updater's tasks holds that activity (at its base or top)
     */
    public static boolean isActivityRunning(String className) {
        android.app.ActivityManager am =
            TallaVexApplication.getContext().getSystemService(android.app.ActivityManager.class);
        if (am == null) {
            return false;
        }
        // getAppTasks lists only this app's tasks. An activity counts only at the base or top of a
        // task, so one in the middle of a stack is not found.
        for (android.app.ActivityManager.AppTask task : am.getAppTasks()) {
            android.app.ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if ((info.baseActivity != null && className.equals(info.baseActivity.getClassName()))
                || (info.topActivity != null && className.equals(info.topActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forgets that an install is under way: the COTA install info and the install record.
     */
    public static void clearInstallFlags() {
        CotaSettings.getInstance().clearInstallInfo();
        // The COTA install info is cleared before the install record.
        SpaceUtils.clearInstallRecord();
    }

    /**
     * Hot install (an update that takes effect without a reboot) is on for this device.
     */
    public static boolean isHotInstallAllowed() {
        // An absent property reads as true, so hot install is on unless the property turns it off.
        return SystemProperties.getBoolean("ro.config.tallavex.hot_install", true);
    }

    /**
     * The downloaded packages of the version found (firmware table), except the excluded paths
     * (may be null); with isExistingOnly only the files still on disk.
     */
    public static java.util.List<String> getUpdatePatchList(Context context, boolean isExistingOnly,
            java.util.List<String> excluded) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        // Takes every row that has a path, whatever its state, in _id order. A null cursor gives
        // an empty list.
        try (Cursor cursor = context.getContentResolver().query(
                com.hihonor.android.tallavex.provider.DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_storePath"}, "fw_storePath IS NOT NULL", null, "_id")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // A null excluded list excludes nothing. With isExistingOnly, a path whose file is
                // gone is dropped too.
                boolean isKept = excluded == null || !excluded.contains(path);
                if (isKept && (!isExistingOnly || new java.io.File(path).isFile())) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * The packages to install: those of the found version that are on disk.
     */
    public static java.util.List<String> getInstallPatchList(Context context) {
        // Same as getUpdatePaths(context, true).
        return getUpdatePatchList(context, true, null);
    }

    public static boolean isAllFilesValid(java.util.List<String> paths) {
        for (String path : paths) {
            java.io.File file = new java.io.File(path);
            // Every path must be a regular file of non-zero length. An empty list gives true.
            if (!file.isFile() || file.length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Bytes the install needs: the size of the version's packages (type 0: all of them).
     */
    public static long getSpaceRequired(int type) {
        long total = 0;
        // Sums the size column over all rows of the firmware table, the same total as
        // getTotalDownloadSizeBytes.
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                com.hihonor.android.tallavex.provider.DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"fw_byte_size"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                total += cursor.getLong(0);
            }
        }
        return total;
    }

    public static void recordUpgradeFiles(java.util.List<String> paths) {
        // Comma-joined; an empty list is stored as "".
        TallaVexApplication.getConfig().putString("upgrade_files", String.join(",", paths));
    }

    /**
     * The install ended: nothing waits for an install any more.
     */
    public static void resetUpgradeState() {
        // Both flags are cleared together, so neither is left set on its own.
        TallaVexApplication.getConfig().putBoolean("upgrade_install_pending", false);
        TallaVexApplication.getConfig().putBoolean("upgrade_undone", false);
    }

    public static void clearUpgradeFlags() {
        // Clears the state flags first, then the recorded file list.
        resetUpgradeState();
        TallaVexApplication.getConfig().putString("upgrade_files", "");
    }

    public static void clearLastUpgradeState() {
        TallaVexApplication.getConfig().putString("last_upgrade_state", "");
    }

    /**
     * Keeps an update result for the report upload: result code, the version updated from, the
     * version id, extra, the install steps and the package category.
     */
    public static void reportUpdateResult(int result, String fromVersion, String versionId, String extra,
            String steps, int category) {
        // Passes the arguments to CursorUtils.reportEvent in its own order: result, version id, an
        // empty string, the from-version, the steps, the category, then extra.
        CursorUtils.reportEvent(result, versionId, "", fromVersion, steps, category, extra);
    }

    /**
     * The packages to install (see getUpdatePatchList).
     */
    public static java.util.List<String> getUpdatePaths(Context context, boolean isExistingOnly) {
        return getUpdatePatchList(context, isExistingOnly, null);
    }

    /**
     * The next install asks the user to authorise it again.
     */
    public static void setReAuthFlag(boolean isNeeded) {
        TallaVexApplication.getConfig().putBoolean("update_re_auth", isNeeded);
    }

    /**
     * The kind of the first version found (2 system, 4 delta COTA, 6 COTA lite, 7 apps), for the
     * settings suggestion.
     */
    public static void setFirstVersionType(int type) {
        TallaVexApplication.getConfig().putInt("first_version_type", type);
    }

    /**
     * The settings suggestion still waits for the first version found.
     */
    public static boolean isFirstVersionPending() {
        // 0, which is also the value when nothing is stored, means no first version has been
        // recorded yet.
        return TallaVexApplication.getConfig().getInt("first_version_type", 0) == 0;
    }

    public static void setSuggestionInfo(boolean isShown) {
        TallaVexApplication.getConfig().putBoolean("settings_suggestion_shown", isShown);
    }

    /**
     * The red point on the settings entry: 1 shown, 0 not.
     */
    public static int getRedPointStatus(Context context) {
        return TallaVexApplication.getConfig().getInt("red_point_status", 0);
    }

    public static void setRedPointStatus(Context context, int status) {
        TallaVexApplication.getConfig().putInt("red_point_status", status);
    }

    public static void setRedPointFlag(int flag) {
        // Same as setRedPointStatus, with the application context.
        setRedPointStatus(TallaVexApplication.getContext(), flag);
    }

    /**
     * The versions of the trial (HiCare) programme the device is in.
     */
    public static String getHicareVersionList() {
        // Reads a system property, with "" when the device is in no programme.
        return SystemProperties.get("persist.sys.hicare.versions", "");
    }

    public static long getCurrentCheckTime() {
        return System.currentTimeMillis();
    }

    /**
     * A new version was found: the install state of the one before is dropped.
     */
    public static void resetInstallState() {
        TallaVexApplication.getConfig().putBoolean("upgrade_install_pending", false);
        // Clears the pending flag and stores 0 as the install state.
        TallaVexApplication.getConfig().putInt("install_state", 0);
    }

    public static void resetInstallRecords() {
        // Clears the recorded file list and the last upgrade state; the flags stay.
        TallaVexApplication.getConfig().putString("upgrade_files", "");
        TallaVexApplication.getConfig().putString("last_upgrade_state", "");
    }

    /**
     * Recovery left a reboot install behind: it is over once a new version is found.
     */
    public static void handleRebootInstallState() {
        TallaVexApplication.getConfig().putBoolean("reboot_install_pending", false);
    }

    /**
     * Tells the system settings that the OTA state changed.
     */
    public static void refreshOtaStatus() {
        Context context = TallaVexApplication.getContext();
        // Notifies the observers registered on the firmware table URI, so they read it again.
        context.getContentResolver().notifyChange(
                com.hihonor.android.tallavex.provider.DownloadContract.FirmwareColumns.CONTENT_URI, null);
    }

    /**
     * The check cycle changed: the next auto check is due one cycle from now.
     */
    public static void refreshCheckCycle() {
        // The cycle is stored in minutes. With 1440, the next check is set to now plus 86,400,000
        // ms. The 60_000L factor makes the product a long, so large cycles do not overflow int. A
        // cycle of 0 or less leaves the stored time as it was.
        int minutes = TallaVexApplication.getConfig().getInt("check_cycle_minutes", 0);
        if (minutes > 0) {
            TallaVexApplication.getConfig().putLong("next_auto_check_time",
                    System.currentTimeMillis() + minutes * 60_000L);
        }
    }

    /**
     * A demo build (shop devices) follows no server check cycle.
     */
    public static boolean isDemoVersion() {
        // Matches "demo" anywhere in the display id, in any letter case.
        return SystemProperties.get("ro.build.display.id", "").toLowerCase(java.util.Locale.ROOT).contains("demo");
    }

    /**
     * A device with A/B slots can restart straight into the installed update.
     */
    public static boolean isRestartSupported() {
        // Same answer as isVabSupported.
        return isVabSupported();
    }

    /**
     * Title of the optimization dialogs during a system-app repair (DCOTA) update.
     */
    public static String getOptimizationTitle() {
        return TallaVexApplication.getInstance().getString(com.hihonor.ouc.R.string.dcota_system_app_repair);
    }

    /**
     * Version name as the changelog shows it: trimmed, "" for none.
     */
    public static String formatVersionName(String versionName) {
        // Null becomes "", and surrounding white space is removed.
        return versionName == null ? "" : versionName.trim();
    }

    /**
     * Key of the changelog shown: the section titles joined by "_" ("" when none was loaded).
     */
    public static String extractSourceKey(java.util.List<com.hihonor.basemodule.changelog.ChangeLogDetail.Section> sections) {
        StringBuilder key = new StringBuilder();
        if (sections != null) {
            for (com.hihonor.basemodule.changelog.ChangeLogDetail.Section section : sections) {
                if (section != null && section.getTitle() != null) {
                    // Null sections and null titles are skipped, so "_" only ever sits between
                    // kept titles. The titles "New" and "Fixes" give "New_Fixes".
                    key.append(key.length() == 0 ? "" : "_").append(section.getTitle());
                }
            }
        }
        return key.toString();
    }

    /**
     * Reports from where the changelog page was opened (source) and which changelog it showed.
     */
    public static void reportChangelogSource(String source, String changelogKey, boolean isCurrentVersion) {
        // LinkedHashMap keeps the keys in the order they are put into the report.
        java.util.LinkedHashMap<String, String> values = new java.util.LinkedHashMap<>();
        values.put("source", source);
        values.put("changelog", changelogKey);
        values.put("currentVersion", String.valueOf(isCurrentVersion));
        // The report is sent in the background, so the caller does not wait for it.
        com.hihonor.android.tallavex.hianalytics.HiAnalyticsHelper.reportEventInBackground(0, "changelogSource", values);
    }

    /**
     * The report text of the changelogs shown: their key, "" when none was loaded.
     */
    public static String buildChangelogReport(java.util.List<com.hihonor.basemodule.changelog.ChangeLogDetail.Section> sections) {
        // Same as extractSourceKey: the report text and the source key always match.
        return extractSourceKey(sections);
    }

    /**
     * Reports how long (ms) a changelog page was visible.
     */
    public static void reportPageDuration(long durationMs, String changelogs, boolean isNewVersion) {
        java.util.LinkedHashMap<String, String> values = new java.util.LinkedHashMap<>();
        // The duration goes into the report as a decimal string in milliseconds.
        values.put("duration", String.valueOf(durationMs));
        values.put("changelog", changelogs);
        values.put("newVersion", String.valueOf(isNewVersion));
        com.hihonor.android.tallavex.hianalytics.HiAnalyticsHelper.reportEventInBackground(0, "changelogDuration", values);
    }
}
