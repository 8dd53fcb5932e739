/*
 * Handles COTA notification actions synchronously in onReceive. A download-notification click with
 * flag 3 opens the new-version details screen. A refresh request marks a download-fail check and
 * starts the auto check service when the network is available. The later and never-remind actions
 * remove the COTA notification record, and never-remind also clears download info and stores the
 * never-remind setting.
 */
package com.hihonor.android.tallavex.newBiz.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.check.auto.AutoCheckService;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.provider.NetworkStateChecker;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;

/**
 * COTA广播接收器，用于处理COTA相关的广播消息
 * 主要功能：处理下载通知、刷新通知、延迟提醒和永不提醒等操作
 */
public class CotaReceiver extends BroadcastReceiver {
    /**
     * Default returned when the flag extra is absent; it never equals 3, so a click without the
     * extra only logs.
     */
    private static final int INVALID_FLAG = -1;
    private static final String TAG = "COTA_OUC";
    private Context context;



    /**
     * 接收到广播时的处理方法
     * 处理不同类型的通知点击事件和操作
     *
     * @param context 应用程序上下文
     * @param intent 广播意图，包含具体的操作信息
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null context or intent ends the call before any state is touched.
        if ((context == null) || (intent == null)) {
            return;
        }
        final String action = intent.getAction();
        this.context = context;
        OucLog.info(TAG, "cota onReceive, action is:" + action);
        if (action == null) {
            return;
        }
        if ("hihonor.android.intent.action.DOWNLOAD_NOTIFICATION_CLICKED".equals(action)) {
            int flag = IntentExtras.getIntExtraSafe(intent, "flag",
                    INVALID_FLAG);
            // 打开安装对话框
            if (flag == 3) {
                // Only flag 3 opens the details screen; other flag values fall through to the log
                // alone.
                Intent openIntent = new Intent();
                openIntent.setClass(context, CotaNewVersionDetailsActivity.class);
                openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(context, openIntent);
            }
            OucLog.debug(TAG, "Downloads.Impl.ACTION_NOTIFICATION_CLICKED");
        } else if ("refreshNotification".equals(action)) {
            OucLog.debug(TAG, "CotaReceiver-- action is refreshNotification");
            // 重新检查
            if (NetworkStateChecker.isNetworkAvailable(context)) {
                // The fail-check flag is stored before the service starts, so the check started
                // with reason cota_download_fail can see it. Without a network, the broadcast does
                // nothing beyond the log.
                TallaVexApplication.getConfig().setIsCotaDownloadFailCheck(true);
                Intent serviceIntent = new Intent(context, AutoCheckService.class);
                serviceIntent.setAction("hihonor.android.intent.action.AUTO_CHECK_FOR_NEW_VERSION");
                serviceIntent.putExtra("auto_check_reason",
                        "cota_download_fail");
                context.startService(serviceIntent);
            }
        } else if ("com.hihonor.ouc.action.LATER_REMIND".equals(action)) {
            OucLog.debug(TAG, "CotaReceiver-- action is notification_later");
            // Only the default notifications are cancelled and the record removed; download info
            // is kept, unlike the never-remind branch.
            CotaManager.cancelDefaultNotifications();
            NotificationRecords.removeRecord("cota_notify");
        } else if ("com.hihonor.ouc.action.NEVER_REMIND".equals(action)) {
            OucLog.debug(TAG, "CotaReceiver-- action is notification_never_remind");
            // 清除cota下载信息
            CotaManager
                    .getInstance().clearCotaDownloadInfo(context, true);
            // Download info is cleared first, with true as the second argument, then the
            // never-remind setting is stored and the record removed.
            CotaSettings.getInstance().setLiteDialogNeverRemind(true);
            NotificationRecords.removeRecord("cota_notify");
        } else {
            OucLog.debug(TAG, "cota onReceive, action is:" + action);
        }
    }
}
