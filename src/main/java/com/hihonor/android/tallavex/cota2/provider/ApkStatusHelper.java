/*
 * Derives one combined state from the selected app rows and writes each app's state back to the
 * app table. After every write it notifies the table's uri so observers can refresh.
 */
package com.hihonor.android.tallavex.cota2.provider;

import android.content.ContentValues;

import com.hihonor.android.tallavex.TallaVexApplication;

import java.util.List;

import cota.CotaApkResult;

/**
 * Download and verify states of the COTA apps (same codes as a COTA component: 0 idle,
 * 1 downloading, 2 downloaded, 3 paused, 4 waiting, 5 verified, 10 failed).
 */
public class ApkStatusHelper {
    private ApkStatusHelper() {
    }

    /**
     * The state of the apps that still need a download: downloading wins, then failed, paused,
     * waiting; 5 when all are verified, 2 when all are at least downloaded, else 0.
     */
    public static int getApkStatus() {
        List<CotaApkResult> apks = ApkDataAccess.getSelectedApks();
        if (apks.isEmpty()) {
            return 0;
        }
        // The loop goes state by state, not app by app. With apps at 4 and 10 the result is 10,
        // because every app is scanned for 10 before any is scanned for 4.
        int[] order = {1, 10, 3, 4};
        for (int state : order) {
            for (CotaApkResult apk : apks) {
                if (apk.getStatus() == state) {
                    return state;
                }
            }
        }
        boolean allVerified = true;
        for (CotaApkResult apk : apks) {
            // Any other leftover state, such as 0, makes the whole list 0 even if the rest are
            // done. For example, states 5 and 2 give 2, and states 5 and 5 give 5.
            if (apk.getStatus() != 2 && apk.getStatus() != 5) {
                return 0;
            }
            allVerified &= apk.getStatus() == 5;
        }
        return allVerified ? 5 : 2;
    }

    /**
     * @param taskId the download task of an app: its package name or app id
     */
    public static void updateDownloadStatus(String taskId, int status) {
        // Matching either column lets one id cover rows keyed by package or by app id. Every
        // matching row is updated.
        update("package_name=? OR app_id=?", new String[] {taskId, taskId}, status);
    }

    public static void updateVerifyStatus(String packageName, int status) {
        update("package_name=?", new String[] {packageName}, status);
    }

    private static void update(String where, String[] args, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        ApkSQLiteHelper.getInstance().getWritableDatabase().update(ApkSQLiteHelper.TABLE, values, where, args);
        // The notification is sent after the update, so observers read the new status.
        TallaVexApplication.getContext().getContentResolver().notifyChange(ApkSQLiteHelper.CONTENT_URI, null);
    }
}
