/*
 * Delivers install messages on the main thread to every registered ProgressCallback. handleMessage
 * picks the action from msg.what: 0 sends arg1 as progress, 1 sends arg1 as a result, and 2 sends
 * result 200 and then reports a timeout failure to the device's controller. The listener map is
 * the caller's own map, handed over in the constructor or through setListeners. Entries the caller
 * adds or removes are therefore seen on the next dispatch.
 */
package com.hihonor.accessory.model.install;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.activity.ActivityTracker;

import com.hihonor.accessory.controller.ControllerRegistry;
import com.hihonor.accessory.controller.ProgressCallback;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallHandler extends Handler {

    private Context context;

    private String deviceMac;

    /**
     * Shared with the caller rather than copied, and read by each dispatch method; setListeners
     * swaps it but ignores null.
     */
    private ConcurrentHashMap<String, ProgressCallback> listeners;

    private ConcurrentHashMap<String, ProgressCallback> strongRefListeners = new ConcurrentHashMap<>(32);


    private ActivityTracker appState = ActivityTracker.getInstance();

    public InstallHandler(@NonNull Context context, @NonNull String mac,
                          @NonNull ConcurrentHashMap<String, ProgressCallback> lis) {
        // Bound to the main looper, so callbacks run on the UI thread whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.context = context;
        this.deviceMac = mac;
        this.listeners = lis;
    }

    private void dispatchProgress(int progress) {
        if (listeners != null) {
            OucLog.debug("ACC_OUC","onProgress:" + progress);
            // ConcurrentHashMap iterators are weakly consistent, so a listener added or removed
            // during this loop does not throw ConcurrentModificationException.
            Iterator< Map.Entry<String, ProgressCallback>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ProgressCallback> entry = iterator.next();
                ProgressCallback callback = entry.getValue();
                callback.onProgress(progress);
            }
        }
    }

    private void dispatchStatus(int status) {
        if (listeners != null) {
            OucLog.debug("ACC_OUC","onStatus:" + status);
            Iterator< Map.Entry<String, ProgressCallback>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ProgressCallback> entry = iterator.next();
                ProgressCallback callback = entry.getValue();
                callback.onResult(status);
            }
        }
    }
    private void dispatchTimeout(int status) {
        if (listeners != null) {
            OucLog.debug("ACC_OUC","onStatus:" + status);
            Iterator< Map.Entry<String, ProgressCallback>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ProgressCallback> entry = iterator.next();
                ProgressCallback callback = entry.getValue();
                callback.onResult(status);
            }
        }
        // Runs after the listeners receive status 200, even when the listener map is null. The
        // controller is looked up by the MAC given at construction.
        ControllerRegistry.obtainControllerByMac(deviceMac)
                .handleUpgradeFailure("timeout ");
    }

    public void setListeners(ConcurrentHashMap<String, ProgressCallback> lis) {
        if (lis != null) {
            this.listeners = lis;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        OucLog.debug("ACC_OUC","InstallHandler msg.what:" + msg.what +" msg.arg1:" + msg.arg1);
        super.handleMessage(msg);

        switch (msg.what){
            case 0: // 收到刷新消息，刷新界面
                dispatchProgress(msg.arg1);
                break;
            case 1: // 更新升级结果
                dispatchStatus(msg.arg1);
                break;

            case 2: // 超时
                // msg.arg1 is ignored for a timeout; the fixed status 200 is sent instead.
                dispatchTimeout(200);
                break;
            default:
                break;
        }
    }
}
