/*
 * Connects the shared patch-handler contract to the APK patch controller singleton. Start and
 * resume store the caller's handler and pass it, with a result callback, to the controller before
 * installing or re-checking. Results come back through the callback and go to the stored handler.
 * Status, patch count and release call straight through to the controller.
 */
package com.hihonor.android.tallavex.hotpatch.apk;

import android.os.Handler;

import com.hihonor.android.tallavex.hotpatch.BasePatchHandler;
import com.hihonor.android.tallavex.hotpatch.HotPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * APK热补丁更新器
 */
public class ApkHotPatchManager extends BasePatchHandler {
    private static final String TAG = "P_OUC";

    /**
     * 安装回调
     */
    private ApkPatchController.ApkPatchCallback callback = new ApkPatchController.ApkPatchCallback() {
        @Override
        public void onResult(int result) {
            if (resultHandler == null) {
                return;
            }
            // Success (0) is sent as 200, and any other code as 100, including raw codes from the
            // service. 301 is the same value the controller puts in arg1 of its timeout message.
            sendResult(resultHandler, result == ApkPatchController.RESULT_SUCCESS ? 200 : 100, 301, 0);
        }
    };

    private static ApkHotPatchManager instance;

    private ApkHotPatchManager() {
        // 设置升级类型
        patchType = 2;
    }

    /**
     * 获取单例
     *
     * @return ApkHotPatchManager 对象
     */
    public static synchronized ApkHotPatchManager getInstance() {
        if (instance == null) {
            instance = new ApkHotPatchManager();
        }

        return instance;
    }

    @Override
    public void release() {
        ApkPatchController.getInstance().unbindService();
    }

    @Override
    public int getStatus() {
        return ApkPatchController.getInstance().getInstallStatus(false);
    }

    @Override
    public void resume(Handler handler) {
        resultHandler = (HotPatchManager.InstallResultHandler) handler;

        // True marks a reinstall, so an install thread that is still alive is kept.
        // getInstallStatus(true) then fires the callback at once if the service already reports
        // success or fail.
        ApkPatchController.getInstance().beginInstall(resultHandler, callback, true);
        int status = ApkPatchController.getInstance().getInstallStatus(true);
        OucLog.info(TAG, "reExecuteInstall status "+ status);
    }

    /**
     * 安装热补丁
     *
     * @param handler Handler
     */
    @Override
    public void startInstall(Handler handler) {
        resultHandler = (HotPatchManager.InstallResultHandler) handler;

        // 清除上次热更安装的结果文件
        HotPatchUtil.clearHotPatchUpdateResultFile("/cache/recovery/last_hota_apk");

        // beginInstall must come before the thread starts, so that the timeout and the callback
        // point at this handler.
        ApkPatchController.getInstance().beginInstall(resultHandler, callback, false);
        ApkPatchController.getInstance().startInstallThread();
    }

    public int getInstalledPatchCount() {
        return ApkPatchController.getInstance().getInstalledPatchCount();
    }
}
