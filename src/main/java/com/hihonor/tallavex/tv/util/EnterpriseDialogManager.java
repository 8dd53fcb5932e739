/*
 * Shows the enterprise update dialogs on the TV and turns each button press into analytics reports
 * and activity launches. checkAbnormalState gates on network, a stored failure count and a
 * 30-minute gap. It then either runs an asynchronous enterprise-ID check or picks the
 * factory-reset or abnormal dialog directly from the stored ID. Each show method builds an
 * AlertDialog, wraps it in a DialogWrapper kept in a field, configures it through showDialog,
 * shows it and registers one shared local receiver. A "close_dialogs" broadcast can then cancel
 * every tracked dialog, while each button handler dismisses its own dialog and unregisters that
 * receiver.
 */
package com.hihonor.tallavex.tv.util;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.check.manager.CheckManager;
import com.hihonor.android.tallavex.check.manager.mode.BaseCheckMode;
import com.hihonor.android.tallavex.check.manager.mode.CheckModeFactory;
import com.hihonor.android.tallavex.check.utils.CheckConstants;
import com.hihonor.android.tallavex.enterprise.activities.EnterpriseAgreementActivity;
import com.hihonor.android.tallavex.util.config.IntTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.LongTypeConfigEnum;
import com.hihonor.android.tallavex.util.config.StringTypeConfigEnum;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.ui.UpdateActivity;
import com.hihonor.tallavex.tv.ui.UpdateNoticeDialog;
import com.hihonor.tallavex.tv.ui.VersionCheckActivity2;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogWrapper;

import app.enterprise.EnterpriseUpdateHelper;
import app.update.UpdateConfigDbHelper;

import java.util.ArrayList;

public class EnterpriseDialogManager {
    /**
     * Lazily created by getInstance and never cleared, so one instance serves the whole process.
     */
    private static EnterpriseDialogManager sInstance;

    /**
     * Upper bound on the stored enterprise-ID check failure count: with 10, checkAbnormalState
     * returns whenever the stored count is 10 or more.
     */
    private static final int MAX_RETRY_TIMES = 10;

    /**
     * Application instance, not an activity, which is why every launch intent here carries
     * FLAG_ACTIVITY_NEW_TASK and every dialog is configured through showDialog before show.
     */
    private final Context context;

    /**
     * Each dialog field holds only the most recently built wrapper of its kind; dismissAllDialogs
     * cancels through these references, and the factory-reset and abnormal show methods check them
     * to avoid stacking a second copy.
     */
    private DialogWrapper factoryResetDialog;

    private DialogWrapper abnormalDialog;

    private DialogWrapper installDialog;

    private DialogWrapper downloadDialog;

    private DialogWrapper installFailedDialog;

    private DialogWrapper unpackFailedDialog;

