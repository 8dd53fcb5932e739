/*
 * Keeps the carrier-package flow's shared state and actions in one place: the COTA component rows
 * of the download provider's task table, values in CotaSettings and ConfigStore, SIM carrier keys,
 * storage room, reminder and failure notifications, and the steps after an install. Most state
 * checks reduce to the state of the row with the lowest _id, read fresh on each call, so a change
 * written through CotaDbManager is seen by the next call. Methods without a context parameter use
 * the application context.
 */
package com.hihonor.android.tallavex.newUtils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderContract;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.ouc.R;

import carrier.OperatorKeys;
import notification.NotificationChannels;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The hub of the carrier package (COTA) flow: the COTA component rows of the atl table (state
 * 0 idle, 1 downloading, 2 downloaded, 3 paused, 4 waiting for network, 5 verified, 6 verify
 * failed, 7 installing, 8 installed, 10 failed), the SIM cards' carrier keys, the COTA
 * notifications and the storage places.
 */
public class CotaManager {
    /** Download type of a COTA package. */
    public static final int TYPE_COTA = 3;

    private static final String TAG = "COTA_OUC";

    private static final String NOTIFY_TAG = "cota_notify";

    private static final int REMIND_NOTIFICATION_ID = 3001;

    private static final int FAIL_NOTIFICATION_ID = 3002;

    /**
     * Marks a value not installed yet; removePrefix strips it, so "new::2.1" gives "2.1".
     */
    private static final String NEW_PREFIX = "new::";

    /**
     * Percent of charge below which the battery counts as too low when unplugged.
     */
    private static final int MIN_BATTERY_LEVEL = 20;

    /**
     * The reminder count at which hasInstallRemindExceeded turns true.
     */
    private static final int MAX_INSTALL_REMIND_TIMES = 3;

    private static final String DATA_DIR = "/data/update";

    private static final String ATL_DIR = "/data/update/OUC/cota";

    private static final String KEY_UPGRADED = "cota_upgraded";

    private static final String KEY_UPDATE_FLAG = "cota_update_flag";

    private static final String KEY_NEW_COTA_FOUND = "cota_new_version_found";

    private static final String KEY_TME_RESULT = "cota_tme_custom_result";

    private static final String KEY_START_APK_TYPE = "cota_start_apk_type";

    private static final String ACTION_TME_COMPLETED = "hihonor.android.intent.action.COTA_TME_INSTALL_COMPLETED";

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CotaManager instance;

    private final CotaDbManager cotaDbManager = new CotaDbManager();

    private Object notifier;

    private boolean serviceDestroyed;

    private CotaManager() {
    }

