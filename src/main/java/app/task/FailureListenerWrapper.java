/*
 * Runs a FailureListener with the task's exception on a chosen executor when the task did not
 * succeed and is not flagged cancelled.
 */
package app.task;

import java.util.concurrent.Executor;

import app.task.api.FailureListener;
import app.task.api.Task;
import app.task.api.TaskListener;

/**
 * Notifies the failure listener on the given executor when the task failed without being cancelled.
 */
public final class FailureListenerWrapper<TResult>
        implements TaskListener<TResult> {
    public final Object lock = new Object();

    public FailureListener listener;

    public Executor executor;

    public FailureListenerWrapper(Executor executor, FailureListener listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void onComplete(final Task<TResult> task) {
        // The cast requires a TaskImpl. A cancelled task is skipped here whatever isSuccessful
        // reports, so a cancellation never reaches the failure listener.
        if (!task.isSuccessful() && !((TaskImpl<?>) task).cancelled) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    // The listener is checked under the lock at run time, so cancel() before the
                    // runnable executes drops the call.
                    synchronized (lock) {
                        if (listener != null) {
                            listener.onFailure(task.getException());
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
