/*
 * A process-wide singleton between the COTA screens and the download service. A screen registers
 * itself as dialog host, and showDialog uses it to ask about mobile data, reporting through a
 * listener. startService and getDownloadType use the application context, so neither holds an
 * activity. The host is kept only weakly, so a closed screen can still be collected.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.app.Activity;
import android.app.AlertDialog;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.ouc.R;

import java.lang.ref.WeakReference;

/**
 * Starts the COTA download service and asks the user before a download goes on over mobile data.
 */
public final class DownloadProviderManager {
    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static final DownloadProviderManager INSTANCE = new DownloadProviderManager();

    /**
     * Starts empty, so showDialog answers cancel until a screen registers.
     */
    private WeakReference<Activity> dialogHost = new WeakReference<>(null);

    /**
     * Answer of the mobile-data dialog.
     */
    public interface DownloadDialogListener {
        void onCancel();

        void onGoOn();
    }

    private DownloadProviderManager() {
    }

    public static DownloadProviderManager getInstance() {
        return INSTANCE;
    }

    /**
     * @param host the COTA screen in front, which shows the dialog; null when it leaves
     */
    public void setDialogHost(Activity host) {
        // Passing null stores an empty reference, which showDialog treats the same as a collected
        // activity.
        dialogHost = new WeakReference<>(host);
    }

    /**
     * Asks whether the download goes on over mobile data. With no COTA screen in front there is
     * nobody to ask, so the answer is cancel.
     *
     * @param cancelable whether the dialog can be dismissed with back
     */
    public void showDialog(boolean cancelable, DownloadDialogListener listener) {
        Activity host = dialogHost.get();
        // A finishing activity cannot show a dialog, yet the listener still gets an answer.
        if (host == null || host.isFinishing()) {
            listener.onCancel();
            return;
        }
        // The positive button reports go on. The negative button, or a back press when cancelable,
        // reports cancel.
        new AlertDialog.Builder(host)
            .setMessage(R.string.cota_mobile_data_download_message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.cota_continue_download, (dialog, which) -> listener.onGoOn())
            .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.onCancel())
            .setOnCancelListener(dialog -> listener.onCancel())
            .show();
    }

    /**
     * Starts the service that runs the COTA download table.
     */
    public void startService() {
        CotaDownloadService.start(TallaVexApplication.getContext());
    }

    /**
     * @return the network type the download uses now (NetworkUtils.NET_TYPE_*)
     */
    public int getDownloadType() {
        return NetworkUtils.getNetworkType(TallaVexApplication.getContext());
    }
}
