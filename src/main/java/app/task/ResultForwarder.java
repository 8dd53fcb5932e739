/*
 * Completes a chained task from the outcome of the task it listens to, by passing the finished
 * task to a continuation and storing what that continuation returns.
 */
package app.task;

import app.task.api.Continuation;
import app.task.api.OnCompleteListener;
import app.task.api.Task;

/**
 * A continuation that forwards the result of a task to the associated {@link TaskImpl}.
 */
class ResultForwarder<X, Y> implements OnCompleteListener<X> {

    private final TaskImpl<Y> resultTask;

    private final Continuation<X, Y> continuation;

    ResultForwarder(TaskImpl<X> from, TaskImpl<Y> resultTask, Continuation<X, Y> continuation) {
        this.resultTask = resultTask;
        this.continuation = continuation;
    }

    @Override
    public final void onComplete(Task<X> task) {
        // Cancellation skips the continuation entirely. Success and failure both reach it, so the
        // continuation must inspect the task itself.
        if (task.isCanceled()) {
            resultTask.trySetCancelled();
        } else {
            try {
                Y completionResult = continuation.then(task);
                resultTask.setResult(completionResult);
            } catch (Exception e) {
                // An exception thrown by the continuation fails the chained task instead of
                // escaping the listener.
                resultTask.setException(e);
            }
        }
    }
}
