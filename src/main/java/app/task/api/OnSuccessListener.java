/*
 * Callback receiving only the result value of a successful task.
 */
package app.task.api;

/**
 * Called with the result when a task succeeds.
 *
 * @param <TResult> type of the result
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
