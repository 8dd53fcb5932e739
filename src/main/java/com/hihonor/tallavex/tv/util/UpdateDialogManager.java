/*
 * Shows and tears down the TV update dialogs: auto update, firmware error, update notice, reboot,
 * clear cache and waiting-down. Each one is built on a shared AlertDialog builder and wrapped in a
 * DialogWrapper held in one field per kind. A single lazily created instance owns those fields,
 * the three countdown timers and two receivers. A show method builds and displays its dialog, then
 * may register the local close receiver or start a timer. Any button, back key, home key,
 * broadcast or timer finish that goes through destroyDialog cancels all three timers and
 * unregisters both receivers, whichever dialog set them up.
 */
package com.hihonor.tallavex.tv.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.util.TallaVexUtils;
import com.hihonor.android.tallavex.util.IntentUtils;
import com.hihonor.android.tallavex.util.ReportUtils;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.basemodule.log.HnLog;
import com.hihonor.tallavex.tv.config.HomeKeyManager;
import com.hihonor.tallavex.tv.config.OobeConfig;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;
import com.hihonor.tallavex.tv.manager.InstallManager;
import com.hihonor.tallavex.tv.ui.FinishListener;
import com.hihonor.tallavex.tv.ui.InstallActivity;
import com.hihonor.tallavex.tv.ui.UpdateActivity;
import com.hihonor.tallavex.vab.util.VabRebootUtils;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;

