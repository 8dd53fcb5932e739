/*
 * A started, unbound service that holds the COTA install notification in the foreground: each
 * start command gives the service to CotaNotificationManager and shows the notification.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.newThird.googlepai.CotaNotificationManager;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * cota安装前台服务处理
 *
 */
public class CotaInstallForegroundService extends Service {
    private static final String TAG = "COTA_OUC";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 服务销毁
     */
    @Override
    public void onDestroy() {
        OucLog.info(TAG, "onDestroy");
        // DETACH leaves the notification on screen after the service stops.
        stopForeground(STOP_FOREGROUND_DETACH);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        CotaNotificationManager.getInstance().setService(CotaInstallForegroundService.this);
        CotaNotificationManager.getInstance().showInstallNotification();
        // With NOT_STICKY, a killed process does not bring the service back until it is started
        // again.
        return Service.START_NOT_STICKY;
    }
}
