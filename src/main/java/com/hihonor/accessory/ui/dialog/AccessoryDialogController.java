/*
 * Shows the firmware-update dialogs for one accessory, keyed by the id passed in, and carries out
 * the user's choice. showDialog is the entry point. It checks which screen is on top, maps the
 * control code through AccessoryUiHelper, and picks a failure, single-button, two-button or
 * prepare-install dialog, while message and button text come from the raw control code. The
 * failure, single-button and two-button dialogs are skipped while any of the three tracked
 * wrappers is showing. Those wrappers are what the dismiss and query methods read. Button handlers
 * report events, start downloads, open Bluetooth settings or send the user back to a fresh check.
 */
package com.hihonor.accessory.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.install.bean.AccessoryCategory;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.mvp.view.activity.CheckActivity;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.accessory.ui.notification.AccessoryNotifierRegistry;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.ActivityStackManager;
import com.hihonor.uimodule.dialog.DialogUtils;
import com.hihonor.uimodule.dialog.DialogWrapper;

import accessory2.AccessoryConfig;

import app.activity.ActivityTracker;
import app.broadcast.BroadcastUtil;

import java.text.NumberFormat;
import java.util.Optional;

/**
 * Description: 配件弹控弹窗
 *
 */
public class AccessoryDialogController {
    private static final String ACCESSORY_TAG = "ACC_OUC";

    /**
     * Key for every lookup here: stored firmware name, controller registry, report events,
     * notifier and activity-tracker matching.
     */
    private String accessoryId;

    /**
     * Application context, so the alert dialogs built on it are given a system alert window type
     * before showing.
     */
    private Context context;

    /**
     * Update controller for this accessory, fetched once in the constructor. It supplies category,
     * versions, error message and battery limit, and starts downloads.
     */
    private AccessoryUpdateManager accessoryController;

    private AccessoryDao accessoryProvider;

    /**
     * Source of configured message text keyed by firmware version, read by appendCustomMessage.
     */
    private AccessoryConfig messageResolver;

    /**
     * Built by DialogManager, which keeps one per accessory id. The theme is applied to the
     * application context before any builder uses it.
     */
    protected AccessoryDialogController(@NonNull String accessoryId) {
        this.accessoryId = accessoryId;
        this.context = TallaVexApplication.getInstance();
        UpgradeRemindDialogs.applyMagicTheme(context);
        this.messageResolver = AccessoryConfig.getInstance();
        this.accessoryProvider = AccessoryDao.getInstance();
        this.accessoryController = ControllerRegistry.obtainControllerByMac(accessoryId);
    }

    /**
     * Adds the generic update title only when the top screen is not matched to this accessory; on
     * that screen the dialog has no title.
     */
    private void setUpdateTitle(AlertDialog.Builder builder) {
        if (!ActivityTracker.getInstance().isTopNameMatch(accessoryId)) {
            builder.setTitle(R.string.accessory_update);
        }
    }

    /**
     * Maps a raw control code to message text. A code with no case, such as 300, gives an empty
     * string. Several codes share a text, e.g. 110, 140 and 170 all give the unzip-failure string.
     * When AccessoryUiHelper allows the code, appendCustomMessage may swap in configured text.
     */
    private String getDialogMessage(int controlCode) {
        OucLog.debug(ACCESSORY_TAG, "getDialogMessage controlCode:" + controlCode);
        String message = "";
        // Firmware name, used as a format argument by the failure, battery and charge-case
        // strings.
        String deviceName =
                accessoryProvider.queryFirmwareNameByMac(context, accessoryId);
        switch (controlCode) {
            case 70: {
                message = context.getString(R.string.accessory_download_fail);
                break;
            }
            case 110:
            case 140:
            case 170: {
                message = context.getString(R.string.accessory_unzip_fail);
                break;
            }
            case 200: {
                message = context.getString(R.string.update_fail_default, deviceName);
                break;
            }
            case 210: {
                message = context.getString(R.string.update_forbid_default);
                break;
            }
            case 220: {
                message = context.getString(R.string.install_update_package_error);
                break;
            }
            case 230: {
                message = getDisconnectMessage();
                break;
            }
            case 240:
            case 270: {
                message = getBatteryInsufficientMessage(deviceName);
                break;
            }
            case 250:
            case 280: {
                message = context
                        .getString(R.string.accessory_charge_case_error, deviceName);
                break;
            }
            case 260:
            case 290: {
                message = context
                        .getString(R.string.accessory_charge_case_open, deviceName);
                break;
            }
            case 310: {
                message = context.getString(R.string.accessory_firmware_upgraded_later);
                break;
            }
            case 320: {
                message = context.getString(R.string.accessory_tws_box_cover);
                break;
            }
            default:
                break;
        }
        return AccessoryUiHelper.isStatusAllowed(controlCode) ? appendCustomMessage(message) : message;
    }

