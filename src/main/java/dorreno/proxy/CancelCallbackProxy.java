/*
 * Wraps a CancelCallback so that calls to it never pass a RemoteException back to the caller. Each
 * remote failure is logged and then dropped.
 */
package dorreno.proxy;

import android.os.RemoteException;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dorreno.callback.CancelCallback;

/**
 * Cancel callback proxy.
 *
 */
public class CancelCallbackProxy {
    private final CancelCallback callback;

    /**
     * Cancel callback proxy.
     *
     * @param callback callback.
     */
    public CancelCallbackProxy(CancelCallback callback) {
        this.callback = callback;
    }

    public int getVersion() {
        try {
            int version = callback.getVersion();
            return version;
        } catch (RemoteException e) {
            LogUtil.logError("CancelCallbackProxy", "getVersion remote e");
            // A failed remote call yields 0, so callers cannot tell a failure from a callback that
            // really reports version 0.
            return 0;
        }
    }

    public void onCancelUpdateResult(boolean isSuccess, String data) {
        try {
            callback.onCancelUpdateResult(isSuccess, data);
        } catch (RemoteException e) {
            LogUtil.logError("CancelCallbackProxy", "onCancelUpdateResult remote e");
        }
    }
}
