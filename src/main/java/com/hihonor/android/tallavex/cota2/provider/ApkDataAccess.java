/*
 * Data access for the COTA app list. The rows live in a SQLite table through ApkSQLiteHelper, and
 * the list version and report lists live in the "cota_apk" shared preferences. updateApkList
 * replaces the whole table and setSelected records user choices; both notify observers of
 * CONTENT_URI. Every reader goes through query, so each call reads the table afresh. The select
 * rule decides required versus optional, and the select result holds the current selection.
 */
package com.hihonor.android.tallavex.cota2.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.bean.ApkRequestResultComponents;

import java.util.ArrayList;
import java.util.List;

import cota.CotaApkResult;

/**
 * Reads and writes the COTA app table. An app needs a download when it is selected (required,
 * select result 1, or chosen by the user, select result 2); its state tells how far (5 verified).
 */
public class ApkDataAccess {
    private static final String PREFS = "cota_apk";

    private static final String LIST_VERSION_KEY = "list_version";

    private static final String NEED_REPORT_KEY = "need_report_apks";

    private static final String CABE_UNINSTALL_KEY = "cabe_uninstall_list";

    /**
     * The version reported before any list was saved; hasCotaVersionId compares against it.
     */
    private static final String DEFAULT_LIST_VERSION = "R0";

    private ApkDataAccess() {
    }

