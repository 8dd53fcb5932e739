/*
 * Receives three custom broadcast actions and sends each to its own handler. A download-remind
 * action is posted to the main looper, where the reminder alarm is cancelled unless there is
 * something to download, reminders are not filtered and CotaManager initialization is complete;
 * only then is the user notified. A notification action starts the download through
 * CotaDialogManager and removes the stored notification record. A wake-up action starts the
 * download service again. A null context, intent or action, and any other action, are logged and
 * ignored.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newThird.googlepai.CotaDialogManager;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;

import tallavex.download.notify.CotaDownloadNotifier;

/**
 * cota 广播接收者
 */
public class CotaDownloadReceiver extends BroadcastReceiver {
    /**
     * The checks run in a fixed order, and each failure cancels the reminder alarm and returns.
     * Nothing to download comes first, meaning no package from CotaManager and no local APK
     * records, then the remind filter, then unfinished initialization. Example: APK records exist
     * but the filter is on, so the alarm is cancelled and no notification is sent.
     */
    private static void handleDownloadRemind(Context context) {
        boolean existApks = ApkDataAccess.hasLocalApkRecords();
        if (!CotaManager.getInstance().hasCota(context) && !existApks) {
            CotaDownloadNotifier.cancelDownloadAlarm();
            return;
        }
        boolean filter = CommonUtils.isRemindFiltered(context);
        if (filter) {
            CotaDownloadNotifier.cancelDownloadAlarm();
            return;
        }
        // cota初始化完成才需要定时提醒
        boolean isInitCotaFinish = CotaManager.getInstance().isCotaInitComplete(context);
        if (!isInitCotaFinish) {
            CotaDownloadNotifier.cancelDownloadAlarm();
            return;
        }
        CotaDownloadNotifier.notifyUserToDownload();
    }

    /**
     * 广播接收处理
     *
     * @param context 上下文
     * @param intent  广播intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            OucLog.error("COTA_OUC", "context or intent is null");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            OucLog.error("COTA_OUC", "action is null");
            return;
        }
        OucLog.debug("COTA_OUC", "DownloadReceiver get action:" + action);
        // The remind action is compared ignoring case, while the other two actions must match
        // exactly.
        if ("hihonor.android.tallavex.intent.action.ACTION_DOWNLOAD_REMIND".equalsIgnoreCase(action)) {
            OucLog.info("COTA_OUC", "Receiver cota download remind");
            // 投递到主线程处理
            Handler handler = new Handler(Looper.getMainLooper());
            // The checks run later on the main looper's thread rather than inside this call; the
            // lambda keeps the context received here.
            handler.post(() -> handleDownloadRemind(context));
        } else if ("hihonor.android.intent.action.LITE_OR_APK_DOWNLOAD".equals(action)) {
            // 处理通知栏上广播
            CotaDialogManager.startDownloadCota();
            // Clears the notification record stored under this key once the download has been
            // started.
            NotificationRecords.removeRecord("cota_notify");
        } else if ("com.hihonor.android.tallavex.action.DOWNLOAD_WAKEUP".equals(action)) {
            // The retry alarm of the download service: it runs its table again.
            CotaDownloadService.start(context);
        } else {
            OucLog.info("COTA_OUC", "Receiver cannot resolve");
        }
    }
}
