/*
 * Runs one fetch per DownloadInfo on its own thread. It opens the row's uri and copies the body
 * into the row's file. finish then records the result on the shared DownloadInfo and in the table
 * row, tells DownloadManager for download type 3, and reports the thread's end. Every normal,
 * IOException or RuntimeException path reaches finish exactly once, so hasActiveThread is cleared
 * after each such run.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.hihonor.android.tallavex.newUtils.NewUtilsConfig;
import com.hihonor.android.tallavex.newUtils.download.DownloadManager;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one row of the COTA download table to its file and writes the outcome back: 200 done,
 * 194 to retry after an I/O error, 4xx/5xx as the server answered.
 */
class DownloadThread extends Thread {
    private static final String TAG = "COTA_OUC";

    private static final int BUFFER_SIZE = 8192;

    private final Context context;

    private final DownloadInfo info;

    DownloadThread(Context context, DownloadInfo info) {
        // Naming the thread by row id tells concurrent downloads apart in thread dumps.
        super("CotaDownloadThread-" + info.getId());
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        int status;
        // Bytes written so far. After a failure mid-copy, finish still stores this partial count.
        int current = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(info.getUri()).openConnection();
            if (info.getUserAgent() != null) {
                conn.setRequestProperty("User-Agent", info.getUserAgent());
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // A 4xx or 5xx code is stored as the status. Any other non-200 code becomes 494:
                // for example, 503 stays 503, while 204 becomes 494.
                status = code >= 400 && code < 600 ? code : 494;
            } else {
                // try-with-resources closes both streams before status becomes 200. A failing
                // close throws IOException and lands in the retry branch instead.
                try (InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(info.getFileName())) {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int n;
                    // read returns -1 at the end of the stream, which stops the loop.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        current += n;
                    }
                }
                status = 200;
            }
        } catch (IOException | RuntimeException e) {
            OucLog.error(TAG, "download " + info.getId() + " failed: " + e.getMessage());
            // Any I/O or runtime error, such as a malformed uri or a dropped connection, makes the
            // row wait to retry.
            status = DownloadInfo.STATUS_WAITING_TO_RETRY;
        } finally {
            // Runs on every path, so the connection is released even after an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
        finish(status, current);
    }

    private void finish(int status, int currentBytes) {
        // Status and the flag change together under the DownloadInfo's own lock, so a reader
        // holding that lock sees both or neither.
        synchronized (info) {
            info.setStatus(status);
            info.setHasActiveThread(false);
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("current_bytes", currentBytes);
        values.put("lastmod", System.currentTimeMillis());
        // Only the table's failure count rises. The in-memory numFailed keeps its old value until
        // a setter changes it.
        if (status == DownloadInfo.STATUS_WAITING_TO_RETRY) {
            values.put("numfailed", info.getNumFailed() + 1);
        }
        Uri uri = ContentUris.withAppendedId(CotaDownloads.Impl.CONTENT_URI, info.getId());
        context.getContentResolver().update(uri, values, null, null);
        // Only download type 3 reports its outcome to DownloadManager.
        if (info.getDownloadType() == 3) {
            DownloadManager.getInstance().onCotaDownloadStatusChanged(context, status);
        }
        // Called last, after the table row already holds the outcome.
        NewUtilsConfig.onDownloadThreadEnd();
    }
}
