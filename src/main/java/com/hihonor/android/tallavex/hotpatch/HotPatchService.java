/*
 * Connects clients to the HotPatchManager singleton. A bound client gets HotPatchBinder, which it
 * uses to reach the service and start an install. The client registers a PatchResultAdapter
 * through setCallback, which puts a listener on the manager that forwards the outcome. A start
 * with the install-check action asks the manager to rebind instead. The callback field is the only
 * state, and each setCallback replaces it.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.hihonor.android.tallavex.hotpatch.util.HotPatchAlarm;
import com.hihonor.android.tallavex.hotpatch.util.HotPatchConstants;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Runs hot patch installs for HotPatchConnection (bound) and resumes a pending install when the
 * install-check alarm arrives (started).
 */
public class HotPatchService extends Service {
    private static final String TAG = "P_OUC";

    private final HotPatchBinder binder = new HotPatchBinder();

    private PatchResultAdapter callback;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Other start intents, and a null intent, do nothing; START_NOT_STICKY keeps the system
        // from recreating the service after it is killed unless start intents are pending.
        if (intent != null && TextUtils.equals(HotPatchAlarm.ACTION_INSTALL_CHECK, intent.getAction())) {
            OucLog.info(TAG, "install check alarm");
            HotPatchManager.getInstance().rebindService();
        }
        return START_NOT_STICKY;
    }

    /**
     * The receiver of the install result: the result code comes in onProgress (0 success, else
     * the failure's code; a failure without one, 0 from the manager, comes as 2, the failed
     * notification type), then onFinish.
     */
    public void setCallback(PatchResultAdapter callback) {
        this.callback = callback;
        // Each call installs a new listener on the manager, and every listener sends its result to
        // whatever the callback field holds at that moment.
        HotPatchManager.getInstance().setInstallListener(new HotPatchManager.InstallListener() {
            @Override
            public void onSuccess() {
                deliver(0);
            }

            @Override
            public void onFailure(int errorCode) {
                // Example: onFailure(RESULT_OK) is delivered as NOTIFY_INSTALL_FAILED (2), while
                // onFailure(5) is delivered as 5.
                deliver(errorCode == HotPatchConstants.RESULT_OK ? HotPatchConstants.NOTIFY_INSTALL_FAILED
                        : errorCode);
            }
        });
    }

    private void deliver(int result) {
        // The field is read once into a local, so a concurrent setCallback cannot swap the adapter
        // between onProgress and onFinish; with no callback set, the result is dropped.
        PatchResultAdapter current = callback;
        if (current != null) {
            current.onProgress(result);
            current.onFinish();
        }
    }

    /**
     * The local binder HotPatchConnection gets.
     */
    public class HotPatchBinder extends Binder {
        public HotPatchService getService() {
            return HotPatchService.this;
        }

        /**
         * The outcome reaches the client only through the listener installed by setCallback, so a
         * client that never set one gets no result.
         */
        public void installHotPatch(int patchType, String patchPath) {
            HotPatchManager.getInstance().installHotPatch(patchType, patchPath);
        }

        public void rebindService() {
            HotPatchManager.getInstance().rebindService();
        }
    }
}
