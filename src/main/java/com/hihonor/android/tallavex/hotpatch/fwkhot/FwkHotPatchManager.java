/*
 * Connects the shared patch-handler contract to the framework patch controller and owns its own
 * timeout. Start and resume store the caller's handler and register it, with a result callback, on
 * the controller singleton. They then arm a delayed message 700 on that handler and start the
 * install thread; resume does this through checkInstallStatus(true). Controller results go to the
 * handler as 200 or 100, with code 501.
 */
package com.hihonor.android.tallavex.hotpatch.fwkhot;

import android.os.Handler;
import android.os.Message;

import com.hihonor.android.tallavex.hotpatch.BasePatchHandler;
import com.hihonor.android.tallavex.hotpatch.HotPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * FWK 热更新
 */
public class FwkHotPatchManager extends BasePatchHandler {
    private static final String TAG = "P_OUC";

    private static FwkHotPatchManager instance;

    // 安装回调
    private FwkPatchController.FwkPatchCallback callback = new FwkPatchController.FwkPatchCallback() {
        @Override
        public void onResult(int result) {
            if (resultHandler == null) {
                return;
            }
            // RESULT_OK (0) becomes 200; the -1 that the install thread reports on failure becomes
            // 100.
            sendResult(resultHandler,
                    (result == FwkPatchController.RESULT_OK
                            ? 200
                            : 100),
                    501,
                    0);
        }
    };

    private FwkHotPatchManager() {
        // 设置升级类型
        patchType = 64;
    }

    /**
     * 获取单例
     *
     * @return FwkHotPatchManager 对象
     */
    public static synchronized FwkHotPatchManager getInstance() {
        if (instance == null) {
            instance = new FwkHotPatchManager();
        }
        return instance;
    }

    /**
     * Removing message 700 before posting keeps only one timeout pending and restarts its
     * countdown. arg1 501 matches the code sent with results. The install thread removes this same
     * message once the service answers.
     */
    private void scheduleTimeout() {
        if (resultHandler == null) {
            OucLog.error(TAG, "setTimeout, mHotPatchManagerHandler is null");
            return;
        }
        long timeout = HotPatchUtil.getTimeoutOne();
        // 删除超时消息
        resultHandler.removeMessages(700);

        // 产生一个超时延后消息
        Message until_timeout = resultHandler.obtainMessage(700);
        until_timeout.arg1 = 501;
        resultHandler.sendMessageDelayed(until_timeout, timeout);
    }

    @Override
    public void release() {
        FwkPatchController.getInstance().unbindService();
    }

    @Override
    public int getStatus() {
        return FwkPatchController.getInstance().checkInstallStatus(false);
    }

    @Override
    public void resume(Handler handler) {
        resultHandler = (HotPatchManager.InstallResultHandler) handler;

        FwkPatchController.getInstance().beginInstall(resultHandler, callback, true);

        // The timeout is armed before the thread starts, so the thread's removeMessages(700) has
        // something to cancel. The returned status is not used.
        scheduleTimeout();
        FwkPatchController.getInstance().checkInstallStatus(true);
    }

    @Override
    public void startInstall(Handler handler) {
        resultHandler = (HotPatchManager.InstallResultHandler) handler;

        FwkPatchController.getInstance().beginInstall(resultHandler, callback, false);

        scheduleTimeout();
        FwkPatchController.getInstance().startInstallThread();
    }
}
