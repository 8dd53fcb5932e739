/*
 * Callback receiving the exception a failed task ended with.
 */
package app.task.api;

/**
 * Called with the exception when a task fails.
 */
public interface FailureListener {
    void onFailure(Exception exception);
}
