/*
 * Wraps an update-engine binder service in a process-wide singleton that shares one service
 * handle, one status callback and one listener across threads. Callers start work with
 * updateCotaParaBind or rollbackParaBind, which run BindThread on a new thread. BindThread looks
 * up the service with initUpdateEngine, registers a callback with bindService, checks the engine
 * status, and then starts a zip apply, a para apply or a para removal. A use count kept in a
 * system property is raised by each initUpdateEngine and lowered by closeUpdateEngine, and that
 * count decides when the service-up property is switched off. Within this class the listener only
 * ever hears VERIFYING, FINALIZING or INSTALL_FAILED.
 */
package com.calveto;

import android.content.Context;
import com.hihonor.android.os.IUpdateEngine;
import android.os.IUpdateEngineCallback;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.os.ServiceManagerEx;
import com.hihonor.android.os.SystemPropertiesEx;

import java.io.File;

import com.hihonor.basemodule.utils.StringUtils;

public class UpdateEngineManager {
    /**
     * Name looked up through ServiceManagerEx by both initUpdateEngine and waitForUpdateEngine.
     */
    private static final String SERVICE_NAME = "android.os.UpdateEngineService";
    private static final String RECOVERY_DIR = "/cache/recovery";
    /**
     * Caps bind attempts in BindThread, counted from the caller's retryCount: retryCount 0 gives
     * two attempts, 1 gives one, and 2 or more gives none, which reports failure at once.
     */
    private static final int MAX_BIND_ATTEMPTS = 2;
    /**
     * Sleep after each failed bindService before BindThread tries again.
     */
    private static final long REBIND_DELAY_MS = 10000L;

    /**
     * Created lazily under instanceLock; the same lock also guards initUpdateEngine and
     * bindService, so lookups and binds from concurrent BindThreads run one at a time.
     */
    private static UpdateEngineManager instance;
    private static final Object instanceLock = new Object();

    private static final File recoveryDirFile = new File(RECOVERY_DIR);
    private static final File commandFile = new File(recoveryDirFile, "command");
    private static final File logFile = new File(recoveryDirFile, "log");

    /**
     * Null until setStatusListener is called; notifyListener skips the call while it is null.
     */
    private StatusListener progressListener;
    /**
     * Set by the service lookups in initUpdateEngine and waitForUpdateEngine, and cleared by
     * closeUpdateEngine; every remote method here returns its failure value while it is null.
     */
    private IUpdateEngine updateEngine;
    /**
     * Non-null once bindService has registered it; cleared on bind failure or close so that the
     * next bindService registers a fresh callback.
     */
    private IUpdateEngineCallback engineCallback = null;
    /**
     * Reset by each bindService and set by the first ONGOING update; until then status updates are
     * only logged.
     */
    private boolean engineInstallStarted = false;
    private Context context;

    private UpdateEngineManager(Context context){
        this.progressListener = null;
        this.context = context;
    }

    public void setStatusListener(StatusListener listener) {
        progressListener = listener;
    }

    public static final class EngineConstants {
        /**
         * Integer use count shared through a system property: setUpdateEngineTimes raises it and
         * closeUpdateEngine lowers it, never below zero.
         */
        public static final String PROP_UPDATE_TIMES = "mscw.tallavex.update_engine.times";
        /**
         * Written "true" before each lookup attempt and "false" once the use count drops to zero.
         */
        public static final String PROP_UPDATE_UP = "mscw.tallavex.update_engine.up";
        public static final String VALUE_TRUE = "true";
        public static final String VALUE_FALSE = "false";

