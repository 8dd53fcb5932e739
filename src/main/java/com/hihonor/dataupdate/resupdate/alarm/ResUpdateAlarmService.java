/*
 * Handles alarm intents and notification-action intents for resource updates in a started,
 * unbindable service. onStartCommand drops null intents and empty actions, then hands the action
 * to the thread pool. Handling passes through a chain of switches, and each unmatched action falls
 * to the next. dealAlarmAction handles the two retry alarms, dealResNotifyAction first reports the
 * event and then handles the storage reminders, and dealResUpdateAction handles cancel, no-space
 * and network actions. Most branches collapse the status bar before opening a settings screen or
 * dialog.
 */
package com.hihonor.dataupdate.resupdate.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.Condition;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.PreferenceUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.resupdate.download.ResDownloadManager;
import com.hihonor.dataupdate.resupdate.download.TempStatusReporter;
import com.hihonor.dataupdate.resupdate.install.ResAutoInstaller;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyConstant;
import com.hihonor.dataupdate.resupdate.notification.ResNotifyManager;
import com.hihonor.dataupdate.resupdate.search.ResSearchManager;
import com.hihonor.dataupdate.resupdate.uereport.ResUeReporter;
import com.hihonor.dataupdate.resupdate.utils.ResUpdateUtils;
import com.hihonor.uimodule.ActivityStackManager;
import com.hihonor.uimodule.utils.UiAdaptUtils;
import ouc.update.UpdateServiceHelper;
import valrevex.ValreVexAlarm;

import java.util.List;

/**
 * 资源更新闹钟及通知动作处理的Service
 *
 */
