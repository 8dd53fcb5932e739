package com.hihonor.android.tallavex.newUI.cota;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.Toast;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.adapter.ActivityLauncher;
import com.hihonor.android.tallavex.adapter.ToastHelper;
import com.hihonor.android.tallavex.check.manual.NewVersionChecker;
import com.hihonor.android.tallavex.cota2.CotaAppUtils;
import com.hihonor.android.tallavex.cota2.CotaInstallHelper;
import com.hihonor.android.tallavex.install.manager.NightUpgradeManager;
import com.hihonor.android.tallavex.newThird.googlepai.GooglePaiCota;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.CotaInstaller;
import com.hihonor.android.tallavex.newThird.googlepai.cotainstall.CotaInstallerBase;
import com.hihonor.android.tallavex.newUtils.CotaFileUtils;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.CotaSettings;
import com.hihonor.android.tallavex.newUtils.CotaStringUtils;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.android.tallavex.ui.activities.MainEntranceActivity;
import com.hihonor.android.tallavex.updateauth.impl.UpdateAuthCallback;
import com.hihonor.android.tallavex.updateauth.manager.UpdateAuthManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.CotaUiHelper;
import com.hihonor.android.tallavex.util.SpaceCheckUtil;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.dialog.DialogUtils;

import app.tallavex.security.UpdateAuthHelper;
import app.executor.BackgroundExecutor;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller for managing COTA package installation workflow.
 * 
 * Handles system authentication, install state management, dialogs, and
 * installation operations for CotaNewVersionDetailsActivity.
 */
class CotaInstallController {

    /**
     * What value used for authentication results posted to the handler; its obj carries the status
     * code (0 success, otherwise the failure code).
     */
    private static final int AUTH_MSG_WHAT = 102;

    /**
     * Threshold shown to the user in the low battery message; 0.2 formats through the percent
     * formatter as "20%". The actual check is done by CotaManager.isBatterySufficient, not by this
     * value.
     */
    private static final double MIN_BATTERY_PERCENT = 0.2;

    /**
     * Refreshed by loadUpdatePackages before each use, so it reflects the install file paths at
     * that moment and may be null or empty.
     */
    private List<String> updatePackages;

    /**
     * Reference to the parent Activity for communication. This allows the
     * Controller to trigger UI updates and reset states.
     */
    private CotaNewVersionDetailsActivity activity;

    /**
     * Only the package missing dialog is stored here; other dialogs are shown without keeping a
     * reference, so onDestroyCleanup dismisses only this one.
     */
    private AlertDialog dialog = null;

    /**
     * Guards against showing the direct reboot countdown twice for the same controller when
     * handleAutoInstall is called again.
     */
    private boolean rebootDialogShown;

    /**
     * Created on the thread that builds the controller, so authentication results posted from the
     * background executor are handled on that thread.
     */
    private InstallHandler handler = new InstallHandler();

    private NewVersionChecker manualCheckManager = NewVersionChecker
            .getInstance();

