package app.task;

import app.task.api.Continuation;
import app.task.api.OnCompleteListener;
import app.task.api.Task;

/**
 * A continuation that forwards the completion of the task returned by a {@code Continuation<X, Task<Y>>}
 * to the associated {@link TaskImpl}.
 * @param <X> the result of the task to which this forwarder is listening.
 * @param <Y> the result of the task to which we want to forward.
 */
class TaskChainForwarder<X, Y> implements OnCompleteListener<X> {

    private final Continuation<X, Task<Y>> continuation;

    private final TaskImpl<Y> resultTask;

    TaskChainForwarder(TaskImpl<X> from,
                       Continuation<X, Task<Y>> continuation,
                       TaskImpl<Y> result) {
        this.continuation = continuation;
        this.resultTask = result;
    }

    @Override
    public void onComplete(Task<X> task) {
        Task<Y> continuationTask;
        try {
            // The continuation runs on every outcome of the source task, cancellation included.
            continuationTask = continuation.then(task);
        } catch (Exception e) {
            resultTask.setException(e);
            return;
        }
        // A null task fails the result instead of leaving it pending.
        if (continuationTask == null) {
            resultTask.setException(new NullPointerException("Continuation returned null"));
            return ;
        }
        continuationTask.addOnCompleteListener(new OnCompleteListener<Y>() {
            @Override
            public void onComplete(Task<Y> completedTask) {
                // Mirrors SuccessForwarder: success, then cancelled, otherwise the exception.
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
