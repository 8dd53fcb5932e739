/*
 * Routes alarm, push and notification-button intents, delivered to a started, unbound service, to
 * the matching para update step. onStartCommand drops null intents and stops everything while
 * runtime permissions still need a dialog. It then switches on the action string: polling and
 * update alarms go through checkUpdate, push actions go to PushMsgHandler, and reminder, restart,
 * rollback and clean actions each have a branch. Any other action falls to handleParaAction.
 * mContext is assigned in onCreate and read by the later handlers, and every path returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package com.hihonor.android.tallavex.para.alarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.app.StatusBarManagerEx;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.ParaNetworkJobService;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.dialog.DialogConstant;
import com.hihonor.android.tallavex.para.dialog.DialogFactory;
import com.hihonor.android.tallavex.para.dialog.ParaBaseDialog;
import com.hihonor.android.tallavex.para.dialog.ParaRollbackDialog;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.push.PushMsgHandler;
import com.hihonor.android.tallavex.para.report.ParaHiAnalyticsReporter;
import com.hihonor.android.tallavex.para.result.ParaCheckRunner;
import com.hihonor.android.tallavex.para.rollback.ParaRollbackHelper;
import com.hihonor.android.tallavex.para.utils.ParaConstant;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.protocol.UpgradeCheckThread;
import com.hihonor.android.tallavex.ui.activities.RequestPermissionsActivity;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.adapter.RebootHelper;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.vab.util.SpaceClearUtil;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;

import java.util.List;

import app.executor.BackgroundExecutor;
import app.executor.Gate;

import para.alarm.scheduler.AlarmScheduler;

import torvano.ParaNoticeDispatcher;

/**
 * 服务入口类
 *
 */
public class AlarmService extends Service implements Gate {

    /**
     * Stored as the polling check time on the permission-missing path of onStartCommand.
     */
    private static final long NO_STORE_NOTICE = -1L;

    /**
     * Set to this service in onCreate and null before it. Reboot, status bar collapse, dialog and
     * download-cancel calls use it as their Context.
     */
    private Context mContext;

    /**
     * Returning null means binding is not supported, so the service is only driven through
     * startService intents.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        OucLog.info("PARA_OUC", "onCreate");
    }

    @Override
    public void onDestroy() {
        OucLog.info("PARA_OUC", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // A null intent carries no action to route. START_NOT_STICKY also keeps the system from
        // redelivering it.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }

        // While permissions are still missing, no check runs: the polling time is reset to
        // NO_STORE_NOTICE, the download-cancel work is queued on a background thread, and the
        // service stops itself.
        if (RequestPermissionsActivity.shouldShowDialog(TallaVexApplication.getInstance())) {
            OucLog.info("PARA_OUC", "needRequestPermission stopSelf!");
            ParaPreferences.getInstance().setPollingCheckTime(NO_STORE_NOTICE);
            cancelDownloadAndStop();
            return Service.START_NOT_STICKY;
        }

        String action = intent.getAction();
        OucLog.info("PARA_OUC", "AlarmService action:" + action);
        // An empty or null action matches no branch, so the intent is ignored.
        if (TextUtils.isEmpty(action)) {
            return Service.START_NOT_STICKY;
        }

        switch (action) {
            case "com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM":
                // 定时轮询
                checkUpdate(true);
                break;
            // The one-shot update alarm runs the same check as polling but with isPolling false,
            // so it never re-arms the polling alarm.
            case "com.hihonor.android.tallavex.action.ACTION_UPDATE_ALARM":
                checkUpdate(false);
                break;
            // All three push actions share one handler, which receives the action string to tell
            // them apart.
            case "com.hihonor.android.tallavex.action.push.ACTION_PARA_ALARM":
            case "com.hihonor.android.tallavex.action.push.ACTION_RESOURCE_ALARM":
            case "com.hihonor.android.tallavex.action.push.ACTION_HOTA_ALARM":
                new PushMsgHandler().handlePushAction(action);
                break;
            case "com.hihonor.android.tallavex.action.ACTION_REMIND_ALARM":
                // 延迟提醒动作
                showRemindDialog();
                break;
            case "com.hihonor.android.tallavex.action.PARA_RESTART":
                // 立即重启
                RebootHelper.reboot(mContext);
                NotificationRecords.removeRecord("para_notify");
                ParaHiAnalyticsReporter.reportStatusAndAction(1, 3);
                break;
            case "com.hihonor.android.tallavex.action.ACTION_ROLLBACK":
                // 触发回退
                startRollback();
                break;
            case "com.hihonor.android.tallavex.action.CLEAN":
                SpaceClearUtil.clearSpace();
                break;
            // The notification-button actions PARA_DOWNLOAD_UPDATE, PARA_INSTALL_UPDATE and
            // PARA_CONTINUE_DOWNLOADING land here. Unknown actions land here too and still pass
            // through its report step.
            default:
                handleParaAction(action);
                break;
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * The UpgradeCheckThread, built with three false flags, runs on BackgroundExecutor. stopSelf
     * is called right away without waiting for it, so that work is not tied to the service
     * lifetime.
     */
    public void cancelDownloadAndStop() {
        UpgradeCheckThread cleanDownloadThread = new UpgradeCheckThread(mContext, false, false, false);
        BackgroundExecutor.getInstance().execute(cleanDownloadThread);
        stopSelf();
    }

