/*
 * Queries the hwhf service on a background thread, stores the value it returns as the kernel
 * install result, and reports it to one registered callback. startInstallThread interrupts any
 * live earlier thread and starts an InstallTask, which calls initService(1) on the shared
 * HwhfServiceManager, runs install and then calls release. install reads getVersion from the
 * service, or keeps -1 when there is no service or the call fails. setCallback must come before
 * the thread starts, or the result is dropped.
 */
package com.hihonor.android.tallavex.hotpatch.kernel;

import android.os.RemoteException;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.HwhfServiceManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.hwhf.HwhfService;

/**
 * 调用底层服务安装kernel
 *
 */
public class KernelInstaller {
    /**
     * The result passed on is the raw getVersion value, so only a returned version of 0 counts as
     * success, and -1 marks a missing service or a failed remote call.
     */
    public static final int RESULT_OK = 0;

    /**
     * Static, and reassigned on every getInstance call, so any instance the caller holds sees a
     * set manager.
     */
    private static HwhfServiceManager patchManager;

    private static KernelInstaller instance = null;

    private Thread installThread = null;

    private InstallCallback callback = null;

    private HwhfService hwhfService;

    private KernelInstaller() {
    }

    /**
     * 单例模式
     *
     * @return KernelInstaller
     */
    public static synchronized KernelInstaller getInstance() {
        if (instance == null) {
            instance = new KernelInstaller();
        }
        patchManager = HwhfServiceManager.getInstance();
        return instance;
    }

    /**
     * 安装kernel
     *
     * @return 安装结果
     */
    private int install() {
        int versionCode = -1;
        // Fetched anew on each run because InstallTask's initService call just before may have
        // replaced the service.
        hwhfService = patchManager.getHwhfService();
        if (hwhfService != null) {
            try {
                OucLog.printSensitive("P_OUC",
                        "notifyKernelPatch", "\u5e94\u7528\u8f6f\u4ef6\u70ed\u66f4\u65b0");
                versionCode = hwhfService.getVersion();
            } catch (RemoteException | SecurityException e) {
                OucLog.error("P_OUC", "notifyKernelPatch Exception in Remote or Security");
                versionCode = -1;
            }
        }
        // Stored even on failure, so the config then holds -1.
        TallaVexApplication.getConfig().setKernelInstallResult(versionCode);
        OucLog.debug("P_OUC",
                "installResult " + versionCode + ", mHwhfService = " + hwhfService);
        // Runs on the install thread, so the callback does too.
        notifyResult(versionCode);
        return versionCode;
    }

    /**
     * 安装kernel
     *
     * @param postBehavior 是否立即开始安装
     * @return 更新状态
     */
    public int installKernel(boolean postBehavior) {
        if (postBehavior) {
            startInstallThread(false);
        }
        // Returns 4 whether or not a thread was started.
        return 4;
    }

    public void startInstallThread(boolean postBehavior) {
        if (installThread != null && installThread.isAlive()) {
            // Interrupt only sets a flag that InstallTask never checks, so the older run can still
            // finish and call the callback.
            installThread.interrupt();
        }
        installThread = new Thread(
                new InstallTask(postBehavior), "Kernel InstallThread");
        installThread.start();
    }

    protected class InstallTask implements Runnable {
        private boolean reboot;

        public InstallTask(boolean reboot) {
            this.reboot = reboot;
        }

        @Override
        public void run() {
            OucLog.info("P_OUC", "InstallThread start");
            patchManager.initService(1);
            install();
            patchManager.release();

            // installKernel and KernelPatchManager.startInstall both pass false, so this step runs
            // only for a caller that passes true.
            if (reboot) {
                HotPatchUtil.handleHotPatchInstallResultAfterReboot();
            }
        }
    }

    /**
     * kernel安装结果回调
     *
     */
    public interface InstallCallback {
        void onResult(int result);
    }

    public void notifyResult(int result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * kernel安装结果回调注册
     *
     * @param callback kernel安装结果回调
     */
    public void setCallback(InstallCallback callback) {
        this.callback = callback;
    }
}
