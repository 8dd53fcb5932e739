/*
 * Binds to the app's own HotPatchService and forwards hot-patch install requests to its binder,
 * relaying the service's progress and finish events to every registered callback. When no
 * connection exists yet, sendRequest or bindForCheck records a mode (and for sendRequest the
 * request code and data) and starts a bind. BindingConnection then stores the binder, attaches the
 * relay listener, marks the singleton connected and acts on the recorded mode: it replays the
 * pending install or asks the service to rebind. The connected flag and mode are state shared
 * between the public methods and these connection callbacks.
 */
package com.hihonor.android.tallavex.hotpatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.annotation.NonNull;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * HotPatchConnection
 */
public class HotPatchConnection {

    private static final String TAG = "P_OUC";

    /**
     * Mode meaning nothing is to happen on the next connect; it is also the reset value after each
     * connect and disconnect.
     */
    private static final int USE_NONE = 0;

    /**
     * Mode meaning the stored pendingCode and pendingData are to be sent to installHotPatch once
     * connected.
     */
    private static final int USE_SET = 1;

    /**
     * Mode meaning rebindService is to be called on the binder once connected.
     */
    private static final int USE_QUERY = 2;

    private static HotPatchConnection instance;

    /**
     * Only one deferred request is held, so a second sendRequest before the connection arrives
     * overwrites the first one's code and data.
     */
    private String pendingData;

    private int pendingCode;

    private boolean connected = false;

    private HotPatchService.HotPatchBinder service;

    private int useType = USE_NONE;

    private BindingConnection connection = new BindingConnection(this);

    /**
     * Installed on the service on each connect, and forwards each service event to the whole
     * callbacks list.
     */
    private PatchResultAdapter listener = new PatchResultAdapter() {
        @Override
        public void onProgress(int percent) {
            HotPatchConnection.this.notifyProgress(percent);
        }

        @Override
        public void onFinish() {
            HotPatchConnection.this.notifyCompleted();
        }
    };

    /**
     * Kept in registration order; duplicates are allowed, and each copy is notified.
     */
    private ArrayList<PatchProgressAdapter> callbacks = new ArrayList<>();

    private HotPatchConnection() {
    }

    /**
     * 获取 HotPatchConnection 实例
     *
     * @return HotPatchConnection 实例
     */
    public static synchronized HotPatchConnection getInstance() {
        if (instance == null) {
            instance = new HotPatchConnection();
        }
        return instance;
    }

    private void notifyProgress(int percent) {
        // Callbacks are called one after another in the order they were added.
        int count = callbacks.size();
        for (int i = 0; i < count; i++) {
            callbacks.get(i).onProgress(percent);
        }
    }

    private void notifyCompleted() {
        int count = callbacks.size();
        for (int i = 0; i < count; i++) {
            callbacks.get(i).onFinish();
        }
    }

    private void attachListener(PatchResultAdapter listener) {
        // Before the first connect there is no binder, so this is a no-op.
        if (service == null) {
            return;
        }
        HotPatchService localService = service.getService();
        if (localService != null) {
            localService.setCallback(listener);
        }
    }

    private void setUseType(int type) {
        this.useType = type;
    }

    /**
     * 添加回调
     *
     * @param callback 回调对象
     */
    public void addCallback(PatchProgressAdapter callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    /**
     * bindService
     */
    public void bindService() {
        OucLog.debug(TAG, "bindService");
        // Only the connected flag is checked; the context comes from TallaVexApplication, and
        // BIND_AUTO_CREATE starts the service if it is not running.
        if (!connected) {
            Context context = TallaVexApplication.getInstance();
            Intent intent = new Intent(context, HotPatchService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * send request to service
     *
     * @param requestCode code
     * @param data data
     * @return ret
     */
    public boolean sendRequest(int requestCode, String data) {
        OucLog.info(TAG, "mIsServiceConnected:" + connected);
        // Sends directly only when both the flag and the stored binder say the service is
        // reachable; otherwise the request is parked and sent from onServiceConnected.
        if (connected && service != null) {
            service.installHotPatch(requestCode, data);
        } else {
            // bind service and reconnect,
            // after connected, set parameter and install hotpatch
            setUseType(USE_SET);
            pendingCode = requestCode;
            pendingData = data;
            bindService();
        }
        // Returns true in both branches, so the result does not show whether the install was sent
        // now or deferred.
        return true;
    }

    /**
     * 移除回调
     *
     * @param callback 回调对象
     */
    public void removeCallback(PatchProgressAdapter callback) {
        if (callback != null) {
            // ArrayList.remove drops only the first equal entry, so a callback added twice stays
            // registered once.
            callbacks.remove(callback);
        }
    }

    /**
     * 绑定服务进行检查
     */
    public void bindForCheck() {
        // When already connected no bind happens and rebindService is not called.
        if (connected) {
            OucLog.info(TAG, "service has connected");
        } else {
            setUseType(USE_QUERY);
            bindService();
        }
    }

    /**
     * setConnected 设置连接状态
     *
     * @param connected true: 已连接,  false,未连接
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    private static class BindingConnection implements ServiceConnection {
        /**
         * Held weakly so the ServiceConnection does not keep the manager reachable; a cleared
         * reference makes both callbacks return early.
         */
        private final WeakReference<HotPatchConnection> managerRef;

        BindingConnection(HotPatchConnection manager) {
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void onServiceConnected(ComponentName name, @NonNull IBinder binder) {
            OucLog.debug(TAG, "onServiceConnected");
            HotPatchConnection manager = managerRef.get();
            if (manager == null) {
                OucLog.warn(TAG, "manager is null");
                return;
            }
            // If the binder is of another type, the previous service value, possibly null, is
            // kept.
            if (binder instanceof HotPatchService.HotPatchBinder) {
                manager.service = (HotPatchService.HotPatchBinder) binder;
            }
            // The listener is attached before the replayed install below, so progress from that
            // install reaches the callbacks.
            manager.attachListener(manager.listener);
            manager.setConnected(true);
            OucLog.info(TAG, "onServiceConnected manager.mUseType is " + manager.useType);
            switch (manager.useType) {
                case HotPatchConnection.USE_QUERY:
                    manager.service.rebindService();
                    break;
                case HotPatchConnection.USE_SET:
                    manager.service.installHotPatch(manager.pendingCode, manager.pendingData);
                    break;
                case HotPatchConnection.USE_NONE:
                default:
                    break;
            }
            // Resetting the mode stops a later reconnect from repeating the same action.
            manager.setUseType(HotPatchConnection.USE_NONE);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            OucLog.debug(TAG, "onServiceDisconnected");
            HotPatchConnection manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // Clearing the flag makes the next sendRequest take the deferred path and bind again.
            manager.setConnected(false);
            manager.setUseType(HotPatchConnection.USE_NONE);
        }
    }
}
