/*
 * Runs an OnSuccessListener with the task's result on a chosen executor when the task succeeded
 * and is not flagged cancelled.
 */
package app.task;

import java.util.concurrent.Executor;

import app.task.api.OnSuccessListener;
import app.task.api.Task;
import app.task.api.TaskListener;

/**
 * Notifies the success listener on the given executor when the task succeeded without being cancelled.
 */
public final class SuccessListenerWrapper<TResult>
        implements TaskListener<TResult> {
    public final Object lock = new Object();

    public OnSuccessListener<TResult> listener;

    public Executor executor;

    public SuccessListenerWrapper(Executor executor,
            OnSuccessListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // The cast requires a TaskImpl. A task flagged cancelled is skipped even if isSuccessful
        // is true.
        if (task.isSuccessful() && !((TaskImpl<?>) task).cancelled) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    // The listener is checked under the lock at run time, so cancel() before the
                    // runnable executes drops the call.
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onSuccess(task.getResult());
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