    /**
     * The pogopin category gets the pogopin disconnect text; any other category gets the Bluetooth
     * disconnect text.
     */
    private String getDisconnectMessage() {
        return AccessoryCategory.isPogopinDevice(accessoryController.getCategory())
                ? context.getString(R.string.accessory_device_pogopin_disconnect)
                : context.getString(R.string.accessory_notification_bluetooth_disconnect);
    }

    /**
     * Turns the controller's retry limit into a locale percent. A limit of 20 becomes 0.2 and
     * formats as 20% in an English locale, then fills the battery string together with the device
     * name.
     */
    private String getBatteryInsufficientMessage(String deviceName) {
        double electricity = accessoryController.getRetryLimit() / 100.0;
        String percentElectricity =
                NumberFormat.getPercentInstance().format(electricity);
        return context.getString(R.string.accessory_battery_insufficient, deviceName,
                percentElectricity);
    }

    /**
     * Returns the configured text in place of message rather than adding to it. The version is the
     * target version, or the current firmware version when no target is set, and the lookup also
     * keys on the controller's error message. An absent or empty result keeps the built-in
     * message.
     */
    private String appendCustomMessage(String message) {
        String version = accessoryController.getTargetVersion();
        if (TextUtils.isEmpty(version)) {
            version = accessoryController.getFirmwareModel().getVersion();
        }
        Optional<String> optional =
                messageResolver.getOptional(version, accessoryController.getErrorMessage());
        if (optional.isPresent() && !TextUtils.isEmpty(optional.get())) {
            return optional.get();
        }
        return message;
    }

    /**
     * The acknowledge label is set before the switch, so every code ends with it except 220 and
     * non-pogopin 230. Code 220 gets the confirm label. Code 230 on a non-pogopin device gets the
     * go-to-settings label, matching handleSingleButtonClick, which opens Bluetooth settings for
     * that case.
     */
    private String getSingleButtonText(int controlCode) {
        OucLog.debug(ACCESSORY_TAG, "getSingleButtonText controlCode:" + controlCode);
        String message = context.getString(R.string.accessory_know);
        switch (controlCode) {
            case 200:
            case 210:
            case 240:
            case 250:
            case 260:
            case 270:
            case 280:
            case 290:
            case 310: {
                message = context.getString(R.string.accessory_know);
                break;
            }
            case 220: {
                message = context.getString(R.string.accessory_sure);
                break;
            }
            case 230: {
                if (AccessoryCategory.isPogopinDevice(accessoryController.getCategory())) {
                    message = context.getString(R.string.accessory_know);
                } else {
                    message = context.getString(R.string.accessory_goto_set);
                }
                break;
            }
            default:
                break;
        }
        return message;
    }

    /**
     * 显示非WLAN下载提示弹窗
     */
    public void showNoWifiDialog() {
        // Asks before downloading without WLAN. No check for other showing dialogs is made, and
        // the new wrapper replaces whatever the dialog field held. Both buttons report the choice;
        // confirming starts the download.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        setUpdateTitle(builder);
        builder.setMessage(R.string.Emotion15_download_limit_nowifi_notify);
        builder.setPositiveButton(R.string.accessory_sure,
                (dialogInterface, i) -> onNoWifiConfirmed(dialogInterface, i));

        builder.setNegativeButton(R.string.accessory_cancel,
                (dialogInterface, i) -> onNoWifiCancelled(dialogInterface, i));

        this.dialog = new DialogWrapper(builder.create());
        // Back and outside touches are ignored, so the user must pick a button. The system alert
        // type lets the dialog appear although it is built on the application context.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setSystemAlertType();
        dialog.show();
    }

