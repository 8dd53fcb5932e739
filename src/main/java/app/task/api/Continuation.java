/*
 * Callback given the whole completed task, whatever its outcome, that returns the next value and
 * may throw.
 */
package app.task.api;

/**
 * Turns a completed task into the result of the next one.
 *
 * @param <TResult> type of the completed task's result
 * @param <TContinuationResult> type of the next result
 */
public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
