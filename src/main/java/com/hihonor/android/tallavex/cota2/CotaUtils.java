/*
 * Static helpers around the COTA app list: values shared through global settings, the installed
 * packages, the downloaded app files and the last download record. Most of them read the app table
 * through ApkDataAccess. Their answers therefore follow whatever list the table holds at the
 * moment of the call.
 */
package com.hihonor.android.tallavex.cota2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.format.Formatter;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.bean.ApkRequestRule;
import com.hihonor.android.tallavex.cota2.bean.AppList;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.JsonUtils;

import cota.CotaApkResult;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the COTA app list (cota2): stored values, installed apps, app files and records.
 */
public final class CotaUtils {
    private static final String TAG = "COTA_OUC";

    private static final String KEY_COTA_APK_INFO = "request_cota_apk_info";

    private static final String KEY_LAST_RECORD = "cota_last_download_record";

    private CotaUtils() {
    }

    /**
     * Stores a COTA value where other system parts read it (global settings).
     */
    public static void storeValue(String key, String value) {
        // Writing Settings.Global needs a system-level permission; without it the write throws a
        // SecurityException.
        Settings.Global.putString(TallaVexApplication.getContext().getContentResolver(), key, value);
    }

    public static String getSettingValue(String key) {
        // Null when the key was never stored.
        return Settings.Global.getString(TallaVexApplication.getContext().getContentResolver(), key);
    }

    /**
     * @return the apps that older check requests named outside the stored lists; none on this
     *     device
     */
    public static Map<String, String> getOldRequestApps() {
        // A fresh empty map on each call, so a caller may fill it freely.
        return new HashMap<>();
    }

    /**
     * @return the installed packages by package name, each with its version code
     */
    public static Map<String, ApkRequestRule> getAllInstalledApks() {
        Map<String, ApkRequestRule> map = new HashMap<>();
        PackageManager pm = TallaVexApplication.getContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApkRequestRule rule = new ApkRequestRule();
            rule.setAppId(info.packageName);
            // The app id is set to the package name, and the long version code is stored as
            // decimal text, e.g. 1002003 becomes "1002003".
            rule.setVersionCode(String.valueOf(info.getLongVersionCode()));
            map.put(info.packageName, rule);
        }
        return map;
    }

    /**
     * Remembers the apps of the list (app id to package name), so the next check request names
     * them with their installed versions.
     */
    public static void saveCotaApksInfo() {
        Map<String, String> apps = new HashMap<>();
        for (CotaApkResult apk : ApkDataAccess.getAllApkInfoList()) {
            // The map is keyed by app id, so two rows with one app id keep the later row's package
            // name.
            apps.put(apk.getAppId(), apk.getPackageName());
        }
        storeValue(KEY_COTA_APK_INFO, JsonUtils.toJson(apps));
    }

    /**
     * @return true when a selected app's file is downloaded
     */
    public static boolean isCotaAppFileExists() {
        // Only selected apps count, and the first existing file ends the search; with no selected
        // apps the answer is false.
        for (CotaApkResult apk : ApkDataAccess.getNeedDownloadApkListWithStatus()) {
            if (new File(apk.getApkPath()).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the app list and its downloaded files.
     */
    public static void clearCotaData() {
        for (CotaApkResult apk : ApkDataAccess.getAllApkInfoList()) {
            // The files go first because their paths come from the rows, which updateApkList(null)
            // then deletes in one transaction.
            CotaManager.deleteFileIfExists(apk.getApkPath());
        }
        ApkDataAccess.updateApkList(null);
    }

    /**
     * @return the bytes the selected apps need to be installed
     */
    public static long getRequiredSpace() {
        return ApkDataAccess.getNeedDownloadTotalSize();
    }

    public static String formatSize(long size) {
        return Formatter.formatFileSize(TallaVexApplication.getContext(), size);
    }

    /**
     * @return true for an app-only offer: apps listed but no COTA package
     */
    public static boolean isLiteMarket() {
        // Both must hold: the table has rows and no COTA version id is known.
        return ApkDataAccess.hasLocalApkRecords() && !CotaManager.hasCotaVersionId();
    }

    /**
     * @return true when the user asked never to be reminded of app offers and this is one
     */
    public static boolean isNeverRemindLiteMarketApp(AppList appList) {
        // A null list gives false even when the never-remind flag is set.
        return CotaSettings.getInstance().isLiteDialogNeverRemind() && appList != null && appList.hasApk();
    }

    /**
     * @return true when the package brings a launcher layout, so the home screen must reload
     */
    public static boolean isNeedRefreshLauncher() {
        String layout = CotaSettings.getInstance().getLayoutInfo();
        // A null layout and an empty layout both mean no reload.
        return layout != null && !layout.isEmpty();
    }

    public static void cancelDefaultNotifications() {
        CotaManager.cancelDefaultNotifications();
    }

    /**
     * Records a download or verify outcome of a COTA component (event type, new state, version,
     * message) for the report.
     */
    public static void handleVerifyOrDownloadRecord(Context context, int eventType, int state,
        ComponentInfo info, String message) {
        // A null info gives an empty version id. For example, event 2, state 3, version V1 and
        // message ok are stored as "2;3;V1;ok".
        String versionId = info == null ? "" : info.getVersionId();
        String record = eventType + ";" + state + ";" + versionId + ";" + message;
        OucLog.info(TAG, "download record " + record);
        // Each record overwrites the previous one under one key, so only the latest outcome is
        // kept.
        TallaVexApplication.getConfig().putString(KEY_LAST_RECORD, record);
    }
}
