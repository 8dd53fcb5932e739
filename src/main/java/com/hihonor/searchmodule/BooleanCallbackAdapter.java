/*
 * Holds the callback from construction; a null callback makes onResult do nothing.
 */
package com.hihonor.searchmodule;

import android.os.RemoteException;

import com.hihonor.basemodule.log.LogUtil;

/**
 * Turns the Boolean result of a background changelog download into a DownloadCallback call; a
 * null result counts as failure.
 */
public class BooleanCallbackAdapter {
    private final DownloadCallback callback;

    public BooleanCallbackAdapter(DownloadCallback callback) {
        this.callback = callback;
    }

    public void onResult(Boolean result) {
        if (callback == null) {
            return;
        }
        try {
            // Boolean.TRUE.equals maps null and false to false without unboxing, so a null result
            // cannot throw here.
            callback.onResult(Boolean.TRUE.equals(result));
        } catch (RemoteException e) {
            // A failed binder call is logged and dropped, so onResult never throws it.
            LogUtil.logError(SearchEngine.TAG, "changelog result remote e");
        }
    }
}
