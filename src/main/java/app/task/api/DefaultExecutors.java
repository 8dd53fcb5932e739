/*
 * Supplies the executor used when a listener is added without one, looking up TaskExecutors' main
 * executor on each call.
 */
package app.task.api;

import app.task.TaskExecutors;

import java.util.concurrent.Executor;

/**
 * The executor listeners run on when none is given: the main thread.
 */
public final class DefaultExecutors {
    private DefaultExecutors() {
    }

    public static Executor get() {
        return TaskExecutors.getMainExecutor();
    }
}