        /* Ab update status value. */
        public static final int STATUS_ONGOING = 200;
        public static final int STATUS_VERIFYING = 201;
        public static final int STATUS_FINALIZING = 202;
        public static final int STATUS_APPLYING = 203;
        /**
         * BindThread treats this engine status as a failure and starts no work.
         */
        public static final int STATUS_UNSTABLE = 204;
        /**
         * Every failure this class reports uses this status, always with progress 0.
         */
        public static final int STATUS_INSTALL_FAILED = 299;
        public static final int RETRY_LIMIT_SHORT = 3;
        public static final int RETRY_LIMIT_LONG = 4;
        /**
         * Lookup attempts in initUpdateEngine; the delays grow 200, 400 … 2000 ms, so up to 11 s
         * in total.
         */
        public static final int MAX_PROP_RETRY = 10;
        /**
         * Polls in waitForUpdateEngine; the delays are 200 … 1000 ms, so up to 3 s in total.
         */
        public static final int MAX_WAIT_RETRY = 5;
        public static final long RETRY_DELAY_MS = 200L;
    }

    public static final class ResultCode {
        public static final int CODE_UNKNOWN = -1;
        public static final int CODE_OK = 0;
        public static final int CODE_PENDING = 1;
        public static final int CODE_RETRY = 2;
        public static final int CODE_ABORT = 3;
    }
    /**
     * Called on the binder callback's thread for VERIFYING and FINALIZING, and on BindThread for
     * failures.
     */
    public interface StatusListener {
        void onStatusChanged(int status, int progress);
    }

