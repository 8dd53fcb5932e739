/*
 * Callback given the finished task, which it queries for the outcome itself.
 */
package app.task.api;

/**
 * Called with the task when it completes, whatever the outcome.
 *
 * @param <TResult> type of the result
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
