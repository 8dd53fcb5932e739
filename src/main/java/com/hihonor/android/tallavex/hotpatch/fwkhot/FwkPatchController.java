/*
 * Runs framework hot patching against the bound patch service, from a lazily created singleton
 * that tries to bind on every getInstance. An install thread starts the patch through getPatchPath
 * and cancels the manager's timeout message. It then polls getPatchName with growing delays until
 * the text shows success or a stack error, and reports 0 or -1 through the stored callback. If the
 * thread runs before the binder arrives, it sets installStarted to false, and onServiceConnected
 * restarts it. The last start reply is kept in the static hotPatchResult, which also decides
 * whether polling happens.
 */
package com.hihonor.android.tallavex.hotpatch.fwkhot;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.HotPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.hotpatch.util.InstallRecords;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.systemserver.hotpatch.PatchService;

/**
 * FWK热补丁更新功能实现
 */
public class FwkPatchController {
    /**
     * 安装成功
     */
    public static final int RESULT_OK = 0;
    private static final String TAG = "P_OUC";
    private static FwkPatchController instance;
    /**
     * Holds the reply from getPatchPath on the last install run; when it is empty or null, polling
     * is skipped.
     */
    private static String hotPatchResult;
    private FwkServiceConnection connection;
    private HotPatchManager.InstallResultHandler handler;
    private PatchService patchService;
    private Thread installThread = null;
    private FwkPatchCallback callback = null;
    private boolean bound = false;
    /**
     * Starts true and only turns false when a thread ran without a service, which makes the next
     * connection start the install again.
     */
    private boolean installStarted = true;
    private boolean reinstall = false;

    private FwkPatchController() {
    }

    /**
     * 等待热补丁结果
     *
     * @return 热补丁结果，被中断时为null
     */
    @Nullable
    private String waitForHotPatchResult() {
        // Stays empty when polling is skipped or every poll misses, and the caller treats that as
        // failure.
        String fwkHotPatchResult = "";
        // The delays total 18000 ms over four polls; the service is queried after each sleep.
        long[] sleeptime = {2000, 3000, 5000, 8000};
        try {
            // 安装未返回结果则不作等待
            if (!TextUtils.isEmpty(hotPatchResult)) {
                // tol counts from 4 down to 1, so the index 4 - tol walks 0 to 3. The first query
                // comes at 2000 ms and the last at 18000 ms.
                for (int tol = 4; tol > 0; --tol) {
                    // 如果查到HOTA_ERR_STACK 或者 HOTA_SUCCESS，不再重复查询
                    Thread.sleep(sleeptime[4 - tol]);
                    if (patchService != null) {
                        fwkHotPatchResult = patchService.getPatchName();
                    }
                    // A match on either marker ends the wait early; the caller then checks only
                    // for HOTA_SUCCESS.
                    if (!TextUtils.isEmpty(fwkHotPatchResult)
                            && (fwkHotPatchResult.contains("HOTA_ERR_STACK")
                            || fwkHotPatchResult.contains("HOTA_SUCCESS"))) {
                        return fwkHotPatchResult;
                    }
                    OucLog.info(TAG, "getFwkHotPatchResult fwkHotPatchResult = " + fwkHotPatchResult);
                }
            }
        } catch (InterruptedException | RemoteException e) {
            OucLog.error(TAG, "getFwkHotPatchResult Exception " + e.getMessage());
            // An interrupted sleep returns null so that no callback fires. A remote failure falls
            // through and returns the last text read.
            if (e instanceof InterruptedException) {
                return null;
            }
        }
        // Reached only on the paths that did not return early: polling skipped, no marker found,
        // or a remote failure.
        InstallRecords.appendRecord(64, "106");

        return fwkHotPatchResult;
    }

    /**
     * 获取单例 FwkPatchController
     *
     * @return FwkPatchController 对象
     */
    public static synchronized FwkPatchController getInstance() {
        if (instance == null) {
            instance = new FwkPatchController();
        }
        instance.bindPatchService();
        return instance;
    }

    private void bindPatchService() {
        if ((patchService == null) && !bound) {
            OucLog.debug(TAG, "need init mIPatchService");
            connection = new FwkServiceConnection();
            // 绑定服务
            bound = TallaVexApplication.getInstance().bindService(HotPatchUtil.buildApkPatchIntent(), connection,
                    Context.BIND_AUTO_CREATE);
        } else {
            OucLog.debug(TAG, "HotFwkService initFwkService mIPatchService is not null or is binding");
        }
    }

    /**
     * 解绑服务
     */
    public void unbindService() {
        if (connection != null) {
            TallaVexApplication.getInstance().unbindService(connection);
        }
        connection = null;
    }

    /**
     * 获取更新结果字符串
     *
     * @return FwkPatch update result
     */
    public String getHotPatchResult() {
        return hotPatchResult;
    }

