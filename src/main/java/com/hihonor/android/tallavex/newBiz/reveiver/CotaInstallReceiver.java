/*
 * Receives COTA install broadcasts and, on a worker thread, decides whether to open the
 * new-version details screen, show an install or restart reminder, start a background install, or
 * just clear notifications. onReceive creates a main-looper Handler and passes the intent to
 * InstallNotifyThread. Its run method continues only when component info or a downloadable APK
 * exists and the derived state is 5, then dispatches on the action string. Reminder paths share
 * persisted counters. Each shown reminder increments the auto-download remind count, which
 * hasRemindEnoughTimes later compares with a limit, and an alarm within half an hour steps the
 * remind time index back.
 */
package com.hihonor.android.tallavex.newBiz.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.cota2.CotaUtils;
import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.newThird.googlepai.CotaDialogManager;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newThird.googlepai.bginstall.BgInstallManager;
import com.hihonor.android.tallavex.newUI.cota.CotaNewVersionDetailsActivity;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaStateHelper;
import com.hihonor.android.tallavex.newUtils.CotaStringUtils;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser;
import com.hihonor.android.tallavex.ui.activities.HwSettingsActivity;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;
import com.hihonor.ouc.R;

import java.util.Date;

public class CotaInstallReceiver extends BroadcastReceiver {
    /**
     * Action names set on intents sent to the details activity; forwardToDownloadActivity compares
     * against them to decide which extras to bundle.
     */
    public static final String UPDATE_UI_BG_INSTALLING_ACTION = "UpdateUiWhenBGInstalling";

    public static final String POP_RESTART_DIALOG_ACTION = "PopRestartAndInstallDialog";
    public static final String POP_UP_ACTIVITY_ACTION = "popUpActivity";
    public static final String RESTART_RIGHT_NOW_ACTION = "RestartRightNow";

    private static final String TAG = "COTA_OUC";

    /**
     * Main-looper handler, replaced on every broadcast. notifyNormalInstall posts reminder UI
     * through it, so it must be assigned before the worker thread starts.
     */
    private Handler handler;

    /**
     * Opens the details activity with the restart-dialog action. Its autoInstallFlag extra is true
     * unless both checks below hold.
     */
    private void forwardToCotaNewVersionDetailsActivity(Context context) {
        boolean isAutoInstall = true;
        // 需要通过Google pai升级,且Google pai已经接管升级，不在此处拉起安装对话框
        if (CotaSettings.getInstance().isCotaSystemPropEnabled() && !GooglePaiCota.isCotaUpgradeAvailable()) {
            // Example: system prop enabled and GooglePaiCota reporting no upgrade available gives
            // autoInstallFlag=false. Any other combination keeps it true.
            isAutoInstall = false;
            OucLog.debug(TAG, "forwardToCotaNewVersionDetailsActivity, not show dialog because support google pai");
        }
        // The target class is resolved at runtime by UpdateTypeUtils, whereas
        // processDirectRestartNow names CotaNewVersionDetailsActivity directly.
        Intent intent = new Intent(context, UpdateTypeUtils.getDetailsActivityClass());
        Bundle bundle = new Bundle();
        bundle.putBoolean("autoInstallFlag", isAutoInstall);
        intent.putExtras(bundle);
        intent.setAction(POP_RESTART_DIALOG_ACTION);
        // NEW_TASK is needed to start an activity from a non-activity context. SINGLE_TOP lets an
        // instance already on top receive the new action instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * COTA安装广播接收器
     *
     * @param context 应用程序上下文
     * @param intent 广播意图，包含安装相关信息
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing action cannot match any branch in run, so nothing is started for it.
        if (intent == null || intent.getAction() == null) {
            OucLog.info(TAG, "intent or action is null..");
            return;
        }
        handler = new Handler(Looper.getMainLooper());
        InstallNotifyThread installNotifyThread = new InstallNotifyThread(context, intent);
        // The work runs on its own thread so onReceive returns at once; the runnable keeps the
        // context and intent for later use.
        Thread thread = new Thread(installNotifyThread, "installNotifyThread");
        thread.start();
    }

