/*
 * Base for the para update dialogs. Each subclass supplies a builder through buildDialog.
 * buildAndShow first dismisses whatever dialog the shared static holder still tracks, then builds
 * the new one, stores it in a fresh holder and returns it for the subclass to show. While it holds
 * a dialog, the holder is registered with the application as a background task, so at most one
 * para dialog is tracked at a time across all subclasses. Button presses go through
 * ParaDialogClickListener, whose fixed remindType, dialogType and buttonType decide whether to
 * report analytics, start a download or install, reboot, reset, post a reminder notification or
 * open the version list.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.content.Context;
import android.content.Intent;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.RebootHelper;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.database.ParaInfoManager;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.report.ParaHiAnalyticsReporter;
import com.hihonor.android.tallavex.para.report.ParaStatusReporter;
import com.hihonor.android.tallavex.para.ui.versionlist.ParaVersionListActivity;
import com.hihonor.android.tallavex.para.utils.ParaConstant;
import com.hihonor.android.tallavex.para.utils.ParaPreferences;
import com.hihonor.android.tallavex.para.utils.ParaRemindHelper;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.config.LongTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;

import app.para.policy.VeldaRoPolicy;
import torvano.ParaNoticeDispatcher;
import app.executor.Gate;

import java.util.List;

public abstract class ParaBaseDialog {
    /**
     * Button type codes given to ParaDialogClickListener; the listener switches on these strings,
     * not on the button index the dialog passes to onClick.
     */
    public static final String BUTTON_NEUTRAL = "0";
    public static final String BUTTON_POSITIVE = "1";
    public static final String BUTTON_ALTERNATE = "2";
    /**
     * Single holder shared by every subclass; volatile so that a dismissal on one thread is seen
     * by readers on another. Null means no para dialog is tracked.
     */
    private static volatile ParaDialogHolder dialogHolder;
    /**
     * Set by enableTimeRecord; recordLaunchTime writes the launch timestamp only after this has
     * been set.
     */
    private boolean timeRecordPending;

    public static void dismissDialog() {
        // Dismissing also clears the reference, so isDialogShowing then reports false and
        // buildAndShow starts from an empty holder.
        if (dialogHolder != null) {
            dialogHolder.dismiss();
            dialogHolder = null;
        }
    }

    public static boolean isDialogShowing() {
        // False when no holder exists; otherwise whatever the held dialog reports.
        return dialogHolder != null ? dialogHolder.isShowing() : false;
    }

    private static void reportDialogEvent(int dialogType, boolean isShow) {
        ParaStatusReporter.reportShowDialog(dialogType, isShow);
    }

    private static void createDialogHolder() {
        dialogHolder = new ParaDialogHolder();
    }

    protected DialogWrapper buildAndShow(Context context) {
        // Drops the previous dialog first so a new one never stacks on an older one. This also
        // leaves dialogHolder null, which is why a null builder makes this method return null.
        dismissDialog();
        // Themed styling is applied only on devices that are not smart-home devices.
        if (!DeviceUtils.isSmartHome()) {
            UpgradeRemindDialogs.applyMagicTheme(context);
        }
        DialogWrapper.DialogBuilder builder = buildDialog(context);
        if (builder != null) {
            createDialogHolder();
            // The holder's show only sets the system alert type; the caller still has to call show
            // on the returned dialog to display it.
            dialogHolder.setDialog(builder.create()).show();
        }
        return dialogHolder != null ? dialogHolder.getDialog() : null;
    }

    public void reportEventAsync(int dialogType, boolean isShow) {
        // Status reporting runs on the shared thread pool, so the caller does not wait on it.
        ThreadPoolManager.getInstance().execute(() -> reportDialogEvent(dialogType, isShow));
    }

    public boolean enableTimeRecord() {
        timeRecordPending = true;
        // Always returns false; its only effect is to arm timeRecordPending.
        return false;
    }

    protected void recordLaunchTime() {
        if (timeRecordPending) {
            LongTypeConfigEnum.LAST_LAUNCHER_DIALOG_TIME.writeValue(System.currentTimeMillis());
        }
    }

    /**
     * Returning null means no dialog is created, and buildAndShow then returns null.
     */
    protected abstract DialogWrapper.DialogBuilder buildDialog(Context context);

    /**
     * The default does nothing and returns false; subclasses override it to decide whether to
     * build and show a dialog.
     */
    public  boolean showDialog(Context context) {
        return false;
    }

    /**
     * Wraps the current DialogWrapper and stays registered with the application as a background
     * task, through the Gate interface, for as long as it holds one.
     */
    static class ParaDialogHolder implements Gate {
        private volatile DialogWrapper dialog = null;

        @Override
        public boolean isNotShowing() {
            // Null-safe: an empty holder counts as not showing.
            return !isShowing();
        }

        public void dismiss() {
            dialog.dismiss();
            // Unregisters from the application so the holder is not kept as a background task
            // after its dialog is gone.
            TallaVexApplication.getInstance().removeBackgroundTask(this);
        }

        DialogWrapper getDialog() {
            return dialog;
        }

        boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public boolean isDialogShowing() {
            return dialog.isShowing();
        }

        ParaDialogHolder setDialog(DialogWrapper dialog) {
            this.dialog = dialog;
            // Registration happens when a dialog is attached, which pairs with the removal in
            // dismiss.
            TallaVexApplication.getInstance().addBackgroundTask(this);
            return this;
        }

        void show() {
            // Only sets the system alert type on the window; displaying the dialog is left to the
            // caller.
            this.dialog.setSystemAlertType();
        }
    }

    /**
     * Click handler whose behaviour is fixed at construction. remindType selects the state check,
     * the analytics state and the positive action; dialogType selects the reminder notification;
     * buttonType selects which branch runs.
     */
    static class ParaDialogClickListener implements DialogWrapper.ButtonClickListener {
        private final String defaultButtonType = BUTTON_NEUTRAL;
        private Context context;
        private int remindType;
        private int dialogType;
        private String buttonType;

        ParaDialogClickListener(Context context, int remindType, int dialogType, String buttonType) {
            this.context = context;
            this.remindType = remindType;
            this.dialogType = dialogType;
            this.buttonType = buttonType;
        }

        private void handleNormalClick() {
            // With a network that is available and not roaming, the download is dispatched at once
            // and marked as started from a dialog; otherwise the NORMAL dialog is shown instead.
            if (VeldaRoUtils.isNetworkAvailableNotRoaming(TallaVexApplication.getInstance())) {
                ParaPreferences.getInstance().setIsFromDialogUpdate(true);
                ParaNoticeDispatcher noticeDispatcher = new ParaNoticeDispatcher();
                noticeDispatcher.dispatchDownload(false, false);
            } else {
                DialogFactory.create(DialogConstant.DialogType.NORMAL).showDialog(TallaVexApplication.getInstance());
            }
        }

        private void startUpdateCheck() {
            // Marks the update as started from a dialog and dispatches the install.
            ParaPreferences.getInstance().setIsFromDialogUpdate(true);
            ParaNoticeDispatcher noticeDispatcher = new ParaNoticeDispatcher();
            noticeDispatcher.dispatchInstall(false, null);
        }

        private void notifyByDialogType() {
            // Smart-home devices get no reminder notification. They only see the auto-update
            // suggestion dialog, and only when automatic download is off.
            if (DeviceUtils.isSmartHome()) {
                if (!ParaPreferences.getInstance().isAutoDownloadUpdate()) {
                    // 显示增量更新推荐开启增量自动更新消息
                    DialogFactory.create(DialogConstant.DialogType.TV_OPEN_AUTO_UPDATE)
                        .showDialog(TallaVexApplication.getInstance());
                }
                return;
            }

            // Each recognised dialogType posts a download or install reminder. 417, 416, 411 and
            // 408 first check the remind count and cancel the notification once it is exceeded,
            // while 420 and 421 post without that check. Other values, such as 418 and 422, only
            // log.
            if (dialogType == 417) {
                if (ParaRemindHelper.isDownloadRemindTimesExceeded()) {
                    ParaNotifier.getInstance().cancelNotification();
                } else {
                    ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.PARA_DOWNLOAD_REMIND);
                }
            } else if (dialogType == 411) {
                if (ParaRemindHelper.isInstallRemindTimesExceeded()) {
                    ParaNotifier.getInstance().cancelNotification();
                } else {
                    ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.PARA_INSTALL_REMIND);
                }
            } else if (dialogType == 416) {
                if (ParaRemindHelper.isDownloadRemindTimesExceeded()) {
                    ParaNotifier.getInstance().cancelNotification();
                } else {
                    ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.PARA_DOWNLOAD_REMIND);
                }
            } else if (dialogType == 408) {
                if (ParaRemindHelper.isInstallRemindTimesExceeded()) {
                    ParaNotifier.getInstance().cancelNotification();
                } else {
                    ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.PARA_INSTALL_REMIND);
                }
            } else if (dialogType == 412) {
                // 是否需要开启自动更新夜间任务
                if (VeldaRoPolicy.isAutoDownloadEnabled() || VeldaRoPolicy.isInstallPolicyActive()) {
                    VeldaRoPolicy.startNightJob();
                }
                // The restart notification is posted whether or not the night job was started.
                ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.RESTART);
            } else if (dialogType == 420) {
                ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.PARA_INSTALL_REMIND);
            } else if (dialogType == 421) {
                ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.PARA_DOWNLOAD_REMIND);
            } else {
                OucLog.info("PARA_OUC", "dialogType is unknown.");
            }
        }

        @Override
        public void onClick(DialogWrapper dialogWrapper, int whichButton) {
            // whichButton is not consulted; the stored buttonType decides the action.
            OucLog.info("PARA_OUC", "para dialog click remindType: " + remindType + "buttonType: " + buttonType);
            List<ParaComponent> componentList = ParaInfoManager.getInstance().getAllComponents();
            int mode = VeldaRoUtils.definiteVeldaRoMode(componentList);
            // Mode 0 selects the hot-update analytics states; any other mode selects the cold
            // ones.
            boolean isTvHotUpdate = mode == 0;
            // Only remindType 2 and 1 are reported and gated. If the para state no longer matches
            // the dialog (not downloaded for install, not idle for download), the notification is
            // cancelled and no button action runs. Other remind types skip both steps.
            if (remindType == 2) {
                // 增量更新包安装弹框点击量上报
                ParaHiAnalyticsReporter.reportComponentsClassify(componentList, buttonType,
                    isTvHotUpdate
                        ? ParaConstant.ParaComponentState.HOT_NEED_INSTALL.getValue()
                        : ParaConstant.ParaComponentState.COLD_NEED_INSTALL.getValue());
                if (!VeldaRoUtils.isParaStateDownloaded()) {
                    ParaNotifier.getInstance().cancelNotification();
                    OucLog.info("PARA_OUC", "is need to install false");
                    return;
                }
            } else if (remindType == 1) {
                // 增量更新包下载弹框点击量上报
                ParaHiAnalyticsReporter.reportComponentsClassify(componentList, buttonType,
                    isTvHotUpdate
                        ? ParaConstant.ParaComponentState.HOT_NEED_DOWNLOAD.getValue()
                        : ParaConstant.ParaComponentState.COLD_NEED_DOWNLOAD.getValue());
                if (!VeldaRoUtils.isParaStateIdle()) {
                    ParaNotifier.getInstance().cancelNotification();
                    OucLog.info("PARA_OUC", "is need to download false");
                    return;
                }
            }
            // Example: a listener built with remindType 2 and BUTTON_POSITIVE reaches
            // startUpdateCheck; the same remindType with BUTTON_NEUTRAL reaches
            // notifyByDialogType.
            switch (buttonType) {
                case ParaBaseDialog.BUTTON_NEUTRAL:
                    notifyByDialogType();
                    break;
                case ParaBaseDialog.BUTTON_POSITIVE:
                    if (remindType == 2) {
                        startUpdateCheck();
                    } else if (remindType == 3) {
                        RebootHelper.reboot(TallaVexApplication.getInstance());
                    } else if (remindType == 4) {
                        ParaInfoManager.getInstance().resumeDownloadsIfNetwork();
                    } else if (remindType == 5) {
                        VeldaRoUtils.resetVeldaRo(context);
                    } else if (remindType == 1) {
                        handleNormalClick();
                    }
                    break;
                case ParaBaseDialog.BUTTON_ALTERNATE:
                    Intent intent = new Intent();
                    intent.setClassName(context, ParaVersionListActivity.class.getName());
                    intent.putExtra("source", 1);
                    // NEW_TASK lets startActivity work from a context that is not an activity;
                    // CLEAR_TOP removes any activities above an existing version list instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }
}
