/*
 * Drives APK hot patching through a bound remote patch service, from a lazily created singleton.
 * Each getInstance call also tries to bind, so the binder arrives later in the connection
 * callback. That callback links a death recipient, registers the result callback and replays any
 * install requested before the service existed. An install first stores the handler, callback and
 * reinstall flag through beginInstall and arms a handler timeout and an alarm. It then runs
 * installPatch on a worker thread. Results arrive from the service callback or from polling
 * getInstallStatus, and both paths end in notifyCallback.
 */
package com.hihonor.android.tallavex.hotpatch.apk;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.hotpatch.HotPatchManager;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchAlarm;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchUtil;
import com.hihonor.android.tallavex.hotpatch.util.InstallRecords;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.systemserver.hotpatch.PatchService;
import com.hihonor.systemserver.hotpatch.PatchServiceCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * APK热补丁更新功能实现
 */
public class ApkPatchController {
    /**
     * 安装成功
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * 安装失败
     */
    public static final int RESULT_FAILURE = 1;

    private static final String TAG = "P_OUC";

    /**
     * 安装超时时间间隔，单位：毫秒ms
     */
    private static final long INSTALL_TIMEOUT_MS = 5000;
    private static ApkPatchController instance;
    private ApkServiceConnection connection;
    private HotPatchManager.InstallResultHandler handler;

    /**
     * 回调接口
     */
    private ApkPatchCallback callback = null;

    private PatchService patchService;
    /**
     * Set when installPatch runs before the service is bound. onServiceConnected clears it and
     * starts a new install thread.
     */
    private boolean pendingInstall = false;
    /**
     * True after a resume. It stops a live install thread from being replaced and makes
     * onServiceConnected rearm the timeout once.
     */
    private boolean reinstall = false;
    private boolean bindingService = false;
    private Thread installThread = null;

    /**
     * 私有化构造函数
     */
    private ApkPatchController() {
    }

    /**
     * 获取单例
     *
     * @return ApkPatchController 对象
     */
    public static synchronized ApkPatchController getInstance() {
        if (instance == null) {
            instance = new ApkPatchController();
        }
        // Binding is tried on every access, so callers reach the service just by calling
        // getInstance. Nothing happens while a service is held or a bind is pending.
        instance.bindPatchService();
        return instance;
    }

    // 绑定补丁服务
    private void bindPatchService() {
        // bindingService blocks duplicate binds while a connection is pending; it is cleared again
        // on disconnect, binder death or unbind.
        if ((patchService == null) && !bindingService) {
            OucLog.debug(TAG, "need init mIPatchService");
            // A new connection object is made for each bind attempt. The boolean from bindService
            // is stored in bindingService, so a refused bind lets the next getInstance try again.
            connection = new ApkServiceConnection();
            // 绑定服务
            bindingService = TallaVexApplication.getInstance().bindService(HotPatchUtil.buildApkPatchIntent(), connection,
                    Context.BIND_AUTO_CREATE);
        } else {
            OucLog.debug(TAG, "HotApkService initApkService mIPatchService is not null or is binding");
        }
    }

    // 安装定时检查器
    private void scheduleTimeout() {
        if (handler == null) {
            OucLog.error(TAG, "setTimeout,mHotPatchManagerHandler is null");
            return;
        }
        // Message 500 is removed before a new one is posted, so only one timeout is ever pending
        // and repeated calls restart the countdown instead of stacking.
        long timeout = HotPatchUtil.getHotApkOutTime();
        // 删除超时消息
        handler.removeMessages(500);
        // 产生一个超时延后消息
        Message timeoutMessage = handler.obtainMessage(500);
        timeoutMessage.arg1 = 301;
        handler.sendMessageDelayed(timeoutMessage, timeout);
    }

