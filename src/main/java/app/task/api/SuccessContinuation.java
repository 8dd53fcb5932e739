/*
 * Callback given only a successful task's result that returns the next Task to chain, and may
 * throw.
 */
package app.task.api;

/**
 * Starts the next task from the result of a successful one.
 *
 * @param <TResult> type of the successful result
 * @param <TContinuationResult> type of the next task's result
 */
public interface SuccessContinuation<TResult, TContinuationResult> {
    Task<TContinuationResult> thenOnSuccess(TResult result) throws Exception;
}
