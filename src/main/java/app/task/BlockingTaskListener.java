/*
 * Opens a single-count latch on whichever of cancel, failure or success arrives first, so a thread
 * waiting on latch resumes once a task settles; the result and exception themselves are discarded.
 */
package app.task;

import java.util.concurrent.CountDownLatch;

import app.task.api.CancelListener;
import app.task.api.FailureListener;
import app.task.api.OnSuccessListener;

/**
 * Blocking task listener
 */
public class BlockingTaskListener<TResult>
    implements CancelListener, FailureListener, OnSuccessListener<TResult> {

    /**
     * Latch count
     */
    public final CountDownLatch latch;

    /**
     * Blocking task listener
     */
    public BlockingTaskListener() {
        // With a count of 1, the first callback releases waiters and any later callback has no
        // further effect.
        latch = new CountDownLatch(1);
    }

    @Override
    public final void onCanceled() {
        latch.countDown();
    }

    @Override
    public final void onFailure(Exception exception) {
        latch.countDown();
    }

    @Override
    public final void onSuccess(TResult result) {
        latch.countDown();
    }
}
