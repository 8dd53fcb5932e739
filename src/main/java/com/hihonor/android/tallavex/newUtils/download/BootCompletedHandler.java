/*
 * Handles the boot-completed broadcast for the enterprise update flow through one lazily created
 * shared instance. A caller passes the broadcast action and a context to handleBootAction, and
 * only ACTION_BOOT_COMPLETED is acted on, and only when EnterpriseUpdateHelper reports enterprise
 * support. In that case the update screen may be opened as a new task, and then the global
 * device-provisioned setting is read. A startup-guide check service is started when that setting
 * says setup has not finished.
 */
package com.hihonor.android.tallavex.newUtils.download;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;

import app.enterprise.EnterpriseUpdateHelper;

import com.hihonor.android.tallavex.newBiz.service.StartupGuideCheckService;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.DeviceUtils;
import com.hihonor.tallavex.tv.ui.UpdateActivity;

/**
 * recevier广播分发类
 */
public class BootCompletedHandler {
    /**
     * Instance
     */
    private static BootCompletedHandler instance;

    /**
     * 对象锁
     */
    private static final Object lock = new Object();

    /**
     * Both the null check and the creation run under the shared lock, so concurrent first callers
     * all receive the same instance.
     */
    public static BootCompletedHandler getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new BootCompletedHandler();
            }
            return instance;
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a receiver's, start the screen,
     * and CLEAR_TASK removes any activities already in that task first.
     */
    private void startGuideActivity(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, UpdateActivity.class);
        context.startActivity(intent);
    }

    /**
     * 开机广播
     *
     * @param action  广播动作
     * @param context 指定给定context
     */
    public void handleBootAction(String action, @NonNull Context context) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // 若支持企业版本且未安装完成，则启动后直接弹出启动页
            boolean isSupportEnterprise = EnterpriseUpdateHelper.isEnterpriseSupported();
            OucLog.info("COTA_OUC",
                "handleActionForEnterprise isSupportEnterprise = " + isSupportEnterprise);
            if (isSupportEnterprise) {
                // The update screen opens only on smart-home devices whose enterprise install has
                // not completed; the provisioning check below runs either way.
                if (DeviceUtils.isSmartHome() && !EnterpriseUpdateHelper.isInstallCompleted()) {
                    startGuideActivity(context);
                }
                // A missing setting reads as 0, which is handled the same as not provisioned, so
                // the check service is started.
                int provisioned = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVICE_PROVISIONED, 0);
                OucLog.info("COTA_OUC",
                    "handleActionForEnterprise start service provisioned = " + provisioned);
                // 设备尚未完成开机向导设置
                if (provisioned == 0) {
                    context.startService(new Intent(context, StartupGuideCheckService.class));
                }
            }
        }
    }
}
