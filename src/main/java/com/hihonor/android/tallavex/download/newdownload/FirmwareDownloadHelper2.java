/*
 * Downloads the packages listed in the firmware table on one worker thread. downloadAll reads the
 * chosen rows and sums their sizes. download then streams each file through an MD5 digest while
 * pushing overall progress to the notification and a local broadcast, and setState records each
 * row's state, progress and path. The static progress value is also set by the COTA download, read
 * when the notification needs the last known progress, and used by the screen-on receiver to
 * redraw. isHotaDownloading allows one firmware download at a time.
 */
package com.hihonor.android.tallavex.download.newdownload;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemProperties;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The firmware (HOTA) download: it fetches the packages of the firmware table into the app's
 * storage, checks their md5, keeps their state and progress in the table, and reports progress
 * as a local broadcast and in the download notification. It also keeps the progress that the
 * COTA download shows.
 */
public final class FirmwareDownloadHelper2 {
    /**
     * Local broadcast of the download progress (extra EXTRA_PROGRESS, 0..100).
     */
    public static final String ACTION_DOWNLOAD_PROGRESS = "com.hihonor.android.tallavex.action.DOWNLOAD_PROGRESS";

    public static final String EXTRA_PROGRESS = "progress";

    /**
     * fw_state of a package: being downloaded, downloaded and verified, failed.
     */
    public static final int STATE_DOWNLOADING = 1;

    public static final int STATE_DOWNLOADED = 2;

    public static final int STATE_FAILED = 3;

    private static final String TAG = "FirmwareDownloadHelper2";

    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Set under the class lock in startDownload and cleared by the worker once its pass ends. It
     * is volatile so other threads see the change.
     */
    private static volatile boolean isHotaDownloading;

    /**
     * The last shown percent, 0..99 while downloading. The COTA download also sets and resets it,
     * and it is volatile because worker threads write it while others read it.
     */
    private static volatile int downloadProgress;

    private static BroadcastReceiver screenReceiver;

    private FirmwareDownloadHelper2() {
    }

    /**
     * A firmware download is running; it holds the notification before any COTA download.
     */
    public static boolean hasBlockingDownloadState() {
        return isHotaDownloading;
    }

    /**
     * COTA downloads go through this download service and its notification (on unless the
     * device turns it off).
     */
    public static boolean isDownloadSupported() {
        // Read from a system property, defaulting to true when the property is unset.
        return SystemProperties.getBoolean("ro.config.tallavex.fg_download", true);
    }

    public static int getDownloadProgress() {
        return downloadProgress;
    }

    static void setDownloadProgress(int progress) {
        downloadProgress = progress;
    }

    public static void resetDownloadProgress() {
        downloadProgress = 0;
    }

    public static int getProgressFromIntent(Intent intent) {
        // -1 both for a null intent and for one without the extra; this is the same value a failed
        // download publishes.
        return intent == null ? -1 : intent.getIntExtra(EXTRA_PROGRESS, -1);
    }

