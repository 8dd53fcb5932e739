package app.task;

import app.task.api.CancelListener;

/**
 * A cancel listener that forwards the cancel to the associated {@link TaskImpl}.
 * @param <X> ignored.
 */
class CancelForwarder<X> implements CancelListener {
    private final TaskImpl<?> resultTask;

    /**
     * The source task is accepted but not used.
     */
    CancelForwarder(TaskImpl<X> from, TaskImpl<?> to) {
        this.resultTask = to;
    }

    @Override
    public final void onCanceled() {
        // Does nothing if the result task has already completed.
        resultTask.trySetCancelled();
    }
}
