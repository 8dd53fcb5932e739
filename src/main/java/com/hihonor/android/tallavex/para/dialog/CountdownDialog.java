/*
 * Shows a non-cancelable restart prompt for a pending update and, on some paths, counts down 20
 * seconds before it requests a reboot. showDialog builds the dialog through
 * ParaBaseDialog.buildAndShow. It then either shows the dialog while holding a partial wake lock
 * and a CPU resource, or falls back to a RESTART notification. CountdownHandler redraws the
 * remaining seconds once per second and reboots when they run out. Both buttons, the phone check
 * and the final tick end with dismissCountdownDialog and releaseWakeLock, so the pending tick, the
 * dialog field and the wake lock are cleared together.
 */
package com.hihonor.android.tallavex.para.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import app.ui.dialog.DialogFactory;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.RebootHelper;
import com.hihonor.android.tallavex.para.dialog.DialogConstant.DialogType;
import com.hihonor.android.tallavex.para.notification.NotifyConstant;
import com.hihonor.android.tallavex.para.notification.ParaNotifier;
import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.ThemeColorUtils;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;
import com.hihonor.tallavex.tv.util.TvUpdateHelper;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.dialog.DialogUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;

import java.util.List;

public class CountdownDialog extends ParaBaseDialog {

    private static final String LOG_TAG = "PARA_OUC";
    private static final String DIALOG_TAG = "com.hihonor.ouc/para_countdown_dialog";

    /**
     * Starting value for remainingSeconds; buildDialog also uses it for the first text, before any
     * tick has run.
     */
    private static final int COUNTDOWN_SECONDS = 20;
    private static final int TICK_INTERVAL_MS = 1000;
    private static final int MSG_COUNTDOWN = 101;
    /**
     * Works out to 25 * 1000 = 25000 ms, five seconds past the 20-tick countdown, so PowerManager
     * drops the lock by itself if no path releases it first.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 25 * TICK_INTERVAL_MS;

    /**
     * Reset to 20 by acquireWakeLock before each show and decremented once per handled tick; it is
     * the number drawn into the tip text.
     */
    private int remainingSeconds = COUNTDOWN_SECONDS;

    /**
     * Assigned only by CountdownHandler from the message object; acquireWakeLock and
     * dismissCountdownDialog set it back to null.
     */
    private DialogWrapper dialog = null;
    /**
     * Application context used for resources, services and notifications; buildDialog's own
     * context parameter only reaches the builder and the positive-button callback.
     */
    private Context context;

    private PowerManager.WakeLock wakeLock = null;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * this dialog, so every tick runs on that thread.
     */
    private CountdownHandler handler = new CountdownHandler();

    /**
     * Either COUNTDOWN or TV_STANDBY_OR_SCREEN_OFF when built by DialogFactory.create; it picks
     * the smart-home text, whether the countdown starts there, and the sleep handling in
     * buildRestartButton.
     */
    private DialogType dialogType;

    CountdownDialog(DialogType dialogType) {
        this.context = TallaVexApplication.getInstance();
        this.dialogType = dialogType;
    }

    @Override
    protected DialogWrapper.DialogBuilder buildDialog(Context context) {
        // The single-type import of app.ui.dialog.DialogFactory shadows the same-package
        // DialogFactory, so this calls the imported class.
        DialogWrapper.DialogBuilder dialogBuilder = DialogFactory.createDialogBuilder(context, 403);

        View content;
        String textColor = ThemeColorUtils.getTextColorHex(this.context, 33620227);
        String contentText;
        // Only a smart-home COUNTDOWN dialog gets the install text; every other case starts with
        // the 20-second countdown text, which the first tick redraws straight away.
        if (DeviceUtils.isSmartHome() && dialogType == DialogType.COUNTDOWN) {
            contentText = buildInstallMessage();
        } else {
            int second = COUNTDOWN_SECONDS;
            contentText = buildCountdownMessage(this.context, second, textColor);
        }

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout depends only on the device kind, not on dialogType; both layouts must contain
        // manually_install_tip, because the tip is looked up right after inflation and again on
        // every tick.
        if (DeviceUtils.isSmartHome()) {
            content = inflater.inflate(R.layout.tv_manually_install_dialog, null);
        } else {
            content = inflater.inflate(R.layout.manually_install_dialog, null);
        }

        HwTextView tip = content.findViewById(R.id.manually_install_tip);
        // The text is parsed as HTML, so markup in the string resources, such as the colour passed
        // to the countdown plural, is rendered rather than shown as raw text.
        tip.setText(Html.fromHtml(contentText));

        dialogBuilder.setContentView(content);

        // The negative button reboots at once; the positive button skips the reboot and leaves a
        // RESTART notification instead.
        dialogBuilder.applyNegativeButton((dialog, which) -> rebootNow(dialog, which));
        dialogBuilder.applyPositiveButton(
                (dialog, which) -> buildRestartButton(context, dialog, which));

        return dialogBuilder;
    }