import factory.ServiceFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateDialogManager {

    private static final String TAG = "HnUpdateService";

    /**
     * Local broadcast action that closes the open dialogs; it is matched only through
     * LocalBroadcastManager, so only senders inside this process can deliver it.
     */
    private static final String FIRMWARE_HIDE_ACTION = "close_dialogs";

    /**
     * Broadcast permission passed to registerReceiver for the home-key receiver, so only senders
     * holding it can reach that receiver.
     */
    private static final String ACCESS_HOME_KEY_BROADCASTS = "com.hihonor.ouc.permission.ACCESS_LAUNCHER_BROADCAST";

    /**
     * Package and activity class used by the clear-now button to open the external cache-cleaning
     * screen.
     */
    private static final String PACKAGE_TVSYSTEMMANAGER = "com.hihonor.tvsystemmanager";

    private static final String ACTIVITY_TVTRASHCLEAN = "com.hihonor.tvsystemmanager.TrashCleanActivity";

    /**
     * Auto-update countdown of 16000 ms ticking every 1000 ms, so the button label counts down
     * from 16 to 1.
     */
    private static final long DIALOG_DELAY_TIME = 16000L;

    private static final long DIALOG_DELAY_TIME_INTERVAL = 1000L;

    /**
     * Countdown length for the type 6 reboot dialog: 20000 ms, shown as 20 on the first tick, then
     * a reboot when it ends.
     */
    private static final long AUTO_REBOOT_DIALOG_DISMISS_TIMER = 20000L;

    /**
     * Countdown length for the waiting-down dialog: 17000 ms, after which standby or screen-off is
     * entered.
     */
    private static final long WAITING_DIALOG_DISMISS_TIMER = 17000L;

    /**
     * Handles the local "close_dialogs" broadcast by closing all six dialog kinds at once. It is
     * one shared instance, registered each time a dialog calls registerCloseReceiver, and
     * unregistered in cancelTimersAndReceivers.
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
            if (FIRMWARE_HIDE_ACTION.equals(action)) {
                // The list is built from the fields at receive time, so it holds whatever wrappers
                // are current, including nulls for dialogs never shown.
                ArrayList<DialogWrapper> showDialogs = new ArrayList<DialogWrapper>(Arrays
                        .asList(autoUpdateDialog, firmwareErrorDialog, updateNoticeDialog, waitingDownDialog, clearCacheDialog, rebootDialog));
                dismissDialogs(context, showDialogs);
            }
        }
    };

    /**
     * One timer per countdown dialog; a start method cancels the previous one before replacing it,
     * so at most one of each kind runs.
     */
    private DialogCountDownTimer autoUpdateTimer;

    private DialogCountDownTimer rebootTimer;

    private DialogCountDownTimer waitingTimer;

    /**
     * Each field holds the most recently created wrapper of its kind; a later show call replaces
     * it, and the click handlers always act on the field's current value.
     */
    private DialogWrapper autoUpdateDialog;

    private DialogWrapper firmwareErrorDialog;

    private DialogWrapper clearCacheDialog;

    private DialogWrapper updateNoticeDialog;

    private DialogWrapper rebootDialog;

    private DialogWrapper waitingDownDialog;

    /**
     * Lazily created singleton; getInstance is synchronized so two threads cannot both see null
     * and create two managers.
     */
    private static UpdateDialogManager instance;

    /**
     * Set by registerHomeKeyReceiver and cleared in cancelTimersAndReceivers; the null check there
     * stops a second unregister.
     */
    private HomeKeyReceiver homeKeyReceiver;

    public static synchronized UpdateDialogManager getInstance() {
        if (instance == null) {
            instance = new UpdateDialogManager();
        }
        return instance;
    }

    /**
     * Reports that a reboot reminder was shown, together with the version ids from the service
     * factory.
     */
    private void reportDialogShown(Context context) {
        ReportUtils.reportRebootRemind(context, ServiceFactory.create().getVersionIds(context));
    }

    /**
     * Closes the given wrapper, then stops every timer and both receivers. It does this for all of
     * them, so destroying one dialog also halts the countdown of any other dialog still on screen.
     */
    public void destroyDialog(Context context, DialogWrapper logicDialog) {
        HnLog.info(TAG, "Destroy the timer and dialog");
        DialogUtils.dismissWrapper(logicDialog);
        cancelTimersAndReceivers(context);
    }

    /**
     * Builds the storage-full dialog; content is the message text and is required to be non-null
     * by showClearCacheDialog.
     */
    private AlertDialog createClearCacheDialog(final Context context, String content) {
        AlertDialog.Builder builder = createBuilder(context);
        // 确定按钮
        OnClickListener clickNowListener = (dialog, which) -> onClearNowClick(context, dialog, which);
        // 取消按钮
        OnClickListener clearCancelListener = (dialog, which) -> onClearCancelClick(context, dialog, which);
        builder.setTitle(R.string.current_can_not_update).setMessage(content).setPositiveButton(R.string.clear_now, clickNowListener)
                .setNegativeButton(R.string.cancel_action, clearCancelListener);
        return builder.create();
    }

    /**
     * Builds the update notice dialog. The title and message start from defaults, then type 1
     * changes the title, type 3 or 2 changes the message, and other types log a warning and keep
     * the defaults. When showNeverNotice is true the buttons are install, delay and never notice.
     * Otherwise they are install, view details and delay. Example: type 2 with showNeverNotice
     * false shows download_remind_text with a details button and a neutral delay button.
     */
    private AlertDialog createUpdateNoticeDialog(final Context context, final int type, boolean showNeverNotice) {
        AlertDialog.Builder builder = createBuilder(context);
        // 立即安装
        OnClickListener noticeInstallListener = (dialog, which) -> onInstallClick(context, type, dialog, which);
        // 暂不升级
        OnClickListener noticeDelayListener = (dialog, which) -> onDelayClick(context, type, dialog, which);
        // 取消通知
        OnClickListener noticeNeverNoticeListener = (dialog, which) -> onNeverNoticeClick(context, type, dialog, which);

        // 查看详情
        OnClickListener noticeViewDetailListener = (dialog, which) -> onOptimizationClick(type, context, dialog, which);

        // 暂不升级
        OnClickListener noticeDetailDelayListener = (dialog, which) -> onNoticeDelayClick(context, type, dialog, which);
        builder.setTitle(R.string.exist_update_version).setMessage(R.string.install_remind_text);
        String downloadUpdateTitle = context.getResources().getString(R.string.new_package_downloaded);
        if (1 == type) {
            builder.setTitle(downloadUpdateTitle);
        } else if (3 == type) {
            builder.setMessage(context.getResources().getString(R.string.notice_user_auto_update));
        } else if (2 == type) {
            builder.setMessage(context.getResources().getString(R.string.download_remind_text));
        } else {
            HnLog.warn(TAG, "The update notice type is invalid.");
        }
        builder.setPositiveButton(R.string.now_update, noticeInstallListener);
        if (showNeverNotice) {
            builder.setNegativeButton(R.string.delay_update, noticeDelayListener);
            builder.setNeutralButton(R.string.never_notice_update, noticeNeverNoticeListener);
        } else {
            builder.setNegativeButton(R.string.optimization_details_button, noticeViewDetailListener);
            builder.setNeutralButton(R.string.delay_update, noticeDetailDelayListener);
        }
        return builder.create();
    }

    /**
     * Builds the reboot prompt. Types 4, 5 and 6 each pick a message; any other type leaves the
     * message as an empty string while keeping both buttons.
     */
    private AlertDialog createRebootDialog(final Context context, final int type) {
        AlertDialog.Builder builder = createBuilder(context);
        // 是否重启
        OnClickListener rebootOkListener = (dialog, which) -> onRebootClick(context, dialog, which);
        // 以后再说
        OnClickListener rebootLaterListener = (dialog, which) -> onRebootDelayClick(type, context, dialog, which);

        // Message strings come from the application's resources rather than from the passed
        // context.
        Resources appResource = TallaVexApplication.getInstance().getApplicationContext().getResources();
        String msg = "";
        if (4 == type) {
            msg = appResource.getString(R.string.normal_reboot_remind_without_time);
        } else if (5 == type) {
            msg = appResource.getString(R.string.auto_reboot_remind);
        } else if (6 == type) {
            msg = appResource.getString(R.string.auto_reboot_power_off_remind);
        }
        builder.setMessage(msg).setPositiveButton(R.string.update_cota_prar_dialog_btn_allow_restart, rebootOkListener)
                .setNegativeButton(R.string.delay_update, rebootLaterListener);
        return builder.create();
    }

    /**
     * Builds the waiting-down dialog. Its positive button is relabelled with the remaining seconds
     * by the waiting timer after show.
     */
    private AlertDialog createWaitingDownDialog(final Context context) {
        AlertDialog.Builder builder = createBuilder(context);

        // 立即点亮
        final OnClickListener wakeUpListener = (dialog, which) -> onScreenOffClick(context, dialog, which);

        // 稍后点亮
        final OnClickListener wakeUpDelayListener = (dialog, which) -> onWaitingDelayClick(context, dialog, which);

        builder.setMessage(R.string.waiting_tips_content_without_time).setPositiveButton(R.string.turn_on_screen_immediately, wakeUpListener)
                .setNegativeButton(R.string.delay_update, wakeUpDelayListener);
        return builder.create();
    }

    public DialogWrapper getAutoUpdateDialog() {
        return autoUpdateDialog;
    }

    public DialogWrapper getClearCacheDialog() {
        return clearCacheDialog;
    }

    public DialogWrapper getFirmwareErrorDialog() {
        return firmwareErrorDialog;
    }

    public DialogWrapper getUpdateNoticeDialog() {
        return updateNoticeDialog;
    }

    public DialogWrapper getRebootDialog() {
        return rebootDialog;
    }

    public DialogWrapper getWaitingDownDialog() {
        return waitingDownDialog;
    }

    /**
     * Shows the auto update dialog and starts a 16 s countdown that starts the update when it
     * ends. A null context returns before anything is created or registered.
     */
    public void showAutoUpdateDialog(final Context context) {
        HnLog.info(TAG, "showAutoUpdateDialog");
        if (context == null) {
            return;
        }
        autoUpdateDialog = new DialogWrapper(createAutoUpdateDialog(context));
        prepareDialog(context, autoUpdateDialog);
        // show must come before the getButton calls, because an AlertDialog's buttons are created
        // only when the dialog is first shown.
        autoUpdateDialog.show();
        registerCloseReceiver(context, autoUpdateDialog);
        registerHomeKeyReceiver();
        // Focus is requested first and the listener is attached afterwards, so the initial focus
        // does not count. Any later focus change on the button cancels the countdown and restores
        // the label without the timer.
        if (autoUpdateDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            autoUpdateDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).setFocusable(true);
            autoUpdateDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).setFocusableInTouchMode(true);
            autoUpdateDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
            autoUpdateDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnFocusChangeListener((view, hasFoucus) -> onButtonFocusChange(context, view, hasFoucus));
        }
        // Starts the timer last, after the button exists, so the first onTick can write the
        // seconds into its label.
        startAutoUpdateTimer(context, autoUpdateDialog);
    }

    /**
     * Shows a firmware or download error dialog that only the confirm key can close, and closes it
     * on its own after 60 s. The field is assigned and the dialog prepared even when it is then
     * left hidden.
     */
    public void showFirmwareErrorDialog(final Context context, final FinishListener listener, final int dialogType) {
        HnLog.info(TAG, "showFirmwareErrorDialog dialogType=" + dialogType);
        firmwareErrorDialog = new DialogWrapper(createFirmwareErrorDialog(context, dialogType, listener));
        prepareDialog(context, firmwareErrorDialog);
        String suspendMode = SystemPropertiesUtils.getSystemProperty("sys.hw_mc.tvpower.suspend_mode", "");
        // With suspend mode "str" and user setup incomplete the method returns before show, so
        // neither the key listener nor the 60 s timeout is set.
        if ("str".equalsIgnoreCase(suspendMode) && HomeKeyManager.getInstance().isUserSetupIncomplete()) {
            // 待机出现灭屏升级不展示对话框
            return;
        }
        firmwareErrorDialog.show();
        focusPositiveButton(firmwareErrorDialog);
        // 只放行确认键，其余按键均被屏蔽
        firmwareErrorDialog.getDialog().setOnKeyListener((dialog, keyCode, event) -> ignoreKeyEvent(dialog, keyCode, event));
        // The Handler is bound to the calling thread's looper, so this method must run on a looper
        // thread. After 60000 ms the timeout reads firmwareErrorDialog as it is then, which may be
        // a newer dialog.
        new Handler().postDelayed(() -> onFirmwareTimeout(listener), 60 * 1000L);
    }

    /**
     * Picks the title and message by dialogType. Type 9 keeps the default title and sets the same
     * default message again; other unknown types log a warning and keep both defaults. Every
     * variant has a single positive button that finishes through finishFirmwareError.
     */
    private AlertDialog createFirmwareErrorDialog(final Context context, int dialogType, FinishListener listener) {
        AlertDialog.Builder builder = createBuilder(context);
        builder.setTitle(R.string.download_error_desc).setMessage(R.string.download_space_not_enough);

        if (dialogType == 1) {
            builder.setTitle(context.getResources().getString(R.string.current_can_not_update))
                    .setMessage(context.getResources().getString(R.string.download_net_work_error));
        } else if (dialogType == 4) {
            builder.setTitle(context.getResources().getString(R.string.current_can_not_update))
                    .setMessage(context.getResources().getString(R.string.update_download_failed));
        } else if (dialogType == 5) {
            builder.setTitle(context.getResources().getString(R.string.current_can_not_update))
                    .setMessage(context.getResources().getString(R.string.Emotion_50_installauth_server_error));
        } else if (dialogType == 2) {
            builder.setTitle(context.getResources().getString(R.string.verify_update_failure))
                    .setMessage(context.getResources().getString(R.string.current_can_not_down));
        } else if (dialogType == 6) {
            builder.setTitle(context.getResources().getString(R.string.current_can_not_update))
                    .setMessage(context.getResources().getString(R.string.Emotion_50_installauth_system_error));
        } else if (dialogType == 7) {
            builder.setTitle(context.getResources().getString(R.string.fusion_update_fail_new))
                    .setMessage(context.getResources().getString(R.string.update_package_illegal));
        } else if (dialogType == 9) {
            builder.setMessage(context.getString(R.string.download_space_not_enough));
        } else if (dialogType == 8) {
            builder.setTitle(context.getResources().getString((R.string.fusion_update_fail_new)))
                    .setMessage(context.getString(R.string.install_update_package_error));
        } else if (dialogType == 10) {
            builder.setTitle(context.getResources().getString(R.string.magic_install_auth_failed_title))
                    .setMessage(context.getString(R.string.Emotion_50_installauth_system_error));
        } else {
            HnLog.warn(TAG, "No need handle it.");
        }

        builder.setPositiveButton(R.string.retail_demo_later_dialog_button,
                (dialog, which) -> onFirmwareOkClick(listener, dialog, which));
        return builder.create();
    }

    private AlertDialog createAutoUpdateDialog(final Context context) {
        AlertDialog.Builder builder = createBuilder(context);

        // 立即安装
        final OnClickListener autoUpdateOkListener = (dialog, which) -> onAutoUpdateClick(context, dialog, which);

        // 暂不安装
        final OnClickListener autoUpdateLaterListener = (dialog, which) -> onAutoUpdateCancelClick(context, dialog, which);

        builder.setTitle(R.string.auto_update_record_content).setMessage(R.string.install_remind_text)
                .setPositiveButton(R.string.auto_update_action_without_time_notice, autoUpdateOkListener)
                .setNegativeButton(R.string.delay_update, autoUpdateLaterListener);
        return builder.create();
    }

    /**
     * Common setup for the dialogs shown through the show methods (not the clear cache dialog).
     * Taps outside are ignored, the window type is set through the wrapper, and any back key
     * destroys the dialog.
     */
    private void prepareDialog(Context context, DialogWrapper dialog) {
        // 设置点击对话框外部无效
        dialog.setCanceledOnTouchOutside(false);
        dialog.setSystemAlertType();
        // 处理返回按钮
        setBackKeyListener(context, dialog);
    }

    /**
     * All dialogs share this builder and therefore the same theme resource.
     */
    private AlertDialog.Builder createBuilder(Context context) {
        // 对话框主题资源 ID
        return new AlertDialog.Builder(context, 33947691);
    }

    /**
     * Positive button of the auto update dialog: reports event 521 with the current version,
     * starts the update, then destroys the dialog, which also cancels the countdown.
     */
    private void onAutoUpdateClick(final Context context, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "Execute auto update mode.");
        ReportUtils.reportEvent(context, 521, TallaVexUtils.getCurrentVersion(context));
        // 点击升级对话框，执行升级
        TvUpdateHelper.startUpdate();
        destroyDialog(context, autoUpdateDialog);
    }

    /**
     * Negative button of the auto update dialog: stores 0 as the install-and-update remind value
     * (the delay path in recordDelayState stores 1), reports the remind state, and destroys the
     * dialog.
     */
    private void onAutoUpdateCancelClick(Context context, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "Use cancel auto update mode.");
        // 暂不安装重新提醒
        TallaVexApplication.getConfig().setInstallAndUpdataRemind(0);
        ReportUtils.reportRemindState(context, TallaVexUtils.getCurrentVersion(context), 0);
        destroyDialog(context, autoUpdateDialog);
    }

    /**
     * The clear cache dialog is only dismissed, while every other entry goes through destroyDialog
     * and so cancels timers and receivers. Because the comparison is by reference, when
     * clearCacheDialog is null every null entry also takes the dismiss-only branch.
     */
    private void dismissDialogs(Context context, List<DialogWrapper> destroyDialogs) {
        for (DialogWrapper dialog : destroyDialogs) {
            if (dialog == clearCacheDialog) {
                DialogUtils.dismissWrapper(dialog);
            } else {
                destroyDialog(context, dialog);
            }
        }
    }

    /**
     * Registers the shared close receiver; the dialog argument does not affect what gets
     * registered. A null context skips registration.
     */
    private void registerCloseReceiver(Context context, DialogWrapper dialog) {
        if (context != null) {
            IntentFilter closeFilter = new IntentFilter();
            closeFilter.addAction(FIRMWARE_HIDE_ACTION);

            LocalBroadcastManager.getInstance(context).registerReceiver(closeDialogsReceiver, closeFilter);
        }
    }

    /**
     * Replaces any running auto-update timer. onTick is called directly so the label shows 16
     * right after start, before the timer's own first tick arrives.
     */
    private void startAutoUpdateTimer(Context context, DialogWrapper dialog) {
        if (autoUpdateTimer != null) {
            autoUpdateTimer.cancel();
        }
        autoUpdateTimer = new DialogCountDownTimer(DIALOG_DELAY_TIME, DIALOG_DELAY_TIME_INTERVAL, 0, context, dialog);
        autoUpdateTimer.onTick(DIALOG_DELAY_TIME);
        autoUpdateTimer.start();
    }

    /**
     * Stops all three timers whichever dialog is closing, then unregisters the close receiver
     * through the given context and the home-key receiver through the application.
     */
    private void cancelTimersAndReceivers(Context context) {
        if (autoUpdateTimer != null) {
            autoUpdateTimer.cancel();
        }
        if (rebootTimer != null) {
            rebootTimer.cancel();
        }
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(closeDialogsReceiver);
        }
        if (homeKeyReceiver != null) {
            HnLog.info(TAG, "Unregister home key receiver.");
            TallaVexApplication.getInstance().unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    /**
     * Creates a new receiver on each call and overwrites the field, registered on the application
     * with the permission constant and a null scheduler, so it runs on the main thread.
     */
    private void registerHomeKeyReceiver() {
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter cancelFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        TallaVexApplication.getInstance().registerReceiver(homeKeyReceiver, cancelFilter, ACCESS_HOME_KEY_BROADCASTS, null);
    }

    /**
     * Consumes the one-shot "auto.execute.update.action" flag: it returns early when the flag is
     * false, and otherwise clears it before acting. The saved model is cleared before entering the
     * power mode, and standby is checked first, so with both models true only standby is entered.
     */
    private void handleAutoExecuteUpdate(Context context) {
        if (!UpdateConstants.getBoolean(context, "auto.execute.update.action")) {
            HnLog.warn(TAG, "This is not update action.");
            return;
        }
        UpdateConstants.saveBoolean(context, "auto.execute.update.action", false);
        if (AutoUpdateManager.getInstance().isStandByModel()) {
            AutoUpdateManager.getInstance().saveModel("");
            TvUpdateHelper.enterPowerMode(context, "standBy");
            return;
        }
        if (AutoUpdateManager.getInstance().isScreenOffModel()) {
            AutoUpdateManager.getInstance().saveModel("");
            TvUpdateHelper.enterPowerMode(context, "screenOff");
        }
    }

    /**
     * Same pattern as the auto-update timer with type 1: the label starts at 20 and a reboot
     * happens when the countdown ends.
     */
    private void startRebootTimer(final Context context, DialogWrapper dialog) {
        if (rebootTimer != null) {
            rebootTimer.cancel();
        }
        rebootTimer = new DialogCountDownTimer(AUTO_REBOOT_DIALOG_DISMISS_TIMER, 1000L, 1, context, dialog);
        rebootTimer.onTick(AUTO_REBOOT_DIALOG_DISMISS_TIMER);
        rebootTimer.start();
    }

    /**
     * Type 2 countdown starting at 17; when it ends, standby or screen-off is entered.
     */
    private void startWaitingTimer(final Context context, DialogWrapper dialog) {
        if (waitingTimer != null) {
            waitingTimer.cancel();
        }
        waitingTimer = new DialogCountDownTimer(WAITING_DIALOG_DISMISS_TIMER, 1000L, 2, context, dialog);
        waitingTimer.onTick(WAITING_DIALOG_DISMISS_TIMER);
        waitingTimer.start();
    }

    /**
     * Shows the update notice. Nothing happens for a null context. The label change for type 2
     * runs after show, because the positive button does not exist before that. This dialog starts
     * no timer.
     */
    public void showUpdateNoticeDialog(final Context context, final int type, boolean showNeverNotice) {
        HnLog.info(TAG, "showUpdateNoticeDialog type=" + type + ", isShowNeverButton=" + showNeverNotice);
        if (context != null) {
            updateNoticeDialog = new DialogWrapper(createUpdateNoticeDialog(context, type, showNeverNotice));
            prepareDialog(context, updateNoticeDialog);
            updateNoticeDialog.show();
            registerCloseReceiver(context, updateNoticeDialog);
            focusPositiveButton(updateNoticeDialog);
            if (2 == type) {
                Resources resources = context.getResources();
                updateNoticeDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).setText(resources.getString(R.string.download_and_install));
            }
        }
    }

    /**
     * Shows the reboot prompt and reports that it was shown. Only type 6 starts the 20 s
     * auto-reboot countdown; types 4 and 5 wait for a button.
     */
    public void showRebootDialog(final Context context, final int type) {
        HnLog.info(TAG, "showVabRebootDialog type=" + type);
        if (context != null) {
            rebootDialog = new DialogWrapper(createRebootDialog(context, type));
            prepareDialog(context, rebootDialog);
            rebootDialog.show();
            reportDialogShown(context);
            registerCloseReceiver(context, rebootDialog);
            focusPositiveButton(rebootDialog);
            if (6 == type) {
                // 倒计时结束后自动重启
                startRebootTimer(context, rebootDialog);
            }
        }
    }

    /**
     * Shows the storage-full dialog unless one is already showing. It skips prepareDialog: the
     * window is made a keyguard dialog, it has its own key listener, and it registers neither the
     * close receiver nor the home-key receiver.
     */
    public void showClearCacheDialog(final Context context, String content) {
        HnLog.info(TAG, "showNotEnoughStorageSpaceDialog");
        if (context != null && content != null) {
            if (DialogUtils.isWrapperShowing(clearCacheDialog)) {
                HnLog.info(TAG, "showDownLoadErrorClearDialog is show");
                return;
            }
            clearCacheDialog = new DialogWrapper(createClearCacheDialog(context, content));
            clearCacheDialog.setCanceledOnTouchOutside(false);
            setDialogWindowType(clearCacheDialog);
            setClearDialogKeyListener(context);
            clearCacheDialog.show();
            focusPositiveButton(clearCacheDialog);
        }
    }

    /**
     * The persisted show flag is set before the null context check, so even a call with a null
     * context stops every later call from showing the dialog. Nothing in this class resets it.
     */
    public void showWaitingDownDialog(final Context context) {
        ConfigStore pieConfig = TallaVexApplication.getConfig();
        boolean isTvWaitingDownDialogShowFlag = pieConfig.isTvWaitingDownDialogShowFlag();
        HnLog.info(TAG, "showWaitingDownDialog isTvWaitingDownDialogShowFlag:" + isTvWaitingDownDialogShowFlag);
        if (isTvWaitingDownDialogShowFlag) {
            return;
        }
        pieConfig.setTvWaitingDownDialogShowFlag(true);
        if (context != null) {
            waitingDownDialog = new DialogWrapper(createWaitingDownDialog(context));
            prepareDialog(context, waitingDownDialog);
            waitingDownDialog.show();
            registerCloseReceiver(context, waitingDownDialog);
            focusPositiveButton(waitingDownDialog);
            startWaitingTimer(context, waitingDownDialog);
        }
    }

    /**
     * Closes the auto update dialog when a close-system-dialogs broadcast carries the "homekey"
     * reason; other reasons are logged and ignored.
     */
    private class HomeKeyReceiver extends BroadcastReceiver {
        private static final String homeKeyValue = "homekey";

        private static final String reasonKey = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HnLog.error(TAG, "The intent is invalid.");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                HnLog.error(TAG, "The action is invalid.");
                return;
            }
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                HnLog.info(TAG, "Receive home key, destroy the dialog.");
                String reason = IntentUtils.getStringExtra(intent, reasonKey);
                if (homeKeyValue.equals(reason)) {
                    // Always targets autoUpdateDialog, the only dialog that registers this
                    // receiver; destroyDialog then unregisters this receiver.
                    destroyDialog(context, autoUpdateDialog);
                }
            }
        }
    }

    /**
     * Countdown tied to one wrapper. dialogType chooses the label text and the end action: 0 is
     * auto update, 1 is reboot, 2 is waiting-down; any other value only logs.
     */
    private class DialogCountDownTimer extends CountDownTimer {
        private final Context dialogContext;

        private final DialogWrapper dialogHolder;

        private final int dialogType;

        DialogCountDownTimer(long millisInFuture, long countDownInterval, int type, Context context, DialogWrapper dialog) {
            super(millisInFuture, countDownInterval);
            this.dialogType = type;
            this.dialogContext = context;
            this.dialogHolder = dialog;
        }

        @Override
        public void onFinish() {
            HnLog.info(TAG, "onFinish mType=" + dialogType);
            if (dialogType == 0) {
                TvUpdateHelper.startUpdate();
                destroyDialog(dialogContext, dialogHolder);
            } else if (dialogType == 1) {
                destroyDialog(dialogContext, dialogHolder);
                ReportUtils.reportAutoReboot(dialogContext, ServiceFactory.create().getVersionIds(dialogContext));
                VabRebootUtils.reboot("auto");
            } else if (dialogType == 2) {
                enterStandbyOrScreenOff(dialogContext);
                destroyDialog(dialogContext, dialogHolder);
            } else {
                HnLog.info(TAG, "DialogCountDownTimer onFinish else");
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (DialogUtils.isWrapperShowing(dialogHolder)) {
                if (dialogType == 0) {
                    dialogHolder.getDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                            .setText(dialogContext.getString(R.string.auto_update_action, String.valueOf(millisUntilFinished / 1000)));
                } else if (dialogType == 1) {
                    dialogHolder.getDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                            .setText(dialogContext.getString(R.string.auto_reboot_action, String.valueOf(millisUntilFinished / 1000)));
                } else if (dialogType == 2) {
                    dialogHolder.getDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                            .setText(dialogContext.getString(R.string.auto_waiting_action, String.valueOf(millisUntilFinished / 1000)));
                } else {
                    HnLog.info(TAG, "DialogCountDownTimer onTick else");
                }
            }
        }
    }

    /**
     * Shared by both delay buttons of the notice dialog: records the delay, dismisses the dialog,
     * then saves the current time under the download key for type 2 and the update key for every
     * other type.
     */
    private void delayDialog(final Context context, final int type) {
        HnLog.info(TAG, "delayEventDeal");
        recordDelayState(context, type);
        DialogUtils.dismissWrapper(updateNoticeDialog);
        if (2 == type) {
            UpdateConstants.saveLong(context, "last_download_later_time", UpdateUtils.getCurrentTime());
        } else {
            UpdateConstants.saveLong(context, "last_update_later_time", UpdateUtils.getCurrentTime());
        }
    }

    /**
     * Returning true consumes the key. Only centre and enter return false, so the dialog's default
     * handling can press the focused button.
     */
    private static boolean ignoreKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // 确认键不消费，交给对话框处理
            return false;
        }
        return true;
    }

    /**
     * Fires 60 s after the firmware dialog is shown and goes through the same path as the button.
     */
    private void onFirmwareTimeout(FinishListener listener) {
        finishFirmwareError(listener, firmwareErrorDialog);
    }

    /**
     * Acts only while the dialog is showing, so a click followed by the timeout calls
     * listener.onFinish once. During a first-boot update it also ends that mode and finishes OOBE
     * before dismissing.
     */
    private void finishFirmwareError(FinishListener listener, DialogWrapper dialog) {
        if (!DialogUtils.isWrapperShowing(dialog)) {
            return;
        }
        if (listener != null) {
            listener.onFinish();
        }
        if (OobeConfig.getInstance().isFirstBootUpdate()) {
            HnLog.info(TAG, "The first boot update error, need finish oobe.");
            OobeConfig.getInstance().finishFirstBootUpdate();
            UpdateUtils.finishOobe();
        }
        DialogUtils.dismissWrapper(dialog);
    }

    /**
     * Gives the positive button D-pad focus; the null check covers a dialog whose button was not
     * created.
     */
    private void focusPositiveButton(DialogWrapper dialog) {
        if (dialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
        }
    }

    /**
     * Type 2 only reports event 518. Other types set the remind value to 1 and report the remind
     * state.
     */
    private void recordDelayState(final Context context, final int type) {
        if (type == 2) {
            ReportUtils.reportEvent(context, 518, TallaVexUtils.getCurrentVersion(context));
        } else {
            // 暂不升级设置通知栏重新提醒标识
            TallaVexApplication.getConfig().setInstallAndUpdataRemind(1);
            ReportUtils.reportRemindState(context, TallaVexUtils.getCurrentVersion(context), 0);
        }
    }

    /**
     * Reports the never-notice choice as event 531 for type 2 and 532 otherwise.
     */
    private void recordNeverNotice(final Context context, final int type) {
        if (type == 2) {
            ReportUtils.reportEvent(context, 531, TallaVexUtils.getCurrentVersion(context));
        } else {
            ReportUtils.reportEvent(context, 532, TallaVexUtils.getCurrentVersion(context));
        }
    }

    /**
     * Reports the install choice as event 517 for type 2 and 521 otherwise.
     */
    private void recordInstallState(final Context context, final int type) {
        if (type == 2) {
            ReportUtils.reportEvent(context, 517, TallaVexUtils.getCurrentVersion(context));
        } else {
            // 静默下载完成，立即安装
            ReportUtils.reportEvent(context, 521, TallaVexUtils.getCurrentVersion(context));
        }
    }

    /**
     * Home closes the dialog on any key action. Back acts only on ACTION_DOWN, so the matching
     * ACTION_UP falls through and returns false. After back, a TV product finishes the activity
     * only when InstallActivity is on top and stops the install first, while a non-TV product
     * always finishes it; a non-Activity context finishes nothing.
     */
    private boolean onClearDialogKey(final Context context, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (null == event) {
            HnLog.error(TAG, "The event object is null.");
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            HnLog.info(TAG, "cancel the dialog.");
            DialogUtils.dismissWrapper(clearCacheDialog);
            return true;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            DialogUtils.dismissWrapper(clearCacheDialog);
            if (context instanceof Activity) {
                if (TallaVexUtils.isActivityOnTop(InstallActivity.class.getName()) && TallaVexUtils.isTvProduct()) {
                    InstallManager.getInstance().stopInstall();
                    ((Activity) context).finish();
                }
                if (!TallaVexUtils.isTvProduct()) {
                    ((Activity) context).finish();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the clear-dialog handler this ignores the key action, so the back key's down event
     * already destroys the dialog and returns true.
     */
    private boolean onBackKey(final Context context, DialogWrapper dialog, DialogInterface dialogLogic, int keyCode, KeyEvent event) {
        if (null == event) {
            HnLog.error(TAG, "The event object is null.");
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            HnLog.info(TAG, "User click the back button, destroy the dialog.");
            destroyDialog(context, dialog);
            return true;
        }
        return false;
    }

    private void setBackKeyListener(final Context context, DialogWrapper dialog) {
        dialog.getDialog().setOnKeyListener((dialogLogic, keyCode, event) -> onBackKey(context, dialog, dialogLogic, keyCode, event));
    }

    private void setClearDialogKeyListener(final Context context) {
        clearCacheDialog.getDialog().setOnKeyListener((dialog, keyCode, event) -> onClearDialogKey(context, dialog, keyCode, event));
    }

    /**
     * Each null guard returns quietly, so a wrapper without a dialog or window keeps its default
     * window type.
     */
    private void setDialogWindowType(DialogWrapper dialog) {
        if (dialog == null) {
            return;
        }
        if (dialog.getDialog() == null) {
            return;
        }
        Window window = dialog.getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
    }

    /**
     * Enters standby when the standby model is saved and screen-off in all other cases, even when
     * no model is saved, then clears the saved model.
     */
    private void enterStandbyOrScreenOff(final Context context) {
        if (AutoUpdateManager.getInstance().isStandByModel()) {
            TvUpdateHelper.enterPowerMode(context, "standBy");
        } else {
            TvUpdateHelper.enterPowerMode(context, "screenOff");
        }
        AutoUpdateManager.getInstance().saveModel("");
    }

    /**
     * Destroying the dialog also cancels the waiting timer, so no power mode change follows.
     */
    private void onWaitingDelayClick(final Context context, DialogInterface dialog, int whichButton) {
        destroyDialog(context, waitingDownDialog);
    }

    /**
     * Enters the power mode right away instead of waiting for the countdown, then destroys the
     * dialog so the timer cannot trigger it again.
     */
    private void onScreenOffClick(final Context context, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "do screenOff");
        enterStandbyOrScreenOff(context);
        destroyDialog(context, waitingDownDialog);
    }

    /**
     * For type 6 the later choice runs handleAutoExecuteUpdate, which may move the TV into standby
     * or screen-off. Other types only save last_reboot_later_time. Destroying the dialog cancels
     * the reboot countdown.
     */
    private void onRebootDelayClick(final int type, final Context context, DialogInterface dialog, int whichButton) {
        // 点击暂不安装，更新记录有效期
        HnLog.info(TAG, "delay update");
        if (6 == type) {
            handleAutoExecuteUpdate(context);
        } else {
            UpdateConstants.saveLong(context, "last_reboot_later_time", UpdateUtils.getCurrentTime());
        }
        destroyDialog(context, rebootDialog);
        ReportUtils.reportRemindState(context, TallaVexUtils.getCurrentVersion(context), 0);
    }

    /**
     * The dialog is destroyed before the reboot so its countdown cannot fire a second reboot; the
     * result is reported as 106 and 20.
     */
    private void onRebootClick(final Context context, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "do reboot");
        destroyDialog(context, rebootDialog);
        ReportUtils.reportUpdateResult(context, 106, 20);
        VabRebootUtils.reboot("manul");
    }

    /**
     * Reports 519 for type 2 and 522 otherwise, then opens UpdateActivity. No explicit dismiss is
     * made here; it relies on the AlertDialog closing itself after a button click.
     */
    private static void onOptimizationClick(final int type, final Context context, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "forward to UpdateActivity");
        if (2 == type) {
            ReportUtils.reportEvent(context, 519, TallaVexUtils.getCurrentVersion(context));
        } else {
            ReportUtils.reportEvent(context, 522, TallaVexUtils.getCurrentVersion(context));
        }
        ActivityLauncher.startActivitySafely(context, new Intent(context, UpdateActivity.class));
    }

    private void onNoticeDelayClick(final Context context, final int type, DialogInterface dialog, int whichButton) {
        delayDialog(context, type);
    }

    /**
     * Saves the choice to stop notifying the user through AutoUpdateManager and dismisses the
     * notice without touching timers or receivers.
     */
    private void onNeverNoticeClick(final Context context, final int type, DialogInterface dialog, int whichButton) {
        // 取消通知
        HnLog.info(TAG, "never notice update");
        recordNeverNotice(context, type);
        AutoUpdateManager.getInstance().saveNoticeUserUpdate(false);
        DialogUtils.dismissWrapper(updateNoticeDialog);
    }

    private void onDelayClick(final Context context, final int type, DialogInterface dialog, int whichButton) {
        delayDialog(context, type);
    }

    /**
     * Type 2 opens UpdateActivity; every other type starts the update at once and dismisses the
     * notice.
     */
    private void onInstallClick(final Context context, final int type, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "do install");
        recordInstallState(context, type);
        if (2 == type) {
            openUpdateActivity(context, updateNoticeDialog);
        } else {
            dismissAfterInstall(updateNoticeDialog);
        }
    }

    /**
     * During a first-boot update this ends that mode but, unlike finishFirmwareError, does not
     * finish OOBE. Activity finishing follows the same product rules as the back key in
     * onClearDialogKey.
     */
    private void onClearCancelClick(final Context context, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "User click the cancle button.");
        if (OobeConfig.getInstance().isFirstBootUpdate()) {
            HnLog.info(TAG, "The first boot update error, need finish oobe.");
            OobeConfig.getInstance().finishFirstBootUpdate();
        }
        DialogUtils.dismissWrapper(clearCacheDialog);
        if (context instanceof Activity) {
            if (TallaVexUtils.isActivityOnTop(InstallActivity.class.getName()) && TallaVexUtils.isTvProduct()) {
                InstallManager.getInstance().stopInstall();
                ((Activity) context).finish();
            }
            if (!TallaVexUtils.isTvProduct()) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * The explicit dismiss and activity finish happen only after startActivity returns. When the
     * cleaning activity is missing, the exception is caught and only logged.
     */
    private void onClearNowClick(final Context context, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "User click clear_now button");
        try {
            Intent intent = new Intent();
            intent.setClassName(PACKAGE_TVSYSTEMMANAGER, ACTIVITY_TVTRASHCLEAN);
            // NEW_TASK is needed because the context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            DialogUtils.dismissWrapper(clearCacheDialog);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (ActivityNotFoundException e) {
            HnLog.warn(TAG, "TrashCleanActivity not found");
        }
    }

    private void onFirmwareOkClick(FinishListener listener, DialogInterface dialog, int whichButton) {
        HnLog.info(TAG, "User click the ok button.");
        finishFirmwareError(listener, firmwareErrorDialog);
    }

    /**
     * Fires on both gaining and losing focus. It cancels the auto-update countdown and puts back
     * the label without the timer, and reads autoUpdateDialog at that moment.
     */
    private void onButtonFocusChange(final Context context, View view, boolean hasFoucus) {
        if (autoUpdateTimer != null) {
            autoUpdateTimer.cancel();
        }
        autoUpdateDialog.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).setText(context.getString(R.string.auto_update_action_without_time_notice));
    }

    private void dismissAfterInstall(DialogWrapper dialog) {
        TvUpdateHelper.startUpdate();
        DialogUtils.dismissWrapper(dialog);
    }

    /**
     * NEW_TASK with CLEAR_TASK starts UpdateActivity in a fresh task, clearing any task it already
     * had, and works from a non-Activity context; the wrapper is dismissed after the start call.
     */
    private void openUpdateActivity(final Context context, DialogWrapper dialog) {
        Intent updateActiviryIntent = new Intent();
        updateActiviryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        updateActiviryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        updateActiviryIntent.setClass(context, UpdateActivity.class);
        context.startActivity(updateActiviryIntent);
        DialogUtils.dismissWrapper(dialog);
    }
}
