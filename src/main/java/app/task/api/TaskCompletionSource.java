/*
 * Producer side that owns one TaskImpl created with the source. getTask always hands out that same
 * task, and setResult or setException forward to it.
 */
package app.task.api;

import app.task.TaskImpl;

/**
 * The producer side of a task: whoever holds it completes the task it hands out.
 *
 * @param <TResult> type of the result
 */
public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }
}