    /**
     * Install callbacks may arrive off the UI thread, so every reaction is posted through
     * runOnUiThread before touching the activity.
     */
    private CotaInstallerBase.InstallCallback installListener = new CotaInstallerBase.InstallCallback() {
        @Override
        public void onStartInstall() {
            OucLog.info("COTA_OUC", "GooglePai--onStartInstall!");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.refreshChangeLogLayout();
                }
            });
        }

        @Override
        public void onInstallSucceeded(final int installType) {
            OucLog.info("COTA_OUC", "GooglePai--onInstallSuccess!");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.refreshChangeLogLayout();
                    // Type 2 closes the screen; types 1 and 3 show the completion view unless
                    // another apk must be started or a TME customization is ready, in which case
                    // the screen closes too.
                    if (installType == 2) {
                        activity.finish();
                    } else if (installType == 1
                            || installType == 3) {
                        if (!CotaManager.isNeedStartOneApk(activity, true)
                                && !CotaManager.isReadyStartTmeCustom()) {
                            activity.showInstallCompleteView();
                        } else {
                            OucLog.debug("COTA_OUC",
                                    "onInstallSuccess, need to start one apk, or it's TME customized");
                            activity.finish();
                        }
                    } else {
                        OucLog.debug("COTA_OUC",
                                "GooglePai--onInstallSuccess cotaInstallType = "
                                        + installType);
                    }
                }
            });
        }

        @Override
        public void onInstallFailed(int errCode) {
            OucLog.info("COTA_OUC", "GooglePai--onInstallFailed!");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Creates a new install controller bound to the specified activity.
     * 
     * @param activity
     *            The parent Activity
     */
    public CotaInstallController(CotaNewVersionDetailsActivity activity) {
        this.activity = activity;
        // The checker keeps this activity so a later startCheckNewVersion call can report into it.
        manualCheckManager.setActivity(activity);
    }

    /**
     * Handles "remind me later" action from update dialogs by clearing all
     * activities without proceeding with installation.
     */
    private void remindLater() {
        OucLog.info("COTA_OUC", "remindLater");
        // Passing true clears every activity, so the user leaves the whole update flow, not just
        // this screen.
        BaseOucActivity.clearActivities(true);
    }

    private void showUpgradeForbiddenDialog() {
        final AlertDialog.Builder builder = createAlertDialogBuilder();
        builder.setTitle(R.string.notify);
        builder.setMessage(R.string.optimization_upgrade_forbidden);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the download info before checking again so the new check starts
                        // from an empty download state.
                        activity.finish();
                        CotaManager
                                .getInstance().clearCotaDownloadInfo(activity,
                                        true);
                        manualCheckManager.startCheckNewVersion();
                    }
                });
        Dialog dialog = builder.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            // Back is allowed here, unlike the other dialogs; leaving that way skips the cleanup
            // and recheck done by the button.
            dialog.setCancelable(true);
        }
    }

    /**
     * Shows a dialog when the server reports an error during update
     * authentication.
     * 
     * The dialog has no title and no negative button - user can only click
     * positive button to finish the activity. The dialog is not cancelable.
     */
    private void showServerErrorDialog() {
        final AlertDialog.Builder builder = createAlertDialogBuilder();

        OucLog.debug("COTA_OUC",
                "showServerErrorDialog");
        builder.setMessage(R.string.Emotion_50_installauth_server_error)
                .setPositiveButton(
                        R.string.Emotion_40_install_data_space_not_enough_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Cancel runs before finish so the dialog is closed while the
                                // activity still exists.
                                dialog.cancel();
                                activity.finish();
                            }
                        });

        Dialog dialog = builder.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Shows a dialog when device has no network connection during system
     * authentication.
     * 
     * Offers a button to open the WiFi settings and a button that closes the
     * activity. The dialog is not cancelable and requires explicit action.
     */
    private void showNoNetworkWarnDialog() {
        final AlertDialog.Builder builder = createAlertDialogBuilder();
        OucLog.debug("COTA_OUC",
                "showSystemAuthNoNetworkWarnDialog");
        builder.setTitle(R.string.Emotion_50_installauth_no_network_tip)
                .setMessage(R.string.optimization_install_auth_no_network)
                .setPositiveButton(R.string.Emotion_50_network_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // The dialog stays open after opening WiFi settings, since it is
                                // not cancelable and only the negative button closes it.
                                CommonUtils.startActivityByAction(activity,
                                        Settings.ACTION_WIFI_SETTINGS);
                            }
                        })
                .setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                activity.finish();
                            }
                        });
        Dialog dialog = builder.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    private void showSystemAuthErrorToast() {
        ToastHelper.showToast(activity,
                R.string.Emotion_50_installauth_system_error,
                Toast.LENGTH_LONG);
    }

    /**
     * Launches the system authentication failed activity.
     * 
     * Starts CotaNewVersionDetailsActivity with action
     * SYSTEM_AUTH_FAILED. Uses FLAG_ACTIVITY_SINGLE_TOP |
     * FLAG_ACTIVITY_NEW_TASK to reuse an existing instance.
     * Uses safe activity launch with exception handling.
     */
    private void launchSystemAuthFailed() {
        // Start failed activity
        Intent failedActivityIntent = new Intent(activity,
                CotaNewVersionDetailsActivity.class);
        // This action is how the detail activity tells an authentication failure launch apart from
        // a normal one.
        failedActivityIntent
                .setAction("com.hihonor.android.tallavex.action.SYSTEM_AUTH_FAILED");
        failedActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.startActivitySafely(activity, failedActivityIntent);
    }

    /**
     * Unregisters the install result callback listener.
     */
    private void unregisterInstallListener() {
        if (installListener != null) {
            // A new installer is built with the current install type; this assumes the type has
            // not changed since registerInstallListener was called.
            new CotaInstaller(CotaSettings.getInstance()
                    .getCotaInstallType()).removeResultCallback(installListener);
        }
    }

    private void beginSystemUpdateAuth() {
        OucLog.info("COTA_OUC",
                " beginSystemUpdateBeforeInstallCota");
        // Authentication needs the network, so without one it stops before any auth flags are set
        // or the authenticating view is shown.
        if (!CommonUtils.isNetworkAvailable(activity)) {
            OucLog.debug("COTA_OUC",
                    "beginSystemUpdateBeforeInstallCota->no network when click update");
            showNoNetworkWarnDialog();
            return;
        }

        final UpdateAuthManager authManager = new UpdateAuthManager();
        final ArrayList authActions = authManager
                .buildAuthActions();
        // Flags are set true before the request and reset to false in both callbacks, so they only
        // stay set while a request is running.
        UpdateAuthHelper.setUpdateAuthItemsFlag(authActions, true);
        // The authenticating view is shown on the calling thread before the work moves to the
        // background.
        activity.showAuthingView();
        BackgroundExecutor.getInstance().execute(new Runnable() {

            public void run() {
                UpdateAuthCallback callback = new UpdateAuthCallback() {
                    @Override
                    public void onSuccess() {
                        // Each callback removes itself first so a single request never delivers
                        // more than one result.
                        authManager.removeCallback(this);
                        OucLog.debug(
                                "COTA_OUC",
                                "systemUpdateAuth return onSuccess");
                        UpdateAuthHelper.setUpdateAuthItemsFlag(authActions,
                                    false);
                        if (handler != null) {
                            // Success is posted as status 0, which handleSystemAuthComplete routes
                            // to startColdInstall.
                            Message.obtain(handler, AUTH_MSG_WHAT, 0)
                                    .sendToTarget();
                        }
                    }

                    @Override
                    public void onFailed(int errorCode) {
                        authManager.removeCallback(this);
                        OucLog.debug(
                                "COTA_OUC",
                                "systemUpdateAuth return onFailed errorCode:"
                                        + errorCode);
                        UpdateAuthHelper.setUpdateAuthItemsFlag(authActions,
                                    false);
                        if (handler != null) {
                            Message.obtain(handler, AUTH_MSG_WHAT, errorCode).sendToTarget();
                        }
                    }
                };
                authManager.addCallback(callback);
                authManager.systemUpdateAuth(activity, callback, false,
                        authActions);
            }
        });
    }

    private static void clearInstallState() {
        // Clears the install flags and cancels any scheduled night install for both HOTA and COTA,
        // so no pending install is left behind.
        CommonUtils.clearInstallFlags();
        NightUpgradeManager.getInstance().cancelBothHotaAndCota();
    }

    private void cancelDownload() {
        CotaManager.getInstance()
                .clearCotaDownloadInfo(TallaVexApplication.getInstance(), true);
    }

    private void processRestartAndInstall(boolean autoDialogShow,
            boolean isApkInstall, boolean isIncludeCotaApp) {
        long installSpace;
        boolean isLowSpace;
        // Internal free space is not enough.
        if (isIncludeCotaApp) {
            installSpace = SpaceCheckUtil.getRequiredDownloadSize()
                    + CotaAppUtils.getRequiredSpace();
            isLowSpace = !CotaAppUtils.isSpaceEnoughToInstall(installSpace);
            OucLog.info("COTA_OUC", "cota + cotaapp installSpace=" + installSpace
                    + ",isLowSpace:" + isLowSpace);
        } else {
            isLowSpace = !CotaFileUtils.isSpaceEnoughForCota();
            installSpace = SpaceCheckUtil.getRequiredDownloadSize();
        }

        if (isLowSpace) {
            // The required byte count is formatted for display, for example 1048576 bytes shows as
            // about 1.0 MB depending on locale.
            String info = Formatter.formatFileSize(activity, installSpace);
            showRemindLaterDialog(R.string.optimization_app_name,
                    activity.getResources().getString(
                            R.string.magic_install_data_space_not_enough, info),
                    R.string.Emotion_40_install_data_space_not_enough_button);

            // Space is checked before battery, so a device short on both only sees the space
            // message.
            return;
        }

        // Ensure that the battery power should more than 20%
        OucLog.info("COTA_OUC",
                "processRestartAndInstall isAutoInstallDialogShow is "
                        + autoDialogShow);
        if (!CotaManager.isBatterySufficient()) {
            String number = NumberFormat.getPercentInstance().format(
                    MIN_BATTERY_PERCENT);
            String low_power_tip = activity.getResources().getString(
                    R.string.software_update_download_battery_low, number);
            showRemindLaterDialog(R.string.optimization_app_name, low_power_tip,
                    R.string.yes);
            return;
        }
        OucLog.info("COTA_OUC", "processRestartAndInstall isAutoInstallDialogShow:"
                + autoDialogShow);
        // Routing priority is auto countdown first, then apk-only install, then authenticated COTA
        // install.
        if (autoDialogShow) {
            OucLog.info("COTA_OUC", "processRestartAndInstall start auto install");
            processAutoInstall(activity);
        } else if (isApkInstall) {
            startNormalApkInstall();
        } else {
            installCota();
        }

    }

    private void loadUpdatePackages() {
        updatePackages = com.hihonor.android.tallavex.newUtils.CotaFileUtils
                .getInitInstallFilePaths(activity);
    }

    private AlertDialog.Builder createAlertDialogBuilder() {
        return new AlertDialog.Builder(activity);
    }

    /**
     * Handles the completion of system authentication.
     * 
     * Dismisses the "authenticating" dialog and routes to appropriate handler
     * based on authentication status: -1 shows error toast, 1 launches failure
     * activity, -2 shows server error dialog, 0 starts cold installation.
     * 
     * @param msg
     *            Message containing auth status (Integer)
     */
    private void handleSystemAuthComplete(Message msg) {
        CotaUiHelper.dismissSystemAuthingDialog();
        // Defaults to 2, which matches none of the branches below, so a message without an Integer
        // does nothing after dismissing the authing dialog.
        int status = 2;
        if (msg.obj instanceof Integer) {
            status = (Integer) msg.obj;
        }
        OucLog.info("COTA_OUC",
                "handleWhenMsgSystemAuthComplete status=" + status);
        // Status -1 shows a toast, 1 opens the failure screen, -2 shows the server error dialog,
        // and 0 proceeds to install; any other code only dismisses the authing dialog.
        if (status == -1) {
            showSystemAuthErrorToast();
        } else if (status == 1) {
            launchSystemAuthFailed();
        } else if (status == -2) {
            showServerErrorDialog();
        } else if (status == 0) {
            startColdInstall();
        }
    }

    /**
     * Initiates the COTA installation process by starting the system update
     * authentication.
     */
    private void installCota() {
        OucLog.info("COTA_OUC", "installCota isSystemUpdateAuthSwitch");
        beginSystemUpdateAuth();
    }

    /**
     * Initiates normal apk installation.
     */
    private void startNormalApkInstall() {
        OucLog.info("COTA_OUC", "startNormalApkInstall");
        activity.showInstallingView();
        // The handler receives the result: what 16 means success, and 17, 18 and 19 mean failure.
        CotaInstallHelper.startPmsNormalInstall(handler);
    }

    private void processAutoInstall(Context context) {
        if (context != null) {
            OucLog.info("COTA_OUC", "processAutoInstall");
            com.hihonor.android.tallavex.newThird.googlepai.CotaDialogManager
                    .getInstance().startAutoInstallCountDown(context, true);
        }
    }

    /**
     * Starts the actual hot update installation.
     * 
     * Called after system authentication completes successfully. Shows the
     * upgrade forbidden dialog when upgrading is forbidden; otherwise cancels
     * the install notification, shows the "installing" view for install types
     * 1, 2 and 3, and starts the install.
     */
    private void startColdInstall() {
        // The forbidden check runs after authentication succeeds, so an authenticated install can
        // still be refused here.
        if (CommonUtils.isUpgradeForbidden()) {
            OucLog.info("COTA_OUC",
                    "buildNewVersionInfoXML Upgrade Forbidden return null");
            showUpgradeForbiddenDialog();
            return;
        }

        OucLog.info("COTA_OUC",
                "!!! COLD_INSTALLING TO INSTALL "
                        + com.hihonor.android.tallavex.newUtils.CotaFileUtils
                                .getFileNameForCotaInstall(activity)
                        + " size ="
                        + CotaSettings.getInstance()
                                .getCurrentPackageSize());

        CotaManager.cancelInstallNotification();
        int cotaInstallType = CotaSettings.getInstance()
                .getCotaInstallType();
        // For install types 1, 2 and 3 the installing view is shown before the hot install starts;
        // other types start without it.
        if (cotaInstallType == 2
                || cotaInstallType == 1
                || cotaInstallType == 3) {
            activity.showInstallingView();
        }

        GooglePaiCota.startCotaHotInstall();
    }

    /**
     * Registers the install result callback listener.
     * 
     * Creates a CotaInstaller with the current install type and sets up callback
     * listener to receive install status updates (start, success, failure, finish).
     */
    private void registerInstallListener() {
        if (installListener != null) {
            new CotaInstaller(CotaSettings.getInstance()
                    .getCotaInstallType()).addResultCallback(installListener);
        }
    }

    /**
     * Shows a dialog with a single positive button that triggers remindLater(),
     * after posting a reboot notification when a forced install is pending.
     * This dialog is not cancelable and requires explicit user action.
     * 
     * @param title
     *            The dialog title resource ID
     * @param content
     *            The dialog message content
     * @param positiveTextId
     *            The resource ID for positive button text
     */
    protected void showRemindLaterDialog(int title, String content,
            int positiveTextId) {
        final AlertDialog.Builder builder = createAlertDialogBuilder();
        OucLog.info("COTA_OUC", "showRemindLaterDialog");
        builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveTextId,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (com.hihonor.android.tallavex.newUtils.CotaSettings
                                        .getInstance().isForceInstallOne()) {
                                    String contentText = activity
                                            .getString(R.string.optimization_vdf_reboot_notification_content);
                                    // The notification text depends on state. With the COTA
                                    // property on and no hot install ready, it is the download
                                    // finished text, or the night text when night upgrade is on.
                                    // Otherwise it is the reboot notification content.
                                    CotaManager
                                            .showHeadsUpNotification(
                                                    2131241341,
                                                    (CotaSettings.getInstance()
                                                            .isCotaSystemPropEnabled())
                                                            && !GooglePaiCota
                                                                    .isCotaUpgradeAvailable() ? (!TallaVexApplication
                                                            .getConfig()
                                                            .isNightUpgradeSwitchOn() ? TallaVexApplication
                                                            .getInstance()
                                                            .getString(
                                                                    R.string.cota_log_download_finish)
                                                            : CotaStringUtils
                                                                    .getNightNotificationText(CotaStringUtils.Situation.INSTALLED_NIGHT_NOTIFICATION))
                                                            : contentText,
                                                    activity,
                                                    CotaNewVersionDetailsActivity.class,
                                                    "reboot_to_install", false);
                                }
                                // Runs whether or not the notification was posted, so the button
                                // always clears the activities.
                                remindLater();
                            }
                        });
        Dialog dialog = builder.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Shows a dialog when system authentication fails.
     * 
     * The dialog includes acknowledge button, dismiss listener and cancel listener
     * that both clean up downloads. The dialog is not cancelable.
     */
    protected void showSystemAuthFailedDialog() {
        // The failure is recorded before the dialog is built, so it is recorded even if the dialog
        // never shows.
        CommonUtils.onSystemAuthFailed();
        final AlertDialog.Builder builder = createAlertDialogBuilder();
        OucLog.debug("COTA_OUC",
                "showSystemAuthFailedDialog");
        builder.setTitle(R.string.magic_install_auth_failed_title)
                .setMessage(R.string.Emotion_50_installauth_failed)
                .setPositiveButton(R.string.button_know,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                                returnToMainEntrance(true);
                            }
                        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        OucLog.debug(
                                "COTA_OUC",
                                "showSystemAuthFailedDialog onDismiss");
                        // The dismiss and cancel listeners can both fire for one button press, so
                        // cancelDownload may run twice.
                        cancelDownload();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        OucLog.debug(
                                "COTA_OUC",
                                "showSystemAuthFailedDialog onCancel");
                        cancelDownload();
                    }
                });
        Dialog dialog = builder.show();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
    }

    /**
     * Shows a dialog when firmware packages are missing/invalid.
     * 
     * Clears all install-related state, dismisses any existing dialog, and shows a
     * new alert dialog with "Yes" button that triggers cleanup and clears the
     * activities. The dialog is not cancelable and requires explicit user action.
     * Resets engine level to 1.
     */
    protected void showPackageMissingDialog() {
        // Install state is cleared as soon as the dialog is shown, before the user presses
        // anything.
        clearInstallState();
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = createAlertDialogBuilder()
                .setTitle(R.string.notify)
                .setMessage(R.string.install_update_package_error)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Paths are read again at click time so the files removed are the
                                // ones present then.
                                loadUpdatePackages();
                                com.hihonor.android.tallavex.newUtils.CotaFileUtils
                                        .deleteFiles(updatePackages);
                                CotaManager
                                        .getInstance().cancelCotaDownload(
                                                activity);
                                CotaSettings.getInstance().setEngineLevel(1);
                                BaseOucActivity.clearActivities(true);
                            }
                        }).show();
        // Unlike the other dialogs, show() here is assumed to return a non-null dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Returns the user to the main entrance screen.
     * 
     * Launches MainEntranceActivity with FLAG_ACTIVITY_CLEAR_TOP to clear the
     * activity stack. Optionally clears all install state and activities.
     * 
     * @param isNeedClearState
     *            If true, clears install state and activities
     */
    protected void returnToMainEntrance(boolean isNeedClearState) {
        // Always go to main entrance
        Intent intent = new Intent(activity, MainEntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityLauncher.startActivitySafely(activity, intent);

        if (isNeedClearState) {
            // The launch reason is set before the activities are cleared, so the main entrance
            // sees it.
            TallaVexApplication.getConfig().setLaunchReason(1);
            clearInstallState();
            BaseOucActivity.clearActivities(true);
        } else {
            activity.finish();
        }
    }

    /**
     * Handles the install button click.
     * 
     * Shows a toast while a night upgrade is running. Otherwise:
     * - APK-only packages: starts apk install
     * - Completed hot install: reboots to install
     * - Normal cota: checks file existence and starts installation
     */
    protected void onInstallButtonClick() {
        // While a night upgrade is running, a manual install is refused with a toast and nothing
        // else changes.
        if (upgrade.night.NightUpgradeScheduler
                .isNightUpgradeFlag()) {
            upgrade.night.NightUpgradeScheduler
                    .showToast(
                            activity,
                            activity.getResources()
                                    .getString(
                                            R.string.Emotion_50_AB_installing));
            return;
        }
        // Applies only to manual clicks; handleAutoInstall does not reset the remind count.
        CotaManager.resetInstallRemindTimes();
        if (com.hihonor.android.tallavex.cota2.provider.ApkDataAccess
                .hasApkAndNotDownloading()) {
            OucLog.info("COTA_OUC",
                    "onClick install Button ,cota2 only apk install");
            checkAndInstall(false, true);
        } else if (GooglePaiCota.isCotaUpgradeAvailable()) {
            OucLog.info("COTA_OUC",
                    "cota hot install is completed,so restart");
            GooglePaiCota.rebootToInstallCota(activity);
        } else {
            checkAndInstall(false, false);
        }
    }

    /**
     * Handles install abort action.
     * 
     * Registers an install result callback listener and creates a CotaInstaller
     * with the current install type. Then calls resumeInstall with code 12.
     */
    protected void abortInstall() {
        registerInstallListener();
        // Code 12 is passed to resumeInstall as is. The listener is registered first so the result
        // of the resumed install reaches this screen.
        new CotaInstaller(com.hihonor.android.tallavex.newUtils.CotaSettings.getInstance()
                .getCotaInstallType()).resumeInstall(12);
    }

    /**
     * Performs cleanup operations when the controller is being destroyed.
     * 
     * Dismisses any showing dialog and unregisters the install callback listener
     * if the cota system property is enabled.
     */
    protected void onDestroyCleanup() {
        if (DialogUtils.isDialogShowing(dialog)) {
            dialog.dismiss();
            dialog = null;
        }
        // Unregisters only when the COTA property is enabled; otherwise a listener added through
        // abortInstall stays registered.
        if (com.hihonor.android.tallavex.newUtils.CotaSettings
                .getInstance().isCotaSystemPropEnabled()) {
            unregisterInstallListener();
        }
    }

    protected void handleAutoInstall(boolean isAutoInstallFlag,
            boolean isAutomaticCheckForNightUpgrade) {
        OucLog.info("COTA_OUC",
                "isAutoInstallFlag is " + isAutoInstallFlag);
        if (!isAutoInstallFlag) {
            return;
        }
        if (com.hihonor.android.tallavex.cota2.provider.ApkDataAccess
                .hasApkAndNotDownloading()) {
            OucLog.info("COTA_OUC", "auto install apk");
            checkAndInstall(false, true);
        } else if (com.hihonor.android.tallavex.newUtils.CotaSettings
                .getInstance().getCotaInstallType() == 0
                && !isAutomaticCheckForNightUpgrade) {
            if (rebootDialogShown) {
                OucLog.info("COTA_OUC",
                        "is already showed direct reboot dialog, return");
                return;
            }
            OucLog.info("COTA_OUC",
                    "is direct reboot,so auto reboot in 20s");
            rebootDialogShown = true;
            checkAndInstall(true, false);
        } else {
            // If the hot install is already done, nothing more is needed and the reboot prompt is
            // left to the user.
            if (GooglePaiCota.isCotaUpgradeAvailable()) {
                OucLog.info("COTA_OUC", "hot install finished");
                return;
            }
            checkAndInstall(false, false);
        }
    }

    /**
     * Checks firmware package integrity and initiates installation if valid.
     *
     * Validates the firmware package files and, when a cota app is included,
     * the cota app file. Shows the package missing dialog if a check fails;
     * otherwise delegates to processRestartAndInstall(), which checks storage
     * space and battery level.
     * 
     * @param autoDialogShow
     *            Whether to show auto-install countdown dialog
     * @see #processRestartAndInstall(boolean, boolean, boolean)
     * @see #showPackageMissingDialog()
     */
    protected void checkAndInstall(boolean autoDialogShow, boolean isApkInstall) {
        // Ensure that all the firmware packages exists
        boolean isIncludeCotaApp = com.hihonor.android.tallavex.cota2.provider.ApkDataAccess
                .hasValidNeedDownloadApk();
        loadUpdatePackages();
        // Firmware files are checked when present. When none are listed, a cota app alone is
        // enough to go on, provided its file exists.
        if (updatePackages != null && updatePackages.size() > 0) {
            boolean isPackageValid = CotaFileUtils
                    .verifyFirmwarePackage(updatePackages);
            if (isIncludeCotaApp) {
                isPackageValid = isPackageValid
                        && com.hihonor.android.tallavex.cota2.CotaAppUtils
                                .isCotaAppFileExists();
            }
            if (!isPackageValid) {
                OucLog.error("COTA_OUC", "the UpdatePackage has not been exists, refresh this application when re-login this page");
                showPackageMissingDialog();
                return;
            }
        } else {
            if (isIncludeCotaApp) {
                if (!com.hihonor.android.tallavex.cota2.CotaAppUtils
                        .isCotaAppFileExists()) {
                    OucLog.error("COTA_OUC",
                            "the app has not been exists, refresh this application when re-login this page");
                    showPackageMissingDialog();
                    return;
                }
            } else {
                OucLog.error("COTA_OUC",
                        "filePath is null!!");
                showPackageMissingDialog();
                return;
            }
        }
        processRestartAndInstall(autoDialogShow, isApkInstall, isIncludeCotaApp);
    }

    private class InstallHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTH_MSG_WHAT:
                    handleSystemAuthComplete(msg);
                    break;
                case 16:
                    activity.handleNormalInstallSuccess();
                    break;
                case 17:
                case 18:
                case 19:
                    activity.handleHotInstallFailed(msg.what);
                    break;
                default:
            }
            super.handleMessage(msg);
        }
    }
}