    @Override
    public boolean showDialog(Context context) {
        DialogWrapper dialog = super.buildAndShow(context);
        boolean isNeedShow = false;

        if (dialog != null) {
            // winSet runs before show, so the window title, the show listener and the
            // non-cancelable flags are already in place when the dialog appears.
            winSet(dialog);

            // On smart-home devices the dialog is always shown. COUNTDOWN gets no tick and waits
            // for a button, with a wake lock that expires after 25 seconds.
            if (DeviceUtils.isSmartHome()) {
                // acquireWakeLock resets remainingSeconds and removes any pending tick, so it must
                // run before the first MSG_COUNTDOWN is sent.
                acquireWakeLock();
                dialog.show();
                if (dialogType == DialogType.TV_STANDBY_OR_SCREEN_OFF) {
                    // The dialog travels in msg.obj, and this first tick is delivered without
                    // delay.
                    Message.obtain(handler, MSG_COUNTDOWN, dialog).sendToTarget();
                }
                isNeedShow = true;
            } else if (!CommonUtils.isPhone()
                    && (UpgradeRemindDialogs.isLauncherTopApp(this.context)
                    || VeldaRoUtils.isParaVersionListShowing())) {
                acquireWakeLock();
                dialog.show();
                Message msg = Message.obtain(handler, MSG_COUNTDOWN, dialog);
                msg.sendToTarget();
                isNeedShow = true;
            } else {
                ParaNotifier.getInstance().showNotify(this.context, NotifyConstant.NotifyType.RESTART);
            }
        }

        // True only when the dialog was actually shown; a null dialog or the notification fallback
        // both give false.
        return isNeedShow;
    }

    /**
     * Removing the pending tick first keeps the handler from rebooting a second time; the wake
     * lock and CPU resource stay held until after the reboot request.
     */
    private void rebootNow(DialogWrapper dialog, int which) {
        dismissCountdownDialog();
        RebootHelper.reboot(context);
        releaseWakeLock();
    }

