/*
 * Builds, at construction, the prompt that offers new firmware for one accessory, and records what
 * the user picks. The message leaves out file size on WLAN, may carry a configured reminder, and
 * may include an auto-download checkbox whose state is written to the update controller. Each of
 * the three buttons reports the choice with the checkbox state, removes this instance from
 * DialogManager and saves the checkbox. Download either starts at once or goes through the no-WLAN
 * dialog, and details opens the detail screen. show only displays the prebuilt dialog and records
 * that the reminder was shown.
 */
package com.hihonor.accessory.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hihonor.accessory.controller.AccessoryUpdateManager;
import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.model.report.ReportManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.accessory.ui.AccessoryUiHelper;
import com.hihonor.accessory.ui.mvp.view.activity.DetailVersionActivity;
import com.hihonor.accessory.ui.notification.AccessoryNotifierRegistry;
import com.hihonor.accessory.util.AccessoryUtils;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.ouc.R;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uimodule.dialog.DialogUtils;

import accessory2.AccessoryConfig;

import java.util.Optional;

/**
 * Description: 配件新版本提醒弹窗
 *
 */
public class NewVersionDialog {
    private static final String ACCESSORY_TAG = "ACC_OUC";

    private String accessoryId;

    private Context context;

    private AccessoryUpdateManager controller;

    /**
     * Built once in the constructor, so its text reflects the data at that moment.
     */
    private AlertDialog dialog;

    /**
     * Set only when setupAutoDownloadCheck shows the option; otherwise null, which reportChoice
     * and saveAutoDownloadSetting test for.
     */
    private HwCheckBox autoDownloadCheckBox;

    private View autoDownloadLayout;

    /**
     * 构造函数
     *
     * @param mac 配件mac
     */
    public NewVersionDialog(@NonNull String mac) {
        // The dialog is built immediately; show later only displays it.
        this.context = TallaVexApplication.getInstance();
        this.accessoryId = mac;
        this.controller = ControllerRegistry.obtainControllerByMac(mac);
        buildDialog();
    }

