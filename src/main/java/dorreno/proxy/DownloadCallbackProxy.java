/*
 * Wraps a DownloadCallback so that version, progress, low-space and status calls never pass a
 * RemoteException back to the caller. Each failure is logged under the class name and dropped.
 * Nothing is retried, and the caller gets no sign that a notification was lost.
 */
package dorreno.proxy;

import android.os.RemoteException;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.dorreno.callback.DownloadCallback;

/**
 * Download callback proxy.
 *
 */
public class DownloadCallbackProxy {
    private final DownloadCallback callback;

    /**
     * Download callback proxy.
     *
     * @param callback callback.
     */
    public DownloadCallbackProxy(DownloadCallback callback) {
        this.callback = callback;
    }

    public int getVersion() {
        try {
            int version = callback.getVersion();
            return version;
        } catch (RemoteException e) {
            LogUtil.logError("DownloadCallbackProxy", "getVersion remote e");
            // Falls back to 0 when the remote version cannot be read.
            return 0;
        }
    }

    /**
     * Get download progress.
     *
     * @param progress progress.
     */
    public void onDownloadProgress(int progress) {
        try {
            callback.onDownloadProgress(progress);
        } catch (RemoteException e) {
            LogUtil.logError("DownloadCallbackProxy", "onDownloadProgress remote e");
        }
    }

    /**
     * On space not enough.
     *
     * @param need need.
     * @param available available.
     */
    public void onSpaceNotEnough(long need, long available) {
        try {
            // The needed and available sizes are passed through unchanged; this proxy does not
            // compare them.
            callback.onSpaceNotEnough(need, available);
        } catch (RemoteException e) {
            LogUtil.logError("DownloadCallbackProxy", "onSpaceNotEnough remote e");
        }
    }

    public void onStatusUpdate(int callbackType, int status, String msg) {
        try {
            // Callback type, status and message go through as given; a failure here is only
            // logged.
            callback.onStatusUpdate(callbackType, status, msg);
        } catch (RemoteException e) {
            LogUtil.logError("DownloadCallbackProxy", "onStatusUpdate remote e");
        }
    }
}
