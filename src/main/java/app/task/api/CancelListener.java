/*
 * Callback run with no arguments once a task ends by cancellation.
 */
package app.task.api;

/**
 * Called when a task is cancelled.
 */
public interface CancelListener {
    void onCanceled();
}
