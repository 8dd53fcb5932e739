/*
 * Bound service that hands out a plugin check binder, a plugin update binder or an automatic
 * update binder, chosen by the bind intent's action. On creation it initialises the update helper
 * with this application, refreshes the GrsUrlManager URLs and starts a keep-alive service, which
 * it stops again on destroy. Binding yields nothing until the startup guide has finished. Each
 * binder implementation is created on first request and kept in a field, so later binds for the
 * same action reuse it.
 */
package com.hihonor.tallavex.plugin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.HnUpdateUtils;
import com.hihonor.pluginupdateservice.PluginCheckerImpl;
import com.hihonor.pluginupdateservice.PluginUpdateBinder;
import com.hihonor.pluginupdateservice.PluginUpdaterImpl;
import com.hihonor.pluginupdateservice.service.PluginKeepAliveService;

import ouc.update.UpdateServiceHelper;

/**
 * Plugin Service
 *
 */
public class PluginService extends Service {
    /**
     * Bind actions matched exactly in onBind; any action not matched gets no binder.
     */
    private static final String ACTION_CHECK_PLUGIN = "com.hihonor.tallavex.plugin.action.check";

    private static final String ACTION_UPDATE_PLUGIN = "com.hihonor.tallavex.plugin.action.update";

    /**
     * Created lazily in onBind and kept for the service's lifetime.
     */
    private PluginCheckerImpl checker = null;

    private PluginUpdaterImpl updater = null;

    private PluginUpdateBinder autoUpdater = null;

    private void startKeepAliveService() {
        // UpdateServiceHelper must already be initialised, as onCreate does before calling this,
        // because both the intent and the start use its application.
        Intent intent = new Intent(UpdateServiceHelper.getApplication(), PluginKeepAliveService.class);
        // 静默升级进程保活服务，使服务service启动，保持后台进程一直存在
        intent.setAction("com.hihonor.pluginupdateservice.intent.action.KEEP_ALIVE");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        UpdateServiceHelper.getApplication().startService(intent);
    }

    private void stopKeepAliveService() {
        Intent intent = new Intent(UpdateServiceHelper.getApplication(), PluginKeepAliveService.class);
        UpdateServiceHelper.getApplication().stopService(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        if (intent == null) {
            return null;
        }
        // Until the startup guide has finished, every bind is answered with no binder.
        if (!HnUpdateUtils.isStartupGuideFinished(UpdateServiceHelper.getApplication())) {
            LogUtil.logError("Plugin_OUC", "onBind startupGuide not finish");
            return null;
        }
        String action = intent.getAction();
        LogUtil.logInfo("Plugin_OUC", "onBind action=" + action);
        if (ACTION_CHECK_PLUGIN.equals(action)) {
            if (checker == null) {
                checker = new PluginCheckerImpl(this);
            }
            return checker.getPluginChecker();
        } else if (ACTION_UPDATE_PLUGIN.equals(action)) {
            if (updater == null) {
                updater = new PluginUpdaterImpl(this);
            }
            return updater.getPluginUpdater();
        } else if ("com.hihonor.pluginupdate.action.auto_update".equals(action)) {
            if (autoUpdater == null) {
                autoUpdater = new PluginUpdateBinder();
            }
            return autoUpdater;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logInfo("Plugin_OUC", "PluginService onCreate");
        // Initialisation comes first because startKeepAliveService reads the application from
        // UpdateServiceHelper.
        UpdateServiceHelper.init(getApplication(), false);
        GrsUrlManager.getInstance().refresh(getApplication());
        startKeepAliveService();
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo("Plugin_OUC", "onDestroy");
        super.onDestroy();
        // The keep-alive service is stopped after the base cleanup so that it does not outlive
        // this service.
        stopKeepAliveService();
    }

    @Override
    public void onRebind(Intent intent) {
        LogUtil.logInfo("Plugin_OUC", "onRebind");
        if (intent != null) {
            LogUtil.logInfo("Plugin_OUC", "onReBind action=" + intent.getAction());
        }
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the system kills the service, it is not restarted for this start request.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.logInfo("Plugin_OUC", "onUnbind");
        if (intent != null) {
            LogUtil.logInfo("Plugin_OUC", "onUnBind action=" + intent.getAction());
        }
        return super.onUnbind(intent);
    }
}