    private void buildDialog() {
        OucLog.debug(ACCESSORY_TAG, "show newVersionDialog");
        UpgradeRemindDialogs.applyMagicTheme(context);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog hosts it through setView.
        View view = inflater.inflate(R.layout.accessory_dialog_auto_download, null);
        HwTextView message = view.findViewById(R.id.message);
        message.setText(getDownloadMessage(accessoryId));
        // Configured reminder for the current firmware version; the extra line stays hidden when
        // none is configured.
        Optional<String> remind =
                AccessoryConfig.getInstance().getRemind(controller.getFirmwareModel().getVersion());
        if (remind.isPresent()) {
            HwTextView customizeMessage = view.findViewById(R.id.customizeMessage);
            customizeMessage.setVisibility(View.VISIBLE);
            customizeMessage.setText(remind.get());
        }
        setupAutoDownloadCheck(view);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        setButtons(view, builder);

        this.dialog = builder.create();
        // An application context has no activity window, so the overlay window type is what lets
        // this dialog be shown.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Compares the network type with TYPE_WIFI. On WLAN the text takes checksum and name;
     * otherwise it also takes the size, which Formatter turns from bytes into a unit-suffixed
     * string.
     */
    private String getDownloadMessage(String mac) {
        FirmwareFile file =
                AccessoryDao.getInstance().queryFirmwareByMac(context, mac);
        String checkSum = file.getChecksum();
        String formatFileSize =
                Formatter.formatFileSize(context, file.getFileSize());
        String firmwareName =
                AccessoryDao.getInstance().queryFirmwareNameByMac(context, mac);
        boolean network = NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
        return network
                ? context.getString(R.string.optimization_accessory_download_message_for_wifi,
                        checkSum, firmwareName)
                : context.getString(R.string.optimization_accessory_download_message, checkSum,
                        firmwareName, formatFileSize);
    }

    private void setButtons(View view, AlertDialog.Builder builder) {
        String title = context.getString(R.string.accessory_update);
        String buttonDownload = context.getString(R.string.accessory_download_and_update);
        String buttonDetail = context.getString(R.string.accessory_detail_info);
        String buttonLater = context.getString(R.string.accessory_later);
        builder.setView(view).setCancelable(false).setTitle(title)
                .setPositiveButton(buttonDownload, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports, then removes this instance from DialogManager before the
                        // network check, so even the no-network toast path leaves no cached
                        // dialog.
                        reportChoice("2");
                        DialogManager.removeNewVersionDialog(accessoryId);
                        if (!AccessoryUtils.isNetworkAvailable(context)) {
                            CommonUtils.showNetworkUnavailableToast(context);
                            return;
                        }
                        String state = controller.getFirmwareTag();
                        // The checkbox choice is saved before the auto-update flag is read below.
                        saveAutoDownloadSetting();
                        boolean isWifi =
                                NetworkUtils.getNetworkType(context) == 1;
                        boolean enabled = controller.isAutoUpdateEnabled();
                        // Mobile-data download needs auto-update enabled and tag all. Network type
                        // 1 or that case starts the download now; anything else goes through the
                        // accessory's no-WLAN dialog.
                        boolean allowMobile = enabled && "all".equalsIgnoreCase(state);
                        if (isWifi || allowMobile) {
                            AccessoryNotifierRegistry.getNotifier(accessoryId).notifyDownloadStart();
                            ControllerRegistry.obtainControllerByMac(accessoryId)
                                    .autoDownload(false);
                        } else {
                            DialogManager.getAccessoryDialog(accessoryId).showNoWifiDialog();
                        }
                    }
                }).setNegativeButton(buttonDetail, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the checkbox before opening the detail screen.
                        reportChoice("1");
                        DialogManager.removeNewVersionDialog(accessoryId);
                        saveAutoDownloadSetting();
                        AccessoryUiHelper.startDetailActivity(context, DetailVersionActivity.class,
                                accessoryId);
                    }
                }).setNeutralButton(buttonLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Later only reports, removes the instance and saves the checkbox.
                        reportChoice("0");
                        DialogManager.removeNewVersionDialog(accessoryId);
                        saveAutoDownloadSetting();
                    }
                });
    }

    /**
     * Each toggle writes the auto-update flag at once; saveAutoDownloadSetting writes it again on
     * a button press.
     */
    private void onAutoDownloadCheckChanged(CompoundButton buttonView, boolean isChecked) {
        controller.setAutoUpdate(isChecked);
    }

    private void reportChoice(String pressed) {
        // Visibility 0 is View.VISIBLE. With no option shown, both flags report false.
        boolean visible = autoDownloadLayout != null && autoDownloadLayout.getVisibility() == 0;
        boolean clicked = autoDownloadCheckBox != null && autoDownloadCheckBox.isChecked();
        ReportManager.getInstance().reportDialogEvent(accessoryId, false, visible, clicked,
                pressed);
    }

    /**
     * Acts only when the option was shown, writing the checked state to both controller flags.
     */
    private void saveAutoDownloadSetting() {
        if (autoDownloadLayout == null || autoDownloadCheckBox == null) {
            return;
        }
        if (autoDownloadLayout.getVisibility() == View.VISIBLE) {
            boolean checked = autoDownloadCheckBox.isChecked();
            controller.setAutoUpdate(checked);
            controller.setChooseAndAutoUpdate(checked);
        }
    }

    // 自动升级设置
    private void setupAutoDownloadCheck(View view) {
        // The option is skipped when the tag is null or none, or auto-update is already on, and
        // the fields then stay null. Tag wifi picks the WLAN title; any other tag picks the
        // all-networks title. The box starts checked when the controller reports an update
        // waiting.
        String tag = controller.getFirmwareTag();
        if (tag == null || "none".equalsIgnoreCase(tag)) {
            return;
        }
        if (controller.isAutoUpdateEnabled()) {
            return;
        }
        autoDownloadLayout = view.findViewById(R.id.auto_download_check_layout);
        autoDownloadLayout.setVisibility(View.VISIBLE);
        boolean wifi = "wifi".equalsIgnoreCase(tag);
        TextView title = view.findViewById(R.id.auto_download_textView);
        if (wifi) {
            title.setText(context.getResources().getString(R.string.accessory_auto_download_wifi_title));
        } else {
            title.setText(context.getResources().getString(R.string.accessory_auto_download_all_title));
        }
        boolean stat = controller.isUpdateWaiting();
        this.autoDownloadCheckBox = view.findViewById(R.id.auto_download_checkbox);
        autoDownloadCheckBox.setChecked(stat);
        autoDownloadCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAutoDownloadCheckChanged(buttonView, isChecked);
        });
    }

    /**
     * dismiss
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 是否显示
     *
     * @return boolean
     */
    public boolean isShowing() {
        return DialogUtils.isDialogShowing(dialog);
    }

    /**
     * 显示
     */
    public void show() {
        // Also records the reminder as shown for this accessory.
        dialog.show();
        AccessoryUtils.recordRemindShown(context, accessoryId);
    }
}
