/*
 * Short-lived started service that turns one of three broadcast actions into a call into the
 * plugin night update, character night install or character download scheduling code, then stops
 * itself. It registers itself with UpdateServiceHelper as a background task in onCreate and
 * removes itself in onDestroy.
 */
package com.hihonor.pluginupdate.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.dorreno.NightUpdateHelper;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.Condition;
import com.hihonor.pluginupdate.PluginUpdateScheduler;
import com.hihonor.pluginupdate.utils.plugin.PluginNightUpdate;

import ouc.update.UpdateServiceHelper;

public class AutoUpdateService extends Service implements Condition {
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logInfo("Plugin_OUC", "onCreate");
        UpdateServiceHelper.addBgTask(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logInfo("Plugin_OUC", "onDestroy");
        UpdateServiceHelper.removeBgTask(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent,flags, startId);
        // A null intent dispatches nothing but still reaches stopSelf below.
        if (intent != null) {
            String action = intent.getAction();
            LogUtil.logInfo("Plugin_OUC", "action:" + action);
            if (TextUtils.equals(action, "com.hihonor.ouc.intent.action.PLUGIN_NIGHT_UPDATE_ALARM")) {
                PluginNightUpdate.autoInstallNightPlugins();
            } else if (TextUtils.equals(action, "com.hihonor.ouc.intent.action.CHARACTER_NIGHT_UPDATE_ALARM")) {
                NightUpdateHelper.nightCharacterAutoInstall();
            } else if (TextUtils.equals(action,
                    "com.hihonor.dorreno.intent.action.CHARACTER_PMS_CALL_AUTO")) {
                PluginUpdateScheduler.getInstance().scheduleCharacterDownloadJob(-1L);
            } else {
                LogUtil.logInfo("Plugin_OUC", "action:" + action + " not support");
            }
        }
        // Stopping after every command and returning START_NOT_STICKY means the system does not
        // recreate the service after it is killed unless new start intents are pending.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; callers can only start the service.
        return null;
    }

    @Override
    public boolean test() {
        return false;
    }
}
