/*
 * Started service that the download flow uses to carry the download notification. onStartCommand
 * attaches the notifier to this service and, on the thread pool, picks the notification form from
 * FirmwareDownloadHelper2 state. onDestroy leaves the foreground with the notification detached,
 * and stopDownloadService cancels the download notification through the notifier.
 */
package com.hihonor.android.tallavex.download.newdownload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

/**
 * 通用下载fg服务
 */
public class DownloadForegroundService extends Service {
    private static final String TAG = "HnUpdateService";

    private void postNotificationUpdate() {
        ThreadPoolManager.getInstance().execute(DownloadForegroundService::updateDownloadNotification);
    }

    /**
     * A blocking download state takes precedence over download support: updateNotification gets -1
     * with true for the former and -1 with false for the latter, and when neither holds the
     * notification is left untouched.
     */
    private static void updateDownloadNotification() {
        if (FirmwareDownloadHelper2.hasBlockingDownloadState()) {
            LogUtil.logInfo(TAG, "updateDownloadNotification:Hota series download binding front desk Service");
            DownloadNotificationManager.getInstance().updateNotification(-1, true);
        } else if (FirmwareDownloadHelper2.isDownloadSupported()) {
            LogUtil.logInfo(TAG, "updateDownloadNotification:Cota download binding front desk Service");
            DownloadNotificationManager.getInstance().updateNotification(-1, false);
        } else {
            LogUtil.logInfo(TAG, "updateDownloadNotification:Abnormal scenes do not need to be updated Notice");
        }
    }

    /**
     * 开始download服务
     */
    public static void startDownloadService() {
        LogUtil.logInfo(TAG, "startDownloadService");
        Context context = TallaVexApplication.getInstance();
        // Started through startService; it is not bound, since onBind returns null.
        context.startService(new Intent(context, DownloadForegroundService.class));
    }

    /**
     * stop服务
     */
    public static void stopDownloadService() {
        LogUtil.logInfo(TAG, "stopDownloadService");
        // Acts only on the notifier held by DownloadNotificationManager.
        DownloadNotificationManager.getInstance().getNotifier().cancelDownloadNotification();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo(TAG, "onDestroy");
        // STOP_FOREGROUND_DETACH leaves the notification shown after the service leaves the
        // foreground.
        stopForeground(Service.STOP_FOREGROUND_DETACH);
        super.onDestroy();
    }

    /**
     * Handle service start.
     *
     * @param intent  start intent
     * @param flags   start flags
     * @param startId start id
     * @return not sticky
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        LogUtil.logInfo(TAG, "onStartCommand");
        // Attaching happens on the calling thread before the pool-run update is submitted.
        DownloadNotificationManager.getInstance().getNotifier().attachToService(this);
        // Submit background work to update notification
        postNotificationUpdate();
        // START_NOT_STICKY: the system does not recreate the service after killing it unless a new
        // start arrives.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
