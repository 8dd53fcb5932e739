package com.hihonor.updatemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.hihonor.basemodule.log.LogUtil;

/**
 * Gives UpdateManager the binder pool of HnUpdateService: binds the service on first use and keeps
 * the pool until the connection drops, when the next request binds again.
 */
public class ServiceBinderPoolProvider implements UpdateManager.BinderPoolProvider {
    private final Context context;

    private volatile BinderPool binderPool;

    private boolean isBinding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binderPool = BinderPool.BinderPoolStub.asInterface(service);
            isBinding = false;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logWarn(HnUpdateService.TAG, "binder pool disconnected");
            binderPool = null;
            isBinding = false;
        }
    };

    public ServiceBinderPoolProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The pool, or null while the service is not yet connected (a bind is then under way).
     */
    @Override
    public synchronized BinderPool getBinderPool() {
        if (binderPool == null && !isBinding) {
            Intent intent = new Intent(context, HnUpdateService.class);
            isBinding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        return binderPool;
    }
}
