package app.task;

import app.task.api.FailureListener;

/**
 * A failure listener that forwards the failure to the associated {@link TaskImpl}.
 * @param <X> the result type of the task to which the failure is forwarded.
 */
class FailureForwarder<X> implements FailureListener {
    private final TaskImpl<X> resultTask;

    /**
     * The source task is accepted but not used.
     */
    FailureForwarder(TaskImpl<?> from, TaskImpl<X> to) {
        this.resultTask = to;
    }

    @Override
    public final void onFailure(Exception exception) {
        resultTask.setException(exception);
    }
}
