/*
 * Runs an OnCompleteListener on a chosen executor for every completion, whatever the outcome. Each
 * queued runnable checks the listener under the lock, so calling cancel() before it runs
 * suppresses the call.
 */
package app.task;

import java.util.concurrent.Executor;

import app.task.api.OnCompleteListener;
import app.task.api.Task;
import app.task.api.TaskListener;

/**
 * Notifies the complete listener on the given executor once the task has finished.
 */
public final class CompleteListenerWrapper<TResult>
        implements TaskListener<TResult> {
    /**
     * The listener is called while this lock is held, so cancel() blocks until a running callback
     * returns.
     */
    public final Object lock = new Object();

    public OnCompleteListener<TResult> listener;

    public Executor executor;

    public CompleteListenerWrapper(Executor executor,
            OnCompleteListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (lock) {
                    if (listener != null) {
                        listener.onComplete(task);
                    }
                }
            }
        });
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }
}
