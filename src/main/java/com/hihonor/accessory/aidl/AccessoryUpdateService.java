/*
 * Receives start commands for accessory updates and passes each intent, with the application
 * context, to the shared MultiDeviceServer. If AccInstallManager has no communication callback
 * registered yet, the hand-off is put off by 500 ms on the thread pool so the callback has time to
 * be set. The delayed run forwards the intent whether or not the callback has appeared by then.
 * Binding returns no binder, so the service only takes work through start commands.
 */
package com.hihonor.accessory.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.hihonor.accessory.install.AccInstallManager;
import com.hihonor.accessory.install.service.multiserver.MultiDeviceServer;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

/**
 * Service that forwards start intents to the multi-device server.
 */
public class AccessoryUpdateService extends Service {

    private static final String LOG_TAG = "ACC_OUC";

    private static final String LOG_PREFIX = "ins:server:";

    private MultiDeviceServer multiDeviceServer;

    public AccessoryUpdateService() {
        // Resolved once at construction; both the immediate path and the delayed path use this
        // same server instance.
        multiDeviceServer = MultiDeviceServer.getInstance();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " onBind");
        // Returning null means clients cannot bind; work arrives only via onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent has nothing to forward, so the start is ignored before any context or
            // server work.
            return START_NOT_STICKY;
        }

        Context context = getApplicationContext();
        if (context == null) {
            return START_NOT_STICKY;
        }

        LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " onStartCommand:" + intent);


        // The callback check only decides timing: with a callback the command runs now, without
        // one the same command is queued 500 ms later.
        if (AccInstallManager.getInstance().getCommunicationCallback() != null) {
            LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " onStartCommand: run");
            multiDeviceServer.handleCommand(context, intent);
        } else {
            // no communication callback yet, retry after 500 ms
            ThreadPoolManager.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logInfo(LOG_TAG,
                            LOG_PREFIX + " onStartCommand: delay run " + (AccInstallManager.getInstance().getCommunicationCallback() != null));
                    // Runs even if the callback is still null; the log line above records which
                    // case occurred.
                    multiDeviceServer.handleCommand(context, intent);
                }
            }, 500L);
        }


        super.onStartCommand(intent, flags, startId);
        // Every path returns START_NOT_STICKY, so the system does not recreate the service to
        // redeliver a command.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.logInfo(LOG_TAG, LOG_PREFIX + " onUnbind");
        return super.onUnbind(intent);
    }
}
