/*
 * Runs the kernel-only patch flow (patch type 1) over KernelInstaller and turns its result into
 * handler messages. startInstall clears the previous result file, then registers the callback,
 * schedules the timeout and starts the install thread. resume does the same steps without clearing
 * the file, and starts the thread through installKernel(true). scheduleTimeout hands sendResult
 * code 400 with the timeout as its last argument. When the installer reports, the callback removes
 * pending 400 messages from resultHandler and sends 200 or 100, both tagged 201.
 */
package com.hihonor.android.tallavex.hotpatch.kernel;

import android.os.Handler;

import com.hihonor.android.tallavex.hotpatch.BasePatchHandler;
import com.hihonor.android.tallavex.hotpatch.HotPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * kernel-only patch handler, 用于处理kernel-only patch升级流程, 并提供超时机制
 *
 */
public class KernelPatchManager extends BasePatchHandler {
    private static KernelPatchManager instance = null;

    /**
     * 构造函数, 设置patch类型
     */
    private KernelPatchManager() {
        patchType = 1;
    }

    /**
     * 单例模式
     *
     * @return KernelPatchManager
     */
    public static synchronized KernelPatchManager getInstance() {
        if (instance == null) {
            instance = new KernelPatchManager();
        }
        return instance;
    }

    /**
     * 是否使能软件热更新, 当前不做处理
     *
     * @param flag 软件热更新配置
     */
    public void setEnabled(boolean flag) {
    }

    /**
     * 无需释放资源
     */
    @Override
    public void release() {
        // Do nothing
    }

    /**
     * 获取kernel-only patch当前更新状态
     *
     * @return 更新状态
     */
    @Override
    public int getStatus() {
        // Constant, matching the value installKernel returns.
        return 4;
    }

    /**
     * 开始安装kernel-only patch, 并设置超时
     *
     * @param handler 注册的handler
     */
    @Override
    public void startInstall(Handler handler) {
        // The handler must be an InstallResultHandler; any other Handler makes this cast throw
        // ClassCastException.
        resultHandler = (HotPatchManager.InstallResultHandler) handler;
        // 删除上一次升级结果文件
        HotPatchUtil.clearHotPatchUpdateResultFile("/cache/recovery/last_hota_kernel");
        // Registered before the thread starts so a fast result is not dropped by notifyResult's
        // null check.
        KernelInstaller.getInstance().setCallback(callback);
        // Scheduled before the thread starts, so the callback's removeMessages(400) runs after the
        // timeout exists even if the install finishes at once.
        scheduleTimeout();
        KernelInstaller.getInstance().startInstallThread(false);
    }

    /**
     * 恢复升级流程, 并重新设置超时
     *
     * @param handler 注册的handler
     */
    @Override
    public void resume(Handler handler) {
        resultHandler = (HotPatchManager.InstallResultHandler) handler;
        KernelInstaller.getInstance().setCallback(callback);
        scheduleTimeout();
        KernelInstaller.getInstance().installKernel(true);
    }

    private void scheduleTimeout() {
        long timeout = HotPatchUtil.getTimeoutTwo();
        OucLog.info("P_OUC", "HotKernelOutTime: " + timeout);
        sendResult(resultHandler, 400, 201, timeout);
    }

    private KernelInstaller.InstallCallback callback = new KernelInstaller.InstallCallback() {
        @Override
        public void onResult(int result) {
            // With no handler the result is dropped, and no timeout message is removed.
            if (resultHandler == null) {
                return;
            }
            resultHandler.removeMessages(400);
            int versionCode;
            // The raw getVersion value decides the outcome: 0 gives 200, and any other value,
            // including -1, gives 100.
            if (result == KernelInstaller.RESULT_OK) {
                versionCode = 200;
            } else {
                versionCode = 100;
            }
            sendResult(resultHandler, versionCode, 201, 0L);
        }
    };
}
