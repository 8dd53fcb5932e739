/*
 * Wraps the client's IDownloadCallback so the download task can report events without handling
 * binder failures. Every notification goes through call, which skips a null client and logs a
 * RemoteException under the event name instead of throwing. The two query methods follow the same
 * rule but fall back to an empty list or null. Only RemoteException is caught; any other exception
 * from the client reaches the download task.
 */
package com.hihonor.downloadmodule;

import android.os.RemoteException;

import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The download task's view of the client's IDownloadCallback: each download event is one binder
 * call; a dead or null client is only logged.
 */
public class DownloadCallback {
    private static final String TAG = "DownloadTask";

    private final IDownloadCallback client;

    public DownloadCallback(IDownloadCallback client) {
        this.client = client;
    }

    private interface Call {
        void run(IDownloadCallback client) throws RemoteException;
    }

    /**
     * Shared guard for all notifications: a null client makes every event a no-op, and a remote
     * failure ends that one event only.
     */
    private void call(String name, Call call) {
        if (client == null) {
            return;
        }
        try {
            call.run(client);
        } catch (RemoteException e) {
            LogUtil.logError(TAG, name + " remote e");
        }
    }

    /** The files the client wants downloaded; empty when it cannot be asked. */
    public List<DownloadData> getDownloadDataList() {
        try {
            List<DownloadData> list = client != null ? client.getDownloadList() : null;
            // The result is never null: a null client, a null reply or a remote failure all give a
            // new empty list.
            return list != null ? list : new ArrayList<>();
        } catch (RemoteException e) {
            LogUtil.logError(TAG, "getDownloadList remote e");
            return new ArrayList<>();
        }
    }

    /** Asks the client, as one file starts, for its URL refresh parameters; null when none. */
    public DownloadDataExt getDownloadDataExt(String versionType, String versionId) {
        try {
            // Unlike the list query, a null here is a normal answer as well as the failure value,
            // so callers must not treat it as an error.
            return client != null ? client.getDownloadInfo(versionType, versionId) : null;
        } catch (RemoteException e) {
            LogUtil.logError(TAG, "getDownloadInfo remote e");
            return null;
        }
    }

    public void onStart() {
        call("onStart", IDownloadCallback::onDownloadStart);
    }

    public void onProgress(String versionId, int progress) {
        call("onProgress", c -> c.onProgress(versionId, progress));
    }

    public void onFail(String reason) {
        call("onFail", c -> c.onDownloadFail(reason));
    }

    public void onItemDownloaded() {
        call("onItemDownloaded", IDownloadCallback::onItemDownloaded);
    }

    public void onPause(int code, String reason) {
        call("onPause", c -> c.onDownloadPause(code, reason));
    }

    public void onVerifyFail(String versionType, String versionId, String sha) {
        call("onVerifyFail", c -> c.onVerifyFail(versionType, versionId, sha));
    }

    public void onVerifySuccess() {
        call("onVerifySuccess", IDownloadCallback::onVerifySuccess);
    }

    public void onCancel() {
        call("onCancel", IDownloadCallback::onDownloadCancel);
    }

    public void onDownloadFinished() {
        // The task's onDownloadFinished is delivered to the client as onDownloadSuccess.
        call("onDownloadFinished", IDownloadCallback::onDownloadSuccess);
    }
}
