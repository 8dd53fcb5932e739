package app.task;

import app.task.api.OnCompleteListener;
import app.task.api.OnSuccessListener;
import app.task.api.SuccessContinuation;
import app.task.api.Task;

/**
 * A success listener that forwards the completion of a task returned by a {@code SuccessContinuation<X, Y>}
 * directly to the associated {@link TaskImpl}.
 * @param <X> the result of the task to which this forwarder is listening.
 * @param <Y> the result of the task to which we want to forward.
 */
class SuccessForwarder<X, Y> implements OnSuccessListener<X> {

    /**
     * The source task passed to the constructor is not kept.
     */
    private final SuccessContinuation<X, Y> successContinuation;

    private final TaskImpl<Y> resultTask;

    SuccessForwarder(TaskImpl<X> from, SuccessContinuation<X, Y> successContinuation, TaskImpl<Y> resultTask) {
        this.successContinuation = successContinuation;
        this.resultTask = resultTask;
    }

    @Override
    public final void onSuccess(X result) {
        Task<Y> continuationTask;
        try {
            // A throwing continuation fails the result task with that exception.
            continuationTask = this.successContinuation.thenOnSuccess(result);
        } catch (Exception e) {
            resultTask.setException(e);
            return;
        }

        // Null is treated as a failure rather than left incomplete, which would otherwise leave
        // the result task pending forever.
        if (continuationTask == null) {
            resultTask.setException(
                    new NullPointerException("SuccessContinuation returned null"));
            return;
        }
        continuationTask.addOnCompleteListener(new OnCompleteListener<Y>() {
            @Override
            public final void onComplete(Task<Y> completedTask) {
                // Success is checked first. Cancelled is checked before the exception, since a
                // cancelled task holds no exception.
                if (completedTask.isSuccessful()) {
                    resultTask.setResult(completedTask.getResult());
                } else if (completedTask.isCanceled()) {
                    resultTask.trySetCancelled();
                } else {
                    resultTask.setException(completedTask.getException());
                }
            }
        });
    }
}
