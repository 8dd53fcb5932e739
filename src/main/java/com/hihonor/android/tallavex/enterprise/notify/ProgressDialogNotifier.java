/*
 * Shows a non-cancellable spinner dialog while an install runs and dismisses it on success or
 * failure, adding the unpack-failed dialog on failure. Every method posts to the main looper, so
 * all dialog work runs on the UI thread in posting order. The single instance keeps the dialog
 * from the start event until the result.
 */
package com.hihonor.android.tallavex.enterprise.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.tallavex.tv.util.EnterpriseDialogManager;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

public class ProgressDialogNotifier implements InstallNotifier {
    private static ProgressDialogNotifier instance;

    /**
     * Application context rather than an activity, which is why the window type is set to an
     * overlay below.
     */
    private Context context = TallaVexApplication.getInstance();

    /**
     * Null before the start event and after a result; a result with no earlier start dismisses
     * nothing.
     */
    ProgressDialog progressDialog;

    public static synchronized ProgressDialogNotifier getInstance() {
        if (instance == null) {
            instance = new ProgressDialogNotifier();
        }
        return instance;
    }

    @Override
    public void showInstallStart() {
        OucLog.info("E_OUC", "startInstallNotify");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpgradeRemindDialogs.applyMagicTheme(TallaVexApplication.getInstance());
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.cota_install_environment_prepare));
                progressDialog.setTitle(context.getString(R.string.optimization_app_name));
                // Not cancellable, so it stays until a result event dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setInverseBackgroundForced(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                if (progressDialog.getWindow() != null) {
                    // A dialog built on a non-activity context needs a window type such as
                    // TYPE_APPLICATION_OVERLAY before it can be shown.
                    progressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                progressDialog.show();
            }
        });
    }

    @Override
    public void showInstallSuccess() {
        OucLog.info("E_OUC", "installSuccessNotify");
        // Posted to the main looper so it runs after the posted start has created the dialog.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    @Override
    public void showInstallFailed() {
        OucLog.info("E_OUC", "installFailedNotify");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Shown even when no progress dialog was open.
                EnterpriseDialogManager.getInstance().showUnpackFailedDialog();
            }
        });
    }
}