    class InstallNotifyThread implements Runnable {
        private Intent intent;

        private Context context;

        InstallNotifyThread(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        /**
         * Read-increment-write of the persisted auto-download remind count, for example 4 becomes
         * 5. hasRemindEnoughTimes compares this value against its limit.
         */
        private void addInstallRemindTimes() {
            int rebootRemindTime = CotaSettings.getInstance().getAutoDownloadInstallRemindTimes();
            OucLog.info(TAG, "addCotaInstallRemindTimes current:" + rebootRemindTime);
            rebootRemindTime = rebootRemindTime + 1;
            CotaSettings.getInstance().setAutoDownloadInstallRemindTimes(rebootRemindTime);
        }

        /**
         * 处理自动安装请求
         * 条件满足时，触发Cota新版本详情界面的跳转
         */
        private void handleAutoInstall() {
            // The cache is cleared before any check, so it is cleared even when the install does
            // not proceed. If the install is blocked or the battery is insufficient, nothing
            // further happens beyond the log.
            CotaManager.clearCotaCache();
            boolean enoughForInstall = CotaManager.isBatterySufficient();
            if (!CommonUtils.isInstallBlocked() && enoughForInstall) {
                OucLog.debug(TAG, "InstallNotifyThread, auto install");
                forwardToCotaNewVersionDetailsActivity(context);
            } else {
                OucLog.debug(TAG, "InstallNotifyThread, auto install not ready, register next install alarm");
            }
        }

        private void handleCommonInstall() {
            OucLog.debug(TAG, "InstallNotifyThread, normal install");
            // With the system prop enabled and hot install incomplete, the download state is reset
            // and no reminder is shown.
            if (CotaSettings.getInstance().isCotaSystemPropEnabled()
                    && !CotaSettings.getInstance().isHotInstallComplete()) {
                OucLog.debug(TAG, "InstallNotifyThread, hot install not complete, do nothing");
                CotaManager.resetCotaDownloadState();
                return;
            }
            // Both gates have side effects when they return true: hasRemindEnoughTimes clears the
            // install reminder, and hasAlarmInHalfHour steps the remind index back and clears the
            // next remind time. Only the first gate that trips runs its side effect.
            if (hasRemindEnoughTimes()) {
                return;
            }
            if (hasAlarmInHalfHour()) {
                return;
            }
            showCommonInstallDialog();
        }

        /**
         * 处理标志和转发活动的方法
         * 根据意图中的标志决定如何处理当前活动
         */
        private void handleFlagAndForward() {
            // Only the exact flag "install" selects the restart dialog action. A missing or any
            // other flag value falls to the pop-up action with showConfirmRebootDialog.
            String flag = IntentExtras.getStringExtraSafe(intent, "flag");
            OucLog.info(TAG, "InstallNotifyThread, flag is: " + flag);
            if (!TextUtils.isEmpty(flag) && "install".equals(flag)) {
                forwardToDownloadActivity(POP_RESTART_DIALOG_ACTION, -1);
            } else {
                forwardToDownloadActivity(POP_UP_ACTIVITY_ACTION, -1);
            }
        }

        /**
         * 处理升级通知的方法
         * 根据安装类型决定是直接重启还是显示安装界面
         */
        private void handleUpgradeNotification() {
            // The notification is left in place while an install is in progress and removed
            // otherwise. This happens before the blocked check, so it runs even when nothing else
            // does.
            OucLog.debug(TAG, "InstallNotifyThread, if user have handle Notification, cancel Notification.");
            if (!CotaSettings.getInstance().isInstallInProgress()) {
                CommonUtils.cancelNotification();
            }
            if (CommonUtils.isInstallBlocked()) {
                return;
            }
            // Install type 0 takes the reboot path; any other type goes through
            // handleFlagAndForward.
            if (CotaSettings.getInstance().getCotaInstallType() == 0) {
                OucLog.info(TAG, "InstallNotifyThread, direct reboot");
                // When the dialog-not-confirmed setting is false, the restart dialog opens
                // immediately. Otherwise a background install starts with a callback that drives
                // the UI.
                if (!CotaSettings.getInstance().isCotaInstallDialogNotConfirmed()) {
                    processDirectRestartNow();
                } else {
                    // 直接走后台安装流程
                    BgInstallManager.getInstance().installInBackGround(true,
                            new BgInstallManager.InstallCallback() {
                                @Override
                                public void onUpdate(int updateType) {
                                    // Progress reaches the UI only if the details activity is
                                    // already running, as checked in updateBgInstallUi.
                                    updateBgInstallUi(updateType);
                                }

                                @Override
                                public void onFailed(int updateType) {
                                    // On failure the details activity is opened with
                                    // RESTART_RIGHT_NOW_ACTION, which forwardToDownloadActivity
                                    // sends with an empty bundle.
                                    forwardToDownloadActivity(RESTART_RIGHT_NOW_ACTION, -1);
                                }
                            });
                }
            } else {
                handleFlagAndForward();
            }
        }

        private void updateBgInstallUi(int updateType) {
            // The check uses the fully qualified name of the class chosen by UpdateTypeUtils, so a
            // different details class would not be seen as running.
            if (CommonUtils.isActivityRunning(UpdateTypeUtils.getDetailsActivityClass().getName())) {
                // 通知更新ui
                forwardToDownloadActivity(UPDATE_UI_BG_INSTALLING_ACTION, updateType);
            }
        }

        /**
         * 将操作转发到下载活动的方法
         * 处理不同类型的操作并启动相应的下载界面
         *
         * @param action 操作类型字符串
         * @param updateType 更新类型整数值
         */
        private void forwardToDownloadActivity(String action, int updateType) {
            OucLog.info(TAG, "forwardToDownloadActivity action is:" + action);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The extras depend on the action: updateType only for the background-install UI
            // action, autoInstallFlag for the restart dialog, showConfirmRebootDialog for the
            // pop-up action, and none otherwise. Callers pass -1 when updateType is not used.
            if (UPDATE_UI_BG_INSTALLING_ACTION.equals(action)) {
                bundle.putInt("updateType", updateType);
            } else if (POP_RESTART_DIALOG_ACTION.equals(action)) {
                bundle.putBoolean("autoInstallFlag", true);
            } else if (POP_UP_ACTIVITY_ACTION.equals(action)) {
                bundle.putBoolean("showConfirmRebootDialog", true);
            } else {
                OucLog.info(TAG, "forwardToDownloadActivity");
            }
            // The bundle is attached even when empty, and the activity class is resolved through
            // UpdateTypeUtils as in forwardToCotaNewVersionDetailsActivity.
            intent.putExtras(bundle);
            intent.setClass(context, UpdateTypeUtils.getDetailsActivityClass());
            intent.setAction(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(context, intent);
        }

        /**
         * Used only when a live-update failure warning arrives and installs are not blocked.
         */
        private void forwardToMainEntranceActivity() {
            OucLog.info(TAG, "forwardToMainEntranceActivity");
            Intent intent = new Intent();
            intent.setClass(context, MainEntranceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(context, intent);
        }

        /**
         * 检查30分钟内是否存在闹钟的方法
         * 当存在闹钟时，中止自动安装并更新相关提醒状态
         *
         * @return true 表示闹钟存在，需要中止自动安装；false 表示不存在
         */
        private boolean hasAlarmInHalfHour() {
            // A next-alarm value of 0 means no alarm and returns false.
            long nextTime = CommonUtils.getNextAlarmTime(context);
            long currentTimeMillis = System.currentTimeMillis();
            OucLog.debug(TAG, "hasAlarmInHalfHour, currentTime: " + new Date(currentTimeMillis)
                    + ", alarmTime: " + new Date(nextTime));
            // 闹钟是否存在
            if (nextTime == 0
                    || Math.abs(nextTime - currentTimeMillis) > 1800000L) {
                // The window runs both ways because of Math.abs. With an alarm 20 minutes ahead,
                // the difference is 1,200,000 ms, within 1,800,000 ms (30 minutes), so it returns
                // true. An alarm 10 minutes in the past also counts, while one 40 minutes away
                // returns false.
                return false;
            }
            // 中止自动安装操作
            OucLog.info(TAG, "hasAlarmInHalfHour, alarm exist in half hour, do not auto install");
            ConfigStore config = TallaVexApplication.getConfig();
            // 如果提醒下标有效
            int indexValue = config.getNextInstallRemindTimeIndex();
            // The index is decremented only when positive, so it never goes below 0. For example,
            // 3 becomes 2 while 0 stays 0.
            if (indexValue > 0) {
                indexValue = indexValue - 1;
                config.setNextInstallRemindTimeIndex(indexValue);
            }
            // The next remind time is cleared on every true return, whatever the index held.
            CommonUtils.clearNextInstallRemindTime();
            return true;
        }

        /**
         * 判断是否已经提醒了足够的次数的方法
         * 当应用程序不在前台且提醒次数超过设定值时，返回true
         *
         * @return true 表示已经提醒了足够的次数，false 表示未达到提醒次数上限
         */
        private boolean hasRemindEnoughTimes() {
            // The stored limit applies only while the app is in the background. In the foreground
            // this method always returns false.
            int times = CotaSettings.getInstance().getNextInstallRemindTimes();
            boolean isAppForeground = CommonUtils.isAppForeground();
            OucLog.info(TAG, "hasRemindEnoughTimes, times=" + times + ", isAppForeground=" + isAppForeground);
            // 应用在后台
            if (!isAppForeground) {
                int current = CotaSettings.getInstance().getAutoDownloadInstallRemindTimes();
                // A stored limit of 0 or below falls back to 30. With that limit, a count of 31
                // exceeds it and clears the reminder, while a count of 30 does not.
                times = times <= 0 ? 30 : times;
                OucLog.info(TAG, "hasRemindEnoughTimes, current: " + current + ",times:" + times);
                if (current > times) {
                    // 已达到提醒次数
                    CommonUtils.clearInstallReminder();
                    // clearInstallReminder runs just before the true return, so a caller that
                    // stops here also removes the scheduled reminder.
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs on the main looper, posted from notifyNormalInstall. It shows the restart dialog if
         * hot install has started, otherwise the auto-install prompt, and then increments the
         * remind count in both cases.
         */
        private void notifyInstallReminder() {
            if (CotaSettings.getInstance().isHotInstallStarted()) {
                CotaDialogManager.getInstance().showRestartDialog();
            } else {
                showAutoInstallDialog();
            }
            addInstallRemindTimes();
        }

        /**
         * Chooses notification text: the operator restart message when hot install has started and
         * completed, the generic restart text when it has started but not completed, and the
         * download-finished text when it has not started.
         */
        private void showRestartDialog() {
            String content = context.getString(R.string.optimization_notification_restart_update_new_version);
            if (CotaSettings.getInstance().isHotInstallStarted()) {
                if (CotaSettings.getInstance().isHotInstallComplete()) {
                    String operator = CotaSettings.getInstance().getNewCotaOperatorName(false);
                    content = context.getString(R.string.cota_restart_remind_msg, operator);
                } else {
                    OucLog.info(TAG, "showCommonInstallDialog not installing and not completed.");
                }
            } else {
                // 新版本下载完成
                content = context.getString(R.string.cota_log_download_finish);
            }
            CotaManager.showAlwaysRemindNotification(R.drawable.ic_settings_28dp, content, context,
                    UpdateTypeUtils.getDetailsActivityClass(),
                    "reboot_to_install");
        }

        /**
         * While the remind limit is not exceeded, the dialog-based reminder is posted to the main
         * thread and the method returns, with the count incremented inside notifyInstallReminder.
         * Once the limit is exceeded, a persistent notification is used instead and the count is
         * incremented here.
         */
        private void notifyNormalInstall() {
            OucLog.debug(TAG, "notifyNormalInstall.");
            if (!CotaManager.hasInstallRemindExceeded()) {
                handler.post(this::notifyInstallReminder);
                return;
            }
            String content = context.getString(R.string.optimization_notification_restart_update_new_version);
            if (CotaSettings.getInstance().isHotInstallStarted()) {
                if (CotaSettings.getInstance().isHotInstallComplete()) {
                    content = CotaStringUtils.getSituationText(CotaStringUtils.Situation.INSTALLED_NOTIFICATION);
                } else {
                    OucLog.info(TAG, "showCommonInstallDialog not installing and not completed.");
                }
            } else {
                // 新版本下载完成
                if (CotaManager.isLitePackage() || CotaUtils.isLiteMarket()) {
                    content = CotaStringUtils.getSituationText(CotaStringUtils.Situation.DOWNLOADED_NOTIFICATION);
                } else {
                    content = CotaStringUtils.getSituationText(
                            CotaStringUtils.Situation.DOWNLOADED_NOTIFICATION_NORMAL);
                }

                // This check runs last, so APK-only text replaces the lite or normal download text
                // chosen above.
                if (ApkDataAccess.hasValidApkAndNotDownloading()) {
                    content = context.getString(R.string.cota2_operator_auto_install_remind_message_lite_only_app);
                }
            }
            CotaManager.showAlwaysRemindNotification(R.drawable.ic_settings_28dp, content, context,
                    UpdateTypeUtils.getDetailsActivityClass(),
                    "reboot_to_install");
            addInstallRemindTimes();
        }

        /**
         * Unlike forwardToDownloadActivity, this always targets CotaNewVersionDetailsActivity and
         * adds refreshFailedUI=false alongside autoInstallFlag=true.
         */
        private void processDirectRestartNow() {
            OucLog.info(TAG, "processDirectRestartNow");
            Intent dialogIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("autoInstallFlag", true);
            bundle.putBoolean("refreshFailedUI", false);
            dialogIntent.putExtras(bundle);
            dialogIntent.setClass(context, CotaNewVersionDetailsActivity.class);
            dialogIntent.setAction(POP_RESTART_DIALOG_ACTION);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivitySafely(context, dialogIntent);
        }

        private void showCommonInstallDialog() {
            OucLog.info(TAG, "showCommonInstallDialog");
            long nextRemindTime = TallaVexApplication.getConfig().getNextInstallRemindTime();
            // Once the stored next remind time has been reached or passed, it is cleared before
            // the reminder is shown.
            if (System.currentTimeMillis() >= nextRemindTime) {
                CommonUtils.clearNextInstallRemindTime();
            }
            // 手机在安装中，显示安装中提示
            if (CotaSettings.getInstance().isInstallInProgress()) {
                // An install in progress always gets the restart notification with a count
                // increment, skipping the remind-limit check in notifyNormalInstall.
                showRestartDialog();
                addInstallRemindTimes();
            } else {
                notifyNormalInstall();
            }
        }

        /**
         * The APK-only state takes priority for the message text. Lite package or lite market
         * states get the downloaded text as a notification, and every other case goes to the
         * install dialog.
         */
        private void showAutoInstallDialog() {
            boolean isApkOnly = ApkDataAccess.hasValidApkAndNotDownloading();
            if (isApkOnly || CotaManager.isLitePackage() || CotaUtils.isLiteMarket()) {
                String content =
                        isApkOnly ? context
                                .getString(R.string.cota2_operator_auto_install_remind_message_lite_only_app)
                                : CotaStringUtils.getSituationText(CotaStringUtils.Situation.DOWNLOADED_NOTIFICATION);
                CotaManager.showAlwaysRemindNotification(R.drawable.ic_settings_28dp, content, context,
                        CotaNewVersionDetailsActivity.class,
                        "reboot_to_install");
            } else {
                CotaDialogManager.getInstance().showInstallDialog();
            }
        }

        @Override
        public void run() {
            final String action = intent.getAction();
            OucLog.info(TAG, "InstallNotifyThread, receive action is : " + action);

            // After the custom flow runs, processing continues through the component check. No
            // later branch matches this action, so at most the final log is reached.
            if ("hihonor.android.intent.action.COTA_TME_CUSTOM_BROADCAST".equals(action)) {
                CotaManager.runTmeCustomFlow();
            }

            CotaXmlParser.AutoVersionInfo.ComponentInfo componentInfo =
                    CotaManager.getInstance()
                            .getComponentInfo(context);
            // Both sources must be missing, no component info and no downloadable APK, for the
            // install reminder to be cleared.
            if ((componentInfo == null) && !ApkDataAccess.hasValidNeedDownloadApk()) {
                OucLog.debug(TAG, "InstallNotifyThread, components is null or components is empty");
                // 清除普通安装闹钟
                CommonUtils.clearInstallReminder();
                return;
            } else {
                // The state is derived from the component, which may be null here when only an APK
                // exists. Any value other than 5 ends processing without clearing reminders.
                int state = CotaStateHelper.getStateFromComponentAndApk(componentInfo);
                if (state != 5) {
                    OucLog.debug(TAG, "component.STATE is not STATUS_VERIFY_SUCCESS");
                    return;
                }
            }

            // Each action below is handled only after the state check above has passed.
            if ("hihonor.android.intent.action.ACTION_COMMON_INSTALL_DIALOG".equals(action)) {
                handleCommonInstall();
            } else if ("hihonor.android.intent.action.ACTION_AUTO_INSTALL_DIALOG".equals(action)) {
                handleAutoInstall();
            } else if ("hihonor.android.intent.action.COTA_LIVE_UPDATE_FAILED_WARNING".equals(action)) {
                // When installs are blocked, the live-update warning is cleared instead of showing
                // the main entrance.
                if (!CommonUtils.isInstallBlocked()) {
                    forwardToMainEntranceActivity();
                } else {
                    CommonUtils.clearLiveUpdateWarning();
                }
            } else if ("com.hihonor.android.tallavex.action.NOTIFICATION_NIGHT_UPGRADE".equals(action)) {
                // The settings screen opens first; the notification is then cancelled unless an
                // install is in progress, and the notification record is dropped.
                Intent openSettings = new Intent();
                openSettings.setClass(context.getApplicationContext(), HwSettingsActivity.class);
                openSettings.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityLauncher.startActivitySafely(context, openSettings);
                if (!CotaSettings.getInstance().isInstallInProgress()) {
                    CommonUtils.cancelNotification();
                }
                NotificationRecords.removeRecord("cota_notify");
            } else if ("com.hihonor.android.tallavex.action.NOTIFICATION_UPGRADE".equals(action)) {
                // When a valid APK is present and not downloading, the install-blocked and
                // install-type checks in handleUpgradeNotification are bypassed and the flag
                // decides the action directly.
                if (ApkDataAccess.hasValidApkAndNotDownloading()) {
                    if (!CotaSettings.getInstance().isInstallInProgress()) {
                        CommonUtils.cancelNotification();
                    }
                    handleFlagAndForward();
                } else {
                    handleUpgradeNotification();
                }
                NotificationRecords.removeRecord("cota_notify");
            } else if ("hihonor.android.intent.action.INSTALL_LATER".equals(action)) {
                // Unlike the other branches, this cancels the notification without checking
                // whether an install is in progress.
                CommonUtils.cancelNotification();
            } else {
                OucLog.debug(TAG, "InstallNotifyThread, action is " + action);
            }
        }
    }
}
