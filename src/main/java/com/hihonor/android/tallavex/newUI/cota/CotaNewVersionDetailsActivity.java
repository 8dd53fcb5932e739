/*
 * Shows the found COTA version and its state, and offers download or install. Each launch, whether
 * the first one or through onNewIntent, reads the component again and then acts on the intent's
 * action: a restart dialog, an install check, an auto-install, a direct reboot, the installing
 * view or a mobile-data prompt. CotaInstallController does the install work and calls back into
 * the public view methods. The state field, set by refreshChangeLogLayout, decides what the button
 * does.
 */
package com.hihonor.android.tallavex.newUI.cota;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.hihonor.android.tallavex.cota2.CotaInstallHelper;
import com.hihonor.android.tallavex.download.newdownload.DownloadTaskManager;
import com.hihonor.android.tallavex.newBiz.reveiver.CotaInstallReceiver;
import com.hihonor.android.tallavex.newThird.googlepai.CotaDialogManager;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.download.provider.DownloadProviderManager;
import com.hihonor.android.tallavex.newUtils.protocol.CotaXmlParser.AutoVersionInfo.ComponentInfo;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.ouc.R;

/**
 * The COTA details screen: the found carrier update, its state and the install button. The
 * notifications, receivers and dialogs open it with an action naming the prompt to show.
 */
public class CotaNewVersionDetailsActivity extends BaseOucActivity {
    /** Action of a launch after a failed install authorisation. */
    public static final String ACTION_AUTH_FAILED = "com.hihonor.android.tallavex.action.SYSTEM_AUTH_FAILED";

    /**
     * Created in onCreate and released in onDestroy through onDestroyCleanup.
     */
    private CotaInstallController controller;

    private TextView titleView;

    private TextView statusView;

    private Button installButton;

