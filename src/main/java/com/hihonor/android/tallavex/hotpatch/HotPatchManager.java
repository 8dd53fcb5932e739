/*
 * Runs a hot-patch install as a state machine whose status is saved to ConfigStore.
 * installHotPatch sets status 2 and runs UpdateEngineInstaller on the package; on success, the
 * generate callback builds handlers from the bitmask, starts each with the shared
 * InstallResultHandler and sets status 4. Handlers report back through Messages, and handleMessage
 * records a result per type in installStates. Once every awaited type has a result, it calls
 * notifySuccess (status 5) or finishInstall (status 6), and these tell the registered
 * InstallListener. After a restart, rebindService rebuilds the status from the saved values and
 * continues through handleStatus.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.kernel.KernelPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.hotpatch.util.InstallRecords;
import com.hihonor.android.tallavex.util.config.ConfigStore;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.log.SampledLogger;
import com.hihonor.tallavex.vab.util.UpdateEngineInstaller;
import com.hihonor.tallavex.vab.util.UpgradeProgressListener;

import java.util.ArrayList;

/**
 * 补丁安装服务类
 */
public class HotPatchManager{
    private static final String TAG = "P_OUC";

    /**
     * 单例实例
     */
    private static HotPatchManager instance = null;

    /**
     * Shared by every patch handler. It is built on the main looper when one exists, so
     * handleMessage and the Runnables posted here run on that looper.
     */
    private InstallResultHandler handler = null;

    /**
     * Null until an install starts, resumes or is inspected on rebind. Each of those paths
     * replaces it with a fresh list from HotPatchFactory.
     */
    private ArrayList<BasePatchHandler> patchHandlers;

    private int patchType;

    private String patchPath;

    private InstallListener installListener = null;

    /**
     * 2 means the patch is being generated, 3 ready to start handlers, 4 handlers running, 5
     * succeeded and 6 failed. On rebind, 1 means reinstall from a stored package. The same value
     * is mirrored to ConfigStore through setHotPatchInstallStatus.
     */
    private int status = 0;

    /**
     * Keyed by patch bit. -1 means pending, 1 success and 0 failure, and the number of entries is
     * the number of results awaited.
     */
    private SparseIntArray installStates = new SparseIntArray();

    private static final int MAX_RETRY_COUNT = 3;

    private static final int RETRY_DELAY_MS = 3000;

    /**
     * Counts generation retries that have fired, compared with MAX_RETRY_COUNT in onRetry.
     */
    private int retryCount;

    private ConfigStore config;