    /**
     * Stores one more than the count the caller read: 0 becomes 1 and 2 becomes 3, while a failed
     * read of -1 stores 1.
     */
    private void setUpdateEngineTimes(int times){
        OucLog.info("TallaVex","setUpdateEngineTimes->times = " + times);
        if (times >= 0) {
            setUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES,String.valueOf(times + 1));
        } else {
            setUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES,String.valueOf(1));

        }
    }
    /**
     * 初始化UpdateEngine
     */
    public void initUpdateEngine(){
        synchronized (instanceLock) {
            if (updateEngine == null) {
                OucLog.info("TallaVex","initUpdateEngine mIUpdateEngine is null, init it");
                boolean isBindSuccess = false;
                int times = getUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES);
                // With a count of zero, polls until the lookup returns null, so the loop below
                // does not pick up a service that an earlier close is still shutting down.
                if(times == 0){
                    //没有其他进度正在更新
                    waitForUpdateEngine();
                }
                // The count is raised before the lookup so that the failure path's
                // closeUpdateEngine lowers it again: 0 becomes 1 here, then a failed lookup turns
                // it back to 0 and sets UP to false.
                setUpdateEngineTimes(times);
                // Each attempt rewrites UP as true and waits i × 200 ms before asking the service
                // manager.
                for (int i = 1; !isBindSuccess && i <= EngineConstants.MAX_PROP_RETRY; i++) {
                    setUpdateEngineProp(EngineConstants.PROP_UPDATE_UP, EngineConstants.VALUE_TRUE);
                    SystemClock.sleep(i * EngineConstants.RETRY_DELAY_MS);
                    updateEngine = IUpdateEngine.Stub.asInterface(
                            ServiceManagerEx.getService(SERVICE_NAME));
                    if(updateEngine != null){
                        isBindSuccess = true;
                    }
                }
                if (!isBindSuccess) {
                    OucLog.info("TallaVex","initUpdateEngine failed and close UpdateEngine prop, retry = " + EngineConstants.MAX_PROP_RETRY);
                    // Rereads the property instead of reusing times, because setUpdateEngineTimes
                    // has already raised it.
                    closeUpdateEngine(getUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES));
                } else {
                    OucLog.info("TallaVex","initUpdateEngine success");
                }
                OucLog.log("[initUpdateEngine] isBindSuccess = " + isBindSuccess);
            } else {
                OucLog.debug("TallaVex","initUpdateEngine mIUpdateEngine is not null.");
            }
        }
    }
    // Polls the service until it is gone, at most MAX_WAIT_RETRY times
    private void waitForUpdateEngine(){
        // Sleeps i × 200 ms and stops at the first null lookup; after five polls that still find
        // the service, updateEngine is left holding that handle.
        for(int i = 1; i <= EngineConstants.MAX_WAIT_RETRY; i++){
            SystemClock.sleep(i * 200L);
            updateEngine = IUpdateEngine.Stub.asInterface(ServiceManagerEx.getService(SERVICE_NAME));
            if(updateEngine == null){
                OucLog.info("TallaVex","UpdateEngine is close");
                break;
            }
        }
    }

    /**
     * Drops the local handle and callback, then lowers the shared count by one. For example, 3
     * stores 2 and leaves UP true, while 1, 0 or -1 stores 0, sets UP false and waits for the
     * service to go away.
     */
    public void closeUpdateEngine(int times){
        OucLog.info("TallaVex","closeUpdateEngine->times = " + times);
        engineCallback = null;
        updateEngine = null;
        int restTimes = times - 1;
        if (restTimes > 0) {
            OucLog.info("TallaVex","closeUpdateEngine->restTimes = " + restTimes + ", setUpdateEngineTimes - 1");
            setUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES, String.valueOf(restTimes));
        } else {
            OucLog.info("TallaVex","closeUpdateEngine->restTimes = " + restTimes + ", setUpdateEngineProp false" );
            setUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES, String.valueOf(0));
            setUpdateEngineProp(EngineConstants.PROP_UPDATE_UP, EngineConstants.VALUE_FALSE);
            // Gives the service up to 3 s to unregister once UP has been switched off.
            waitForUpdateEngine();

        }
    }
    /**
     * 设置更新引擎属性
     * @param name prop name
     * @param value prop value
     */
    private void setUpdateEngineProp(String name, String value){
        // A RuntimeException from the property write is logged and swallowed, so callers cannot
        // tell that a write failed.
        OucLog.debug("TallaVex","setUpdateEngineProp->" + name + " = " + value);
        try{
            SystemPropertiesEx.set(name,value);
        }catch (RuntimeException e){
            OucLog.error("TallaVex","setUpdateEngineProp->RuntimeException " + e.getMessage());
        }
    }

    /**
    * Reads an update engine property as an int.
    *
    * @return the parsed value, or -1 if an exception occurred
    */
    public int getUpdateEngineProp(@NonNull String name){
    OucLog.debug("TallaVex", "getUpdateEngineProp->" + name);
    int value;
    try {
        // A missing property reads as "0", so it counts as zero users; only a RuntimeException
        // yields -1.
        String valueStr = SystemPropertiesEx.get(name, "0");
        value = StringUtils.parseIntOrDefault(valueStr);
    } catch (RuntimeException e) {
        OucLog.error("TallaVex", "getUpdateEngineProp->RuntimeException " + e.getMessage());
        value = -1;
    }
    return value;
    }
    /**
     * Bind to the UpdateEngineService
     *
     * @return boolean of result
     */
    public boolean bindService() {
        // Returns true either after a new successful bind or when a callback is already
        // registered, and in that second case bind is not called again. Returns false while no
        // handle has been looked up.
        OucLog.info("TallaVex","UpdateEngine bindService");
        synchronized (instanceLock) {
            OucLog.info("TallaVex","UpdateEngine bindService get LOCK");
            // Reset so that updates arriving for this bind are ignored until the engine reports
            // ONGOING.
            engineInstallStarted = false;
            try {
                if (updateEngine != null) {
                    OucLog.info("TallaVex","UpdateEngine bindService mIUpdateEngine is not null, start to bind");
                    if (engineCallback == null) {
                        initUpdateEngineCallback();
                        boolean result = updateEngine.bind(engineCallback);
                        if (!result) {
                            OucLog.info("TallaVex","UpdateEngine bindService mIUpdateEngine bind failed");
                            // Clearing the callback lets the next bindService build and register a
                            // new one.
                            engineCallback = null;
                        }
                        OucLog.info("TallaVex","UpdateEngine bindService mIUpdateEngine bind result is " + result);
                        return result;
                    }
                    return true;
                } else {
                    OucLog.info("TallaVex","UpdateEngine bindService mIUpdateEngine is null, abort to bind, return false");
                    return false;
                }
            } catch (RemoteException | SecurityException e) {
                OucLog.error("TallaVex","UpdateEngine bindService return false, Exception is " + e.getMessage());
                engineCallback = null;
                return false;
            } catch (Exception e) {
                OucLog.error("TallaVex","UpdateEngine bindService return false, Exception");
                engineCallback = null;
                return false;
            }
        }
    }
    /**
     * Get the single instance of the UpdateEngineManager
     *
     * @return The UpdateEngineManager instance
     */
    public static UpdateEngineManager getInstance(Context context) {
        // The context is used only when the instance is first created, and later arguments are
        // ignored. This method does not look up the service, so bindService fails until
        // initUpdateEngine has set a handle.
        synchronized (instanceLock) {
            OucLog.info("TallaVex","UpdateEngine getInstance");
            if (instance == null) {
                OucLog.info("TallaVex","UpdateEngine getInstance mUpdateEngine is null, init the value");
                instance = new UpdateEngineManager(context);
            } else {
                OucLog.info("TallaVex","UpdateEngine getInstance mUpdateEngine is not null, call initUpdateEngine");
            }
            return instance;
        }
    }

    /**
     * Builds a new Stub on each call and replaces any earlier callback; the callback reads and
     * writes the outer manager's shared fields.
     */
    private void initUpdateEngineCallback() {
        OucLog.info("TallaVex","initUpdateEngineCallback init updateEngineCallback");
        engineCallback = new IUpdateEngineCallback.Stub() {
            @Override
            public void onStatusUpdate(int status, float percent) {
                // getProgress makes a remote call on every update and returns -1 once the handle
                // has been dropped.
                OucLog.debug("TallaVex","onStatusUpdate progress = " + getProgress() + ", percent = " + percent);
                // ONGOING opens the gate, and later updates of any status are passed to
                // handleStatus.
                if (status == UpdateEngineManager.EngineConstants.STATUS_ONGOING) {
                    OucLog.info("TallaVex","UpdateEngine status is ONGOING set isEngineInstallStart to true");
                    engineInstallStarted = true;
                }
                if (engineInstallStarted) {
                    OucLog.info("TallaVex","isEngineInstallStart is true status is " + status + "; percent is " + percent);
                    handleStatus(status, percent);
                } else {
                    OucLog.info("TallaVex","isEngineInstallStart is false status is " + status + "; percent is " + percent);
                }
            }

            @Override
            public void onPayloadApplicationComplete(int errorCode) {
                OucLog.info("TallaVex","UpdateEngine errorCode is " + errorCode);
            }
        };
    }

    /**
     * Only VERIFYING and FINALIZING are acted on. Whichever comes first releases this user's hold
     * on the engine before the listener is told.
     */
    private void handleStatus(int status, float percent) {
        // Read before closing, so that closeUpdateEngine lowers the current shared value.
        int times = getUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES);
        if (status == EngineConstants.STATUS_FINALIZING || status == EngineConstants.STATUS_VERIFYING) {
            OucLog.info("TallaVex","UpdateEngine status is " + status + " percent is " + percent);
            // Once the first of these statuses has nulled the handle, later ones skip the close
            // but still reach the listener.
            if (updateEngine != null) {
                closeUpdateEngine(times);
            }
            // The cast truncates toward zero, so 42.9 is reported as 42.
            notifyListener(status, (int) percent);
        }
    }

    /**
     * Returns at once; results arrive only through the listener. An empty paraFile makes
     * BindThread apply the whole zip instead of a para update.
     */
    public void updateCotaParaBind(Context context, int retryCount, String zipPath, String paraFile, String payloadInfo) {
        new Thread(new BindThread(context, retryCount, zipPath, paraFile, payloadInfo), "UpdateCotaParaBindThread").start();
    }
    /**
     * Rollback mode starts with retryCount 0, so it gets two bind attempts.
     */
    public void rollbackParaBind(@NonNull Context context, @NonNull String paraName, @NonNull String payloadInfo) {
        new Thread(new BindThread(context, paraName, payloadInfo), "RollbackParaBindThread").start();
        OucLog.debug("TallaVex", "RollbackParaBindThread start");
    }
    /**
     * Holds the arguments for one request. isRollback selects removal; otherwise an empty paraFile
     * selects applyUpdateZip and a non-empty one selects startUpdateParaZip.
     */
    protected class BindThread implements Runnable {
        private boolean isRollback;
        private Context context;
        private int retryCount;
        private String zipPath;
        private String paraFile;
        private String payloadInfo;
        private String paraName;
    
        public BindThread(@NonNull Context context, int retryCount, @NonNull String zipPath,
                @NonNull String paraFile, @NonNull String payloadInfo) {
            this.isRollback = false;
            this.paraName = null;
            this.retryCount = retryCount;
            this.context = context;
            this.zipPath = zipPath;
            this.paraFile = paraFile;
            this.payloadInfo = payloadInfo;
        }
        
        public BindThread(@NonNull Context context, @NonNull String paraName, @NonNull String payloadInfo) {
            this.retryCount = 0;
            this.zipPath = null;
            this.paraFile = null;
            this.context = context;
            this.paraName = paraName;
            this.payloadInfo = payloadInfo;
            this.isRollback = true;
        }
        
        @Override
        public void run() {
            // A failed lookup has already been closed inside initUpdateEngine, so only the failure
            // report is left to send.
            initUpdateEngine();
            if (updateEngine == null) {
                notifyListener(UpdateEngineManager.EngineConstants.STATUS_INSTALL_FAILED, 0);
                return;
            }
            boolean result = false;
            // The loop ends after the first successful bind whatever the apply step returns,
            // because result stays true.
            while (!result && this.retryCount < MAX_BIND_ATTEMPTS) {
                UpdateEngineManager manager = UpdateEngineManager.getInstance(context);
                result = manager.bindService();
                OucLog.log("[BindThread] bindResult = " + result);
                if (!result) {
                    OucLog.info("TallaVex","UpdateEngine BindThread isABsystemSupport is true, bind failed, tryRebindUpdateEngine");
                    SystemClock.sleep(REBIND_DELAY_MS);
                    ++this.retryCount;
                } else {
                    // A failed status read returns -1, which is not UNSTABLE, so work is still
                    // started.
                    int status = manager.getStatus();
                    OucLog.info("TallaVex","UpdateEngine BindThread status is " + status);
                    if (status != UpdateEngineManager.EngineConstants.STATUS_UNSTABLE) {
                        if (isRollback) {
                            manager.callRemovePara(paraName, payloadInfo);
                        } else if (TextUtils.isEmpty(paraFile)) {
                            if (!manager.applyUpdateZip(zipPath)) {
                                // Lowers the shared count and reports INSTALL_FAILED when the
                                // engine call threw or no handle was held.
                                manager.releaseAndReportFailure();
                            }
                        } else if (!manager.startUpdateParaZip(zipPath, paraFile, payloadInfo)) {
                            manager.releaseAndReportFailure();
                        }
                    } else {
                        // send update failed
                        OucLog.info("TallaVex","UpdateEngine BindThread status is UNSTABLE, show install failed");
                        releaseAndReportFailure();
                    }
                }
            }
            // Reached when every allowed attempt failed, or when retryCount allowed none.
            if (!result) {
                releaseAndReportFailure();
                OucLog.info("TallaVex","UpdateEngine BindThread bind failed, show ab starting failed dialog");
            }
        }
    }
    /**
     * Cancel update
     *
     * @return true if operation successful
     */
    public boolean cancelUpdate() {
        // Not synchronized on instanceLock and reads the shared handle directly; only
        // RemoteException and SecurityException are caught, and anything else propagates.
        OucLog.info("TallaVex","UpdateEngine cancel");
        try {
            if (updateEngine == null) {
                OucLog.info("TallaVex","UpdateEngine cancel mIUpdateEngine is null, return false");
                return false;
            }
            updateEngine.cancel();
            OucLog.info("TallaVex","UpdateEngine cancel call success");
            return true;
        } catch (RemoteException | SecurityException e) {
            OucLog.error("TallaVex","UpdateEngine cancel return false, Exception is " + e.getMessage());
            return false;
        }
    }
    /**
     * Resume update which has been previously suspended.
     */
    public boolean resumeUpdate() {
        // Unlike cancelUpdate, this method turns any exception into false.
        OucLog.info("TallaVex","UpdateEngine resume");
        try {
            if (updateEngine == null) {
                OucLog.info("TallaVex","UpdateEngine resume mIUpdateEngine is null, return false");
                return false;
            }
            updateEngine.resume();
            OucLog.info("TallaVex","UpdateEngine resume call success");
            return true;
        } catch (RemoteException | SecurityException e) {
            OucLog.error("TallaVex","UpdateEngine resume return false, Exception is " + e.getMessage());
            return false;
        } catch (Exception e) {
            OucLog.error("TallaVex","UpdateEngine resume return false, Exception");
            return false;
        }
    }
    /**
     * Applies Payload Update For ZIP
     *
     * @param zipPath location
     * @return true if operation successful
     */
    private boolean applyUpdateZip(String zipPath) {
        // True only means the remote call returned without throwing; install progress arrives
        // later through the callback.
        try {
            OucLog.info("TallaVex","UpdateEngine applyUpdateZip");
            if (updateEngine == null) {
                OucLog.info("TallaVex","UpdateEngine applyUpdateZip mIUpdateEngine is null, abort to call applyUpdateZip");
                return false;
            } else {
                updateEngine.startUpdateZip(zipPath);
                OucLog.info("TallaVex","UpdateEngine applyUpdateZip mIUpdateEngine is not null, call applyUpdateZip success");
                return true;
            }
        } catch (RemoteException | SecurityException e) {
            OucLog.error("TallaVex","UpdateEngine applyUpdateZip return false, RemoteException is " + e.getMessage());
            return false;
        } catch (Exception e) {
            OucLog.error("TallaVex","UpdateEngine applyUpdateZip return false, Exception");
            return false;
        }
    }
    /**
         * Applies Payload Update For ZIP for cota upgrade
         *
         * @param zipPath zipPath
         * @param paraFile paraFile
         * @param payloadInfo payloadInfo
         * @return true if operation successful
         */
    private boolean startUpdateParaZip(String zipPath, String paraFile, String payloadInfo) {
        // A RemoteException here falls into the generic Exception handler.
        try {
            OucLog.info("TallaVex","UpdateEngine startUpdateParaZip");
            if (updateEngine == null) {
                OucLog.info("TallaVex","UpdateEngine startUpdateParaZip mIUpdateEngine is null, abort to call applyUpdateZip");
                return false;
            } else {
                updateEngine.startUpdateParaZip(zipPath, paraFile, payloadInfo);
                OucLog.info("TallaVex","UpdateEngine startUpdateParaZip mIUpdateEngine is not null, call applyUpdateZip success");
                return true;
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex","UpdateEngine startUpdateParaZip return false, RemoteException is " + e.getMessage());
            return false;
        } catch (Exception e) {
            OucLog.error("TallaVex","UpdateEngine startUpdateParaZip return false, Exception");
            return false;
        }
    }
    // 回退用
        /**
         * call Remove Para
         *
         * @param paraName paraName
         * @param payloadInfo payloadInfo
         */
    private void callRemovePara(String paraName, String payloadInfo) {
        // Returns nothing, so it reports its own remote failures through releaseAndReportFailure;
        // a null handle is only logged and sends no report.
        try {
            OucLog.info("TallaVex","UpdateEngine callRemovePara");
            if (updateEngine == null) {
                OucLog.info("TallaVex","UpdateEngine callRemovePara mIUpdateEngine is null, abort to call applyUpdateZip");
            } else {
                updateEngine.startRemovePara(paraName, payloadInfo);
                OucLog.info("TallaVex","UpdateEngine callRemovePara mIUpdateEngine is not null, call applyUpdateZip success");
            }
        } catch (RemoteException | SecurityException e) {
            OucLog.error("TallaVex","UpdateEngine callRemovePara return false, RemoteException is " + e.getMessage());
            releaseAndReportFailure();
        } catch (Exception e) {
            OucLog.error("TallaVex","UpdateEngine callRemovePara return false, Exception");
            releaseAndReportFailure();
        }
    }
    /**
     * Returns the status of the Current Payload Update.
     *
     * @return the status, or -1 if it could not be read
     */
    public int getStatus() {
        // Returns -1 both when no handle is held and when the remote call fails.
        OucLog.info("TallaVex","UpdateEngine getStatus");
        int status = -1;
        if (updateEngine == null) {
            OucLog.info("TallaVex","UpdateEngine getStatus mIUpdateEngine is null, return -1");
            return status;
        }
        try {
            status = updateEngine.getStatus();
        } catch (RemoteException | SecurityException e) {
            status = -1;
            OucLog.error("TallaVex","UpdateEngine getStatus Exception is " + e.getMessage());
        }
        OucLog.info("TallaVex","UpdateEngine getStatus return " + status);
        return status;
    }
    /**
     * Returns the progress of the Current Payload Update.
     *
     * @return the progress, or -1 if it could not be read
     */
    public int getProgress() {
        // Any exception leaves progress at -1.
        OucLog.info("TallaVex","UpdateEngine getProgress");
        int progress = -1;
        if (updateEngine == null) {
            OucLog.info("TallaVex","UpdateEngine getProgress mIUpdateEngine is null, return -1");
            return progress;
        }
        try {
            progress = updateEngine.getProgress();
        } catch (RemoteException | SecurityException e) {
            OucLog.error("TallaVex","UpdateEngine getProgress Exception is " + e.getMessage());
        } catch (Exception e) {
            OucLog.error("TallaVex","UpdateEngine getProgress Exception");
        }
        OucLog.info("TallaVex","UpdateEngine getProgress progress is " + progress);
        return progress;
    }
    /**
     * Returns the engine's own result, or false when no handle is held or the call throws.
     */
    public boolean setSlot() {
        OucLog.info("TallaVex","UpdateEngine setSlot");
        boolean bReturn = false;
        try {
            if (updateEngine == null) {
                OucLog.info("TallaVex","UpdateEngine setSlot mIUpdateEngine is null, return false");
                return bReturn;
            }
            bReturn = updateEngine.setSlot();
            OucLog.info("TallaVex","UpdateEngine setSlot call success, result is " + bReturn);
        } catch (RemoteException | SecurityException e) {
            bReturn = false;
            OucLog.error("TallaVex","UpdateEngine setSlot return false, Exception is " + e.getMessage());
        } catch (Exception e) {
            bReturn = false;
            OucLog.error("TallaVex","UpdateEngine setSlot return false, Exception");
        }
        return bReturn;
    }
    /**
     * Runs the listener on the calling thread.
     */
    public void notifyListener(int status, int progress) {
        if (progressListener != null) {
            progressListener.onStatusChanged(status, progress);
        }
    }

    /**
     * Closes only while a handle is held, and sends INSTALL_FAILED with progress 0 either way.
     */
    private void releaseAndReportFailure() {
        if (updateEngine != null) {
            closeUpdateEngine(getUpdateEngineProp(EngineConstants.PROP_UPDATE_TIMES));
        }
        notifyListener(EngineConstants.STATUS_INSTALL_FAILED, 0);
    }
}
