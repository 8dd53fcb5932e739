/*
 * Marks the download as running, listens to the firmware download progress, then starts the
 * download. Each progress value is saved as the percent. A value of 100 ends the download as done
 * and a negative value ends it as failed; either way the receiver unregisters itself and finish
 * writes the final status before sending one local broadcast.
 */
package com.hihonor.tallavex.tv.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.download.newdownload.FirmwareDownloadHelper2;
import com.hihonor.basemodule.log.LogUtil;

/**
 * Runs the download of the firmware the last check found, for the TV screens: it starts the
 * firmware download and, when it ends, tells the download screen through the local broadcasts
 * hwtv.update.download_complete or hwtv.update.error (error_code 1).
 */
public class UpdateCheckHandler {
    private static final String TAG = "HnUpdateService";

    /**
     * Error code of the download screen for a failed download.
     */
    private static final int ERROR_DOWNLOAD_FAILED = 1;

    private static final int PROGRESS_DONE = 100;

    /**
     * Starts the download, or follows the one already running.
     */
    public void startDownloadService(Context context) {
        // The receiver outlives this call, so it holds the application context instead of the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        UpdateConstants.saveString(appContext, UpdateConstants.DOWNLOAD_STATUS_KEY,
            UpdateConstants.DownloadStatus.DOWNLOADING_STATUS);
        // The receiver is registered before the download starts, so no early progress is missed.
        FirmwareDownloadHelper2.registerProgressReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                int progress = FirmwareDownloadHelper2.getProgressFromIntent(intent);
                // Negative values are stored as 0: a progress of -1 saves 0 and then ends the
                // download as failed.
                UpdateConstants.saveInt(appContext, UpdateConstants.PERCENT_KEY, Math.max(progress, 0));
                if (progress == PROGRESS_DONE) {
                    // Unregistering at the end means finish runs at most once per receiver.
                    FirmwareDownloadHelper2.unregisterProgressReceiver(this);
                    finish(appContext, true);
                } else if (progress < 0) {
                    FirmwareDownloadHelper2.unregisterProgressReceiver(this);
                    finish(appContext, false);
                }
            }
        });
        boolean isStarted = FirmwareDownloadHelper2.startDownload(appContext);
        // The start result is only logged; the screens learn the outcome through the receiver.
        LogUtil.logInfo(TAG, "startDownloadService started=" + isStarted);
    }

    private void finish(Context context, boolean isDone) {
        // The status is written before the broadcast, so a screen that reads it on receipt sees
        // the final value.
        UpdateConstants.saveString(context, UpdateConstants.DOWNLOAD_STATUS_KEY, isDone
            ? UpdateConstants.DownloadStatus.DOWNLOAD_DONE_STATUS : UpdateConstants.DownloadStatus.DOWNLOAD_FAILURE_STATUS);
        Intent intent;
        if (isDone) {
            intent = new Intent(UpdateConstants.BroadcastActions.ACTION_DOWNLOAD_COMPLETE);
        } else {
            intent = new Intent(UpdateConstants.BroadcastActions.ACTION_UPDATE_ERROR);
            intent.putExtra(UpdateConstants.BroadcastActions.ERROR_CODE_KEY, ERROR_DOWNLOAD_FAILED);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