    /**
     * FWK 内部处理
     *
     * @return 检查安装结果
     */
    public String waitInstallResult() {
        // Polls up to 5 times, each after timeoutOne / 5 ms; for example, 10000 ms gives waits of
        // 2000 ms. A query that succeeds ends the loop even if its text is empty. A missing
        // service or an exception moves on to the next wait.
        String fwkHotPatchResult = "";
        int checkAmount = 5;
        // 分5次检查
        long waitPeriod = HotPatchUtil.getTimeoutOne() / checkAmount;
        for (int i = 0; i < checkAmount; i++) {
            try {
                Thread.sleep(waitPeriod);
                if (patchService == null) {
                    continue;
                }
                fwkHotPatchResult = patchService.getPatchName();
            } catch (InterruptedException | RemoteException e) {
                OucLog.error(TAG, "getInstallResultAfterFwkHotPatch exception " + e.getMessage());
                continue;
            }
            break;
        }
        OucLog.debug(TAG, "getInstallAfterFwkHotPatchResult fwkHotPatchResult = " + fwkHotPatchResult);
        return fwkHotPatchResult;
    }

    /**
     * 返回安装状态
     *
     * @param isStart 是否启动安装重试
     * @return 检查安装状态
     */
    public int checkInstallStatus(boolean isStart) {
        // Always returns 4, whatever the service state. With isStart true, it first starts the
        // install thread.
        if (isStart) {
            startInstallThread();
        }
        return 4;
    }

    /**
     * 开始安装热更
     */
    public void startInstallThread() {
        // A live thread is kept for a resume and interrupted for a fresh start. An interrupt that
        // lands during its polling sleeps makes the wait return null, so that thread reports
        // nothing.
        if (installThread != null && installThread.isAlive()) {
            if (reinstall) {
                OucLog.info(TAG, "installPatchThread exists");
                return;
            }
            installThread.interrupt();
        }
        installThread = new Thread(new FwkInstallRunnable(), "Fwk InstallThread");
        installThread.start();
    }

    /**
     * 通知安装结果回调
     */
    public void notifyCallback(int code) {
        if (callback != null) {
            callback.onResult(code);
        }
    }

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            OucLog.error(TAG, "binderDied");
            if (patchService == null) {
                return;
            }
            // Clearing bound as well lets the next getInstance bind again.
            patchService.asBinder().unlinkToDeath(deathRecipient, 0);
            patchService = null;
            bound = false;
        }
    };

    /**
     * 记录热更信息等用
     *
     * @param fwkHotPatchManagerHandler 带handler属性
     * @param apkPatchCallback          回调属性
     * @param isReinstall               是否重新执行安装
     */
    public void beginInstall(HotPatchManager.InstallResultHandler fwkHotPatchManagerHandler,
                             FwkPatchCallback apkPatchCallback, boolean isReinstall) {
        // Only stores state here; the manager arms the framework timeout itself.
        callback = apkPatchCallback;
        handler = fwkHotPatchManagerHandler;
        reinstall = isReinstall;
    }

    // 绑定服务的连接监听
    protected class FwkServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            OucLog.info(TAG, "MyFwkServiceConnection onServiceConnected");
            // Records the connection under 64, the same value as the framework manager's
            // patchType.
            InstallRecords.appendRecord(64, "104");
            patchService = PatchService.PatchServiceStub.asInterface(service);
            if (patchService != null) {
                try {
                    patchService.asBinder().linkToDeath(deathRecipient, 0);
                } catch (RemoteException | SecurityException exception) {
                    OucLog.error(TAG, "linkToDeath Exception in Remote or Security");
                }
            }

            // 安装线程因服务未连接而未执行时，连接后重新启动安装
            if (!installStarted) {
                // Set back to true before restarting, so a later reconnect starts no other install
                // unless a thread again finds no service.
                installStarted = true;
                startInstallThread();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            patchService = null;
            bound = false;
        }
    }

    /**
     * FWK 安装线程任务
     */
    protected class FwkInstallRunnable implements Runnable {
        @Override
        public void run() {
            OucLog.info(TAG, "InstallThread start");
            // Stays RESULT_OK unless the wait result lacks HOTA_SUCCESS, in which case it becomes
            // -1.
            int result = RESULT_OK;
            // 启动安装
            if (patchService != null) {
                try {
                    OucLog.printSensitive(TAG, "installFwkHotPatch", "应用软件热更新");
                    // On a remote error, hotPatchResult keeps its earlier value, and that value
                    // still decides whether polling runs.
                    hotPatchResult = patchService.getPatchPath();
                } catch (RemoteException | SecurityException e) {
                    OucLog.error(TAG, "installPatch exception " + e.getMessage());
                }

                // Cancels the manager's message-700 timeout once the start call has returned. The
                // polling that follows can take up to 18000 ms without that timeout.
                handler.removeMessages(700);
                OucLog.debug(TAG, "install result " + hotPatchResult + ", mIPatchService = " + patchService);

                // 等待更新结果
                String fwkHotPatchResult = waitForHotPatchResult();
                // 被中断时不回调
                if (fwkHotPatchResult == null) {
                    return;
                }
                if (TextUtils.isEmpty(fwkHotPatchResult) || !fwkHotPatchResult.contains(
                        "HOTA_SUCCESS")) {
                    result = -1;
                }

                notifyCallback(result);
            } else {
                OucLog.info(TAG, "mIPatchService is null");
                // No callback fires here; onServiceConnected starts the install again when the
                // service connects.
                installStarted = false;
            }
        }
    }

    /**
     * Fwk 回调
     */
    public interface FwkPatchCallback {
        /**
         * 回调接口
         *
         * @param result 安装结果
         */
        void onResult(int result);
    }
}
