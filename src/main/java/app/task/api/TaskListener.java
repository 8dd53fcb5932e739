/*
 * Listener contract with two calls: onComplete with the finished task, and cancel to drop the
 * listener.
 */
package app.task.api;

/**
 * A listener registered on a task: told when the task completes, and dropped by cancel.
 *
 * @param <TResult> type of the result
 */
public interface TaskListener<TResult> {
    void onComplete(Task<TResult> task);

    void cancel();
}
