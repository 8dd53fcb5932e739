/*
 * Runnable that carries an int error code to a handler thread and, when run, passes the matching
 * ErrorEnum to the listener's onFailure.
 */
package app.task;

import com.hihonor.push.sdk.common.data.ErrorEnum;

public class ConnectFailureTask implements Runnable {
    public final ConnectionManager.Callback listener;

    public final int code;

    public ConnectFailureTask(ConnectionManager.Callback listener, int code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        listener.onFailure(ErrorEnum.fromCode(code));
    }
}
