/*
 * Runnable that, once posted and run on a handler thread, calls onSuccess on the stored listener.
 */
package app.task;

/**
 * Handle connection success events.
 */
public class ConnectSuccessTask implements Runnable {
    public final ConnectionManager.Callback listener;

    public ConnectSuccessTask(ConnectionManager.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSuccess();
    }
}
