/*
 * Forwards install results and progress to an AccInstallCallback and swallows RemoteException, so
 * a failed remote call never reaches the caller. A null callback turns every report into a no-op,
 * and no method returns anything, so callers cannot tell whether a report was delivered.
 */
package com.hihonor.accessory.install;

import android.os.RemoteException;

import com.hihonor.accessory.install.bean.CallbackInfo;
import com.hihonor.basemodule.log.LogUtil;

/**
 * Wraps the client's install callback for the state machine: results go to onStatus, progress
 * to onProgress, and a remote failure is only logged.
 */
public class InstallCallbackWrapper {
    /**
     * May be null, and every method checks for that first and then does nothing.
     */
    private final AccInstallCallback callback;

    public InstallCallbackWrapper(AccInstallCallback callback) {
        this.callback = callback;
    }

    /**
     * Reports a result code of the install.
     *
     * @param address device address
     * @param resultCode result code
     * @param info detail info
     */
    public void onResult(String address, int resultCode, CallbackInfo info) {
        if (callback == null) {
            return;
        }
        try {
            callback.onStatus(address, resultCode, info);
        } catch (RemoteException e) {
            // After logging, the caller carries on as if the report arrived; the log line holds
            // neither the address nor the code.
            LogUtil.logError("ACC_OUC", "InstallCallbackWrapper onResult remote e");
        }
    }

    /**
     * Reports the install progress.
     *
     * @param address device address
     * @param progress progress in percent
     * @param info detail info
     */
    public void onProgress(String address, int progress, CallbackInfo info) {
        if (callback == null) {
            return;
        }
        try {
            callback.onProgress(address, progress, info);
        } catch (RemoteException e) {
            LogUtil.logError("ACC_OUC", "InstallCallbackWrapper onProgress remote e");
        }
    }

    /**
     * Reports a status that ends the request before it reaches the state machine.
     */
    public void reportStatus(String address, int resultCode, CallbackInfo info) {
        // Takes the same path as onResult, so a null callback and a RemoteException are handled
        // the same way.
        onResult(address, resultCode, info);
    }
}
