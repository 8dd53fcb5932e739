/*
 * Runs the modem hot patch flow (patch type 512) over ModemInstaller. startInstall and resume both
 * keep the given handler only when it is an InstallResultHandler, pass it to ModemInstaller with
 * the callback, arm a delayed message 800 tagged 601, and then start the reset thread. They differ
 * in the installing flag. startInstall sets it false, so a live thread is interrupted and
 * replaced; resume sets it true, so a live thread is kept. The callback maps the installer's
 * result to 200 or 100, tagged 601.
 */
package com.hihonor.android.tallavex.hotpatch.modemhot;

import android.os.Handler;
import android.os.Message;

import com.hihonor.android.tallavex.hotpatch.BasePatchHandler;
import com.hihonor.android.tallavex.hotpatch.HotPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * modem热更新管理类
 *
 */
public class ModemHotPatchManager extends BasePatchHandler {
    private static ModemHotPatchManager instance = null;

    private static final long TIMEOUT_MS = 5000L;

    /**
     * 构造函数
     */
    private ModemHotPatchManager() {
        patchType = 512;
    }

    /**
     * 单例模式
     *
     * @return ModemHotPatchManager
     */
    public static synchronized ModemHotPatchManager getInstance() {
        if (instance == null) {
            instance = new ModemHotPatchManager();
        }
        return instance;
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        ModemInstaller.getInstance().cancel();
    }

    /**
     * 获取更新状态
     *
     * @return int
     */
    @Override
    public int getStatus() {
        // Passing false makes installModem return 4 without starting a thread.
        return ModemInstaller.getInstance().installModem(false);
    }

    /**
     * 恢复安装
     *
     * @param handler 更新handler
     */
    @Override
    public void resume(Handler handler) {
        // A handler of another type leaves the earlier resultHandler in place, which may still be
        // null.
        if (handler instanceof HotPatchManager.InstallResultHandler) {
            resultHandler = (HotPatchManager.InstallResultHandler) handler;
        }
        // Must be set before installModem(true), because startInstallThread reads it to decide
        // whether to keep a running thread.
        ModemInstaller.getInstance().setInstalling(true);
        ModemInstaller.getInstance().setHandler(resultHandler, callback);
        setTimeout();
        ModemInstaller.getInstance().installModem(true);
    }

    /**
     * 开始安装
     *
     * @param handler 更新handler
     */
    @Override
    public void startInstall(Handler handler) {
        if (handler instanceof HotPatchManager.InstallResultHandler) {
            resultHandler = (HotPatchManager.InstallResultHandler) handler;
        }
        // False makes startInstallThread interrupt any live thread. That thread then exits at its
        // next sleep without reporting.
        ModemInstaller.getInstance().setInstalling(false);
        ModemInstaller.getInstance().setHandler(resultHandler, callback);
        setTimeout();
        ModemInstaller.getInstance().startInstallThread();
    }

    /**
     * This callback does not cancel message 800 itself; ResetTask removes it from the same handler
     * before every notifyResult.
     */
    private ModemInstaller.ResultCallback callback = new ModemInstaller.ResultCallback() {
        @Override
        public void onResult(int result) {
            if (resultHandler == null) {
                return;
            }
            int versionCode;
            if (result == ModemInstaller.RESULT_OK) {
                versionCode = 200;
            } else {
                versionCode = 100;
            }
            sendResult(resultHandler, versionCode, 601, 0L);
        }
    };

    /**
     * The delay is getTimeoutThree() plus 5000 ms; with 60000 returned it is 65000 ms. ResetTask's
     * file wait is also bounded by getTimeoutThree, so the margin lets a normal result arrive
     * before 800 fires.
     */
    private void setTimeout() {
        if (resultHandler == null) {
            OucLog.error("P_OUC", "setTimeout, mHotPatchManagerHandler is null");
            return;
        }
        long delay = HotPatchUtil.getTimeoutThree() + TIMEOUT_MS;
        // Removing first keeps repeated startInstall or resume calls from stacking two timeouts.
        resultHandler.removeMessages(800);
        Message finalMsg = resultHandler.obtainMessage(800);
        finalMsg.arg1 = 601;
        resultHandler.sendMessageDelayed(finalMsg, delay);
    }
}