    // 显示失败弹窗
    private void showDownloadFailDialog(int controlCode, boolean onMainActivity) {
        // Only one tracked dialog at a time: returns silently while any is showing. The title is
        // the stored firmware name and is left off when empty.
        OucLog.debug(ACCESSORY_TAG, "showDownloadFailDialog");
        if (isAnyDialogShowing()) {
            OucLog.debug(ACCESSORY_TAG, "showDownloadFailDialog is showing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = accessoryProvider.queryFirmwareNameByMac(context, accessoryId);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(getDialogMessage(controlCode));
        // Confirm sends the user back to a fresh check; cancel only closes.
        builder.setPositiveButton(R.string.accessory_sure,
                (dialogInterface, i) -> onDownloadFailConfirmed(onMainActivity, dialogInterface,
                        i));
        builder.setNegativeButton(R.string.accessory_cancel, (dialogInterface, i) -> onDownloadFailCancelled(
                dialogInterface, i));
        this.dialog = new DialogWrapper(builder.create());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setSystemAlertType();
        dialog.show();
    }

    private void showPogopinOrBluetoothDialog(int controlCode, boolean onMainActivity) {
        // With no category nothing is shown, since the choice between single and two buttons
        // depends on it.
        if (TextUtils.isEmpty(accessoryController.getCategory())) {
            return;
        }
        // Pogopin devices get an acknowledge-only dialog. Other devices get confirm and cancel,
        // and for raw code 230 confirm opens Bluetooth settings via handleSingleButtonClick.
        if (AccessoryCategory.isPogopinDevice(accessoryController.getCategory())) {
            showSingleButtonDialog(controlCode, onMainActivity);
        } else {
            showTwoButtonDialog(controlCode, onMainActivity);
        }
    }

    private void showSingleButtonDialog(int controlCode, boolean onMainActivity) {
        OucLog.debug(ACCESSORY_TAG, "showSingleButtonDialog controlCode:" + controlCode);
        if (isAnyDialogShowing()) {
            OucLog.debug(ACCESSORY_TAG, "showSingleButtonDialog is showing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Falls back to the controller's firmware name when the stored name is empty.
        String title = accessoryProvider.queryFirmwareNameByMac(context, accessoryId);
        if (TextUtils.isEmpty(title)) {
            title = accessoryController.getFirmwareName();
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(getDialogMessage(controlCode));
        builder.setPositiveButton(getSingleButtonText(controlCode),
                (dialogInterface, i) -> onSingleButtonClicked(controlCode, onMainActivity,
                        dialogInterface, i));
        // Recorded before showing, so isPogopinDisconnectShowing can tell which message this
        // dialog carries.
        lastSingleButtonCode = controlCode;
        // Kept apart from the dialog field, so dismissSingleButtonDialog can close this one alone.
        this.singleButtonDialog = new DialogWrapper(builder.create());
        singleButtonDialog.setCanceledOnTouchOutside(false);
        singleButtonDialog.setCancelable(false);
        singleButtonDialog.setSystemAlertType();
        singleButtonDialog.show();
    }

    private void showTwoButtonDialog(int controlCode, boolean onMainActivity) {
        OucLog.debug(ACCESSORY_TAG, "showDownloadFailDialog");
        if (isAnyDialogShowing()) {
            OucLog.debug(ACCESSORY_TAG, "showDownloadFailDialog is showing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = accessoryProvider.queryFirmwareNameByMac(context, accessoryId);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(getDialogMessage(controlCode));
        // Confirm runs the same click handling as the single-button dialog, using the raw code.
        builder.setPositiveButton(R.string.accessory_sure,
                (dialogInterface, i) -> onTwoButtonClicked(controlCode, onMainActivity,
                        dialogInterface, i));
        builder.setNegativeButton(R.string.accessory_cancel,
                (dialogInterface, i) -> onTwoButtonCancelled(dialogInterface, i));
        this.dialog = new DialogWrapper(builder.create());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setSystemAlertType();
        dialog.show();
    }

    /**
     * No action needed: an AlertDialog button closes the dialog by itself.
     */
    private static void onDownloadFailCancelled(DialogInterface dialogInterface, int i) {
    }

    private static void onTwoButtonCancelled(DialogInterface dialogInterface, int i) {
    }

    /**
     * Reports the confirm and shows a download-start notification only when the top screen is not
     * matched to this accessory. It then starts the download through the controller.
     */
    private void onNoWifiConfirmed(DialogInterface dialogInterface, int i) {
        ReportManager.getInstance().reportDialogEvent(accessoryId, true, false, false, "y");
        if (!ActivityTracker.getInstance().isTopNameMatch(accessoryId)) {
            AccessoryNotifierRegistry.getNotifier(accessoryId).notifyDownloadStart();
        }
        accessoryController.autoDownload(false);
    }

    /**
     * Reports the refusal; no download is started.
     */
    private void onNoWifiCancelled(DialogInterface dialogInterface, int i) {
        ReportManager.getInstance().reportDialogEvent(accessoryId, true, false, false, "n");
    }

    private void onDownloadFailConfirmed(boolean onMainActivity, DialogInterface dialogInterface,
            int i) {
        OucLog.debug(ACCESSORY_TAG, "showDownloadFailDialog back to check");
        returnToCheckAgain(onMainActivity);
    }

    /**
     * 展示升级弹窗
     *
     * @param controlCode 弹窗类型code
     */
    public void showDialog(int controlCode) {
        // Does nothing unless the main entrance screen or a screen matched to this accessory is on
        // top. The switch runs on the mapped code, but every dialog receives the raw controlCode,
        // so texts and click actions follow the raw value. onMainActivity is captured here, not at
        // click time.
        OucLog.debug(ACCESSORY_TAG, "showDialog controlCode:" + controlCode);
        boolean onMainActivity =
                ActivityTracker.getInstance().isTopActivity(MainEntranceActivity.class.getName());
        if (onMainActivity) {
            OucLog.debug(ACCESSORY_TAG, "showDialog on MainEntranceActivity");
        } else if (!ActivityTracker.getInstance().isTopNameMatch(accessoryId)) {
            OucLog.debug(ACCESSORY_TAG, "showDialog do nothing");
            return;
        }
        int showDialogCode = AccessoryUiHelper.mapCaseCode(controlCode);
        switch (showDialogCode) {
            // 准备安装，仅在详情页显示
            case 303: {
                if (ActivityTracker.getInstance().isTopActivity(DetailVersionActivity.class.getName())) {
                    showPrepareInstallDialog();
                }
                break;
            }
            case 302: {
                // Closing the progress first matters, because isAnyDialogShowing counts it and
                // would otherwise block the dialog shown next.
                dismissPrepareInstallDialog();
                showDownloadFailDialog(controlCode, onMainActivity);
                break;
            }
            case 301: {
                dismissPrepareInstallDialog();
                showSingleButtonDialog(controlCode, onMainActivity);
                break;
            }
            case 230: {
                showPogopinOrBluetoothDialog(controlCode, onMainActivity);
                break;
            }
            // These codes only end the prepare-install progress.
            case 160:
            case 175: {
                dismissPrepareInstallDialog();
                break;
            }
            case 235: {
                // Closes the single-button dialog only if it is the one built for raw code 230.
                if (isPogopinDisconnectShowing()) {
                    dismissSingleButtonDialog();
                }
                break;
            }
            default:
                break;
        }
    }

    // 显示准备安装更新包弹窗
    private void showPrepareInstallDialog() {
        // The ProgressDialog is built on the top activity, not the application context, so it gets
        // no system alert type and belongs to that activity's window. It is skipped when there is
        // no activity or the progress is already up.
        Activity top = ActivityStackManager.getTopActivity();
        if (top == null || DialogUtils.isWrapperShowing(prepareInstallDialog)) {
            OucLog.debug(ACCESSORY_TAG, "showPrepareInstallDialog is showing");
            return;
        }
        String name = top.getClass().getSimpleName();
        OucLog.info(ACCESSORY_TAG, "showPrepareInstallDialog top =" + name);
        this.prepareInstallDialog = new DialogWrapper(new ProgressDialog(top));
        prepareInstallDialog.setMessage(context.getText(R.string.accessory_prepare_install));
        prepareInstallDialog.setCanceledOnTouchOutside(false);
        prepareInstallDialog.setCancelable(false);
        prepareInstallDialog.show();
    }

    /**
     * Handles the positive button of both single- and two-button dialogs. Code 220 returns to a
     * fresh check, and 230 on a non-pogopin device opens Bluetooth settings. Any other code needs
     * nothing beyond the dialog closing.
     */
    private void handleSingleButtonClick(int controlCode, boolean onMainActivity) {
        OucLog.debug(ACCESSORY_TAG, "handleSingleButtonClick controlCode:" + controlCode);
        switch (controlCode) {
            case 220: {
                returnToCheckAgain(onMainActivity);
                break;
            }
            case 230: {
                if (!AccessoryCategory.isPogopinDevice(accessoryController.getCategory())) {
                    AccessoryUiHelper.openBluetoothSettings(context);
                }
                break;
            }
            default:
                break;
        }
    }

    private void onSingleButtonClicked(int controlCode, boolean onMainActivity,
            DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        handleSingleButtonClick(controlCode, onMainActivity);
    }

    private void onTwoButtonClicked(int controlCode, boolean onMainActivity,
            DialogInterface dialogInterface, int i) {
        handleSingleButtonClick(controlCode, onMainActivity);
    }

    /**
     * Three outcomes. If the detail screen is on top and was opened from the main entrance, all
     * dialogs close, that screen finishes and the local check broadcast is sent. Otherwise, if the
     * dialog was shown off the main screen, the upgrade flag is set and CheckActivity starts.
     * Otherwise only the broadcast is sent. For example, onMainActivity=false with a detail screen
     * not opened from main takes the CheckActivity path.
     */
    private void returnToCheckAgain(boolean onMainActivity) {
        boolean fromMain = false;
        boolean onDetailActivity =
                ActivityTracker.getInstance().isTopActivity(DetailVersionActivity.class.getName());
        Activity activity = ActivityStackManager.getTopActivity();
        if (activity instanceof DetailVersionActivity) {
            fromMain = ((DetailVersionActivity) activity).isFromMainEntrance();
        }
        OucLog.info(ACCESSORY_TAG, "readyToCheckAgain: " + onDetailActivity + " " + fromMain);
        boolean done = false;
        if (onDetailActivity && fromMain) {
            dismissAll();
            activity.finish();
            done = true;
        }
        if (!done && !onMainActivity) {
            accessoryController.setUpgradeFlag(true);
            AccessoryUiHelper.startDetailActivity(context, CheckActivity.class, accessoryId);
        } else {
            BroadcastUtil.sendLocalBroadcastWithData("com.hihonor.tallavex.action.ACTION_CHECK_ACCESSORY",
                    accessoryId);
        }
    }

    /**
     * 释放
     */
    public void dismissAll() {
        // Closes all three wrappers, including the prepare-install progress.
        DialogUtils.dismissWrapper(singleButtonDialog);
        DialogUtils.dismissWrapper(dialog);
        DialogUtils.dismissWrapper(prepareInstallDialog);
    }

    /**
     * 释放
     */
    public void dismissSingleButtonDialog() {
        DialogUtils.dismissWrapper(singleButtonDialog);
    }

    /**
     * 释放 dialog
     */
    public void dismissPrepareInstallDialog() {
        OucLog.info(ACCESSORY_TAG, "dismissPrepareInstallDialog");
        DialogUtils.dismissWrapper(prepareInstallDialog);
    }

    /**
     * 判断提示配件断开弹窗是否打开
     *
     * @return 是否打开
     */
    public boolean isPogopinDisconnectShowing() {
        // True only while the single-button dialog is up and was last built for raw code 230, the
        // disconnect message.
        return DialogUtils.isWrapperShowing(singleButtonDialog)
                && lastSingleButtonCode == 230;
    }

    /**
     * 是否有弹窗正在显示
     *
     * @return true 有弹窗
     */
    public boolean isAnyDialogShowing() {
        // Guard used by the failure, single- and two-button dialogs and by
        // DialogManager.hasShowingAccessoryDialog. The no-WLAN dialog counts too, because it
        // shares the dialog field.
        return DialogUtils.isWrapperShowing(singleButtonDialog)
                || DialogUtils.isWrapperShowing(dialog)
                || DialogUtils.isWrapperShowing(prepareInstallDialog);
    }

    /**
     * volatile, so a read on another thread sees the latest wrapper reference.
     */
    private volatile DialogWrapper singleButtonDialog;

    /**
     * Shared by the no-WLAN, failure and two-button dialogs; each new one overwrites the reference
     * to the previous one.
     */
    private volatile DialogWrapper dialog;

    private volatile DialogWrapper prepareInstallDialog;

    /**
     * -1 until the first single-button dialog; after that it holds the raw code that dialog was
     * built for.
     */
    private int lastSingleButtonCode = -1;
}
