/*
 * Keeps one binder pool connection shared by all callers. getBinderPool starts a bind when no pool
 * is held and none is pending, and the connection callback stores the pool and wakes the waiting
 * threads. All state changes happen under the provider's monitor, which wait releases so that the
 * callback can enter and notify.
 */
package com.hihonor.updatemanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.hihonor.basemodule.log.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * Gives UpdateManager the binder pool of HnUpdateService: binds the service on first use and keeps
 * the pool until the connection drops, when the next request binds again. The connection arrives
 * on the main thread, so a request off the main thread waits for it (at most BIND_TIMEOUT_MS); on
 * the main thread the request gets the pool only once it is connected.
 */
public class ServiceBinderPoolProvider implements UpdateManager.BinderPoolProvider {
    private static final long BIND_TIMEOUT_MS = 5000L;

    private final Context context;

    private volatile BinderPool binderPool;

    /**
     * Set from bindService's result, so a failed bind leaves it false and the caller gets null
     * without waiting.
     */
    private boolean isBinding;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (ServiceBinderPoolProvider.this) {
                binderPool = BinderPool.BinderPoolStub.asInterface(service);
                isBinding = false;
                ServiceBinderPoolProvider.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logWarn(HnUpdateService.TAG, "binder pool disconnected");
            synchronized (ServiceBinderPoolProvider.this) {
                binderPool = null;
                isBinding = false;
            }
        }
    };

    public ServiceBinderPoolProvider(Context context) {
        // The application context outlives any activity passed in, so the binding is not tied to
        // that screen.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The pool; null when the service can't be bound, or on the main thread while the bind is
     * under way.
     */
    @Override
    public synchronized BinderPool getBinderPool() {
        if (binderPool == null && !isBinding) {
            Intent intent = new Intent(context, HnUpdateService.class);
            isBinding = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(BIND_TIMEOUT_MS);
        // The main thread never waits here. The connection callback runs on the main thread, so
        // waiting there would hold it until the timeout. The loop checks again after each wakeup,
        // so a spurious wake goes round again.
        while (binderPool == null && isBinding && Looper.myLooper() != Looper.getMainLooper()) {
            // The time left is worked out again on each pass. For example, woken after 3200 ms of
            // the 5000 ms, the thread waits 1800 ms more.
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            if (left <= 0) {
                LogUtil.logError(HnUpdateService.TAG, "binder pool not connected in time");
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller, then returns whatever pool is held,
                // which may be null.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return binderPool;
    }
}