    /**
     * State of the shown component (-1 none); 0 is a found package not downloaded yet.
     */
    private int state = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cota_new_version_details);
        titleView = findViewById(R.id.cota_details_title);
        statusView = findViewById(R.id.cota_details_status);
        installButton = findViewById(R.id.cota_details_install);
        Button laterButton = findViewById(R.id.cota_details_later);
        controller = new CotaInstallController(this);
        installButton.setOnClickListener(v -> {
            // State 0 means no file yet, so the button starts the download. In the only other
            // enabled state, 5, it goes to the controller.
            if (state == 0) {
                DownloadTaskManager.startDownload();
            } else {
                controller.onInstallButtonClick();
            }
        });
        laterButton.setOnClickListener(v -> finish());
        // Filled before the action is handled, so the screen shows the current row under any
        // dialog the action opens.
        refreshChangeLogLayout();
        handleAction(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this launch rather than the first one.
        setIntent(intent);
        refreshChangeLogLayout();
        handleAction(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the screen is in front, DownloadProviderManager shows its dialogs on it. The host
        // is cleared in onPause, before super, so no dialog is aimed at a screen leaving the
        // front.
        DownloadProviderManager.getInstance().setDialogHost(this);
    }

    @Override
    protected void onPause() {
        DownloadProviderManager.getInstance().setDialogHost(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroyCleanup();
        super.onDestroy();
    }

    private void handleAction(Intent intent) {
        // A launch with no action only refreshes the screen.
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_AUTH_FAILED:
                controller.showSystemAuthFailedDialog();
                break;
            // The reminder notification opens the screen with "reboot_to_install", so it shares
            // the restart dialog with the two restart prompts.
            case "reboot_to_install":
            case CotaDialogManager.ACTION_RESTART:
            case CotaDialogManager.ACTION_REMIND_REBOOT:
                showRestartDialog();
                break;
            case CotaDialogManager.ACTION_INSTALL:
                controller.checkAndInstall(true, false);
                break;
            case CotaInstallReceiver.POP_RESTART_DIALOG_ACTION:
                // A missing autoInstallFlag extra counts as false.
                controller.handleAutoInstall(intent.getBooleanExtra("autoInstallFlag", false), false);
                break;
            case CotaInstallReceiver.RESTART_RIGHT_NOW_ACTION:
                GooglePaiCota.rebootToInstallCota(this);
                break;
            case CotaInstallReceiver.UPDATE_UI_BG_INSTALLING_ACTION:
                showInstallingView();
                break;
            case "NetworkChangeToMobileData":
                // On mobile data the download waits for the user: going on starts it, and
                // cancelling leaves it as it is.
                DownloadProviderManager.getInstance().showDialog(true, new DownloadProviderManager.DownloadDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onGoOn() {
                        DownloadTaskManager.startDownload();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void showRestartDialog() {
        // Restart now reboots to install straight away; later only closes the dialog.
        new AlertDialog.Builder(this)
            .setTitle(R.string.cota_notification_title)
            .setMessage(R.string.optimization_vdf_reboot_notification_content)
            .setPositiveButton(R.string.cota_restart_now, (d, w) -> GooglePaiCota.rebootToInstallCota(this))
            .setNegativeButton(R.string.cota_later, null)
            .show();
    }

    /**
     * Shows the found version and its state.
     */
    public void refreshChangeLogLayout() {
        ComponentInfo info = CotaManager.getInstance().getComponentInfo(this);
        titleView.setText(getString(R.string.cota_details_version, CotaManager.getNewCotaVersionNumber()));
        // No component counts as -1. States 2, 3, 4 and 7 fall to the last branch, so a paused
        // download (3), for example, shows the download-finished text.
        state = info == null ? -1 : info.getState();
        int text;
        if (state == -1) {
            text = R.string.cota_state_none;
        } else if (state == 0) {
            text = R.string.cota_download_remind;
        } else if (state == 1) {
            text = R.string.cota_state_downloading;
        } else if (state == 5) {
            text = R.string.cota_state_ready;
        } else if (state == 8) {
            text = R.string.cota_state_installed;
        } else if (state == 6 || state == 10) {
            text = R.string.cota_state_failed;
        } else {
            text = R.string.cota_log_download_finish;
        }
        statusView.setText(text);
        installButton.setText(state == 0 ? R.string.cota_download : R.string.cota_install_now);
        // Only states 5 and 0 leave the button usable. State 1, for example, shows install now but
        // disabled.
        installButton.setEnabled(state == 5 || state == 0);
    }

    /**
     * Shows the authorisation check; the install controller closes the dialog when it ends.
     */
    public void showAuthingView() {
        statusView.setText(R.string.cota_state_checking);
        installButton.setEnabled(false);
        // The user cannot cancel the dialog; it is handed to CotaUiHelper, which holds it so it
        // can be closed from there.
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setMessage(R.string.cota_state_checking)
            .setCancelable(false)
            .show();
        CotaUiHelper.setSystemAuthingDialog(dialog);
    }

    public void showInstallingView() {
        statusView.setText(R.string.Emotion_50_AB_installing);
        installButton.setEnabled(false);
    }

    public void showInstallCompleteView() {
        statusView.setText(R.string.cota_state_installed);
        installButton.setEnabled(false);
    }

    public void handleNormalInstallSuccess() {
        // The shared success handling runs first, with the screen as the source, and then the view
        // shows installed.
        CotaInstallHelper.handleInstallSuccess(CotaInstallHelper.SOURCE_SCREEN);
        showInstallCompleteView();
    }

    /**
     * @param errCode the install status (17, 18, 19)
     */
    public void handleHotInstallFailed(int errCode) {
        CotaInstallHelper.handleInstallFail(errCode, CotaInstallHelper.SOURCE_SCREEN);
        // The code is appended to the failure text, for example "(18)", and the button is enabled
        // again so the user can retry.
        statusView.setText(getString(R.string.cota_update_failed) + " (" + errCode + ")");
        installButton.setEnabled(true);
    }
}