public class ResUpdateAlarmService extends Service implements Condition {
    @Override
    public boolean test() {
        // Returns false for every call; nothing in this class calls it.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logInfo("RES_OUC", "onCreate");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; it cannot be bound.
        return null;
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("RES_OUC", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A null intent or an empty action returns without doing any work.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        final String action = intent.getAction();
        LogUtil.logInfo("RES_OUC", "AlarmService action:" + action);
        if (TextUtils.isEmpty(action)) {
            return Service.START_NOT_STICKY;
        }
        // The action is handled off the main thread, so onStartCommand returns at once; the intent
        // is captured for later extras lookups.
        ThreadPoolManager.getInstance().execute(() -> dealAlarmAction(action, intent));
        // START_NOT_STICKY on every path: once killed, the system does not recreate the service
        // only to hand it a null intent.
        return Service.START_NOT_STICKY;
    }

    private void dealAlarmAction(String action, Intent intent) {
        switch (action) {
            case "com.hihonor.android.tallavex.action.ACTION_AUTO_TEMP_RETRY_ALARM":
                TempStatusReporter.setPendingStatus(104);
                ResUpdateUtils.startAutoDownload(ResSearchManager.getAllowDownloadStatusList(true));
                // A missing key reads as 0, so the first retry stores 1 and a stored 2 becomes 3.
                int retryTimes = PreferenceUtils.getInt("RES_TEMP_RETRY_ALARM_TIMES", 0);
                retryTimes = retryTimes + 1;
                PreferenceUtils.putInt2("RES_TEMP_RETRY_ALARM_TIMES", retryTimes);
                break;
            case "com.hihonor.android.tallavex.action.ACTION_AUTO_RETRY_ALARM":
                // 取消闹钟
                ValreVexAlarm.getInstance().cancelAlarm("com.hihonor.android.tallavex.action.ACTION_AUTO_RETRY_ALARM");
                // 检查是否有需要安装的升级包
                List<String> allowInstallList = ResDownloadManager.getAllowInstallStatusList();
                // Packages waiting for install take priority; download is considered only when
                // none are waiting.
                if (SystemInfoUtils.isListNotEmpty(allowInstallList)) {
                    ResDownloadManager.autoInstall(allowInstallList);
                } else {
                    // 检查是否有需要下载的升级包
                    List<String> allowDownloadList = ResSearchManager.getAllowDownloadStatusList(true);
                    // Download starts only if something may be downloaded and no install is in
                    // progress.
                    if (SystemInfoUtils.isListNotEmpty(allowDownloadList) && !ResAutoInstaller.isInstalling()) {
                        TempStatusReporter.setPendingStatus(104);
                        ResUpdateUtils.startAutoDownload(allowDownloadList);
                    }
                }
                break;
            default:
                // Every action that is not an alarm goes on to notification handling.
                dealResNotifyAction(action, intent);
                break;
        }
    }

    /**
     * 处理升级通知消息
     *
     * @param action 广播的action
     */
    private void dealResNotifyAction(String action, Intent intent) {
        LogUtil.logInfo("RES_OUC", "dealResNotifyAction==" + action);
        // Reporting runs before dispatch, so actions later handled in dealResUpdateAction are also
        // reported here; unknown actions report nothing.
        reportResNotifyEvent(action);
        switch (action) {
            // 空间不足引导下载界面
            case "com.hihonor.android.tallavex.action.ACTION_RES_NOT_SPACE_DOWNLOAD":
                StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
                // Shows the download reminder again with the formatted total size as its subtext,
                // then opens storage settings.
                ResNotifyManager.getInstance().setSubText(ResUpdateUtils.getFormattedTotalSize())
                        .showNotify(UpdateServiceHelper.getApplication(), ResNotifyConstant.NotifyType.RES_DOWNLOAD_REMIND);
                ResUpdateUtils.openStorageSettings();
                break;
            case "com.hihonor.android.tallavex.action.ACTION_RES_NOT_SPACE_INSTALL":
                StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
                ResNotifyManager.getInstance().showNotify(UpdateServiceHelper.getApplication(), ResNotifyConstant.NotifyType.RES_INSTALL_REMIND);
                ResUpdateUtils.openStorageSettings();
                break;
            default:
                dealResUpdateAction(action, intent);
                break;
        }
    }

    private void dealResUpdateAction(String action, Intent intent) {
        switch (action) {
            case "com.hihonor.android.tallavex.action.RES_CANCEL_UPDATE":
                StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
                // The extra is absent when the intent lacks it and is then passed on as null.
                List<String> versionList = intent.getStringArrayListExtra("versionIdList");
                ResUpdateUtils.showConfirmDialog(versionList);
                break;
            case "com.hihonor.android.tallavex.action.RES_DOWNLOADING_NO_SPACE":
                // Updates the notification with argument 4 before collapsing the panel and opening
                // storage settings.
                ResNotifyManager.getInstance().updateNotification(4);
                StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
                ResUpdateUtils.openStorageSettings();
                break;
            case "com.hihonor.android.tallavex.action.RES_SET_NETWORK":
                StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
                // Closes the app's stacked activities before wireless settings opens.
                ActivityStackManager.finishStackedActivities();
                UiAdaptUtils.openWirelessSettings(UpdateServiceHelper.getApplication());
                break;
            case "com.hihonor.android.tallavex.action.RES_DATA_NETWORK_CONTINUE":
                StatusBarManagerEx.collapsePanels(UpdateServiceHelper.getApplication());
                ResSearchManager.triggerManualDownload(false, true);
                break;
            default:
                break;
        }
    }

    /**
     * 上报升级通知事件。
     */
    private void reportResNotifyEvent(String action) {
        // Storage actions report event 827, with a second argument of 1 for download and 2 for
        // install. The other handled actions report event 828, each with its own first argument
        // and a second argument of 1.
        switch (action) {
            case "com.hihonor.android.tallavex.action.ACTION_RES_NOT_SPACE_DOWNLOAD":
                ResUeReporter.reportEvent827(2, 1);
                break;
            case "com.hihonor.android.tallavex.action.ACTION_RES_NOT_SPACE_INSTALL":
                ResUeReporter.reportEvent827(2, 2);
                break;
            case "com.hihonor.android.tallavex.action.RES_SET_NETWORK":
                ResUeReporter.reportEvent828(2, 1);
                break;
            case "com.hihonor.android.tallavex.action.RES_CANCEL_UPDATE":
                ResUeReporter.reportEvent828(1, 1);
                break;
            case "com.hihonor.android.tallavex.action.RES_DOWNLOADING_NO_SPACE":
                ResUeReporter.reportEvent828(4, 1);
                break;
            case "com.hihonor.android.tallavex.action.RES_DATA_NETWORK_CONTINUE":
                ResUeReporter.reportEvent828(3, 1);
                break;
            default:
                break;
        }
    }
}