    /**
     * isPolling is true only for the polling alarm. It decides whether the next polling alarm is
     * armed before the check starts.
     */
    private void checkUpdate(final boolean isPolling) {
        // 先检查网络状态，若网络未连接或者网络是漫游，则不做检查
        boolean networkNotRoamingAvailable = VeldaRoUtils.isNetworkAvailableNotRoaming(mContext);
        // Without a non-roaming network the check is deferred. The PollingRandomOneHour preference
        // is set, a job is scheduled through ParaNetworkJobService, and
        // UpgradeCheckThread.startUpgradeCheck runs. The polling alarm is not re-armed on this
        // path because it returns first.
        if (!networkNotRoamingAvailable) {
            OucLog.info("PARA_OUC", "network not available");
            ParaPreferences.getInstance().setPollingRandomOneHour(true);
            ParaNetworkJobService.scheduleParaJob(this);
            UpgradeCheckThread.startUpgradeCheck();
            return;
        }

        // The next polling alarm is armed before the undone test, so polling keeps its schedule
        // even when this round is blocked.
        if (isPolling) {
            // 设置下一次轮询闹钟
            AlarmScheduler.getInstance().setAlarm("com.hihonor.android.tallavex.action.ACTION_POLLING_ALARM", false);
        }

        // When ParaInfoManager reports undone work, no check starts; a retry flag is stored in
        // preferences instead.
        if (ParaInfoManager.getInstance().isUndone()) {
            OucLog.info("PARA_OUC", "need block polling");
            ParaPreferences.getInstance().setNeedRetryCheck(true);
            return;
        }

        // 启动检查流程
        ParaCheckRunner.startCheckPara(true, false);
    }


    // 智慧屏弹窗提醒，其他设备发通知提醒
    private void showRemindDialog() {
        if (DeviceUtils.isSmartHome()) {
            // The LAUNCHER dialog is shown with the application instance rather than the service
            // context.
            ParaBaseDialog paraDialog = DialogFactory.create(DialogConstant.DialogType.LAUNCHER);
            paraDialog.showDialog(TallaVexApplication.getInstance());
        } else {
            // 调用通知栏发一条提醒
            ParaNotifier.getInstance().scheduleRemind();
        }
    }

