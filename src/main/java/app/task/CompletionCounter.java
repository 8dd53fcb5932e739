/*
 * Combines the outcomes of expectedCount tasks into one TaskImpl<Void>. Each callback increments
 * completedCount under lock and then calls checkDone. Once the count is reached, the source fails
 * with an ExecutionException wrapping the recorded failure, or else is cancelled if any task was
 * cancelled, or else gets a null result.
 */
package app.task;

import java.util.concurrent.ExecutionException;

import app.task.api.CancelListener;
import app.task.api.FailureListener;
import app.task.api.OnSuccessListener;

public final class CompletionCounter<TResult>
    implements CancelListener, FailureListener, OnSuccessListener<TResult> {

    public final Object lock = new Object();

    public final int expectedCount;

    public final TaskImpl<Void> completionSource;

    public int completedCount;

    public Exception failure;

    public boolean cancelled;

    public CompletionCounter(int expectedCount, TaskImpl<Void> completionSource) {
        this.expectedCount = expectedCount;
        this.completionSource = completionSource;
    }

    @Override
    public final void onCanceled() {
        synchronized (lock) {
            ++completedCount;
            cancelled = true;
            checkDone();
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        synchronized (lock) {
            ++completedCount;
            // A later failure overwrites an earlier one, so the failure reported last is the one
            // wrapped.
            failure = exception;
            checkDone();
        }
    }

    @Override
    public final void onSuccess(TResult result) {
        synchronized (lock) {
            ++completedCount;
            checkDone();
        }
    }

    /**
     * Every caller shown holds lock, which guards completedCount, failure and cancelled read here.
     */
    public final void checkDone() {
        // Example: with expectedCount 3, the third callback of any kind settles the source; an
        // expectedCount of 0 settles on the first callback.
        if (completedCount >= expectedCount) {
            // A failure takes priority over any cancellation; a cancellation cancels the source,
            // and otherwise the source completes.
            if (failure != null) {
                completionSource.setException(new ExecutionException("a task failed", failure));
            } else if (cancelled) {
                completionSource.trySetCancelled();
            } else {
                completionSource.setResult(null);
            }
        }
    }
}
