/*
 * Turns the asynchronous install-result broadcast into a blocking call. The constructor registers
 * a receiver, and createPendingIntent gives the commit an intent that broadcasts back to that
 * receiver. The receiver completes a future when the broadcast's session id matches. waitForResult
 * blocks on the future for up to five minutes; on timeout or error it reports success if the
 * expected files are already updated. release must be called afterwards to unregister the
 * receiver.
 */
package com.hihonor.installmodule.install.apk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import app.settings.ConfigHolder;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IntentExtras;
import com.hihonor.basemodule.utils.PluginUtils;
import ouc.update.UpdateServiceHelper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 等待安装session完成
 *
 */
public class InstallSessionWaiter {
    /**
     * 安装完成广播
     */
    public static final String ACTION_APK_INSTALL_FINISH = "com.hihonor.installmodule.action.APK_INSTALL_FINISH";
    /**
     * 安装权限
     */
    public static final String INSTALLER_PERMISSION = "com.hihonor.android.tallavex.APK_INSTALLER";

    /**
     * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
     */
    private static final int TIMEOUT_MILLIS = 5 * 60 * 1000;

    /**
     * Captured at construction; registering and unregistering both use this same context.
     */
    private final Context context = UpdateServiceHelper.getApplication();

    /**
     * Completed by parseInstallResult; a later matching broadcast calls complete again, which has
     * no effect on an already completed future.
     */
    private final CompletableFuture<InstallResult> future = new CompletableFuture<>();

    private final int sessionId;

    private InstallFinishReceiver receiver;

    public InstallSessionWaiter(int sessionId) {
        this.sessionId = sessionId;
        registerReceiver();
    }

    private boolean checkFilesValid(List<ConfigHolder> paramsList) {
        if (paramsList == null) {
            return false;
        }
        // An empty list passes allMatch and so counts as valid; null does not.
        return paramsList.stream().allMatch(InstallSessionWaiter::verifyParams);
    }

    private static boolean verifyFileEntry(String packageName, Map.Entry<String, Long> fileEntry) {
        // 校验文件是否已升级
        boolean isUpdated = PluginUtils.isPluginUpdated(packageName, fileEntry.getKey(), fileEntry.getValue());
        return isUpdated;
    }

    private static boolean verifyParams(ConfigHolder params) {
        Map<String, Long> files = params.getCounters();
        // A package with no counters cannot be shown as updated, so it fails the whole check.
        if (files == null || files.isEmpty()) {
            return false;
        }
        String packageName = params.getTitle();
        return files.entrySet().stream()
            .allMatch(fileEntry -> verifyFileEntry(packageName, fileEntry));
    }

    private void parseInstallResult(Intent intent) {
        // A missing session id reads as 0, which never matches this waiter's id, since only ids
        // above zero are ever opened; such broadcasts are ignored.
        int installSessionId = IntentExtras
            .getSafeIntExtra(intent, PackageInstaller.EXTRA_SESSION_ID, 0);
        LogUtil.logInfo("InstallModule",
            "parseInstallResult installSessionId: " + installSessionId + ", mSessionId: " + sessionId);
        // 判断广播session和当前session是否一致，不一致不处理
        if (sessionId != installSessionId) {
            return;
        }
        // A missing status defaults to 1, which is not STATUS_SUCCESS (0), so it is reported as a
        // failure.
        int status = IntentExtras.getSafeIntExtra(intent, PackageInstaller.EXTRA_STATUS, 1);
        if (status == PackageInstaller.STATUS_SUCCESS) {
            future.complete(new InstallResult(true, status, ""));
        } else {
            String statusMessage = IntentExtras.getSafeStringExtra(intent, PackageInstaller.EXTRA_STATUS_MESSAGE);
            LogUtil.logError("InstallModule", "parseInstallResult, failed message: " + statusMessage);
            future.complete(new InstallResult(false, status, statusMessage));
        }
    }

    private void registerReceiver() {
        LogUtil.logInfo("InstallModule", "registerReceiver");
        receiver = new InstallFinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_APK_INSTALL_FINISH);
        // Only broadcasts from senders holding INSTALLER_PERMISSION are delivered here, and
        // RECEIVER_EXPORTED lets broadcasts from other processes reach the receiver.
        context.registerReceiver(receiver, filter, INSTALLER_PERMISSION, null, Context.RECEIVER_EXPORTED);
    }

    private void unregisterReceiver() {
        // Clearing receiver means a second release call does nothing.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * 创建安装广播
     *
     * @return 安装广播PendingIntent
     */
    public PendingIntent createPendingIntent() {
        Intent intent = new Intent();
        intent.setAction(ACTION_APK_INSTALL_FINISH);
        // setPackage makes the broadcast explicit to this app.
        intent.setPackage(UpdateServiceHelper.getApplication().getPackageName());
        // With the fixed request code 1 and FLAG_UPDATE_CURRENT, every waiter gets the same
        // PendingIntent with its extras updated. FLAG_MUTABLE lets the installer fill in the
        // session id and status extras that parseInstallResult reads.
        return PendingIntent.getBroadcast(
            UpdateServiceHelper.getApplication(),
            1,
            intent,
            PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );
    }

    /**
     * 释放安装广播
     */
    public void release() {
        unregisterReceiver();
    }

    /**
     * 等待安装结果广播
     *
     * @param paramsList 更新参数列表，超时或异常时用于校验是否已更新
     * @return 安装结果
     */
    public InstallResult waitForResult(List<ConfigHolder> paramsList) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogUtil.logError("InstallModule", "don't call in main thread");
            return new InstallResult(false, -1, "don't call in main thread");
        }
        try {
            return future.get(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException e) {
            LogUtil.logError("InstallModule", "wait result exception", e);
            // An interrupt or failed future still counts as success when every package's files are
            // already updated.
            if (checkFilesValid(paramsList)) {
                // 已经更新成功了
                return new InstallResult(true, PackageInstaller.STATUS_SUCCESS, "updated at wait exception");
            }
            return new InstallResult(false, -1, "wait pms result exception:" + e.getMessage());
        } catch (TimeoutException e) {
            LogUtil.logError("InstallModule", "wait result TimeoutException");
            if (checkFilesValid(paramsList)) {
                // 已经更新成功了
                return new InstallResult(true, PackageInstaller.STATUS_SUCCESS, "updated at wait timeout");
            }
            return new InstallResult(false, -1, "wait pms result timeout");
        }
    }

    /**
     * pms安装结果广播
     */
    public class InstallFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.logInfo("InstallModule", "plugin install onReceive");
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            LogUtil.logInfo("InstallModule", "action:" + action);
            // Other actions are ignored; the filter registered for this receiver lists only this
            // one.
            if (ACTION_APK_INSTALL_FINISH.equals(action)) {
                parseInstallResult(intent);
            }
        }
    }

    /**
     * 安装结果
     */
    public static class InstallResult {
        /**
         * 安装是否成功
         */
        public boolean success;
        /**
         * 错误码
         */
        public int code;
        /**
         * 错误信息
         */
        public String message;

        /**
         * 构造函数
         *
         * @param success 安装是否成功
         * @param code  返回错误码
         * @param message 错误信息
         */
        public InstallResult(boolean success, int code, String message) {
            this.success = success;
            this.code = code;
            this.message = message;
        }
    }
}