    public static void registerProgressReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(TallaVexApplication.getContext())
                .registerReceiver(receiver, new IntentFilter(ACTION_DOWNLOAD_PROGRESS));
    }

    public static void unregisterProgressReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(TallaVexApplication.getContext()).unregisterReceiver(receiver);
    }

    /**
     * While the screen is on the notification is refreshed from the current progress.
     */
    public static synchronized void registerScreenReceiver() {
        // Calling this again while a receiver is registered does nothing, so the receiver is never
        // registered twice.
        if (screenReceiver != null) {
            return;
        }
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // With no firmware download running, the flag is false, so the redraw uses the
                // COTA title and target even when nothing downloads.
                DownloadNotificationManager.getInstance().updateNotification(downloadProgress, isHotaDownloading);
            }
        };
        TallaVexApplication.getContext().registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON),
                Context.RECEIVER_NOT_EXPORTED);
    }

    public static synchronized void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            TallaVexApplication.getContext().unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    /**
     * Starts downloading the firmware table's packages on a worker thread; false when a download
     * runs already.
     */
    public static boolean startDownload(Context context) {
        return startDownload(context, null);
    }

    /**
     * Starts downloading only the packages of these version ids (all of the table when null).
     */
    public static synchronized boolean startDownload(Context context, List<String> versionIds) {
        // Checked and set under the class lock, so two callers cannot both start a download.
        if (isHotaDownloading) {
            return false;
        }
        isHotaDownloading = true;
        // Restarted at 0 so a value left by a COTA pass is not shown first.
        downloadProgress = 0;
        DownloadForegroundService.startDownloadService();
        new Thread(() -> {
            boolean isOk = downloadAll(context, versionIds);
            // Cleared before the final notification and broadcast, so a new start is accepted as
            // soon as listeners hear the result.
            isHotaDownloading = false;
            OucLog.info(TAG, "firmware download done, ok = " + isOk);
            if (isOk) {
                DownloadNotificationManager.getInstance().updateNotification(100, true);
            } else {
                DownloadNotificationManager.getInstance().cancelDownloadNotification();
            }
            // Listeners get 100 on success and -1 on failure.
            publish(context, isOk ? 100 : -1);
        }, TAG).start();
        return true;
    }

    /**
     * The packages of these version ids are all downloaded and verified.
     */
    public static boolean isDownloaded(Context context, List<String> versionIds) {
        // The version ids fill the IN placeholders, and STATE_DOWNLOADED is appended as the
        // argument for fw_state!=?.
        List<String> args = new ArrayList<>(versionIds);
        args.add(String.valueOf(STATE_DOWNLOADED));
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"_id"}, versionSelection(versionIds) + " AND fw_state!=?", args.toArray(new String[0]),
                null)) {
            // Counts rows of these versions that are not in state 2. Zero means downloaded, so
            // versions with no row count as downloaded; a null cursor counts as not downloaded.
            return cursor != null && cursor.getCount() == 0;
        }
    }

    private static String versionSelection(List<String> versionIds) {
        // One placeholder per id; for example, three ids give "fw_version_id IN (?,?,?)".
        return "fw_version_id IN (" + String.join(",", Collections.nCopies(versionIds.size(), "?")) + ")";
    }

    private static boolean downloadAll(Context context, List<String> versionIds) {
        List<ContentValues> rows = new ArrayList<>();
        long total = 0;
        try (Cursor cursor = context.getContentResolver().query(DownloadContract.FirmwareColumns.CONTENT_URI,
                new String[] {"_id", "fw_download_url", "fw_spath", "fw_md5", "fw_byte_size"},
                versionIds == null ? null : versionSelection(versionIds),
                versionIds == null ? null : versionIds.toArray(new String[0]), null)) {
            // Rows are copied out first, so the cursor closes before any network work and the size
            // total is known up front.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                row.put("_id", cursor.getLong(0));
                row.put("fw_download_url", cursor.getString(1));
                row.put("fw_spath", cursor.getString(2));
                row.put("fw_md5", cursor.getString(3));
                row.put("fw_byte_size", cursor.getLong(4));
                // The table's byte sizes, not the actual body lengths, make up the total for
                // overall progress.
                total += cursor.getLong(4);
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            // An empty selection counts as a failure, so the notification is cancelled and -1 is
            // published.
            return false;
        }
        OkHttpClient client = new OkHttpClient();
        // A one-element array lets download add to the running total across packages.
        long[] done = {0};
        for (ContentValues row : rows) {
            File target = new File(new File(context.getFilesDir(), "firmware"), row.getAsString("fw_spath"));
            setState(context, row.getAsLong("_id"), STATE_DOWNLOADING, null);
            // The total is at least 1, so the percent division never divides by zero when the
            // table holds no sizes.
            boolean isOk = download(context, client, row, target, done, Math.max(total, 1));
            setState(context, row.getAsLong("_id"), isOk ? STATE_DOWNLOADED : STATE_FAILED,
                    isOk ? target.getPath() : null);
            if (!isOk) {
                // The first failed package stops the pass, and later packages keep their previous
                // state.
                return false;
            }
        }
        return true;
    }

    private static boolean download(Context context, OkHttpClient client, ContentValues row, File target,
            long[] done, long total) {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        Request request = new Request.Builder().url(row.getAsString("fw_download_url")).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                OucLog.error(TAG, "download http " + response.code());
                return false;
            }
            // The digest is computed while the bytes stream to disk, so the file is never read
            // again.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (InputStream in = new DigestInputStream(body.byteStream(), md5);
                 FileOutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done[0] += read;
                    // The percent is taken over all packages and capped at 99; with 200 MB in all
                    // and 50 MB done it is 25. If the table's sizes undercount, it stays at 99
                    // until the end.
                    int progress = (int) Math.min(99, done[0] * 100 / total);
                    // Compared with the shared value, so an unchanged percent neither redraws nor
                    // broadcasts.
                    if (progress != downloadProgress) {
                        downloadProgress = progress;
                        DownloadNotificationManager.getInstance().updateNotification(progress, true);
                        publish(context, progress);
                    }
                }
            }
            // Zero-padded to 32 hex digits, so a digest with leading zero bytes still matches the
            // table's md5 text; the comparison ignores case.
            String actual = String.format("%032x", new BigInteger(1, md5.digest()));
            return actual.equalsIgnoreCase(row.getAsString("fw_md5"));
        } catch (IOException | NoSuchAlgorithmException | IllegalArgumentException e) {
            OucLog.error(TAG, "download failed " + e.getMessage());
            return false;
        }
    }

    private static void setState(Context context, long id, int state, String storePath) {
        ContentValues values = new ContentValues();
        values.put("fw_state", state);
        // A downloaded row records 100. Any other state records the current shared progress, so a
        // failed row keeps the percent it reached.
        values.put("fw_update_progress", state == STATE_DOWNLOADED ? 100 : downloadProgress);
        // The path is written only on success; other states keep whatever path the row already
        // had.
        if (storePath != null) {
            values.put("fw_storePath", storePath);
        }
        context.getContentResolver().update(DownloadContract.FirmwareColumns.CONTENT_URI, values, "_id=?",
                new String[] {String.valueOf(id)});
    }

    private static void publish(Context context, int progress) {
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(ACTION_DOWNLOAD_PROGRESS).putExtra(EXTRA_PROGRESS, progress));
    }
}
