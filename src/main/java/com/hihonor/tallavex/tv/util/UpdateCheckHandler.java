package com.hihonor.tallavex.tv.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.download.newdownload.DownloadForegroundService;
import com.hihonor.basemodule.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the TV update package named in the saved download record ("download_version_info":
 * a JSON object with url and filename) and tells the download screen how it went through the
 * local broadcasts hwtv.update.percent, hwtv.update.download_complete and hwtv.update.error.
 */
public class UpdateCheckHandler {
    private static final String TAG = "HnUpdateService";

    /**
     * Error code of the download screen for a network failure.
     */
    private static final int ERROR_NETWORK = 1;

    /**
     * Error code for a missing or unreadable download record.
     */
    private static final int ERROR_NO_PACKAGE = 2;

    private static final int BUFFER_SIZE = 8192;

    private static final int TIMEOUT_MS = 30000;

    /**
     * Holds the download under the foreground service and runs it on its own thread.
     */
    public void startDownloadService(Context context) {
        DownloadForegroundService.startDownloadService();
        final Context appContext = context.getApplicationContext();
        new Thread(() -> download(appContext), "TvPackageDownload").start();
    }

    /**
     * The folder the TV update packages are saved in.
     */
    public static File getPackageDir(Context context) {
        return new File(context.getFilesDir(), "tv_update");
    }

    private void download(Context context) {
        String record = UpdateConstants.getString(context, UpdateConstants.DOWNLOAD_VERSION_INFO_KEY);
        String url;
        String fileName;
        try {
            JSONObject json = new JSONObject(record);
            url = json.optString(UpdateConstants.VersionJsonKeys.JSON_URL);
            fileName = json.optString(UpdateConstants.VersionKeys.FILENAME_KEY, UpdateConstants.BASE_PACKAGE_NAME);
        } catch (JSONException e) {
            url = "";
            fileName = "";
        }
        if (TextUtils.isEmpty(url)) {
            LogUtil.logWarn(TAG, "no package to download");
            sendError(context, ERROR_NO_PACKAGE);
            return;
        }
        if (!url.startsWith("http")) {
            url = TallaVexApplication.getSettings().getServerUrl() + url;
        }
        UpdateConstants.saveString(context, UpdateConstants.DOWNLOAD_STATUS_KEY,
            UpdateConstants.DownloadStatus.DOWNLOADING_STATUS);
        File dir = getPackageDir(context);
        File target = new File(dir, new File(fileName).getName());
        HttpURLConnection connection = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + connection.getResponseCode());
            }
            copy(context, connection.getInputStream(), target, connection.getContentLengthLong());
        } catch (IOException e) {
            LogUtil.logError(TAG, "download failed: " + e.getMessage());
            UpdateConstants.saveString(context, UpdateConstants.DOWNLOAD_STATUS_KEY,
                UpdateConstants.DownloadStatus.DOWNLOAD_FAILURE_STATUS);
            sendError(context, ERROR_NETWORK);
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        UpdateConstants.saveString(context, UpdateConstants.DOWNLOAD_STATUS_KEY,
            UpdateConstants.DownloadStatus.DOWNLOAD_DONE_STATUS);
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(new Intent(UpdateConstants.BroadcastActions.ACTION_DOWNLOAD_COMPLETE));
    }

    private void copy(Context context, InputStream in, File target, long total) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long done = 0;
        int lastPercent = -1;
        try (InputStream input = in; OutputStream out = new FileOutputStream(target)) {
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    UpdateConstants.saveInt(context, UpdateConstants.PERCENT_KEY, percent);
                    Intent intent = new Intent(UpdateConstants.BroadcastActions.ACTION_PERCENT);
                    intent.putExtra(UpdateConstants.PERCENT_KEY, percent);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }
    }

    private void sendError(Context context, int errorCode) {
        Intent intent = new Intent(UpdateConstants.BroadcastActions.ACTION_UPDATE_ERROR);
        intent.putExtra(UpdateConstants.BroadcastActions.ERROR_CODE_KEY, errorCode);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
