/*
 * A notice dialog in a system window. Its content and behavior depend on an integer type from 0 to
 * 5 passed to the constructor. onStart fills the title and subtitle for that type, colors the
 * title and schedules a follow-up: type 0 starts installation and dismisses after 5 s; type 1
 * starts the download service, calls the FinishListener and dismisses after 10 s. Back closes only
 * type 1 and also calls the listener; for the other types Back is swallowed. The screen is kept on
 * from construction until onStop.
 */
package com.hihonor.tallavex.tv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;
import com.hihonor.tallavex.tv.manager.InstallManager;
import com.hihonor.tallavex.tv.util.ConfigUtils;
import com.hihonor.tallavex.tv.util.UpdateCheckHandler;
import com.hihonor.ouc.R;
import com.hihonor.uikit.watch.hwtextview.widget.HwTextView;

import java.util.Objects;

public class UpdateNoticeDialog extends Dialog {

    private static final String TAG = "HnUpdateService";

    /**
     * 0 check information
     */
    private static final int DIALOG_TYPE_CHECK_INFORMATION = 0;

    /**
     * download notice
     */
    private static final int DIALOG_TYPE_DOWNLOAD_NOTICE = 1;

    /**
     * verify dialog
     */
    private static final int DIALOG_TYPE_VERIFY = 2;

    /**
     * the auth need dialog
     */
    private static final int DIALOG_TYPE_AUTH_NEED = 3;

    /**
     * the install condition prepare dialog
     */
    private static final int DIALOG_TYPE_CONDITION_PREPARE = 4;

    /**
     * the oversea ota upgrade desc
     */
    private static final int DIALOG_TYPE_OVERSEA_OTA_UPGRADE_DESC = 5;

    /**
     * the auto close delay time 5s, dialog notice
     */
    private static final int DIALOG_CHECK_CLOSE_DELAY = 5000;

    /**
     * the close dialog delay time 10s
     */
    private static final int DIALOG_DOWNLOAD_CLOSE_DELAY = 10000;

    /**
     * One of the DIALOG_TYPE constants. Other values keep the layout's default text, and
     * showDialogAction only logs them.
     */
    private int dialogType = DIALOG_TYPE_CHECK_INFORMATION;

    /* 标题内容 */
    private HwTextView titleView;

    /* 副标题内容 */
    private HwTextView subtitleView;

    private Context context;

    private String titleString;

    private String subtitleString;

    /**
     * May be null. It is called when a type 1 dialog ends, either by its timer or by Back.
     */
    private FinishListener finishListener;