    /**
     * For every non-empty action, the install-state report is queued first, then the download,
     * install or continue-download step runs. Any other action only gets the report.
     */
    private void handleParaAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // The report runs on the thread pool, so it may finish after the branch below has already
        // dispatched.
        submitInstallStateReport(action);
        switch (action) {
            case "com.hihonor.android.tallavex.action.PARA_DOWNLOAD_UPDATE":
                // The dialog-update preference is written before dispatching, so it is already
                // stored when the download dispatch begins.
                ParaPreferences.getInstance().setIsFromDialogUpdate(true);
                new ParaNoticeDispatcher().dispatchDownload(false, false);
                NotificationRecords.removeRecord("para_notify");
                ParaHiAnalyticsReporter.reportStatusAndAction(1, 1);
                break;
            case "com.hihonor.android.tallavex.action.PARA_INSTALL_UPDATE":
                ParaPreferences.getInstance().setIsFromDialogUpdate(true);
                new ParaNoticeDispatcher().dispatchInstall(false, null);
                NotificationRecords.removeRecord("para_notify");
                ParaHiAnalyticsReporter.reportStatusAndAction(1, 2);
                break;
            case "com.hihonor.android.tallavex.action.PARA_CONTINUE_DOWNLOADING":
                if (!VeldaRoUtils.isNetworkAvailableNotRoaming(TallaVexApplication.getInstance())) {
                    // 无网络时，收起通知栏
                    StatusBarManagerEx.collapsePanels(mContext);
                    CommonUtils.closeSystemDialogs(mContext);
                    break;
                }
                // On a mobile network, downloads are not resumed directly. The MOBILE dialog asks
                // the user, and it opens only if no para dialog is already showing, so dialogs
                // never stack.
                boolean isMobile = NetworkUtils.isMobileNetworkType();
                if (isMobile) {
                    boolean isShowing = ParaBaseDialog.isDialogShowing();
                    if (!isShowing) {
                        StatusBarManagerEx.collapsePanels(mContext);
                        ParaBaseDialog paraDialog = DialogFactory.create(DialogConstant.DialogType.MOBILE);
                        paraDialog.showDialog(mContext);
                    }
                } else {
                    // On a non-mobile network, downloads resume at once, and any open dialog is
                    // dismissed because it is no longer needed.
                    ParaInfoManager.getInstance().resumeDownloadsIfNetwork();
                    // 此处取消弹窗
                    ParaBaseDialog.dismissDialog();
                    ParaHiAnalyticsReporter.reportStatusAndAction(1, 4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断回退版本是否存在
     */
    private void startRollback() {
        // checkRollbackVersionExists runs on the thread pool, and its Boolean result is then
        // passed to onRollbackResult.
        ThreadPoolManager.getInstance().submitWithCallback(ParaRollbackHelper::checkRollbackVersionExists,
                AlarmService::onRollbackResult);
    }

    /**
     * 查询回退版本回调方法
     */
    private static void onRollbackResult(Boolean check) {
        if (check) {
            // When a rollback version exists, the rollback alarm is armed again with its second
            // flag true and the rollback dialog is shown. Otherwise the stored rollback state is
            // cleared.
            AlarmScheduler.getInstance().setAlarm("com.hihonor.android.tallavex.action.ACTION_ROLLBACK", true);
            new ParaRollbackDialog().showDialog(TallaVexApplication.getInstance());
        } else {
            ParaRollbackHelper.clearRollbackState();
        }
    }

    /**
     * 上报动作状态
     * @param action 通知动作
     */
    private static void reportInstallState(final String action) {
        // The full component list is read once. It feeds both the hot/cold decision and the
        // per-component report.
        List<ParaComponent> list = ParaInfoManager.getInstance().getAllComponents();

        // 点击通知栏的引导 区分冷热升级
        boolean isHotUpdate = VeldaRoUtils.definiteVeldaRoMode(list) == 0;

        // 上报安装动作
        if ("com.hihonor.android.tallavex.action.PARA_INSTALL_UPDATE".equals(action)) {
            // Install and download actions each map to a HOT_ or COLD_ state depending on
            // isHotUpdate. Other actions send nothing, although the list is still read.
            ParaHiAnalyticsReporter.reportComponentsClassify(list, "1",
                    isHotUpdate ? ParaConstant.ParaComponentState.HOT_NEED_INSTALL.getValue() :
                            ParaConstant.ParaComponentState.COLD_NEED_INSTALL.getValue());
        }
        // 上报下载动作
        if ("com.hihonor.android.tallavex.action.PARA_DOWNLOAD_UPDATE".equals(action)) {
            ParaHiAnalyticsReporter.reportComponentsClassify(list, "1",
                    isHotUpdate ? ParaConstant.ParaComponentState.HOT_NEED_DOWNLOAD.getValue() :
                            ParaConstant.ParaComponentState.COLD_NEED_DOWNLOAD.getValue());
        }
    }

    // 在线程池中异步上报
    private void submitInstallStateReport(String action) {
        // Only the action string is captured, so the lambda does not depend on service state when
        // it runs later.
        ThreadPoolManager.getInstance().execute(() -> reportInstallState(action));
    }

    @Override
    public boolean isOpen() {
        // This Gate implementation always answers false.
        return false;
    }
}
