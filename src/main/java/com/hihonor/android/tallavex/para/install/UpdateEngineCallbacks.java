/*
 * Drives the update engine through one asynchronous parameter install or removal, turning its
 * status callbacks and a timeout into ZipInstallCallback events. Each call binds a callback, and
 * the first status 0, 6, 201 or 202 triggers the start request. Once started, 201 reports success
 * and 202 failure, after which the callback is unbound, the engine closed and the timer cancelled.
 * A Timer fires after the timeout and reports onAborted if nothing was started, or onFailure(6) if
 * it was. Nothing ever clears isUpdateEngineClosed, so after one operation ends every later
 * callback and timer on this instance returns early.
 */
package com.hihonor.android.tallavex.para.install;

import android.os.IUpdateEngineCallback;
import android.text.TextUtils;

import com.calveto.VabUpdateEngine;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 安装同步等待回调
 */
public class UpdateEngineCallbacks {
    /**
     * Set on the first error status before the start was accepted, so onStatusError fires at most
     * once per instance.
     */
    private boolean isErrorReported = false;
    /**
     * Result of startRemovePara; true once the engine accepted the removal request.
     */
    private boolean isCalledStart = false;
    /**
     * Once true, status callbacks and the timeout do nothing; set by the success or failure path,
     * the timeout and finishAndRelease.
     */
    private boolean isUpdateEngineClosed = false;
    /**
     * Result of startUpdateParaZip; true once the engine accepted the install request.
     */
    private boolean isCalledStartUpdateParaZip = false;