    public static CotaManager getInstance() {
        // The first check skips the lock once the instance exists. The second check, under the
        // lock, keeps two threads from each creating one.
        if (instance == null) {
            synchronized (CotaManager.class) {
                if (instance == null) {
                    instance = new CotaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Writes component states into the atl table.
     */
    public static class CotaDbManager {
        /**
         * @param rowId row of the component
         * @param state new state
         * @param context context
         */
        public void updateStatus(int rowId, int state, Context context) {
            ContentValues values = new ContentValues();
            values.put("state", state);
            // The row id is appended to the table URI, so only that row's state column changes.
            context.getContentResolver().update(
                ContentUris.withAppendedId(DownloadProviderContract.TaskTable.contentUri, rowId), values, null, null);
        }
    }

    public CotaDbManager getCotaDbManager() {
        return cotaDbManager;
    }

    private static ConfigStore config() {
        return TallaVexApplication.getConfig();
    }

    // ---- component rows ----

    /**
     * @param type download type; the atl table holds COTA packages (type 3)
     * @return the first COTA component, or null
     */
    public ComponentInfo getComponentFromDb(Context context, int type) {
        List<ComponentInfo> list = readComponents(context, type);
        // Rows come back ordered by _id, so the row with the lowest _id stands for the component;
        // other rows are not seen here.
        return list.isEmpty() ? null : list.get(0);
    }

    public ComponentInfo getComponentInfo(Context context) {
        return getComponentFromDb(context, TYPE_COTA);
    }

    /**
     * @return the version ids of the stored components of that type
     */
    public List<String> getAllComponentFromDb(Context context, int type) {
        List<String> versions = new ArrayList<>();
        for (ComponentInfo info : readComponents(context, type)) {
            versions.add(info.getVersionId());
        }
        return versions;
    }

    private List<ComponentInfo> readComponents(Context context, int type) {
        List<ComponentInfo> list = new ArrayList<>();
        // Any other type, or a null context, gives an empty list without touching the table.
        if (type != TYPE_COTA || context == null) {
            return list;
        }
        try (Cursor cursor = context.getContentResolver().query(DownloadProviderContract.TaskTable.contentUri,
            null, null, null, "_id")) {
            // A null cursor leaves the list empty; try-with-resources closes the cursor either
            // way.
            while (cursor != null && cursor.moveToNext()) {
                ComponentInfo info = new ComponentInfo();
                info.readFromCursor(cursor);
                list.add(info);
            }
        } catch (RuntimeException e) {
            // A failing query or read is logged, and the rows read before the failure are still
            // returned.
            OucLog.error(TAG, "readComponents failed: " + e.getMessage());
        }
        return list;
    }

    /**
     * Replaces the stored components with those of a check answer.
     */
    public void saveAtlComponentsToDB(List<ComponentInfo> components, Context context) {
        // The table is emptied first, so a null list leaves it empty instead of keeping old rows.
        clearCotaDbData(context);
        if (components == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        for (ComponentInfo info : components) {
            resolver.insert(DownloadProviderContract.TaskTable.contentUri, info.toContentValues(info));
        }
    }

    public void clearCotaDbData(Context context) {
        // A null selection deletes every row of the task table.
        context.getContentResolver().delete(DownloadProviderContract.TaskTable.contentUri, null, null);
    }

    /**
     * @return true when the check has stored a COTA component with a version id
     */
    public boolean isCotaInitComplete(Context context) {
        ComponentInfo info = getComponentInfo(context);
        // A stored row without a version id does not count as complete.
        return info != null && !TextUtils.isEmpty(info.getVersionId());
    }

    public boolean hasCota(Context context) {
        // Any stored row counts, whatever its state, installed included.
        return getComponentInfo(context) != null;
    }

    /**
     * @return true when a COTA component is stored and not installed yet
     */
    public boolean isCotaPresent(Context context) {
        ComponentInfo info = getComponentInfo(context);
        // No component counts as not present, and state 8 (installed) also counts as not present.
        return info != null && info.getState() != 8;
    }

    public void changeCotaState(Context context, int state) {
        ComponentInfo info = getComponentInfo(context);
        // With no component the call does nothing, so no row is ever created here.
        if (info != null) {
            cotaDbManager.updateStatus(info.getRowId(), state, context);
        }
    }

    /**
     * Sets the component back to idle, deleting its downloaded file when asked.
     */
    public void resetCotaState(Context context, boolean deleteFile) {
        ComponentInfo info = getComponentInfo(context);
        if (info == null) {
            return;
        }
        if (deleteFile) {
            // The file is deleted before the state is set to 0, using the path from the same row.
            deleteFileIfExists(info.getStorePath());
        }
        cotaDbManager.updateStatus(info.getRowId(), 0, context);
    }

    private int getCotaState() {
        ComponentInfo info = getComponentInfo(TallaVexApplication.getContext());
        // -1 stands for no component, so every state check below is false when the table is empty.
        return info == null ? -1 : info.getState();
    }

    /**
     * @return true while the COTA package downloads (state 1)
     */
    public boolean isDownloadOngoing() {
        return getCotaState() == 1;
    }

    public boolean isCotaReadyToInstall() {
        return getCotaState() == 5;
    }

    /**
     * @return true when the component is verified and its file is on disk
     */
    public boolean isCotaFilesReady() {
        ComponentInfo info = getComponentInfo(TallaVexApplication.getContext());
        // Unlike isCotaVerified, this also requires the stored file to exist on disk.
        return info != null && info.getState() == 5 && !TextUtils.isEmpty(info.getStorePath())
            && new File(info.getStorePath()).exists();
    }

    public static boolean isCotaVerified(Context context) {
        ComponentInfo info = getInstance().getComponentInfo(context);
        return info != null && info.getState() == 5;
    }

    public static boolean isCotaDownloadComplete() {
        int state = getInstance().getCotaState();
        // Installed (8) counts as complete as well as verified (5).
        return state == 5 || state == 8;
    }

    public String getCotaVersionId() {
        ComponentInfo info = getComponentInfo(TallaVexApplication.getContext());
        // A null component and a null version both give "", so callers never get null.
        return info == null || info.getVersionId() == null ? "" : info.getVersionId();
    }

    public static boolean hasCotaVersionId() {
        return !TextUtils.isEmpty(getInstance().getCotaVersionId());
    }

    /**
     * Pauses a running COTA download (state 1 becomes 3).
     */
    public void cancelCotaDownload(Context context) {
        ComponentInfo info = getComponentInfo(context);
        // Only a running download (1) is paused; every other state is left alone.
        if (info != null && info.getState() == 1) {
            cotaDbManager.updateStatus(info.getRowId(), 3, context);
        }
    }

    /**
     * Forgets the found COTA version: its rows, file and, when asked, its notifications.
     */
    public void clearCotaDownloadInfo(Context context, boolean cancelNotifications) {
        ComponentInfo info = getComponentInfo(context);
        if (info != null) {
            // The file path comes from the row, so the file is deleted before clearCotaDbData
            // removes the row.
            deleteFileIfExists(info.getStorePath());
        }
        clearCotaDbData(context);
        // The version id in CotaSettings is cleared as well, so hasCotaVersionId turns false once
        // the row is gone.
        CotaSettings.getInstance().setVersionId("");
        if (cancelNotifications) {
            cancelDefaultNotifications();
        }
    }

    /**
     * An unfinished download (downloading, paused, waiting or failed) goes back to idle.
     */
    public static void resetCotaDownloadState() {
        int state = getInstance().getCotaState();
        // Verified (5), verify failed (6) and installed (8) are left as they are; a paused
        // download (3), for example, goes back to 0.
        if (state == 1 || state == 3 || state == 4 || state == 10) {
            getInstance().changeCotaState(TallaVexApplication.getContext(), 0);
        }
    }

    public void saveCotaValue(String version) {
        CotaSettings.getInstance().setCachedVersion(version);
    }

    // ---- versions and values ----

    public static String getNewCotaVersionNumber() {
        return removePrefix(CotaSettings.getInstance().getNewCustomVersion(), NEW_PREFIX);
    }

    public static String getCurrentCotaVersion() {
        return CotaSettings.getInstance().getCurrentCustomVersionNumber();
    }

    /**
     * @param stripPrefix drop the "new::" mark of a value not installed yet
     */
    public static String getVendorCota(boolean stripPrefix) {
        String vendor = CotaSettings.getInstance().getVendorCota();
        // Without stripping, null still becomes "", and with stripping removePrefix does the same.
        return stripPrefix ? removePrefix(vendor, NEW_PREFIX) : (vendor == null ? "" : vendor);
    }

    public static void setCotaUpdateFlag(String version) {
        // A null version is stored as "".
        config().putString(KEY_UPDATE_FLAG, version == null ? "" : version);
    }

    /**
     * @param vendorWhenEmpty answer the vendor value when no update flag is stored
     */
    public static String getUpdateFlagValue(boolean vendorWhenEmpty) {
        String flag = config().getString(KEY_UPDATE_FLAG, "");
        // The vendor value is used only when no flag is stored and the caller asks for it, and it
        // comes back without the "new::" mark.
        if (TextUtils.isEmpty(flag) && vendorWhenEmpty) {
            return getVendorCota(true);
        }
        return flag;
    }

    /**
     * @return true when the last install brought the version that was found
     */
    public static boolean isCotaUpdateSuccess() {
        String newVersion = getNewCotaVersionNumber();
        // An empty new version never counts as success, even when the current version is empty
        // too.
        return !TextUtils.isEmpty(newVersion) && TextUtils.equals(newVersion, getCurrentCotaVersion());
    }

    public static void setCotaUpgraded(Context context) {
        config().putBoolean(KEY_UPGRADED, true);
    }

    public static boolean isCotaUpgraded(Context context) {
        return config().getBoolean(KEY_UPGRADED, false);
    }

    public static void setStatusForNewCotaFound(Context context, int status) {
        config().putInt(KEY_NEW_COTA_FOUND, status);
    }

    /**
     * @return the value without the prefix; "" for null
     */
    public static String removePrefix(String value, String prefix) {
        if (value == null) {
            return "";
        }
        // A null prefix, or a value that does not start with the prefix, is returned unchanged.
        return prefix != null && value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    public static boolean startsWithValue(String value, String prefix) {
        // A null value or null prefix gives false.
        return value != null && prefix != null && value.startsWith(prefix);
    }

    /**
     * Keeps a stored install type within 1..3; anything else is the default 3.
     */
    public static int getClampedPackageType(String type) {
        try {
            int value = Integer.parseInt(type);
            // For example, "2" gives 2, "5" gives 3, and "x" or null gives 3.
            return value >= 1 && value <= 3 ? value : 3;
        } catch (NumberFormatException e) {
            return 3;
        }
    }

    public static boolean isLitePackage() {
        return CotaSettings.getInstance().getCotaInstallType() == 1;
    }

    /**
     * @return the title of the COTA part of a change log: the operator name
     */
    public String getCotaHeaderFromXml(ChangeLogDetail.Section changelog) {
        // The change-log section is not read; the name comes from CotaSettings.
        return CotaSettings.getInstance().getCurrentCotaOperatorName();
    }

    // ---- SIM cards ----

    public static boolean isSimOneReady() {
        return OperatorKeys.isSlot0SimReady();
    }

    public static boolean isSimTwoReady() {
        return OperatorKeys.isSlot1SimReady();
    }

    public static String getOpkeyFromTel(int slot) {
        return OperatorKeys.getOpkeyFromTel(slot);
    }

    /**
     * @param secondCard read the second card instead of the first
     */
    public static String getOpkeyFromSim(boolean secondCard) {
        int slot = secondCard ? 1 : 0;
        // A card that is not ready gives "" without calling getOpkeyFromTel.
        boolean ready = secondCard ? isSimTwoReady() : isSimOneReady();
        return ready ? getOpkeyFromTel(slot) : "";
    }

    /**
     * The installed COTA belongs to one carrier key; it no longer fits when neither card carries
     * that key. No card at all is no mismatch.
     */
    public static boolean isCotaVersionMismatch(String opkeyOne, String opkeyTwo) {
        // Example: with stored key "A", cards "B" and "" are a mismatch, while cards "" and "A"
        // are not.
        if (TextUtils.isEmpty(opkeyOne) && TextUtils.isEmpty(opkeyTwo)) {
            return false;
        }
        String cotaOpkey = CotaSettings.getInstance().getOpkeyFormFileList();
        return !TextUtils.equals(cotaOpkey, opkeyOne) && !TextUtils.equals(cotaOpkey, opkeyTwo);
    }

    public static boolean isMmiTestRunning() {
        // False when the property is not set.
        return SystemProperties.getBoolean("runtime.mmitest.isrunning", false);
    }

    /**
     * @return true when COTA is on and a check can run now (network up)
     */
    public static boolean isCotaSupported(Context context) {
        // Both conditions must hold; with no network the answer is false even when COTA is on.
        return CotaSettings.getInstance().isCotaOpen() && NetworkUtils.isNetworkAvailable(context);
    }

    /**
     * A zero-rated download: on mobile data while the carrier grants a free volume.
     */
    public static boolean isZeroRatingDownload(Context context) {
        // A configured version of 0 or less turns zero rating off before the network is looked at.
        if (CotaSettings.getInstance().getConfigCotaVersion() <= 0) {
            return false;
        }
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Only the active network counts; with no connectivity service or no active network the
        // answer is false.
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static void startAutoCheckService(Context context, String reason) {
        OucLog.info(TAG, "startAutoCheckService: " + reason);
        Intent intent = new Intent(context, AutoCheckService.class);
        intent.setAction("hihonor.android.intent.action.AUTO_CHECK_FOR_NEW_VERSION");
        // The reason is logged and also passed as the auto_check_reason extra to the check
        // service.
        intent.putExtra("auto_check_reason", reason);
        context.startService(intent);
    }

    // ---- device state ----

    /**
     * @return true when charging or at least 20% charged
     */
    public static boolean isBatterySufficient() {
        // A null receiver reads the sticky battery broadcast without registering anything.
        Intent battery = TallaVexApplication.getContext().registerReceiver(null,
            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return true;
        }
        int plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // No battery data, charging, or unusable values all count as enough, so only a known low
        // level on battery blocks.
        if (plugged != 0 || level < 0 || scale <= 0) {
            return true;
        }
        // The level is scaled to percent: 15 of 100 fails, and 100 of 500 gives 20 and passes.
        return level * 100 / scale >= MIN_BATTERY_LEVEL;
    }

    public String getDataDirPath() {
        return DATA_DIR;
    }

    public String getInternalSdCardPath() {
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? null : dir.getPath();
    }

    /**
     * @return null: no removable card is used for COTA
     */
    public String getExternalSdCardPath() {
        return null;
    }

    private boolean hasRoomFor(String path) {
        ComponentInfo info = getComponentInfo(TallaVexApplication.getContext());
        long need = info == null ? 0L : info.getByteSize();
        // Usable space must be strictly above the component size. A null path, as for the
        // removable card, always gives false.
        return path != null && new File(path).getUsableSpace() > need;
    }

    public boolean isDataDirAvailableForCota() {
        return hasRoomFor(getDataDirPath());
    }

    public boolean isInternalSdCardAvailableForCota() {
        return hasRoomFor(getInternalSdCardPath());
    }

    public boolean isExternalSdCardAvailableForCota() {
        return hasRoomFor(getExternalSdCardPath());
    }

    /**
     * The cloud checks use the same COTA component size and the same places as the COTA checks.
     */
    public boolean isDataDirAvailableForCloud() {
        return hasRoomFor(getDataDirPath());
    }

    public boolean isInternalSdCardAvailableForCloud() {
        return hasRoomFor(getInternalSdCardPath());
    }

    public boolean isExternalSdCardAvailableForCloud() {
        return hasRoomFor(getExternalSdCardPath());
    }

    public void setNotifier(Object notifier) {
        this.notifier = notifier;
    }

    public void setServiceDestroyed(boolean destroyed) {
        this.serviceDestroyed = destroyed;
    }

    // ---- files ----

    public static void deleteFileIfExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // A missing file is skipped, and a failed delete is only logged.
        if (file.exists() && !file.delete()) {
            OucLog.warn(TAG, "delete failed: " + path);
        }
    }

    private static void deleteChildren(File dir) {
        File[] files = dir.listFiles();
        // A missing or unreadable directory lists as null and is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Children are emptied first because a directory must be empty to be deleted; the
            // starting directory itself is kept.
            if (file.isDirectory()) {
                deleteChildren(file);
            }
            file.delete();
        }
    }

    public static void deleteUpdateAuthFiles(String path) {
        if (!TextUtils.isEmpty(path)) {
            // An empty path is ignored; otherwise only the contents are removed and the directory
            // stays.
            deleteChildren(new File(path));
        }
    }

    public static void cleanAtlDirectory() {
        deleteChildren(new File(ATL_DIR));
    }

    public static void clearCotaCache() {
        // Only the "cota" folder inside the app's cache directory is emptied.
        deleteChildren(new File(TallaVexApplication.getContext().getCacheDir(), "cota"));
    }

    /**
     * Drops the stored components and the downloaded package files; a lite update keeps the
     * app list.
     */
    public static void clearAllModules(boolean liteOnly) {
        getInstance().clearCotaDbData(TallaVexApplication.getContext());
        cleanAtlDirectory();
        // liteOnly keeps the cota cache folder; the rows and the atl folder are always removed.
        if (!liteOnly) {
            clearCotaCache();
        }
    }

    // ---- install reminders and notifications ----

    public static void resetInstallRemindTimes() {
        // Stored as the text "0", which hasInstallRemindExceeded reads back as a number.
        CotaSettings.getInstance().setNextInstallRemindTimes("0");
    }

    public static boolean hasInstallRemindExceeded() {
        // For example, 2 reminders are still under the limit, and 3 reach it.
        return CotaSettings.getInstance().getNextInstallRemindTimes() >= MAX_INSTALL_REMIND_TIMES;
    }

    private static NotificationManager notificationManager() {
        return TallaVexApplication.getContext().getSystemService(NotificationManager.class);
    }

    /**
     * Shows the ongoing COTA reminder; tapping it opens the screen with the action.
     */
    public static void showAlwaysRemindNotification(int iconId, String content, Context context,
        Class<?> activityClass, String action) {
        Intent intent = new Intent(context, activityClass);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The reminder id is also the request code; with FLAG_UPDATE_CURRENT a new action replaces
        // the one in an earlier pending intent.
        PendingIntent pi = PendingIntent.getActivity(context, REMIND_NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(iconId)
            .setContentTitle(context.getString(R.string.cota_notification_title))
            .setContentText(content)
            .setOngoing(true)
            .setContentIntent(pi);
        NotificationChannels.setChannel(context, builder, NotificationChannels.CHANNEL_DEFAULT);
        // The tag and id are shared with showHeadsUpNotification, so either call replaces the
        // reminder the other posted.
        notificationManager().notify(NOTIFY_TAG, REMIND_NOTIFICATION_ID, builder.build());
    }

    /**
     * Shows the reminder as a heads-up notification.
     *
     * @param ongoing whether the user can swipe it away
     */
    public static void showHeadsUpNotification(int iconId, String content, Context context,
        Class<?> activityClass, String action, boolean ongoing) {
        Intent intent = new Intent(context, activityClass);
        intent.setAction(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(context, REMIND_NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(iconId)
            .setContentTitle(context.getString(R.string.cota_notification_title))
            .setContentText(content)
            .setOngoing(ongoing)
            .setCategory(Notification.CATEGORY_REMINDER)
            .setContentIntent(pi);
        NotificationChannels.setChannel(context, builder, NotificationChannels.CHANNEL_DEFAULT);
        notificationManager().notify(NOTIFY_TAG, REMIND_NOTIFICATION_ID, builder.build());
    }

    public static void showUpdateFailNotification(Context context) {
        Notification.Builder builder = new Notification.Builder(context)
            .setSmallIcon(android.R.drawable.stat_notify_error)
            .setContentTitle(context.getString(R.string.cota_notification_title))
            .setContentText(context.getString(R.string.cota_update_failed))
            .setAutoCancel(true);
        NotificationChannels.setChannel(context, builder, NotificationChannels.CHANNEL_DEFAULT);
        // It has its own id, so it does not replace the reminder.
        notificationManager().notify(NOTIFY_TAG, FAIL_NOTIFICATION_ID, builder.build());
    }

    public static void cancelInstallNotification() {
        // Only the reminder is removed; the failure notification stays.
        notificationManager().cancel(NOTIFY_TAG, REMIND_NOTIFICATION_ID);
    }

    public static void cancelDefaultNotifications() {
        NotificationManager nm = notificationManager();
        // Both notifications use NOTIFY_TAG, so the tag must be passed to match them.
        nm.cancel(NOTIFY_TAG, REMIND_NOTIFICATION_ID);
        nm.cancel(NOTIFY_TAG, FAIL_NOTIFICATION_ID);
    }

    /**
     * The night-upgrade switch changes the reminder's text, so a shown reminder is posted again.
     */
    public static void refreshNotificationByOverNightSwitch(Context context) {
        // Only a verified package (state 5) has a reminder to repost; in any other state nothing
        // is posted.
        if (!getInstance().isCotaReadyToInstall()) {
            return;
        }
        // The text is rebuilt with the current operator name, and the reminder opens the screen
        // with "reboot_to_install".
        showAlwaysRemindNotification(android.R.drawable.stat_sys_download_done,
            context.getString(R.string.cota_restart_remind_msg,
                CotaSettings.getInstance().getCurrentCotaOperatorName()), context,
            com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity.class, "reboot_to_install");
    }

    // ---- after install ----

    /**
     * Remembers which app the installed package asks to open, for startOneApkIfNeeded.
     */
    public static void setCotaPackageTypeForStartApk(Context context) {
        config().putInt(KEY_START_APK_TYPE, CotaSettings.getInstance().getCotaInstallType());
    }

    /**
     * @return true when the package names an app to open after install and it is installed;
     *     opens it when asked
     */
    public static boolean isNeedStartOneApk(Activity activity, boolean start) {
        String pkg = config().getPackageName();
        // No stored package name, or no activity, gives false before the package manager is asked.
        if (TextUtils.isEmpty(pkg) || activity == null) {
            return false;
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        // A package with no launchable screen counts as not needed.
        if (launch == null) {
            return false;
        }
        if (start) {
            activity.startActivity(launch);
        }
        return true;
    }

    public static void startOneApkIfNeeded(Context context) {
        String pkg = config().getPackageName();
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (launch != null) {
            // NEW_TASK is required because the context need not be an activity.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    /**
     * Returns to the home screen, so the launcher shows the carrier layout.
     */
    public static void startLauncher(boolean clearTask) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // With clearTask the home task is cleared as it starts; otherwise only NEW_TASK is set.
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | (clearTask ? Intent.FLAG_ACTIVITY_CLEAR_TASK : 0));
        TallaVexApplication.getContext().startActivity(home);
    }

    /**
     * @return true when the carrier's custom step is on and has not run for this install
     */
    public static boolean isReadyStartTmeCustom() {
        // The result flag set by sendTmeInstallCompleted keeps this false until
        // clearTmeCustomResult resets it.
        return CotaSettings.getInstance().isTmeCustomSwitchOn() && !config().getBoolean(KEY_TME_RESULT, false);
    }

    /**
     * Starts the carrier's custom step once per install: the carrier is told the install is
     * complete (which marks the step done). COTA_TME_CUSTOM_BROADCAST is not sent again: this app's
     * install receiver answers it by calling this method.
     */
    public static void runTmeCustomFlow() {
        if (!isReadyStartTmeCustom()) {
            return;
        }
        sendTmeInstallCompleted();
    }

    public static void sendTmeInstallCompleted() {
        // The flag is set before the broadcast goes out, so a receiver that calls runTmeCustomFlow
        // in answer finds the step done and returns.
        config().putBoolean(KEY_TME_RESULT, true);
        Context context = TallaVexApplication.getContext();
        context.sendBroadcast(new Intent(ACTION_TME_COMPLETED));
    }

    public static void clearTmeCustomResult() {
        config().putBoolean(KEY_TME_RESULT, false);
    }
}
