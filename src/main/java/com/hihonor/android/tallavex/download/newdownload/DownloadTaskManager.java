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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

/**
 * Downloads the found COTA package and the selected COTA apps on a worker thread. The package
 * goes 1 downloading, 2 downloaded, then 5 verified or 6 verify failed; 10 when the download
 * fails. Each app goes 1, then 5 or 10.
 */
public final class DownloadTaskManager {
    private static final String TAG = "COTA_OUC";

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
        if (info != null && info.getState() != 5 && !TextUtils.isEmpty(info.getDownloadUrl())) {
            downloadComponent(context, info);
        }
        for (CotaApkResult apk : ApkDataAccess.getNeedDownloadApkListWithStatus()) {
            if (TextUtils.isEmpty(apk.getDownloadUrl())) {
                continue;
            }
            ApkStatusHelper.updateDownloadStatus(apk.getPackageName(), 1);
            File target = new File(context.getFilesDir(), "cotaapp/" + apk.getAppName() + ".apk");
            boolean ok = fetch(apk.getDownloadUrl(), target);
            ApkStatusHelper.updateDownloadStatus(apk.getPackageName(), ok ? 5 : 10);
        }
    }

    private static void downloadComponent(Context context, ComponentInfo info) {
        CotaManager.CotaDbManager db = CotaManager.getInstance().getCotaDbManager();
        db.updateStatus(info.getRowId(), 1, context);
        File target = new File(context.getFilesDir(), "cota/" + info.getVersionId() + ".zip");
        if (!fetch(info.getDownloadUrl(), target)) {
            db.updateStatus(info.getRowId(), 10, context);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("state", 2);
        values.put("storePath", target.getPath());
        context.getContentResolver().update(
            ContentUris.withAppendedId(DownloadProviderContract.TaskTable.contentUri, info.getRowId()), values, null, null);
        boolean verified = CotaFileUtils.verifyFirmwarePackage(Collections.singletonList(target.getPath()));
        db.updateStatus(info.getRowId(), verified ? 5 : 6, context);
    }

    private static boolean fetch(String url, File target) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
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
