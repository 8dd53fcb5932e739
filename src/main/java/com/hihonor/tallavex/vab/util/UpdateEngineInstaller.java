/*
 * Drives one package install through the shared VabUpdateEngine by status callbacks.
 * startUpdateZip arms a timeout and binds the callback. The first idle status starts the zip and
 * ongoing statuses report progress, while an applied, failed or retry status, or the timer, ends
 * the install. isFinished, set only by release, makes every later status and a second end do
 * nothing. Status handling and end are both synchronized because the timer runs on its own thread.
 */
package com.hihonor.tallavex.vab.util;

import android.os.IUpdateEngineCallback;
import android.text.TextUtils;

import com.calveto.VabUpdateEngine;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Installs one package through the update engine: binds a callback, starts the zip update when
 * the engine is idle, passes its progress on and ends with success, failure, a retry request or
 * a timeout. The engine is released at the end.
 */
public class UpdateEngineInstaller {
    private static final String TAG = "TallaVex";

    /**
     * Status codes reported through onStatusUpdate; 0 and 6 are both handled as idle.
     */
    private static final int STATUS_IDLE = 0;

    private static final int STATUS_IDLE_AGAIN = 6;

    private static final int STATUS_ONGOING = 200;

    private static final int STATUS_APPLIED = 201;

    private static final int STATUS_FAILED = 202;

    private static final int STATUS_RETRY = 203;

    private static final int STATUS_UNSTABLE = 204;

    private static final int PERCENT = 100;

    private final String packagePath;

    private final String installPath;

    private final long timeoutMs;

    private final UpgradeProgressListener listener;

    private final String caller;

    /**
     * A daemon timer, so a pending timeout never keeps the process alive. A cancelled Timer cannot
     * schedule again, so each install needs its own instance.
     */
    private final Timer timer = new Timer("UpdateEngineInstallerTimer", true);

    /**
     * Guards against starting the zip twice when the engine reports idle more than once.
     */
    private boolean isStarted = false;

    private boolean isFinished = false;

    private final IUpdateEngineCallback callback = new IUpdateEngineCallback.Stub() {
        @Override
        public void onStatusUpdate(int status, float percent) {
            handleStatus(status, percent);
        }

        @Override
        public void onPayloadApplicationComplete(int errorCode) {
            OucLog.info(TAG, caller + " onPayloadApplicationComplete " + errorCode);
            // Only nonzero codes reach the listener; onSuccess is called only from the applied
            // status.
            if (errorCode != 0) {
                listener.onError(String.valueOf(errorCode));
            }
        }
    };

    public UpdateEngineInstaller(String packagePath, long timeoutMs, UpgradeProgressListener listener, String caller) {
        // A null install path makes handleStatus use startUpdateZip instead of
        // startUpdateZipWithPath.
        this(packagePath, null, timeoutMs, listener, caller);
    }

    public UpdateEngineInstaller(String packagePath, String installPath, long timeoutMs,
            UpgradeProgressListener listener, String caller) {
        this.packagePath = packagePath;
        this.installPath = installPath;
        this.timeoutMs = timeoutMs;
        this.listener = listener;
        this.caller = caller;
    }

    /**
     * Binds to the engine; the update starts when the engine reports idle.
     */
    public void startUpdateZip() {
        OucLog.info(TAG, caller + " startUpdateZip " + packagePath);
        listener.onStart();
        // The timer is scheduled before binding, so a bind that never yields a status still ends
        // as "timeout" after timeoutMs.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                end("timeout");
            }
        }, timeoutMs);
        VabUpdateEngine.getInstance().bindCallback(callback);
    }

    private synchronized void handleStatus(int status, float percent) {
        if (isFinished) {
            return;
        }
        switch (status) {
            case STATUS_IDLE:
            case STATUS_IDLE_AGAIN:
                if (!isStarted) {
                    // An empty or null installPath picks the plain start.
                    isStarted = TextUtils.isEmpty(installPath)
                        ? VabUpdateEngine.getInstance().startUpdateZip(packagePath)
                        : VabUpdateEngine.getInstance().startUpdateZipWithPath(packagePath, installPath);
                    if (!isStarted) {
                        // A refused start ends the install as "start failed" at once instead of
                        // waiting for the timeout.
                        end("start failed");
                    }
                }
                break;
            case STATUS_ONGOING:
                // Example: a percent of 0.456 becomes 45, since the cast truncates.
                listener.onProgress((int) (percent * PERCENT));
                break;
            case STATUS_APPLIED:
                // Release runs before the listener calls, so the timeout is already cancelled and
                // the engine closed when onSuccess runs.
                release();
                listener.onSuccess(packagePath);
                listener.onFinish();
                break;
            case STATUS_FAILED:
                end("status " + status);
                break;
            case STATUS_RETRY:
            case STATUS_UNSTABLE:
                // A retry releases the engine but calls neither onFailure nor onFinish; the
                // listener only gets the status code.
                release();
                listener.onRetry(status);
                break;
            // Other codes are ignored, and the timeout still applies.
            default:
                break;
        }
    }

    private synchronized void end(String message) {
        // The timer can fire after a status has already ended the install; this check keeps
        // onFailure and onFinish from running twice.
        if (isFinished) {
            return;
        }
        release();
        listener.onFailure(message);
        listener.onFinish();
    }

    private void release() {
        isFinished = true;
        // Cancelling here drops a pending timeout, and the callback is unbound before the engine
        // is closed.
        timer.cancel();
        VabUpdateEngine.getInstance().unbindCallback(callback);
        VabUpdateEngine.getInstance().closeUpdateEngine();
    }
}