    /**
     * For TV_STANDBY_OR_SCREEN_OFF, sleeps once for each stored model that is set (twice if both
     * report true), then stores an empty model. Every type then dismisses, notifies and releases.
     */
    private void buildRestartButton(Context context, DialogWrapper dialog, int which) {
        if (dialogType == DialogType.TV_STANDBY_OR_SCREEN_OFF) {
            if (AutoUpdateManager.getInstance().isScreenOffModel()) {
                TvUpdateHelper.goToSleep(this.context, "screenOff");
            }
            if (AutoUpdateManager.getInstance().isStandByModel()) {
                TvUpdateHelper.goToSleep(this.context, "standBy");
            }
            // 清空关屏、待机升级标志
            AutoUpdateManager.getInstance().saveModel("");
        }
        dismissCountdownDialog();
        ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.RESTART);
        releaseWakeLock();
    }

    /**
     * Despite its name, it only sends an accessibility focus event to the tip view when the dialog
     * is shown; nothing is hidden.
     */
    private static void hideInstallTip(DialogWrapper dialog, DialogInterface dialogInterface) {
        HwTextView tip = (HwTextView) dialog.findViewById(R.id.manually_install_tip);
        SystemInfoUtils.sendAccessibilityFocusEvent(tip);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        remainingSeconds = COUNTDOWN_SECONDS;
        dismissCountdownDialog();

        PowerKitResourceManager.getInstance().applyCpuResource("keepAlive countdown dialog");

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOG_TAG);
            if (wakeLock != null) {
                wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            }
        }
    }

    /**
     * Nulling the field makes a second call skip release, but unapplyCpuResource runs on every
     * call.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        PowerKitResourceManager.getInstance().unapplyCpuResource();
    }

    /**
     * Non-cancelable both by back and by outside touch, so the dialog ends only through its
     * buttons, the countdown, or the phone check.
     */
    private void winSet(DialogWrapper dialog) {
        dialog.setWindowTitle(DIALOG_TAG);
        dialog.setOnShowListener(dialogInterface -> hideInstallTip(dialog, dialogInterface));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Removes every pending MSG_COUNTDOWN before dismissing, so no later tick can redraw or reboot
     * after this point.
     */
    private void dismissCountdownDialog() {
        if (handler != null) {
            handler.removeMessages(MSG_COUNTDOWN);
        }
        DialogUtils.dismissWrapper(dialog);
        dialog = null;
    }

    /**
     * The seconds value picks the plural form and is also the second format argument after the
     * colour; for example, 20 formats the locale's form for 20 with (textColor, 20).
     */
    private String buildCountdownMessage(Context context, int seconds, String textColor) {
        Resources res = context.getResources();
        return res.getQuantityString(R.plurals.para_dialog_count_down_message, seconds, textColor, seconds);
    }

    /**
     * The text depends on the first classify value and on whether more follow: first 3 gives
     * message_1 alone or message_4 with more, first 2 gives message_2 or message_5, and anything
     * else or an empty list gives message_3. For example, [2, 3] gives message_5.
     */
    private String buildInstallMessage() {
        int content;
        List<Integer> classifyList = VeldaRoUtils.getClassifyList();
        if (classifyList.isEmpty()) {
            LogUtil.logInfo(LOG_TAG, "para classifyList is empty");
            return context.getResources().getString(R.string.para_install_restart_night_off_message_3);
        }
        switch (classifyList.get(0)) {
            case 3:
                if (classifyList.size() > 1) {
                    content = R.string.para_install_restart_night_off_message_4;
                } else {
                    content = R.string.para_install_restart_night_off_message_1;
                }
                break;
            case 2:
                if (classifyList.size() > 1) {
                    content = R.string.para_install_restart_night_off_message_5;
                } else {
                    content = R.string.para_install_restart_night_off_message_2;
                }
                break;
            default:
                content = R.string.para_install_restart_night_off_message_3;
                break;
        }

        return context.getResources().getString(content);
    }

    private class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_COUNTDOWN) {
                // The dialog is taken from the message object so ticks work even though
                // dismissCountdownDialog nulled the field in acquireWakeLock.
                if (msg.obj instanceof DialogWrapper) {
                    dialog = (DialogWrapper) msg.obj;
                }
                // Checked on every tick: a phone ends the countdown with the RESTART notification
                // instead of a reboot.
                if (CommonUtils.isPhone()) {
                    LogUtil.logInfo(LOG_TAG, "is phone");
                    dismissCountdownDialog();
                    ParaNotifier.getInstance().showNotify(context, NotifyConstant.NotifyType.RESTART);
                    releaseWakeLock();
                    return;
                }
                // Trace from 20: the tick at 0 s draws 20 and leaves 19, and so on until the tick
                // at 19 s draws 1 and leaves 0. The tick at 20 s finds 0 and reboots.
                if (remainingSeconds > 0) {
                    if (dialog != null) {
                        Resources res = context.getResources();
                        String textColor = ThemeColorUtils.getTextColorHex(context, 33620227);
                        String contentText = buildCountdownMessage(context, remainingSeconds, textColor);
                        // The tip is looked up on every tick; if it is missing, the redraw is
                        // skipped but the count still goes down.
                        HwTextView tip = (HwTextView) dialog.findViewById(R.id.manually_install_tip);
                        if (tip != null) {
                            tip.setText(Html.fromHtml(contentText));
                        }
                    }
                    remainingSeconds--;
                    // A fresh Message is built from target, what and obj because the Looper
                    // recycles msg once handleMessage returns.
                    sendMessageDelayed(Message.obtain(msg.getTarget(), msg.what, msg.obj), TICK_INTERVAL_MS);
                } else {
                    // Running out of time takes the same path as the negative button.
                    dismissCountdownDialog();
                    RebootHelper.reboot(context);
                    releaseWakeLock();
                }
            }
        }
    }
}
