/*
 * Runs one COTA download pass on a worker thread. It collects the component package if it is not
 * yet verified, and the selected apps that are not yet verified. It starts the foreground download
 * service, then fetches the package and each app in turn, recording each state as it goes. At the
 * end it shows completion or stops the service. The package and the apps stream through one fetch
 * helper that feeds the shared progress and the notification.
 */
package com.hihonor.android.tallavex.download.newdownload;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.cota2.provider.ApkStatusHelper;
import com.hihonor.android.tallavex.newUtils.CotaFileUtils;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderContract;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.util.log.OucLog;

import cota.CotaApkResult;
import tallavex.download.notify.CotaDownloadNotifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Downloads the found COTA package and the selected COTA apps on a worker thread. The package
 * goes 1 downloading, 2 downloaded, then 5 verified or 6 verify failed; 10 when the download
 * fails. Each app goes 1, then 5 (its sha256 matches) or 10. The download notification shows the
 * progress and the end.
 */
public final class DownloadTaskManager {
    private static final String TAG = "COTA_OUC";

    /**
     * Set under the class lock and cleared in the worker's finally, so a pass that throws still
     * frees the next start. It is volatile so isRunning sees changes from other threads.
     */
    private static volatile boolean running;

    private DownloadTaskManager() {
    }

    /**
     * Starts the download unless one runs.
     */
    public static synchronized void startDownload() {
        if (running) {
            OucLog.info(TAG, "cota download already running");
            return;
        }
        running = true;
        new Thread(() -> {
            try {
                downloadAll(TallaVexApplication.getContext());
            } finally {
                running = false;
            }
        }, "CotaDownload").start();
    }

    public static boolean isRunning() {
        return running;
    }

    static void downloadAll(Context context) {
        ComponentInfo info = CotaManager.getInstance().getComponentInfo(context);
        // A component already at 5 (verified), or with no url, is skipped.
        boolean hasComponent = info != null && info.getState() != 5 && !TextUtils.isEmpty(info.getDownloadUrl());
        List<CotaApkResult> apks = new ArrayList<>();
        for (CotaApkResult apk : ApkDataAccess.getNeedDownloadApkListWithStatus()) {
            // Apps with no url or already at 5 are left out, so only unfinished or failed apps are
            // fetched.
            if (!TextUtils.isEmpty(apk.getDownloadUrl()) && apk.getStatus() != 5) {
                apks.add(apk);
            }
        }
        // With nothing to fetch, the pass ends before touching the alarm, the progress or the
        // service.
        if (!hasComponent && apks.isEmpty()) {
            return;
        }
        // A started download makes any pending download alarm unnecessary, so it is cancelled.
        CotaDownloadNotifier.cancelDownloadAlarm();
        // The download notification, as the COTA download callback shows it: progress while
        // fetching, 100 when everything is verified, removed on a failure.
        FirmwareDownloadHelper2.resetDownloadProgress();
        if (FirmwareDownloadHelper2.isDownloadSupported()) {
            DownloadForegroundService.startDownloadService();
        }
        // The component is fetched first. When there is none, isOk starts true and only the apps
        // decide the result.
        boolean isOk = !hasComponent || downloadComponent(context, info);
        for (CotaApkResult apk : apks) {
            // Each app is marked 1 before its fetch and gets 5 or 10 after it, so the table shows
            // which app is in flight.
            ApkStatusHelper.updateDownloadStatus(apk.getPackageName(), 1);
            File target = new File(apk.getApkPath());
            // An app is verified only when its file matches the sha256 stored for it.
            boolean isVerified = fetch(apk.getDownloadUrl(), target)
                && !TextUtils.isEmpty(apk.getSha256()) && apk.getSha256().equalsIgnoreCase(CotaFileUtils.sha256(target));
            ApkStatusHelper.updateDownloadStatus(apk.getPackageName(), isVerified ? 5 : 10);
            // One failed app fails the whole pass, but the remaining apps are still fetched.
            isOk &= isVerified;
        }
        if (isOk) {
            DownloadNotificationManager.getInstance().updateNotification(100, false);
        } else {
            // On any failure the service is stopped instead of the notification moving to 100.
            DownloadForegroundService.stopDownloadService();
        }
        // Reset afterwards, so a later update with negative progress does not show this pass's
        // last value.
        FirmwareDownloadHelper2.resetDownloadProgress();
    }

    private static boolean downloadComponent(Context context, ComponentInfo info) {
        CotaManager.CotaDbManager db = CotaManager.getInstance().getCotaDbManager();
        db.updateStatus(info.getRowId(), 1, context);
        // Saved as cota/<versionId>.zip under the files directory; the same version id overwrites
        // the earlier file.
        File target = new File(context.getFilesDir(), "cota/" + info.getVersionId() + ".zip");
        if (!fetch(info.getDownloadUrl(), target)) {
            db.updateStatus(info.getRowId(), 10, context);
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("state", 2);
        values.put("storePath", target.getPath());
        // State 2 and the store path are written before verification, so the path is recorded even
        // when verification fails.
        context.getContentResolver().update(
            ContentUris.withAppendedId(DownloadProviderContract.TaskTable.contentUri, info.getRowId()), values, null, null);
        boolean verified = CotaFileUtils.verifyFirmwarePackage(Collections.singletonList(target.getPath()));
        // A verify failure is recorded as 6, apart from the download failure 10.
        db.updateStatus(info.getRowId(), verified ? 5 : 6, context);
        return verified;
    }

    private static boolean fetch(String url, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 fails before the target file is created or truncated.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                long total = conn.getContentLengthLong();
                long done = 0;
                int shown = -1;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    // Computed per file, so it starts over for each app, and it is capped at 99.
                    // For example, 950 of 1000 bytes gives 95. Without a content length the value
                    // is -1 and nothing is shown.
                    int progress = total > 0 ? (int) Math.min(99, done * 100 / total) : -1;
                    // Only whole-percent changes are pushed, so each file rebuilds the
                    // notification at most about 100 times.
                    if (progress >= 0 && progress != shown) {
                        shown = progress;
                        FirmwareDownloadHelper2.setDownloadProgress(progress);
                        DownloadNotificationManager.getInstance().updateNotification(progress, false);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            OucLog.error(TAG, "download failed: " + e.getMessage());
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
