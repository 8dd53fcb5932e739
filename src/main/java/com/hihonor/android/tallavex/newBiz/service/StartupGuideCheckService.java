/*
 * Passes a start request on to the automatic update check with the setup-wizard reason, then stops
 * at once, so the service never stays running.
 */
package com.hihonor.android.tallavex.newBiz.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.android.tallavex.newUtils.CotaManager;

/**
 * Checks for an update while the setup wizard runs (enterprise devices): starts the check and
 * stops.
 */
public class StartupGuideCheckService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CotaManager.startAutoCheckService(this, "Reason to start service: REASON_STARTUP_GUIDE");
        // stopSelf(startId) stops only if no newer start has arrived, and START_NOT_STICKY keeps
        // the system from restarting it.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
