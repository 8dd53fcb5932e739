/*
 * Shows a spinner dialog that the user cannot cancel while an install runs, and removes it when
 * the install reports success or failure. Creating and dismissing the dialog are both posted to
 * the main looper. The shared progressDialog field is therefore only touched on that thread, and a
 * dismissal posted after startInstallNotify runs after the dialog exists. On success the default
 * notifications are cancelled and the package type for starting an APK is recorded. On failure a
 * failure notification is shown unless the update is a combined HOTA and COTA one.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.util.UpdateTypeUtils;
import com.hihonor.android.tallavex.util.UpgradeRemindDialogs;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.ouc.R;

public class DialogInstallNotifier implements InstallNotifier {
    /**
     * Created lazily by getInstance; the synchronized method keeps two threads from building
     * separate instances.
     */
    private static DialogInstallNotifier instance;

    /**
     * Written and cleared only inside runnables on the main looper; null means no dialog is
     * showing.
     */
    ProgressDialog progressDialog;

    /**
     * The application context, because the dialog is shown from no activity.
     */
    private Context context = TallaVexApplication.getInstance();

    public static synchronized DialogInstallNotifier getInstance() {
        if (instance == null) {
            instance = new DialogInstallNotifier();
        }
        return instance;
    }

    @Override
    public void startInstallNotify() {
        OucLog.info("COTA_OUC", "startInstallNotify");
        // Posting to the main looper lets callers on any thread start the notification, because
        // the dialog must be built and shown on a looper thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                UpgradeRemindDialogs.applyMagicTheme(TallaVexApplication.getInstance());
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.cota_install_environment_prepare));
                progressDialog.setTitle(context.getString(R.string.optimization_app_name));
                progressDialog.setCancelable(false);
                progressDialog.setInverseBackgroundForced(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                Window win = progressDialog.getWindow();
                if (win != null) {
                    // The overlay window type lets a dialog built from the application context
                    // appear over other apps.
                    win.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }
                progressDialog.show();
            }
        });
    }

    @Override
    public void installSuccessNotify() {
        OucLog.info("COTA_OUC", "installSuccessNotify");
        CotaManager.cancelDefaultNotifications();
        // Dismissal is posted to the main looper so it runs after the posted start runnable has
        // created the dialog; the null check covers a second result call.
        dismissProgressDialog();
        CotaManager.setCotaPackageTypeForStartApk(context);
    }

    @Override
    public void installFailedNotify() {
        OucLog.info("COTA_OUC", "installFailedNotify");
        // In a combined HOTA and COTA update no failure notification is raised here, but the
        // dialog is still dismissed.
        if (!UpdateTypeUtils.isHotaAndCotaUpdate()) {
            CotaManager.showUpdateFailNotification(context);
        }
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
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
}
