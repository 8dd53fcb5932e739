/*
 * A started service that keeps running only while it receives the keep-alive action.
 * onStartCommand stops it for any other action or a null intent. onBind returns null, so clients
 * cannot bind to it.
 */
package com.hihonor.characterupdateservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hihonor.basemodule.log.LogUtil;

/**
 * Started-only companion of DorreNoService that keeps the process alive while the character
 * service runs; any intent other than the keep-alive action stops it.
 */
public class CharacterKeepAliveService extends Service {
    public static final String ACTION_KEEP_ALIVE = "com.hihonor.characterupdateservice.intent.action.KEEP_ALIVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null && ACTION_KEEP_ALIVE.equals(intent.getAction())) {
            LogUtil.logInfo("Character_OUC", "keep alive");
            // START_REDELIVER_INTENT makes the system restart the service with this same intent if
            // the process is killed, so the keep-alive action arrives again.
            return START_REDELIVER_INTENT;
        }
        // A null intent also ends up here, so a restart without an intent ends the service.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