    /**
     * Invalid arguments only log, and the listener hears nothing. onStart fires before binding.
     * The timer task runs on the Timer's own thread and status callbacks arrive through the
     * binder; both check isUpdateEngineClosed first.
     */
    public void startUpdateZip(String zipPath, String installPath, String cfgDir, long timeout,
                               ZipInstallCallback listener) {
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(installPath) || TextUtils.isEmpty(cfgDir) || listener == null
                || timeout <= 0) {
            OucLog.error("PARA_OUC", "params error");
            return;
        }
        listener.onStart();
        final Timer timer = new Timer();
        final IUpdateEngineCallback callback = createUpdateCallback(zipPath, installPath, cfgDir, listener, timer);
        VabUpdateEngine.getInstance().bindCallback(callback);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OucLog.info("PARA_OUC", "install timeout isCalledStartUpdateParaZip:" + isCalledStartUpdateParaZip
                        + ",isUpdateEngineClosed:" + isUpdateEngineClosed);
                if (isUpdateEngineClosed) {
                    return;
                }
                // A timeout before the engine accepted the start is an abort; after that it is
                // failure code 6.
                if (!isCalledStartUpdateParaZip) {
                    listener.onAborted();
                } else {
                    listener.onFailure(6);
                }
                isUpdateEngineClosed = true;
                VabUpdateEngine.getInstance().unbindCallback(callback);
                VabUpdateEngine.getInstance().closeUpdateEngine();
            }
        }, timeout);
    }

    /**
     * Unlike startUpdateZip, onStart is sent only just before the removal is requested from a
     * status callback. A timeout before that therefore reaches onAborted with no onStart.
     */
    public void removePara(String cfgDir, String installPath, long timeout, ZipInstallCallback listener) {
        if (TextUtils.isEmpty(cfgDir) || TextUtils.isEmpty(installPath) || listener == null
                || timeout <= 0) {
            OucLog.error("PARA_OUC", "params error");
            return;
        }

        final Timer timer = new Timer();
        final IUpdateEngineCallback callback = createRemoveCallback(cfgDir, installPath, listener, timer);
        VabUpdateEngine.getInstance().bindCallback(callback);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OucLog.info("PARA_OUC",
                        "removePara timeout isStartRemovePara:" + isCalledStart + ",isUpdateEngineClosed:"
                                + isUpdateEngineClosed);
                if (isUpdateEngineClosed) {
                    return;
                }
                if (!isCalledStart) {
                    listener.onAborted();
                } else {
                    listener.onFailure(6);
                }
                isUpdateEngineClosed = true;
                VabUpdateEngine.getInstance().unbindCallback(callback);
                VabUpdateEngine.getInstance().closeUpdateEngine();
            }
        }, timeout);
    }

    /**
     * Status state machine for removal. The start request is made at most once, guarded by
     * isCalledStart, and each terminal path unbinds this callback and closes the engine.
     */
    private IUpdateEngineCallback createRemoveCallback(final String cfgDir, final String installPath,
                                                       final ZipInstallCallback listener, final Timer timer) {
        return new IUpdateEngineCallback.Stub() {

            @Override
            public void onStatusUpdate(int status, float percent) {
                OucLog.info("PARA_OUC",
                        "getStartRemoveParaCallback onStatusUpdate:" + status + ", percentage:" + percent
                                + ",isCalledStart:"
                                + isCalledStart);
                if (isUpdateEngineClosed) {
                    return;
                }
                switch (status) {
                    case 3:
                    case 4:
                    case 11:
                    case 200:
                        // Error statuses are forwarded only before the removal was accepted, and
                        // only the first time.
                        if (isErrorReported || isCalledStart) {
                            break;
                        }
                        isErrorReported = true;
                        listener.onStatusError(status);
                        break;
                    case 0:
                    case 6:
                        // Statuses 0 and 6 trigger the removal request once. If it is accepted,
                        // the listener gets onCompleted, and onSuccess or onFailure arrive later
                        // with 201 or 202. If it is refused, the operation aborts.
                        if (!isCalledStart) {
                            listener.onStart();
                            isCalledStart = VabUpdateEngine.getInstance().startRemovePara(cfgDir, installPath);
                            if (!isCalledStart) {
                                finishAndRelease(listener, timer, this);
                            } else {
                                listener.onCompleted();
                            }
                        }
                        break;
                    case 201:
                    case 202:
                        // before the removal was started these statuses also trigger the start
                        if (!isCalledStart) {
                            listener.onStart();
                            isCalledStart = VabUpdateEngine.getInstance().startRemovePara(cfgDir, installPath);
                            if (!isCalledStart) {
                                finishAndRelease(listener, timer, this);
                            } else {
                                listener.onCompleted();
                            }
                            break;
                        }
                        // After the start, 201 maps to onSuccess and 202 to onFailure(202); either
                        // ends the session and cancels the timer.
                        if (status == 201) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(status);
                        }
                        isUpdateEngineClosed = true;
                        VabUpdateEngine.getInstance().unbindCallback(this);
                        VabUpdateEngine.getInstance().closeUpdateEngine();
                        timer.cancel();
                        break;
                    // Statuses 203 and 204 abort at any point, before or after the start.
                    case 203:
                    case 204:
                        finishAndRelease(listener, timer, this);
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onPayloadApplicationComplete(int errorCode) {
                OucLog.info("PARA_OUC", "startUpdateZip onPayloadApplicationComplete， errorCode: " + errorCode);
            }

        };
    }

    /**
     * Same state machine as createRemoveCallback, but requests startUpdateParaZip and tracks
     * isCalledStartUpdateParaZip. listener.onStart was already sent by startUpdateZip, so it is
     * not repeated here.
     */
    private IUpdateEngineCallback createUpdateCallback(final String zipPath, final String installPath,
                                                       final String cfgDir, final ZipInstallCallback listener,
                                                       final Timer timer) {
        return new IUpdateEngineCallback.Stub() {

            @Override
            public void onStatusUpdate(int status, float percent) {
                OucLog.info("PARA_OUC",
                        "startUpdateZipCallback onStatusUpdate:" + status
                                + ", percentage:" + percent
                                + ",isCalledStart:"
                                + isCalledStartUpdateParaZip + ",isUpdateEngineClosed:" + isUpdateEngineClosed);
                if (isUpdateEngineClosed) {
                    return;
                }
                switch (status) {
                    case 3:
                    case 4:
                    case 11:
                    case 200:
                        // Error statuses are forwarded only before the install was accepted, and
                        // only once.
                        if (isErrorReported || isCalledStartUpdateParaZip) {
                            break;
                        }
                        isErrorReported = true;
                        listener.onStatusError(status);
                        break;
                    case 0:
                    case 6:
                        if (!isCalledStartUpdateParaZip) {
                            isCalledStartUpdateParaZip =
                                    VabUpdateEngine.getInstance().startUpdateParaZip(zipPath, installPath, cfgDir);
                            OucLog.info("PARA_OUC", "startUpdateZipCallback:IDLE, isCalledStartUpdateParaZip:"
                                    + isCalledStartUpdateParaZip);
                            if (!isCalledStartUpdateParaZip) {
                                finishAndRelease(listener, timer, this);
                            } else {
                                listener.onCompleted();
                            }
                        }
                        break;
                    case 201:
                    case 202:
                        // before the install was started these statuses also trigger the start
                        if (!isCalledStartUpdateParaZip) {
                            isCalledStartUpdateParaZip =
                                    VabUpdateEngine.getInstance().startUpdateParaZip(zipPath, installPath, cfgDir);
                            OucLog.info("PARA_OUC", "startUpdateZipCallback:COMPLETED, isCalledStartUpdateParaZip:"
                                    + isCalledStartUpdateParaZip);
                            if (!isCalledStartUpdateParaZip) {
                                finishAndRelease(listener, timer, this);
                            } else {
                                listener.onCompleted();
                            }
                            break;
                        }
                        // After the start, 201 maps to onSuccess and 202 to onFailure(202), ending
                        // the session.
                        if (status == 201) {
                            listener.onSuccess();
                        } else {
                            listener.onFailure(status);
                        }
                        isUpdateEngineClosed = true;
                        VabUpdateEngine.getInstance().unbindCallback(this);
                        VabUpdateEngine.getInstance().closeUpdateEngine();
                        timer.cancel();
                        break;
                    case 203:
                    case 204:
                        finishAndRelease(listener, timer, this);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPayloadApplicationComplete(int errorCode) {
                OucLog.info("PARA_OUC", "startUpdateZip onPayloadApplicationComplete， errorCode: " + errorCode);
            }

        };
    }

    /**
     * Shared abort path, also used when the start request is refused. It reports onAborted and
     * sets the closed flag so the timer and later callbacks return early, then unbinds, closes the
     * engine and cancels the timer.
     */
    private void finishAndRelease(final ZipInstallCallback listener, final Timer timer,
                                  final IUpdateEngineCallback callback) {
        listener.onAborted();
        isUpdateEngineClosed = true;
        VabUpdateEngine.getInstance().unbindCallback(callback);
        VabUpdateEngine.getInstance().closeUpdateEngine();
        timer.cancel();
    }


    /**
     * onCompleted means the engine accepted the start request; onSuccess, onFailure or onAborted
     * mark the end of the operation.
     */
    public interface ZipInstallCallback {
        void onStart();

        void onCompleted();

        void onStatusError(int errorCode);

        void onSuccess();

        void onFailure(int errorCode);

        void onAborted();
    }
}
