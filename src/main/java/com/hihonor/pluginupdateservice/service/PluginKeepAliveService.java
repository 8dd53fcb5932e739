/*
 * Keeps itself running only while started with ACTION_KEEP_ALIVE: with that action it returns
 * START_REDELIVER_INTENT, so if the process is killed the system restarts the service and hands it
 * the same intent again. A null intent or any other action makes it stop itself at once and return
 * START_NOT_STICKY, so it is not restarted.
 */
package com.hihonor.pluginupdateservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

public class PluginKeepAliveService extends Service {
    // 保活启动的action
    public static final String ACTION_KEEP_ALIVE = "com.hihonor.pluginupdateservice.intent.action.KEEP_ALIVE";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logInfo("Plugin_OUC", "onCreate");
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("Plugin_OUC", "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // intent为空时停止服务，并返回START_NOT_STICKY
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        LogUtil.logInfo("Plugin_OUC", "action:" + action);

        if (ACTION_KEEP_ALIVE.equals(action)) {
            // 保活action返回START_REDELIVER_INTENT
            return START_REDELIVER_INTENT;
        }

        // 其余情况停止服务并返回START_NOT_STICKY
        stopSelf();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start this service.
        return null;
    }
}
