/*
 * Shows a confirmation dialog for downloading an app bundle extension named by a session id in the
 * launching intent. onCreate checks the intent and cloud ROM support, then looks up the
 * CloudRomExtInfo for that session in CloudRomExtInfoManager and either shows the dialog or
 * finishes at once. The dialog routes the user's choice to CloudRomManager: cancelExt on cancel,
 * on back or when offline, and startDownload when connected. Dismissing the dialog finishes the
 * activity, so the activity lives only as long as its dialog.
 */
package com.hihonor.android.tallavex.cloudrom.appbundle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.uimodule.utils.ToastHelper;
import com.hihonor.android.tallavex.cloudrom.bean.CloudRomExtInfo;
import com.hihonor.android.tallavex.cloudrom.manager.CloudRomManager;
import com.hihonor.android.tallavex.cloudrom.utils.CloudRomUtils;
import com.hihonor.android.tallavex.provider.AutoInstallPolicy;
import com.hihonor.android.tallavex.ui.activities.BaseOucActivity;
import com.hihonor.android.tallavex.util.ActivityUtils;
import com.hihonor.android.tallavex.util.IntentUtils;
import com.hihonor.android.tallavex.util.log.TallaVexLog;
import com.hihonor.ouc.R;

/**
 * Dialog activity for displaying app bundle messages and handling user confirmations.
 */
public class AppBundleActivity extends BaseOucActivity {
    /**
     * Default when the intent carries no session id; onCreate looks up only ids greater than zero,
     * so both this value and 0 end in finish.
     */
    private static final int INVALID_SESSION_ID = -1;

    private void showInstallConfirmDialog(final CloudRomExtInfo extInfo) {
        TallaVexLog.info("CLOUD_OUC", "showInstallConfirmDialog");
        ActivityUtils.adjustForDevice(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The message combines the app label for the extension's package with
        // Formatter.formatFileSize of the download size, which turns a byte count such as 2000000
        // into text like 2.0 MB.
        String message = mContext.getString(R.string.app_bundle_download_message, CloudRomUtils.getAppLabel(mContext,
                extInfo.getPackageName()), Formatter.formatFileSize(mContext, CloudRomUtils.getDownloadSize(extInfo)));
        final AlertDialog alertDialog = builder.setTitle(R.string.third_download_data_mobile_notify_title)
                .setMessage(message)
                .setNegativeButton(R.string.lf_app_download_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CloudRomManager.getInstance().cancelExt(extInfo);
                    }
                })
                .setPositiveButton(R.string.optimization_download_and_install_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Connectivity is checked at click time, not when the dialog opened; when
                        // offline, a toast is shown and the extension is cancelled instead of
                        // starting a download.
                        if (!AutoInstallPolicy.isNetworkConnected(mContext)) {
                            // Uses the application context, since this activity finishes as soon
                            // as the dialog is dismissed.
                            ToastHelper.showResToast(TallaVexApplication.getAppContext(), R.string.error_not_connection_toast,
                                    Toast.LENGTH_SHORT);
                            CloudRomManager.getInstance().cancelExt(extInfo);
                        } else {
                            CloudRomManager.getInstance().startDownload(extInfo);
                        }
                    }
                }).create();
        if (alertDialog != null) {
            // Listeners are attached after show(); because AlertDialog buttons dismiss the dialog,
            // this dismiss listener finishes the activity after either button is clicked.
            alertDialog.show();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back dismisses the dialog, cancels the extension and finishes, then returns
                    // false so default handling still runs; returning true for every other key
                    // consumes it so the dialog ignores it.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alertDialog.dismiss();
                        CloudRomManager.getInstance().cancelExt(extInfo);
                        finish();
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setActionBarEnabled(false);
        super.onCreate(savedInstanceState);
        ActivityUtils.applyWindowStyle(this);
        // requestFeature must run before any content view is set, or the framework throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        if (intent == null) {
            TallaVexLog.info("CLOUD_OUC", "onCreate intent is null");
            finish();
            return;
        }
        if (!CloudRomUtils.isSupportCloudRom()) {
            TallaVexLog.info("CLOUD_OUC", "onCreate not support cloud rom");
            finish();
            return;
        }
        ActivityUtils.applyInsets(this, getWindow().getDecorView());
        int sessionId = IntentUtils.getIntExtra(intent, "int.sessionId", INVALID_SESSION_ID);
        // Only positive ids are looked up; a session with no stored extension info finishes
        // without showing anything.
        if (sessionId > 0) {
            CloudRomExtInfo extInfo = CloudRomExtInfoManager.getInstance().getExtInfo(sessionId);
            if (extInfo != null) {
                showInstallConfirmDialog(extInfo);
            } else {
                finish();
            }
        } else {
            TallaVexLog.info("CLOUD_OUC", "onCreate finish");
            finish();
        }
    }

    @Override
    protected void processActionBarBack() {
        TallaVexLog.debug("CLOUD_OUC", "processActionBarBack");
    }
}