    /**
     * One receiver instance is shared by every dialog: each show call registers it and each button
     * handler unregisters it, while a "close_dialogs" local broadcast cancels all six tracked
     * dialogs and then unregisters it.
     */
    private final BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("close_dialogs".equals(action)) {
                dismissAllDialogs();
                // After this, no close broadcast is heard until a later show call registers the
                // receiver again.
                LocalBroadcastManager.getInstance(EnterpriseDialogManager.this.context).unregisterReceiver(closeDialogsReceiver);
            }
        }
    };

    private EnterpriseDialogManager() {
        context = TallaVexApplication.getInstance();
    }

    /**
     * Get instance of EnterpriseDialogManager
     * @return EnterpriseDialogManager
     */
    public static synchronized EnterpriseDialogManager getInstance() {
        // synchronized makes the null check and the creation one step, so concurrent first callers
        // share a single instance.
        if (sInstance == null) {
            sInstance = new EnterpriseDialogManager();
        }
        return sInstance;
    }

    /**
     * Show abnormal or factory reset dialog if enterpriseId check failed
     */
    public void checkAbnormalState() {
        // Without network nothing is checked, counted or timed.
        if (!CommonUtils.isNetworkAvailable(TallaVexApplication.getInstance())) {
            LogUtil.logInfo("E_OUC", "showAbnormalOrFactoryResetDialog network not available!");
            return;
        }
        // The failure count is only read here; once it reaches MAX_RETRY_TIMES every later call
        // stops at this point.
        final int retryTimes =
            IntTypeConfigEnum.ENTERPRISE_ABNORMAL_CHECK_ID_FAILED_TIMES.readValue();
        if (retryTimes >= MAX_RETRY_TIMES) {
            LogUtil.logInfo("E_OUC", "showAbnormalOrFactoryResetDialog check failed over limit!");
            return;
        }
        long lastFailTime = LongTypeConfigEnum.LAST_ENTERPRISE_TELEVISION_VERIFY_FAIL_DIALOG_TIME
            .readValue();
        // 1,800,000 ms is 30 minutes: if the last failure dialog appeared at time T, nothing
        // happens before T + 30 min. The timestamp is written only by the two show methods when
        // they actually display.
        if ((System.currentTimeMillis() - lastFailTime) < 1800000L) {
            LogUtil.logInfo("E_OUC",
                    "showAbnormalOrFactoryResetDialog check failed time is not satisfied!");
            return;
        }
        String enterpriseId = StringTypeConfigEnum.ENTERPRISE_ID.read();
        // An empty stored ID means no check has finished yet, so an asynchronous check runs and
        // handleEnterpriseIdCheckResult decides afterwards; the Handler is made here so that
        // result can be posted to the main looper.
        if (TextUtils.isEmpty(enterpriseId)) {
            LogUtil.logInfo("E_OUC",
                    "showAbnormalOrFactoryResetDialog enterpriseId not checked, start check!");
            BaseCheckMode checkMode = CheckModeFactory.create(CheckConstants.Mode.ENTERPRISEID);
            CheckManager checkManager = new CheckManager();
            Handler handler = new Handler(Looper.getMainLooper());
            checkManager.checkAsync(
                results -> handleEnterpriseIdCheckResult(handler, results),
                checkMode);
        } else {
            int dialogType;
            // The stored value "empty" selects type 3, the factory-reset dialog; any other
            // non-empty ID selects type 4, the abnormal dialog. Example: "empty" leads to
            // showFactoryResetDialog, "ABC" to showAbnormalDialog.
            if ("empty".equals(enterpriseId)) {
                dialogType = 3;
            } else {
                dialogType = 4;
            }

            LogUtil.logInfo("E_OUC",
                    "showAbnormalOrFactoryResetDialog enterpriseId is checked, dialogType: "
                            + dialogType);
            // Goes through showDialogByType, which posts the show call to the main looper rather
            // than running it on this thread.
            EnterpriseDialogManager.getInstance().showDialogByType(dialogType);
        }
    }

    /**
     * Show factory reset dialog
     */
    public void showFactoryResetDialog() {
        // A dialog still on screen is left as it is, so repeated triggers neither stack dialogs
        // nor use up the show quota.
        if (factoryResetDialog != null && factoryResetDialog.isShowing()) {
            LogUtil.logInfo("E_OUC", "showFactoryResetDialog: dialog is showing");
            return;
        }

        // 检查已显示次数
        IntTypeConfigEnum showTimes = IntTypeConfigEnum.ENTERPRISE_ABNORMAL_DIALOG_SHOW_TIMES;
        // The factory-reset and abnormal dialogs share this counter, so together they appear at
        // most three times. The counter is saved before showing: stored 2 gives 3, which shows and
        // saves 3; the next call computes 4 and returns.
        int currentShowTimes = showTimes.readValue() + 1;
        if (currentShowTimes > 3) {
            LogUtil.logInfo("E_OUC", "showFactoryResetDialog: reach max show times, return");
            return;
        }
        showTimes.writeValue(currentShowTimes);

        // Built on the application context with the given theme argument; both buttons route to
        // handlers that report the choice and unregister the close receiver.
        AlertDialog dialog = new AlertDialog.Builder(context, 33947691)
                .setTitle(R.string.enterprise_refactory_dialog_title)
                .setMessage(R.string.enterprise_refactory_dialog_content)
                .setPositiveButton(R.string.enterprise_refactory_fix_now,
                    (d, i) -> onFactoryResetFixClick(d, i))
                .setNegativeButton(R.string.optimization_remain_later_button,
                    (d, i) -> onFactoryResetRemindLater(d, i)).create();
        factoryResetDialog = new DialogWrapper(dialog);
        // showDialog configures the wrapper as not cancelable and sets its window type before show
        // is called.
        showDialog(factoryResetDialog);
        factoryResetDialog.show();
        registerCloseReceiver(context);
        // This timestamp is what drives the 30-minute gap in checkAbnormalState.
        LongTypeConfigEnum.LAST_ENTERPRISE_TELEVISION_VERIFY_FAIL_DIALOG_TIME
            .writeValue(System.currentTimeMillis());
        // "1" marks the factory-reset dialog in this report and null stands for no choice yet; the
        // abnormal dialog uses "2", and the button handlers repeat the same marker with their
        // choice.
        HiAnalyticsReporter.reportImageVerifyFailed(context, CommonUtils.getVersionIds(context),
            "1",
            null);
    }

    /**
     * Show abnormal dialog
     */
    public void showAbnormalDialog() {
        if (abnormalDialog != null && abnormalDialog.isShowing()) {
            LogUtil.logInfo("E_OUC", "showAbnormalDialog: dialog is showing");
            return;
        }

        // 检查已显示次数
        IntTypeConfigEnum showTimes = IntTypeConfigEnum.ENTERPRISE_ABNORMAL_DIALOG_SHOW_TIMES;
        // Same shared counter and three-show limit as showFactoryResetDialog.
        int currentShowTimes = showTimes.readValue() + 1;
        if (currentShowTimes > 3) {
            LogUtil.logInfo("E_OUC", "showAbnormalDialog: reach max show times, return");
            return;
        }
        showTimes.writeValue(currentShowTimes);

        AlertDialog dialog = new AlertDialog.Builder(context, 33947691)
                .setTitle(R.string.optimization_app_software_update_name)
                .setMessage(R.string.enterprise_abnormal_dialog_content)
                .setPositiveButton(R.string.optimization_download_and_install_button,
                    (d, i) -> onAbnormalDownloadClick(d, i))
                .setNegativeButton(R.string.optimization_remain_later_button,
                    (d, i) -> onAbnormalRemindLater(d, i)).create();
        abnormalDialog = new DialogWrapper(dialog);
        showDialog(abnormalDialog);
        abnormalDialog.show();
        registerCloseReceiver(context);
        LongTypeConfigEnum.LAST_ENTERPRISE_TELEVISION_VERIFY_FAIL_DIALOG_TIME
            .writeValue(System.currentTimeMillis());
        HiAnalyticsReporter.reportImageVerifyFailed(context, CommonUtils.getVersionIds(context),
            "2", null);
    }

    /**
     * Show download dialog
     */
    public void showDownloadDialog() {
        // Unlike the verify dialogs, a visible download dialog is dismissed and replaced by a new
        // one; this dismiss does not unregister the close receiver.
        if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }
        // Shown only while an enterprise update record exists and is pending; otherwise any old
        // dialog has already been dismissed and nothing replaces it.
        if (!(EnterpriseUpdateHelper.hasEnterpriseRecord() && EnterpriseUpdateHelper.isPendingState())) {
            LogUtil.logInfo("E_OUC", "Enterprise download dialog:wrong status.");
            return;
        }
        // Skipped while the app is in the foreground; the method returns void, so callers cannot
        // tell this case apart from a shown dialog.
        if (CommonUtils.isAppForeground()) {
            LogUtil.logInfo("E_OUC", "Enterprise download dialog:ApplicationInForeground, return");
            return;
        }

        LogUtil.logInfo("E_OUC", "showDownloadDialog");
        int contentRes;
        // Forced updates get a message variant chosen by DeviceUtils.isSmartHome, normal updates a
        // single message; the chosen string takes the package size as its format argument.
        if (EnterpriseUpdateHelper.isForceUpdate()) {
            contentRes = DeviceUtils.isSmartHome() ?
                    R.string.enterprise_tv_force_download_msg :
                    R.string.enterprise_force_download_msg;
        } else {
            contentRes = R.string.enterprise_normal_download_msg;
        }
        String packageSize = CommonUtils.getUpdatePackageSize(context);
        AlertDialog dialog = new AlertDialog.Builder(context, 33947691)
                .setTitle(R.string.optimization_app_software_update_name)
                .setMessage(context.getString(contentRes, packageSize))
                .setPositiveButton(R.string.optimization_download_and_install_button,
                    (d, i) -> onDownloadConfirm(d, i))
                .setNegativeButton(R.string.optimization_details_button,
                    (d, i) -> onDownloadDetails(d, i))
                .setNeutralButton(R.string.optimization_remain_later_button,
                    (d, i) -> onDownloadRemindLater(d, i)).create();
        downloadDialog = new DialogWrapper(dialog);
        showDialog(downloadDialog);
        downloadDialog.show();
        registerCloseReceiver(context);
        // 大屏事件上报-展示新版本信息弹窗
        HiAnalyticsReporter.reportNewVersionOrInstallDialogAsync(context,
                516, CommonUtils.getVersionIds(context),
                true, 0L, 0);
    }

    /**
     * Show install dialog
     *
     * @return true if show success
     */
    public boolean showInstallDialog() {
        if (installDialog != null && installDialog.isShowing()) {
            installDialog.dismiss();
        }
        // Requires an enterprise record in the installing state; false here and in the foreground
        // case tells the caller no dialog was shown, and true comes only after show and receiver
        // registration.
        if (!(EnterpriseUpdateHelper.hasEnterpriseRecord() && EnterpriseUpdateHelper.isInstallingState())) {
            LogUtil.logInfo("E_OUC", "Enterprise install dialog:wrong status.");
            return false;
        }
        if (CommonUtils.isAppForeground()) {
            LogUtil.logInfo("E_OUC", "Enterprise install dialog:ApplicationInForeground, return");
            return false;
        }

        LogUtil.logInfo("E_OUC", "showInstallDialog");
        int contentRes;
        if (EnterpriseUpdateHelper.isForceUpdate()) {
            contentRes = DeviceUtils.isSmartHome() ?
                    R.string.enterprise_tv_force_install_msg :
                    R.string.enterprise_force_install_msg;
        } else {
            contentRes = R.string.enterprise_normal_install_msg;
        }
        String packageSize = CommonUtils.getUpdatePackageSize(context);
        AlertDialog dialog = new AlertDialog.Builder(context, 33947691)
                .setTitle(R.string.optimization_app_software_update_name)
                .setMessage(context.getString(contentRes, packageSize))
                .setPositiveButton(R.string.optimization_restartupdate_button,
                    (d, i) -> onInstallRestartClick(d, i))
                .setNegativeButton(R.string.optimization_details_button,
                    (d, i) -> onInstallDetailsClick(d, i))
                .setNeutralButton(R.string.optimization_remain_later_button,
                    (d, i) -> onInstallRemindLater(d, i)).create();
        installDialog = new DialogWrapper(dialog);
        showDialog(installDialog);
        installDialog.show();
        registerCloseReceiver(context);
        // 大屏事件上报-展示安装弹窗
        HiAnalyticsReporter.reportNewVersionOrInstallDialogAsync(context,
                520,
                CommonUtils.getVersionIds(context), true, 0L, 0);
        return true;
    }

    /**
     * Show install failed dialog
     */
    public void showInstallFailedDialog() {
        LogUtil.logInfo("E_OUC", "showInstallFailedDialog");
        // Builds a new dialog on every call without checking for one already on screen, and the
        // field keeps only the newest wrapper.
        AlertDialog dialog = new AlertDialog.Builder(context, 33947691)
                .setTitle(R.string.optimization_app_software_update_name)
                .setMessage(R.string.Emotion_90_hot_install_failed_message)
                .setPositiveButton(R.string.Emotion_90_ho_installt_failed_button,
                    (d, i) -> onInstallFailedConfirm(d, i)).create();
        installFailedDialog = new DialogWrapper(dialog);
        showDialog(installFailedDialog);
        installFailedDialog.show();
        registerCloseReceiver(context);
    }

    /**
     * Show prompt dialog
     */
    public void showPromptDialog() {
        // Posting to the main looper lets callers on any thread use this; the UpdateNoticeDialog
        // is built with the application instance and kind 5 and is not tracked by
        // dismissAllDialogs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new UpdateNoticeDialog(TallaVexApplication.getInstance(),
                    5, null).show();
            }
        });
    }

    /**
     * Show unpack failed dialog
     */
    public void showUnpackFailedDialog() {
        LogUtil.logInfo("E_OUC", "showUnpackFailedDialog");
        // Single-button dialog whose handler stores the unpack-failed flag before opening
        // VersionCheckActivity2.
        AlertDialog dialog = new AlertDialog.Builder(context, 33947691)
                .setTitle(R.string.optimization_app_software_update_name)
                .setMessage(R.string.optimization_install_failed_for_multiple_update)
                .setPositiveButton(R.string.optimization_determine, (d, i) -> onUnpackFailedConfirm(d, i))
                .create();
        unpackFailedDialog = new DialogWrapper(dialog);
        showDialog(unpackFailedDialog);
        unpackFailedDialog.show();
        registerCloseReceiver(context);
    }

    /**
     * The TV shows the enterprise notices as dialogs only, so there is no notification to take
     * back; the install flow calls this on every device.
     */
    public void cancelNotification() {
        LogUtil.logInfo("E_OUC", "cancelNotification: no enterprise notification on this device");
    }

    /**
     * Dismiss all dialogs
     */
    public void dismissAllDialogs() {
        // Uses cancel on each wrapper and skips null fields; it leaves the close receiver alone,
        // since the broadcast path unregisters it itself.
        dismissDialog(factoryResetDialog);
        dismissDialog(abnormalDialog);
        dismissDialog(installDialog);
        dismissDialog(downloadDialog);
        dismissDialog(installFailedDialog);
        dismissDialog(unpackFailedDialog);
    }

    /**
     * The results list is not read; the decision comes from ENTERPRISE_ID read again after the
     * check, and if it is still empty nothing is shown.
     */
    private static void handleEnterpriseIdCheckResult(Handler handler, ArrayList results) {
        LogUtil.logInfo("E_OUC", "showAbnormalOrFactoryResetDialog enterpriseId check end!");
        // 重新读取检测结果
        String enterpriseId = StringTypeConfigEnum.ENTERPRISE_ID.read();
        if (!TextUtils.isEmpty(enterpriseId)) {
            if (!"empty".equals(enterpriseId)) {
                // Posted through the handler so the dialog is built on the main looper thread,
                // whichever thread delivers the check result.
                handler.post(EnterpriseDialogManager.getInstance()::showAbnormalDialog);
            } else {
                handler.post(EnterpriseDialogManager.getInstance()::showFactoryResetDialog);
            }
        }
    }

    private void registerCloseReceiver(Context context) {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("close_dialogs");
            // Called on every show; a null context skips registration without error.
            LocalBroadcastManager.getInstance(context).registerReceiver(closeDialogsReceiver, filter);
        }
    }

    private void showDialogByType(int type) {
        Handler handler = new Handler(Looper.getMainLooper());
        // Only types 3 and 4 map to dialogs; any other value is ignored.
        switch (type) {
            case 3:
                handler.post(this::showFactoryResetDialog);
                break;
            case 4:
                handler.post(this::showAbnormalDialog);
                break;
            default:
                break;
        }
    }

    private void onFactoryResetFixClick(DialogInterface dialog, int which) {
        // Same "1" marker as the show report, followed by "0" for the positive button; remind
        // later sends "1" instead.
        HiAnalyticsReporter.reportImageVerifyFailed(context, CommonUtils.getVersionIds(context),
            "1",
            "0");
        // Type 3 builds an explicit intent for the settings master-clear activity named by
        // DeviceUtils; the report is sent before the launch.
        Intent intent = createDialogIntent(3);
        ActivityLauncher.startActivitySafely(context, intent);
        dismissAndUnregister(dialog);
    }

    private void onFactoryResetRemindLater(DialogInterface dialog, int which) {
        HiAnalyticsReporter.reportImageVerifyFailed(context, CommonUtils.getVersionIds(context),
            "1",
            "1");
        dismissAndUnregister(dialog);
    }

    private void onAbnormalDownloadClick(DialogInterface dialog, int which) {
        HiAnalyticsReporter.reportImageVerifyFailed(context, CommonUtils.getVersionIds(context),
            "2",
            "0");
        // Type 4 opens VersionCheckActivity2 with NEW_TASK and CLEAR_TOP.
        Intent intent = createDialogIntent(4);
        ActivityLauncher.startActivitySafely(context, intent);
        dismissAndUnregister(dialog);
    }

    private void onAbnormalRemindLater(DialogInterface dialog, int which) {
        HiAnalyticsReporter.reportImageVerifyFailed(context, CommonUtils.getVersionIds(context),
            "2",
            "1");
        dismissAndUnregister(dialog);
    }

    private void onDownloadConfirm(DialogInterface dialog, int which) {
        // The dialog is dismissed before the download check, so when downloads are not allowed the
        // click only closes the dialog, with no report and no download.
        dismissAndUnregister(dialog);
        if (!CommonUtils.isDownloadAllowed()) {
            return;
        }
        // 大屏事件上报-新版本信息弹窗,点击下载安装
        HiAnalyticsReporter.reportVersionIdsWithType(context,
                517,
                CommonUtils.getVersionIds(context));
        startDownload();
    }

    private void onDownloadDetails(DialogInterface dialog, int which) {
        // 大屏事件上报-新版本信息弹窗,点击查看详情
        HiAnalyticsReporter.reportVersionIdsWithType(context,
                519,
                CommonUtils.getVersionIds(context));
        // Like download and install, details go to the agreement screen first when the enterprise
        // statement still has to be shown.
        openDetails();
        dismissAndUnregister(dialog);
    }

    private void onDownloadRemindLater(DialogInterface dialog, int which) {
        // 大屏事件上报-新版本信息弹窗,点击稍后提醒
        HiAnalyticsReporter.reportVersionIdsWithType(context,
                518,
                CommonUtils.getVersionIds(context));
        dismissAndUnregister(dialog);
    }

    private void onInstallRestartClick(DialogInterface dialog, int which) {
        // 大屏事件上报-安装窗口 点击安装
        HiAnalyticsReporter.reportVersionIdsWithType(context,
                521,
                CommonUtils.getVersionIds(context));
        dismissAndUnregister(dialog);
        openInstall();
    }

    private void onInstallDetailsClick(DialogInterface dialog, int which) {
        // 大屏事件上报-安装窗口 点击查看详情
        HiAnalyticsReporter.reportVersionIdsWithType(context,
                522,
                CommonUtils.getVersionIds(context));
        openDetails();
        dismissAndUnregister(dialog);
    }

    private void onInstallRemindLater(DialogInterface dialog, int which) {
        // Stores remind-later flag 1 in the application config, then reports the version ids with
        // 0 before closing.
        TallaVexApplication.getConfig().setInstallRemindLaterFlag(1);
        // 大屏事件上报-在弹窗中上报当前版本号和稍后提醒选择
        HiAnalyticsReporter.reportRemindInDialog(context, CommonUtils.getVersionIds(context), 0);
        dismissAndUnregister(dialog);
    }

    private void onInstallFailedConfirm(DialogInterface dialog, int which) {
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a new
        // one.
        Intent intent = new Intent(context, VersionCheckActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(context, intent);
        dismissAndUnregister(dialog);
    }

    private void onUnpackFailedConfirm(DialogInterface dialog, int which) {
        // The flag is stored before the launch, so it is already set when VersionCheckActivity2
        // starts.
        TallaVexApplication.getConfig().setUnpackFailedFlag(1);
        Intent intent = new Intent(context, VersionCheckActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(context, intent);
        dismissAndUnregister(dialog);
    }

    /**
     * Null-safe cancel used by dismissAllDialogs; unlike dismissAndUnregister it leaves the close
     * receiver registered.
     */
    private void dismissDialog(DialogWrapper dialog) {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Button path: dismisses the clicked dialog and unregisters the shared receiver, so no other
     * dialog still showing hears a close broadcast until a show call registers it again.
     */
    private void dismissAndUnregister(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
            LocalBroadcastManager.getInstance(context).unregisterReceiver(closeDialogsReceiver);
        }
    }

    private void startDownload() {
        // While the statement must still be shown, the agreement activity starts with action
        // DOWNLOAD; otherwise the saved version ids go under "download_version_info", the
        // force-upgrade flag is cleared, pause is lifted and an UpdateNoticeDialog of kind 1 is
        // shown.
        if (EnterpriseUpdateHelper.isStatementNeedShow()) {
            startAgreementActivity("DOWNLOAD");
        } else {
            String downloadVersionInfo = TvUpdateHelper.joinSavedVersionIds();
            UpdateConstants.saveString(context, "download_version_info",
                    downloadVersionInfo);
            UpdateConfigDbHelper.saveForceUpgradeFlag(0);
            TallaVexApplication.getConfig().setDownloadPaused(false);
            new UpdateNoticeDialog(context, 1, null).show();
        }
    }

    private void openDetails() {
        if (EnterpriseUpdateHelper.isStatementNeedShow()) {
            startAgreementActivity("DETAILS");
        } else {
            final Intent intent = new Intent(context, UpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityLauncher.startActivitySafely(context, intent);
        }
    }

    private void openInstall() {
        if (EnterpriseUpdateHelper.isStatementNeedShow()) {
            startAgreementActivity("INSTALL");
        } else {
            final Intent intent = new Intent(context, UpdateActivity.class);
            // The "InstallDialog" action is what sets this launch of UpdateActivity apart from the
            // one in openDetails, which has no action.
            intent.setAction("InstallDialog");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ActivityLauncher.startActivitySafely(context, intent);
        }
    }

    private void showDialog(DialogWrapper dialog) {
        // Applied to every tracked dialog before show: not cancelable, so back and outside touches
        // do not close it, and given the system-alert type through the wrapper.
        dialog.setCancelable(false);
        dialog.setSystemAlertType();
    }

    private Intent createDialogIntent(int dialogType) {
        Intent intent = new Intent();
        // Type 3 targets the settings master-clear activity, types 1 and 2 build the same
        // agreement intent with action DETAILS, and type 4 targets VersionCheckActivity2. Any
        // other type yields an intent with flags and no target; this class passes only 3 and 4.
        switch (dialogType) {
            case 3:
                ComponentName componentName =
                    new ComponentName(DeviceUtils.getSettingsPackageName(),
                            DeviceUtils.getMasterClearActivityClassName());
                intent.setComponent(componentName);
                break;
            case 1:
                intent.setClass(context, EnterpriseAgreementActivity.class);
                intent.setAction("DETAILS");
                break;
            case 2:
                intent.setClass(context, EnterpriseAgreementActivity.class);
                intent.setAction("DETAILS");
                break;
            case 4:
                intent.setClass(context, VersionCheckActivity2.class);
                break;
            default:
                break;
        }
        // NEW_TASK is needed because the context is not an activity; CLEAR_TOP brings an existing
        // instance forward and finishes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private void startAgreementActivity(String action) {
        Intent intent = new Intent(context, EnterpriseAgreementActivity.class);
        intent.setAction(action);
        // The action carries which button led here (DOWNLOAD, DETAILS or INSTALL), and
        // is_from_dialog marks the launch as coming from these dialogs.
        intent.putExtra("is_from_dialog", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityLauncher.startActivitySafely(context, intent);
    }
}