    /**
     * On binder death, drops the dead interface and clears the bind flag, so the next getInstance
     * binds again. Returns early when the service reference is already gone.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            OucLog.error(TAG, "HotApkService binderDied");
            if (patchService == null) {
                return;
            }
            patchService.asBinder().unlinkToDeath(deathRecipient, 0);
            patchService = null;
            bindingService = false;
        }
    };

    /**
     * 解绑服务接口
     */
    public void unbindService() {
        // The callback is unregistered first, while the service reference is still set, because
        // the fields are nulled right after.
        unregisterServiceCallback();

        if (connection != null) {
            TallaVexApplication.getInstance().unbindService(connection);
        }
        connection = null;
        patchService = null;
        bindingService = false;
    }

    /**
     * Returns the service's version code, or 0 when no service is bound or the call throws.
     */
    public int getInstalledPatchCount() {
        int version = 0;
        if (patchService != null) {
            try {
                version = patchService.getVersionCode();
            } catch (RemoteException | SecurityException exception) {
                OucLog.error(TAG, "getInstalledPatches Exception in Remote or Security");
            }
        }
        return version;
    }

    /**
     * Maps the service's result text to a status: "init" gives 4, "success" 5, "fail" 6, and null
     * or any other text gives 0. With isNotify true, success and fail also send RESULT_SUCCESS or
     * RESULT_FAILURE through the callback.
     */
    public int getInstallStatus(boolean isNotify) {
        int ret = 0;
        String result = getInstalledResult();
        if (TextUtils.equals(result, "init")) {
            ret = 4;
        } else if (TextUtils.equals(result, "success")) {
            if (isNotify) {
                notifyCallback(ApkPatchController.RESULT_SUCCESS);
            }
            ret = 5;
        } else if (TextUtils.equals(result, "fail")) {
            if (isNotify) {
                notifyCallback(ApkPatchController.RESULT_FAILURE);
            }
            ret = 6;
        }
        return ret;
    }

    /**
     * 获取apk安装信息
     *
     * @return Map数据信息
     */
    public Map getInstalledPatches() {
        // This empty map is what callers get back when no service is bound or the remote call
        // throws.
        Map installdPatches = new HashMap();
        if (patchService != null) {
            try {
                installdPatches = patchService.getPatchInfoMap();
            } catch (RemoteException | SecurityException exception) {
                OucLog.error(TAG, "getInstalledPatches Exception in Remote or Security");
            }
        }
        return installdPatches;
    }

    /**
     * 获取apk安装结果
     *
     * @return 结果文本
     */
    @Nullable
    public String getInstalledResult() {
        // Stays null when no service is bound or the remote call fails, and getInstallStatus turns
        // that into status 0.
        String result = null;
        if (patchService != null) {
            try {
                result = patchService.getPatchVersion();
            } catch (RemoteException | SecurityException exception) {
                OucLog.error(TAG, "getInstalledResult Exception in Remote or Security");
            }
        }
        OucLog.debug(TAG, "getInstalledResult " + result);
        return result;
    }

    /**
     * 安装补丁接口
     *
     * @return 安装结果
     */
    public int installPatch() {
        // Returns -1 when no service is bound or the call fails. Without a service no timeout is
        // armed; the request is kept in pendingInstall and replayed from onServiceConnected.
        int result = -1;
        if (patchService != null) {
            // 设置超时检查器
            scheduleTimeout();
            try {
                OucLog.printSensitive(TAG, "installPatch", "应用软件热更新");
                // This status is only logged and returned. The outcome itself arrives later
                // through serviceCallback or through the timeout message.
                result = patchService.getPatchStatus();
            } catch (RemoteException | SecurityException e) {
                OucLog.warn(TAG, "installPatch exception " + e.getMessage());
                result = -1;
            }
        } else {
            pendingInstall = true;
        }
        OucLog.warn(TAG, "installPatch " + result + ", mIPatchService = " + patchService);
        return result;
    }

    /**
     * 启动安装线程
     */
    public void startInstallThread() {
        // A resumed install leaves a live thread running. A fresh install interrupts that thread
        // and starts a new one.
        if (installThread != null && installThread.isAlive()) {
            if (reinstall) {
                OucLog.info(TAG, "installPatchThread exists");
                return;
            }
            installThread.interrupt();
        }
        installThread = new Thread(new ApkInstallRunnable(), "APK InstallThread");
        installThread.start();
    }

