/*
 * Wraps a CancelListener so that it runs on a chosen executor, only for tasks whose cancelled flag
 * is set. The task must be a TaskImpl, because onComplete casts it to read that flag.
 */
package app.task;

import java.util.concurrent.Executor;

import app.task.api.CancelListener;
import app.task.api.Task;
import app.task.api.TaskListener;

/**
 * Notifies the cancel listener on the given executor when the task was cancelled.
 */
public final class CanceledListenerWrapper<TResult>
        implements TaskListener<TResult> {
    /**
     * The listener is called while this lock is held, so cancel() waits for a running callback,
     * and callbacks queued after it find null and do nothing.
     */
    public final Object lock = new Object();

    public CancelListener listener;

    public Executor executor;

    public CanceledListenerWrapper(Executor executor, CancelListener listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // Completions without the cancelled flag are ignored and nothing is queued.
        if (((TaskImpl<?>) task).cancelled) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onCanceled();
                        }
                    }
                }
            });
        }
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }
}