    private static SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file to this app's uid.
        return TallaVexApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<CotaApkResult> query(String where, String[] args) {
        List<CotaApkResult> list = new ArrayList<>();
        SQLiteDatabase db = ApkSQLiteHelper.getInstance().getReadableDatabase();
        // Ordering by _id keeps lists in insertion order, which fixes the order of
        // getTempAppListVersion and of the joined package lists. Try-with-resources closes the
        // cursor even when a column lookup throws.
        try (Cursor cursor = db.query(ApkSQLiteHelper.TABLE, null, where, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                CotaApkResult apk = new CotaApkResult();
                // getColumnIndexOrThrow throws IllegalArgumentException when the table lacks a
                // column, instead of reading a wrong index.
                apk.setAppId(cursor.getString(cursor.getColumnIndexOrThrow("app_id")));
                apk.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
                apk.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("app_name")));
                apk.setVersionCode(cursor.getString(cursor.getColumnIndexOrThrow("version_code")));
                apk.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow("version_name")));
                apk.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("download_url")));
                apk.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("size")));
                apk.setSha256(cursor.getString(cursor.getColumnIndexOrThrow("sha256")));
                apk.setSelectRule(cursor.getInt(cursor.getColumnIndexOrThrow("select_rule")));
                apk.setSelectResult(cursor.getInt(cursor.getColumnIndexOrThrow("select_result")));
                apk.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                list.add(apk);
            }
        }
        return list;
    }

    static List<CotaApkResult> getSelectedApks() {
        // Rows with select result 1 (required) or 2 (chosen); rows with 0 are left out.
        return query("select_result IN (1, 2)", null);
    }

    public static List<CotaApkResult> getAllApkInfoList() {
        return query(null, null);
    }

    /**
     * @return the selected apps (those the update downloads and installs), with their states
     */
    public static List<CotaApkResult> getNeedDownloadApkListWithStatus() {
        return getSelectedApks();
    }

    public static boolean hasLocalApkRecords() {
        return !getAllApkInfoList().isEmpty();
    }

    /**
     * @return true when a selected app has a download url
     */
    public static boolean hasValidNeedDownloadApk() {
        for (CotaApkResult apk : getNeedDownloadApkListWithStatus()) {
            if (!TextUtils.isEmpty(apk.getDownloadUrl())) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasApkAndNotDownloading() {
        List<CotaApkResult> apks = getNeedDownloadApkListWithStatus();
        // An empty selection gives false, and so does any selected app in status 1.
        return !apks.isEmpty() && !isAnyDownloading(apks);
    }

    public static boolean hasValidApkAndNotDownloading() {
        // Unlike hasApkAndNotDownloading, at least one selected app must also have a download url.
        return hasValidNeedDownloadApk() && !isAnyDownloading(getNeedDownloadApkListWithStatus());
    }

    private static boolean isAnyDownloading(List<CotaApkResult> apks) {
        for (CotaApkResult apk : apks) {
            // Status 1 marks a download under way; the first match ends the scan.
            if (apk.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }

    public static long getNeedDownloadTotalSize() {
        long total = 0L;
        for (CotaApkResult apk : getNeedDownloadApkListWithStatus()) {
            // The sum is a long, so large totals do not overflow an int; with no selected apps it
            // is 0.
            total += apk.getSize();
        }
        return total;
    }

    /**
     * Replaces the table with the apps of a check answer; required apps (select rule 1) are
     * selected at once.
     */
    public static void updateApkList(List<ApkRequestResultComponents> appInfos) {
        SQLiteDatabase db = ApkSQLiteHelper.getInstance().getWritableDatabase();
        // The delete and the inserts form one transaction. If any step throws, endTransaction runs
        // without setTransactionSuccessful and rolls back, so the old list survives.
        db.beginTransaction();
        try {
            db.delete(ApkSQLiteHelper.TABLE, null, null);
            // A null list leaves the table empty, which clearCotaData relies on.
            if (appInfos != null) {
                for (ApkRequestResultComponents info : appInfos) {
                    ContentValues values = new ContentValues();
                    values.put("app_id", info.getAppId());
                    values.put("package_name", info.getPackageName());
                    values.put("app_name", info.getAppName());
                    values.put("version_code", info.getVersionCode());
                    values.put("version_name", info.getVersionName());
                    values.put("download_url", info.getDownloadUrl());
                    values.put("size", info.getSize());
                    values.put("sha256", info.getSha256());
                    values.put("select_rule", info.getSelectRule());
                    // Required apps start selected (1) and optional ones unselected (0). No status
                    // is written, so the column takes whatever default the table gives.
                    values.put("select_result", info.getSelectRule() == 1 ? 1 : 0);
                    db.insert(ApkSQLiteHelper.TABLE, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are told only after the transaction ends, so they read the committed rows.
        TallaVexApplication.getContext().getContentResolver().notifyChange(ApkSQLiteHelper.CONTENT_URI, null);
    }

    /**
     * Stores the user's choice for an optional app (select result 2 chosen, 0 left out).
     */
    public static void setSelected(String packageName, boolean selected) {
        ContentValues values = new ContentValues();
        values.put("select_result", selected ? 2 : 0);
        ApkSQLiteHelper.getInstance().getWritableDatabase().update(ApkSQLiteHelper.TABLE, values,
            "package_name=? AND select_result != 1", new String[] {packageName});
        TallaVexApplication.getContext().getContentResolver().notifyChange(ApkSQLiteHelper.CONTENT_URI, null);
    }

    /**
     * @return the installed list version, "R0" before any list was installed
     */
    public static String getListVersion() {
        return prefs().getString(LIST_VERSION_KEY, DEFAULT_LIST_VERSION);
    }

    public static void saveListVersion(String version) {
        prefs().edit().putString(LIST_VERSION_KEY, version).apply();
    }

    /**
     * The version of the list in the table: its app ids and version codes, "" when it is empty.
     */
    public static String getTempAppListVersion() {
        StringBuilder sb = new StringBuilder();
        for (CotaApkResult apk : getAllApkInfoList()) {
            // Example: rows A with version 3 and then B with version 7 give "A:3;B:7;".
            sb.append(apk.getAppId()).append(':').append(apk.getVersionCode()).append(';');
        }
        return sb.toString();
    }

    public static boolean hasCotaVersionId() {
        // True once any other value is saved, including the empty string that an empty table
        // produces.
        return !DEFAULT_LIST_VERSION.equals(getListVersion());
    }

    /**
     * @return true when every app of the table is installed at its version code or newer
     */
    public static boolean isApkListInstalled() {
        PackageManager pm = TallaVexApplication.getContext().getPackageManager();
        for (CotaApkResult apk : getAllApkInfoList()) {
            try {
                PackageInfo info = pm.getPackageInfo(apk.getPackageName(), 0);
                // Example: installed version 5 against a listed 6 gives false; an empty table
                // gives true.
                if (info.getLongVersionCode() < Long.parseLong(apk.getVersionCode())) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the package names of the apps to download, for the install report.
     */
    public static void saveNeedReportCotaApks() {
        prefs().edit().putString(NEED_REPORT_KEY, joinPackages(getNeedDownloadApkListWithStatus())).apply();
    }

    /**
     * Keeps the package names of the apps the user left out.
     */
    public static void saveCabeUninstallList() {
        prefs().edit().putString(CABE_UNINSTALL_KEY,
            joinPackages(query("select_result NOT IN (1, 2)", null))).apply();
    }

    public static int countSelectRuleOneApks() {
        return query("select_rule = 1", null).size();
    }

    public static int countSelectRuleApks() {
        // Counts the optional apps, with the same condition as getOptionalInfo.
        return query("select_rule != 1", null).size();
    }

    /**
     * Counts only apps the user chose; required apps (select result 1) are not counted.
     */
    public static int countSelectResultTwoApks() {
        return query("select_result = 2", null).size();
    }

    public static String getRequiredInfo() {
        return joinPackages(query("select_rule = 1", null));
    }

    public static String getOptionalInfo() {
        return joinPackages(query("select_rule != 1", null));
    }

    public static String getSelectInfo() {
        return joinPackages(query("select_result = 2", null));
    }

    /**
     * @return the version of the app list that an install brings
     */
    public static String getNewAndroidVersion() {
        // Same string as getTempAppListVersion, built from the current table.
        return getTempAppListVersion();
    }

    private static String joinPackages(List<CotaApkResult> apks) {
        StringBuilder sb = new StringBuilder();
        for (CotaApkResult apk : apks) {
            // A comma goes only between names, e.g. "a,b,c"; an empty list gives "".
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(apk.getPackageName());
        }
        return sb.toString();
    }
}