    /**
     * 通知安装结果回调
     */
    public void notifyCallback(int result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * 服务回调接口
     */
    private PatchServiceCallBack serviceCallback = new PatchServiceCallBack.PatchServiceCallBackStub() {
        @Override
        public void onPatchResult(int code) throws RemoteException {
            OucLog.info(TAG, "IPatchServiceCallBack->callBack result = " + code);
            if (handler == null) {
                OucLog.error(TAG, "IPatchServiceCallBack, mHotPatchManagerHandler is null");
                return;
            }
            // Removing message 500 cancels the pending timeout before the code is passed on.
            // Without a handler, the result is dropped.
            handler.removeMessages(500);
            notifyCallback(code);
        }
    };

    /**
     * 注册APK服务回调
     */
    public void registerServiceCallback() {
        if (patchService != null) {
            try {
                patchService.registerCallback(serviceCallback);
            } catch (RemoteException | SecurityException exception) {
                OucLog.error(TAG, "registerIPatchServiceCallBack Exception in Remote or Security");
            }
        }
        OucLog.debug(TAG, "registerIPatchServiceCallBack, mIPatchService = " + patchService);
    }

    /**
     * 开始安装
     *
     * @param resultHandler InstallResultHandler
     * @param apkPatchCallback ApkPatchCallback
     * @param isReinstall boolean
     */
    public void beginInstall(HotPatchManager.InstallResultHandler resultHandler,
        ApkPatchCallback apkPatchCallback, boolean isReinstall) {
        this.handler = resultHandler;
        this.callback = apkPatchCallback;
        this.reinstall = isReinstall;
        scheduleTimeout();
        // The alarm deadline is the handler timeout plus 5000 ms. For example, with a 60000 ms APK
        // timeout it is now + 60000 + 5000. Cancelling first leaves only this one alarm set.
        long finalTimer = SystemClock.elapsedRealtime() + HotPatchUtil.getHotApkOutTime() + INSTALL_TIMEOUT_MS;
        HotPatchAlarm.cancelAlarm(TallaVexApplication.getInstance());
        HotPatchAlarm.resetAlarm(TallaVexApplication.getInstance(), finalTimer);
    }

    /**
     * 解注册服务回调
     */
    public void unregisterServiceCallback() {
        if (patchService != null) {
            try {
                patchService.unregisterCallback(serviceCallback);
            } catch (RemoteException | SecurityException exception) {
                OucLog.error(TAG, "unRegisterIPatchServiceCallBack Exception in Remote or Security");
            }
        }
        OucLog.debug(TAG, "unRegisterIPatchServiceCallBack, mIPatchService = " + patchService);
    }

    // 绑定服务的连接监听
    protected class ApkServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Records the connection under 2, the same value as the APK manager's patchType.
            InstallRecords.appendRecord(2, "104");
            patchService = PatchService.PatchServiceStub.asInterface(service);
            if (patchService != null) {
                try {
                    // Links death notification so that binderDied clears the reference. The result
                    // callback is still registered even if linking fails.
                    patchService.asBinder().linkToDeath(deathRecipient, 0);
                } catch (RemoteException | SecurityException exception) {
                    OucLog.error(TAG, "linkToDeath Exception in Remote or Security");
                }
            }
            registerServiceCallback();

            // Replays an install that was requested while no service was bound. For a resume, it
            // rearms the timeout now that the service can answer. It also clears reinstall, so
            // later fresh installs replace threads again.
            if (pendingInstall) {
                pendingInstall = false;
                startInstallThread();
            }
            if (reinstall) {
                reinstall = false;
                scheduleTimeout();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields lets the next getInstance bind again.
            patchService = null;
            bindingService = false;
        }
    }

    /**
     * Runs installPatch off the caller's thread; the value it returns is not used.
     */
    protected class ApkInstallRunnable implements Runnable {
        @Override
        public void run() {
            OucLog.info(TAG, "InstallThread start");
            installPatch();
        }
    }

    /**
     * 安装结果回调接口
     **/
    public interface ApkPatchCallback {
        void onResult(int result);
    }
}