    public UpdateNoticeDialog(Context context, int type, final FinishListener listener) {
        super(context, R.style.message_dialog_style);
        Objects.requireNonNull(context);
        Window under_window = getWindow();
        if (under_window != null) {
            // The keep-screen-on flag added here is cleared in onStop.
            under_window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
            under_window.addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        this.context = context;
        dialogType = type;
        finishListener = listener;
    }

    /**
     * 展示框操作
     */
    private void showDialogAction() {
        // Types 3, 4 and 5 reach the default branch and get no timer, so they stay open until
        // something else dismisses them. Each onStart posts a fresh timer, so showing the dialog
        // again schedules another one.
        switch (dialogType) {
            case DIALOG_TYPE_CHECK_INFORMATION:
                new Handler().postDelayed(() -> closeDialogAfterDelay(),
                        DIALOG_CHECK_CLOSE_DELAY);
                break;

            case DIALOG_TYPE_DOWNLOAD_NOTICE:
                new Handler().postDelayed(() -> onLongDelayElapsed(),
                        DIALOG_DOWNLOAD_CLOSE_DELAY);
                break;
            case DIALOG_TYPE_VERIFY:
                LogUtil.logWarn(TAG, "The verify dialog no need to handle it.");
                break;
            default:
                LogUtil.logWarn(TAG, "The type is invalid.");
                break;
        }
    }

    /**
     * 刷新弹框内容
     */
    private void refreshContent() {
        // Views are looked up here because onStart runs after onCreate has set the layout.
        titleView = findViewById(R.id.common_dialog_title);
        subtitleView = findViewById(R.id.common_dialog_subtitle);
        LogUtil.logInfo(TAG, "get dialog type ：" + dialogType);
        if (dialogType == DIALOG_TYPE_DOWNLOAD_NOTICE) {
            LogUtil.logInfo(TAG, "Get the download desc info");
            titleString = context.getString(R.string.download_notice_title);
            subtitleString = context.getString(R.string.download_notice_subtitle);
            titleView.setText(titleString);
            subtitleView.setText(subtitleString);
            subtitleView.setVisibility(View.VISIBLE);
        }

        if (dialogType == DIALOG_TYPE_VERIFY) {
            LogUtil.logInfo(TAG, "Get the download desc info");
            titleString = context.getString(R.string.verify_update_pkg);
            subtitleView.setVisibility(View.GONE);
            titleView.setText(titleString);
        }

        // Type 0 keeps the layout's title. It adds the power-off subtitle only in standby mode.
        if ((dialogType == DIALOG_TYPE_CHECK_INFORMATION) && AutoUpdateManager.getInstance().isStandByModel()) {
            subtitleString = context.getString(R.string.update_rom_done_power_off_desc);
            subtitleView.setText(subtitleString);
            subtitleView.setVisibility(View.VISIBLE);
        }
        if (dialogType == DIALOG_TYPE_AUTH_NEED) {
            titleString = context.getString(R.string.Emotion_50_installauth_request);
            titleView.setText(titleString);
            subtitleView.setVisibility(View.GONE);
        }

        if (dialogType == DIALOG_TYPE_CONDITION_PREPARE) {
            titleString = context.getString(R.string.ecota_install_environment_prepare);
            titleView.setText(titleString);
            subtitleView.setVisibility(View.GONE);
        }

        if (dialogType == DIALOG_TYPE_OVERSEA_OTA_UPGRADE_DESC) {
            titleView.setText(context.getString(R.string.ecota_upgrade_desc));
            subtitleString = context.getString(R.string.update_done_reboot_desc);
            subtitleView.setText(subtitleString);
            subtitleView.setVisibility(View.VISIBLE);
        }
        // Needs titleView, which was looked up above.
        applyTextColor(); // 修改文字颜色
        showDialogAction();
    }

    /**
     * 延时关闭
     */
    private void closeDialogAfterDelay() {
        uiClose();
    }

    /**
     * 开始安装并关闭弹出框
     */
    private void uiClose() {
        // 执行安装操作
        InstallManager.getInstance().startInstall(TallaVexApplication.getInstance(), true);
        dismiss();
    }

    /**
     * 延时结束后完成并关闭弹出框
     */
    private void onLongDelayElapsed() {
        completeAndFinish();
    }

    /**
     * 修改文案字体颜色
     */
    private void applyTextColor() {
        // Types 0 and 5 get the warning color. Every other type gets the secondary text color.
        if (dialogType != DIALOG_TYPE_CHECK_INFORMATION && dialogType != DIALOG_TYPE_OVERSEA_OTA_UPGRADE_DESC) {
            titleView.setTextColor(ConfigUtils.secondaryTextColor());
        } else {
            titleView.setTextColor(ConfigUtils.warningColor());
        }
    }

    /**
     * 处理返回键
     *
     * @param event 按键事件
     * @return 是否消耗掉按键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A null event is neither handled nor passed on.
        if (event == null) {
            LogUtil.logError(TAG, "The event object is null.");
            return false;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (dialogType == DIALOG_TYPE_DOWNLOAD_NOTICE) {
                    LogUtil.logInfo(TAG, "Notice use download package on background, cancel the dialog.");
                    // Back on a download notice calls the listener but does not start the download
                    // service, unlike the timeout.
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                    dismiss();
                } else {
                    LogUtil.logInfo(TAG, "No need dismiss the dialog.");
                }
                // Back is consumed for every type, so the default dialog cancel never runs.
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshContent in onStart depends on this layout being set.
        setContentView(R.layout.common_dialog_layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Content and timers are set up again on every start.
        refreshContent();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logInfo(TAG, "Enter the onStop method.");
        Window underWindow = getWindow();
        if (underWindow != null) {
            underWindow.clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * complete and finish notice dialog
     */
    private void completeAndFinish() {
       UpdateCheckHandler updateCheckHandler = new UpdateCheckHandler();
       // Starts the download service from the application context, then notifies the listener and
       // dismisses.
       updateCheckHandler.startDownloadService(TallaVexApplication.getInstance().getApplicationContext());

       if (finishListener != null) {
           finishListener.onFinish();

       }
       dismiss();
    }

}