    /**
     * 单例模式，防止构造函数被调用
     */
    private HotPatchManager() {
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            handler = new InstallResultHandler(looper);
        } else {
            // The no-arg Handler binds to the calling thread's looper instead.
            OucLog.info(TAG, "looper in default");
            handler = new InstallResultHandler();
        }
        config = TallaVexApplication.getConfig();
    }

    /**
     * 获取HotPatchManager单例
     *
     * @return 返回HotPatchManager单例
     */
    public synchronized static HotPatchManager getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            instance = new HotPatchManager();
        }
        return instance;
    }

    /**
     * 启动安装补丁
     *
     * @param patchType 补丁类型位图
     * @param patchPath 补丁包路径
     * @return 安装请求成功返回true，失败返回false
     */
    public boolean installHotPatch(final int patchType, final String patchPath) {
        OucLog.info(TAG, "installHotPatch->mStatus = " + status
                + ", patchType = " + patchType + ", patchPath = " + patchPath);
        OucLog.log("[installHotPatch]");
        // A request is refused while handlers are running (status 4); any other status, including
        // a finished one, starts over.
        if (status == 4) {
            return false;
        }
        // Saving status 2 before generation starts means a restart mid-generation is routed
        // through rebindService back into a reinstall.
        status = 2;
        config.setHotPatchInstallStatus(status);
        config.setHotPatchIsComplete(false);
        this.patchType = patchType;
        this.patchPath = patchPath;

        // Resets every selected slot to -1 before any handler can report, so results from an
        // earlier run are not counted.
        initInstallStates(patchType);

        startPatchGeneration();
        return true;
    }

    private void startPatchGeneration() {
        // Runs asynchronously; the outcome arrives through the callback from
        // createGenerateCallback, which re-enters here on retry.
        long timeout = HotPatchUtil.getTimeoutFour();
        UpdateEngineInstaller generator =
                new UpdateEngineInstaller(patchPath, timeout, createGenerateCallback(), "HotPatchManager");
        generator.startUpdateZip();
    }

    /**
     * 供其他模块调用，用来判断补丁是否正在安装
     *
     * @return 正在安装为 True，否则为 False
     */
    public boolean isHotPatchInstalling(boolean checkHotPatchFlag) {
        boolean isInstalling = config.isHotPatchInstalling();
        // With false, a stored installing flag is treated as stale: it is cleared, and false is
        // returned whatever was stored.
        if (!checkHotPatchFlag) {
            if (isInstalling) {
                OucLog.info(TAG, "need fix isHotPatchInstalling false");
                TallaVexApplication.getConfig().setHotPatchInstalling(false);
            }
            return false;
        }
        SampledLogger.logEvery20Second(TAG, "isHotPatchInstalling: " + isInstalling);
        return isInstalling;
    }

    /**
     * 供其他模块调用
     *
     * @param isFailed 参数标记
     */
    public void setKernelEnabled(boolean isFailed) {
        KernelPatchManager.getInstance().setEnabled(isFailed);
    }

    /**
     * 根据上次保存的补丁类型和状态恢复当前服务状态，并按状态继续处理
     */
    public void rebindService() {
        // Uses the mask saved by the last run and rebuilds installStates from it, because a new
        // instance starts with empty fields.
        int patchType = TallaVexApplication.getConfig().getPatchtypeLast();
        initInstallStates(patchType);
        int statusFromConfig = config.getHotPatchInstallStatus();
        this.patchType = patchType;
        // For example, a saved 2 becomes 1 in getEngineInstallStatus, so handleStatus calls
        // startPendingInstall. A saved 5 passes through unchanged and success is reported again.
        status = getRebindState(patchType, statusFromConfig);
        OucLog.info(TAG, "rebindService->mStatus = " + status
                + ", status = " + statusFromConfig + ", hotPatchType = " + patchType);
        OucLog.log("[rebindService] status = " + status);
        handleStatus(patchType, status);
    }

    /**
     * 获取安装结果回调
     *
     * @param installListener 安装结果回调
     */
    public void setInstallListener(final InstallListener installListener) {
        this.installListener = installListener;
    }

    /**
     * 销毁本服务，释放相应的资源
     */
    public void destroyInstance() {
        // Only releases the handlers; the singleton and its status stay as they are.
        if (patchHandlers == null) {
            OucLog.info(TAG, "destroyInstance mHotPatchInterfaces is null");
            return;
        }
        int size = patchHandlers.size();
        for (int i = 0; i < size; i++) {
            patchHandlers.get(i).release();
        }
    }

    public int getStatus() {
        return status;
    }

    private void handleStatus(int patchType, int status) {
        if (status == 1) {
            // 使用已有补丁包重新发起安装
            startPendingInstall(patchType);
        } else if (status == 2) {
            // 重新生成补丁
            startPatchGeneration();
        } else if (status == 3) {
            // 直接开启安装
            startInstall(patchType, status);
        } else if (status == 4) {
            // 获取正在执行的补丁接口，调用resume
            resolveInterruptedHotPatch(patchType);
        } else if (status == 6) {
            // Posted to the result handler's looper. If either isUpdateEngineInstallStatus or
            // isHotPatchRebootInstalling is true, finishInstall receives 201 and reports success;
            // otherwise it receives 0 and reports failure.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int state = 0;
                    if (config.isUpdateEngineInstallStatus()) {
                        state = 201;
                    }
                    finishInstall(config.isHotPatchRebootInstalling() ? 201 : state);
                }
            });
        } else if (status == 5) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifySuccess();
                }
            });
        } else if (status == 0) {
            // Status 0 leaves nothing to continue, so it is only logged.
            OucLog.warn(TAG, "rebindService->mStatus = " + this.status
                    + ", status = " + status + ", hotPatchType = " + patchType);
        } else {
            OucLog.info(TAG, "handleByStatus status = " + status);
        }
    }

    private void startPendingInstall(int patchType) {
        // With a stored package path, the whole install restarts. Without one, the outcome depends
        // on whether the current patch version is already installed, and the engine result is
        // recorded either way.
        String patchPath = HotPatchUtil.getFirstPatchPath();
        if (!TextUtils.isEmpty(patchPath)) {
            installHotPatch(patchType, patchPath);
        } else {
            if (HotPatchUtil.isCurrentPatchVersionInstalled()) {
                HotPatchUtil.recordUpdateEngineResult(true);
                notifySuccess();
            } else {
                HotPatchUtil.recordUpdateEngineResult(false);
                finishInstall(0);
            }
        }
    }

    private void notifySuccess() {
        // Status 5 is saved before the listener runs. Afterwards each handler's resultHandler is
        // set to null, so the handlers stop holding this manager's handler.
        status = 5;
        config.setHotPatchInstallStatus(status);
        HotPatchUtil.handleHotPatchInstallResult(1, false);
        if (installListener != null) {
            installListener.onSuccess();
        }
        if (patchHandlers != null) {
            int size = patchHandlers.size();
            for (int i = 0; i < size; i++) {
                patchHandlers.get(i).setHandler(null);
            }
        }
    }

    private void finishInstall(int errCode) {
        status = 6;
        config.setHotPatchInstallStatus(status);
        // 201 is the only code treated as success. finishInstall(201) calls
        // handleHotPatchInstallResult(1, false) and onSuccess; finishInstall(0) calls
        // handleHotPatchInstallResult(2, true) and onFailure(0). The status is 6 in both cases.
        if (errCode != 201) {
            HotPatchUtil.handleHotPatchInstallResult(2, true);
            if (installListener != null) {
                installListener.onFailure(errCode);
            }
        } else {
            HotPatchUtil.handleHotPatchInstallResult(1, false);
            if (installListener != null) {
                installListener.onSuccess();
            }
        }
        if (patchHandlers != null) {
            int size = patchHandlers.size();
            for (int i = 0; i < size; i++) {
                patchHandlers.get(i).setHandler(null);
            }
        }
    }

    private void startInstall(int patchType, int status) {
        // Same steps as the generate callback's onSuccess: build the handlers, reset
        // InstallRecords, start each handler, then mark status 4.
        patchHandlers = HotPatchFactory.createPatchList(patchType);
        InstallRecords.initRecords(patchType);
        int size = patchHandlers.size();
        for (int i = 0; i < size; i++) {
            patchHandlers.get(i).startInstall(handler);
        }
        this.status = 4;
        // Saving 4 lets a later rebind resume these handlers rather than start them again.
        config.setHotPatchInstallStatus(4);
    }

    private UpgradeProgressListener createGenerateCallback() {
        return new UpgradeProgressListener() {
            @Override
            public void onProgress(int percentage) {
                OucLog.debug(TAG, "HotPatchManager generateCallback onProgress");
            }

            @Override
            public void onError(String message) {
                OucLog.info(TAG, "HotPatchManager generateCallback onRollback: " + message);
            }

            @Override
            public void onFailure(String message) {
                OucLog.info(TAG, "HotPatchManager generateCallback onFailure: " + message);
                // The field changes at once, so getStatus reports 6 before the posted
                // finishInstall saves and reports it on the result handler's looper.
                status = 6;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishInstall(0);
                    }
                });
                HotPatchUtil.recordUpdateEngineResult(false);
            }

            @Override
            public void onSuccess(String message) {
                OucLog.info(TAG, "HotPatchManager generateCallback onSuccess: " + message);
                HotPatchUtil.recordUpdateEngineResult(true);
                // 3 is saved before the handlers start. If the process dies here, rebind calls
                // startInstall directly and does not regenerate the patch.
                status = 3;
                HotPatchUtil.updatePatchVersion(true);
                config.setHotPatchInstallStatus(status);
                patchHandlers = HotPatchFactory.createPatchList(patchType);
                InstallRecords.initRecords(patchType);
                int size = patchHandlers.size();
                for (int i = 0; i < size; i++) {
                    patchHandlers.get(i).startInstall(handler);
                }
                status = 4;
                config.setHotPatchInstallStatus(status);
            }

            @Override
            public void onReboot() {
                OucLog.info(TAG, "HotPatchManager generateCallback onReboot");
            }

            @Override
            public void onRetry(int reason) {
                OucLog.info(TAG, "HotPatchManager generateCallback onRetry: " + reason);
                // With MAX_RETRY_COUNT 3, three retries fire, and the fourth onRetry call ends the
                // install through finishInstall(0), which is a failure.
                if (retryCount >= MAX_RETRY_COUNT) {
                    HotPatchUtil.recordEngineFailInfo(false);
                    finishInstall(0);
                } else {
                    // This local main-looper Handler hides the field. Generation restarts from
                    // scratch after 3000 ms, and the counter goes up only when the delayed
                    // Runnable fires.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            startPatchGeneration();
                        }
                    }, RETRY_DELAY_MS);
                }
            }

            @Override
            public void onStart() {
                OucLog.info(TAG, "HotPatchManager generateCallback onStart");
            }
        };
    }

    private int getRebindState(int patchType, int statusFromConfig) {
        OucLog.debug(TAG, "getInstallStateRebind->patchType = " + patchType +
                ", lastStatus=" + statusFromConfig);
        // A saved 0 becomes 4 (resume) when judgeReadResult returns true for the mask. Otherwise
        // 0, 3, 5 and 6 pass through unchanged.
        if (statusFromConfig == 0 && HotPatchUtil.judgeReadResult(patchType)) {
            return 4;
        }

        if (statusFromConfig == 5
                || statusFromConfig == 6
                || statusFromConfig == 0
                || statusFromConfig == 3) {
            return statusFromConfig;
        }

        // getEngineInstallStatus maps 1 and 2 to 1 and every other value to 4. Only for 4 does the
        // answer come from the handlers' own statuses.
        int engineStatus = getEngineInstallStatus(statusFromConfig);
        if (engineStatus != 4) {
            return engineStatus;
        }

        int hotPatchStatus = getHotPatchInstallState(patchType);
        return hotPatchStatus;
    }

    /**
     * Combines the handlers' getStatus values by priority: any 4 gives 4, all 5 gives 5, otherwise
     * any 6 gives 6, else 0. For example, 5 and 6 give 6, and 5 and -1 give 0. With no handlers,
     * len is 0, so the all-success test passes and 5 is returned.
     */
    private int getHotPatchInstallState(int patchType) {
        OucLog.debug(TAG, "getInstallStateHotPatch->patchType = " + patchType);
        SparseIntArray patchStetus = new SparseIntArray();
        // Also replaces patchHandlers, so the rebind branches that don't rebuild the list (5 and
        // 6) detach these instances.
        patchHandlers = HotPatchFactory.createPatchList(patchType);
        int size = patchHandlers.size();
        for (int i = 0; i < size; i++) {
            patchStetus.put(patchHandlers.get(i).patchType, -1);
        }
        size = patchHandlers.size();
        for (int i = 0; i < size; i++) {
            patchStetus.put(patchHandlers.get(i).patchType, patchHandlers.get(i).getStatus());
        }
        int len = patchStetus.size();
        int countSuccess = 0;
        int countFail = 0;
        int countIng = 0;
        for (int i = 0; i < len; i++) {
            int installStatus = patchStetus.get(patchStetus.keyAt(i));
            if (installStatus == 5) {
                countSuccess++;
            } else if (installStatus == 6) {
                countFail++;
            } else if (installStatus == 4) {
                countIng++;
            }
        }
        OucLog.debug(TAG, "getInstallStateHotPatch->countSuccess: "
                + countSuccess + ", countFail: " + countFail + ", countIng: " + countIng);
        if (countIng > 0) {
            return 4;
        }
        if (countSuccess == len) {
            return 5;
        }
        if (countFail > 0) {
            return 6;
        }
        return 0;
    }

    private int getEngineInstallStatus(int lastStatus) {
        OucLog.debug(TAG, "getUpdateEngineStatus->lastStatus:" + lastStatus);
        int installStatus = 1;
        if (lastStatus != 2) {
            if (lastStatus == 1) {
                return 1;
            }
            installStatus = 4;
            OucLog.debug(TAG, "getUpdateEngineStatus->installStatus:" + installStatus);
        }
        return installStatus;
    }

    private void resolveInterruptedHotPatch(int patchType) {
        patchHandlers = HotPatchFactory.createPatchList(patchType);
        InstallRecords.initRecords(patchType);
        int size = patchHandlers.size();
        for (int i = 0; i < size; i++) {
            final int index = i;
            // Each resume is posted separately. index is a final copy of i because the anonymous
            // Runnable can only capture effectively final locals. patchHandlers itself is read
            // only when the Runnable runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    patchHandlers.get(index).resume(handler);
                }
            });
        }
    }

    private void initInstallStates(int patchType) {
        // Only types returned by getHotPatchTypes whose bit is set get a slot. Bits outside that
        // list are never awaited.
        installStates = new SparseIntArray();
        int[] patchTypes = HotPatchUtil.getHotPatchTypes();
        for (int i = 0; i < patchTypes.length; i++) {
            if (HotPatchUtil.hasPatchBit(patchType, patchTypes[i])) {
                installStates.put(patchTypes[i], -1);
            }
        }
    }

    /**
     * Message types other than 201, 301, 501 and 601 are ignored. A put for a bit that wasn't
     * selected adds a new entry, which evaluateInstallStates then counts too.
     */
    private void recordInstallResult(int type, int retCode) {
        // 将消息类型映射为对应的补丁类型位
        if (type == 201) {
            installStates.put(1, retCode);
        } else if (type == 301) {
            installStates.put(2, retCode);
        } else if (type == 501) {
            installStates.put(64, retCode);
        } else if (type == 601) {
            installStates.put(512, retCode);
        }
    }

    /**
     * Returns -1 while any entry is neither 1 nor 0, 1 when every entry is 1, and otherwise 0. For
     * example, {1:1, 2:0} gives 0, {1:1, 2:-1} gives -1, and an empty array gives 1.
     */
    private int evaluateInstallStates(SparseIntArray installStatus) {
        int result = -1;
        int countSuccess = 0;
        int countFail = 0;
        int lenSize = installStatus.size();
        for (int i = 0; i < lenSize; i++) {
            int status = installStatus.get(installStatus.keyAt(i));
            if (status == 1) {
                countSuccess++;
            } else if (status == 0) {
                countFail++;
            } else {
                OucLog.warn(TAG, "install status is not success and failed");
            }
        }
        OucLog.debug(TAG, lenSize + " checkOver->countSuccess = " + countSuccess + ", countFail = " + countFail);
        if ((countFail + countSuccess) < lenSize) {
            result = -1;
        } else {
            if (countSuccess == lenSize) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Each message carries the outcome code in what and the per-type message type in arg1,
     * matching BasePatchHandler.sendResult.
     */
    public class InstallResultHandler extends Handler {
        public InstallResultHandler() {
            super();
        }

        public InstallResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int installStatus = msg.what;
            int patchMessageType = msg.arg1;
            OucLog.debug(TAG, "what = " + installStatus + ", type = " + patchMessageType);
            OucLog.log("[installResult] patchMessageType = " + patchMessageType + ", installStatus = " + installStatus);
            // 200 records success and 100, 400, 500, 700 and 800 record failure for the type in
            // arg1. 300 ends the whole install as failed at once. 400 and the timeout codes also
            // pass the type to InstallRecords.recordStep.
            switch (installStatus) {
                case 100:
                    recordInstallResult(patchMessageType, 0);
                    break;
                case 200:
                    recordInstallResult(patchMessageType, 1);
                    break;
                case 300:
                    HotPatchUtil.recordEngineFailInfo(false);
                    finishInstall(0);
                    break;
                case 400:
                    recordInstallResult(patchMessageType, 0);
                    InstallRecords.recordStep(patchMessageType);
                    break;
                case 500:
                case 700:
                case 800:
                    OucLog.info(TAG,
                            "what:" + installStatus + ",type:" + patchMessageType
                                    + ",timeout with install apk or kernel.");
                    recordInstallResult(patchMessageType, 0);
                    InstallRecords.recordStep(patchMessageType);
                    break;
                default:
                    break;
            }

            // Checked after every message, including unknown codes, so the final result fires on
            // the message that fills the last pending slot. For example, with bits 1 and 2
            // selected, 200/201 and then 100/301 leave {1:1, 2:0}, which calls finishInstall(0).
            int installResult = evaluateInstallStates(installStates);
            if (installResult == 1) {
                notifySuccess();
            } else if (installResult == 0) {
                // A finished set with at least one failure is passed as 0, which finishInstall
                // reports as failure.
                finishInstall(0);
            } else {
                OucLog.warn(TAG, "install status is not success or failed");
            }
            super.handleMessage(msg);
        }
    }

    /**
     * onFailure receives the code passed to finishInstall; every failure path in this class passes
     * 0.
     */
    public interface InstallListener {
        /**
         * 安装成功回调
         */
        void onSuccess();

        /**
         * 安装失败回调
         */
        void onFailure(int errorCode);
    }
}
