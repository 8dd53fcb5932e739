/*
 * Holds the state of one AIDL binding to the push service: the context, a callback, the bound
 * binder and an atomic state that starts at 1. notifyFailed casts the callback to
 * ConnectionManager.Callback and delivers the error on that callback's handler thread. It calls
 * directly when already on that thread and otherwise posts a ConnectFailureTask. isFinished only
 * reads the state and changes nothing.
 */
package app.task;

import android.content.Context;
import android.os.Looper;

import com.hihonor.push.framework.aidl.IPushInvoke;
import com.hihonor.push.sdk.common.data.ErrorEnum;

import java.util.concurrent.atomic.AtomicInteger;

import app.log.PushLogger;

/**
 * Connect to the center service.
 */
public class AidlConnection implements ConnectionContract {
    public final Context context;
    /**
     * Connection state; starts at 1, states 3 and 4 count as finished
     */
    public final AtomicInteger state = new AtomicInteger(1);

    public final ConnectionCallback callback;

    public NewVersionCallback serviceConnection;

    public volatile IPushInvoke binder;

    public AidlConnection(Context context, ConnectionCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public final void notifyFailed(int result) {
        PushLogger.logInfoWithTag("AIDLConnection", "notifyFailed result: " + result);
        if (callback != null) {
            ConnectionManager.Callback connectCallback = (ConnectionManager.Callback) callback;
            // deliver on the owning manager's handler thread
            if (Looper.myLooper() == connectCallback.getHandler().getLooper()) {
                connectCallback.onFailure(ErrorEnum.fromCode(result));
            } else {
                connectCallback.getHandler().post(new ConnectFailureTask(connectCallback, result));
            }
        }
    }

    public boolean isFinished() {
        // True only for states 3 and 4, so the initial state 1 counts as unfinished.
        return 3 == state.get()
            || 4 == state.get();
    }
}
