/*
 * Holds the one-time outcome of an asynchronous operation: a result, an exception or cancellation.
 * All state is guarded by lock. Each set method completes the task only if it is not yet complete,
 * so the first call wins and later ones are ignored. Listeners added before completion are queued
 * and run by notifyListeners, while those added afterwards run at once. The chaining methods
 * create a fresh TaskImpl and register a forwarder on this task that completes the new task from
 * this one's outcome.
 */
package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.task.api.CancelListener;
import app.task.api.Continuation;
import app.task.api.DefaultExecutors;
import app.task.api.FailureListener;
import app.task.api.OnCompleteListener;
import app.task.api.OnSuccessListener;
import app.task.api.SuccessContinuation;
import app.task.api.Task;
import app.task.api.TaskListener;

/**
 * The default task implementation.
 *
 * @param <TResult> The result type of the task.
 */
public final class TaskImpl<TResult> extends Task<TResult> {
    /**
     * Set once under lock by whichever of setResult, setException or trySetCancelled runs first,
     * and never reset.
     */
    public boolean completed;
    /**
     * Volatile so that isCanceled can read it without taking the lock.
     */
    public volatile boolean cancelled;
    public TResult result;
    public Exception exception;

    /**
     * Guards every field and the listener list. notifyAll wakes any thread waiting on it when the
     * task completes.
     */
    public final Object lock = new Object();

    /**
     * Listeners waiting for the task to complete.
     */
    public List<TaskListener<TResult>> listeners = new ArrayList<>();

    /**
     * Completes the task with the given result unless it is already complete.
     *
     * @param result result
     */
    public final void setResult(TResult result) {
        synchronized (lock) {
            if (!completed) {
                this.completed = true;
                this.result = result;
                lock.notifyAll();
                // notifyListeners runs while lock is still held. Java monitors are reentrant, so
                // it can take lock again without deadlocking.
                notifyListeners();
            }
        }
    }

    /**
     * Cancels the task unless it is already complete.
     *
     * @return whether the task was cancelled by this call
     */
    public final boolean trySetCancelled() {
        synchronized (lock) {
            // Returning false lets a caller tell that an earlier result, exception or cancel
            // already completed the task.
            if (completed) {
                return false;
            }

            this.completed = true;
            this.cancelled = true;
            lock.notifyAll();
            notifyListeners();
            return true;
        }
    }

    /**
     * Completes the task with the given exception unless it is already complete.
     *
     * @param exception exception
     */
    public final void setException(Exception exception) {
        synchronized (lock) {
            if (!completed) {
                this.completed = true;
                this.exception = exception;
                lock.notifyAll();
                notifyListeners();
            }
        }
    }

    /**
     * Adds a listener; it is called at once if the task is already complete.
     *
     * @param listener listener
     * @return Task
     */
    public final Task<TResult> addListener(TaskListener<TResult> listener) {
        boolean notifyListener = false;
        synchronized (lock) {
            // The completion check and the add happen under one lock, so a listener cannot be
            // queued after notifyListeners has drained and cleared the list.
            notifyListener = isComplete();
            if (!notifyListener) {
                listeners.add(listener);
            }
        }

        if (notifyListener) {
            // For an already complete task the listener runs here, outside the lock, on the thread
            // that adds it.
            listener.onComplete(this);
        }
        return this;
    }

    @Override
    public final Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public final TResult getResult() {
        synchronized (lock) {
            // A failed task rethrows its exception wrapped in RuntimeException. A cancelled task
            // stores neither an exception nor a result, so this returns null for it.
            if (exception != null) {
                throw new RuntimeException(exception);
            } else {
                return this.result;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <E extends Throwable> TResult getResult(Class<E> type) throws E {
        synchronized (lock) {
            // Example: with type IOException and a stored IOException, the stored exception is
            // thrown as is. A stored IllegalStateException falls through and is wrapped in
            // RuntimeException instead. A null type always falls through.
            if (type != null && type.isInstance(exception)) {
                throw type.cast(exception);
            }

            if (exception != null) {
                throw new RuntimeException(exception);
            }

            return result;
        }
    }

    @Override
    public final boolean isCanceled() {
        return cancelled;
    }

    @Override
    public final boolean isComplete() {
        synchronized (lock) {
            return this.completed;
        }
    }

    @Override
    public final boolean isSuccessful() {
        synchronized (lock) {
            // A task completed with setResult(null) still counts as successful.
            return this.completed && !cancelled && exception == null;
        }
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> onSuccessTask(
        SuccessContinuation<TResult, TContinuationResult> continuation) {
        return onSuccessTask(DefaultExecutors.get(), continuation);
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> onSuccessTask(Executor executor,
        SuccessContinuation<TResult, TContinuationResult> continuation) {
        TaskImpl<TContinuationResult> result = new TaskImpl<>();
        // Success runs the continuation on the given executor, while failure and cancellation are
        // forwarded through the default executor.
        addOnSuccessListener(executor, new SuccessForwarder<>(this, continuation, result));
        addOnFailureListener(new FailureForwarder<>(this, result));
        addOnCanceledListener(new CancelForwarder<>(this, result));
        return result;
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> continueWithTask(
        Continuation<TResult, Task<TContinuationResult>> continuation) {
        return continueWithTask(DefaultExecutors.get(), continuation);
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> continueWithTask(Executor executor,
        Continuation<TResult, Task<TContinuationResult>> continuation) {
        TaskImpl<TContinuationResult> task = new TaskImpl<>();
        // Unlike continueWith, the continuation returns a task, and the new task completes only
        // when that returned task does.
        addOnCompleteListener(executor, new TaskChainForwarder<>(this, continuation, task));
        return task;
    }

    @Override
    public final Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return addOnSuccessListener(DefaultExecutors.get(), listener);
    }

    @Override
    public final Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener) {
        return addListener(new SuccessListenerWrapper<>(executor, listener));
    }

    @Override
    public final Task<TResult> addOnFailureListener(FailureListener listener) {
        return addOnFailureListener(DefaultExecutors.get(), listener);
    }

    @Override
    public final Task<TResult> addOnFailureListener(Executor executor, FailureListener listener) {
        return addListener(new FailureListenerWrapper<>(executor, listener));
    }

    @Override
    public final Task<TResult> addOnCanceledListener(CancelListener listener) {
        return addOnCanceledListener(DefaultExecutors.get(), listener);
    }

    @Override
    public final Task<TResult> addOnCanceledListener(Executor executor, CancelListener listener) {
        return addListener(new CanceledListenerWrapper<>(executor, listener));
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> continueWith(
        Continuation<TResult, TContinuationResult> continuation) {
        return continueWith(DefaultExecutors.get(), continuation);
    }

    @Override
    public final <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor,
        Continuation<TResult, TContinuationResult> continuation) {
        TaskImpl<TContinuationResult> result = new TaskImpl<>();
        // The continuation runs after success and failure alike, and its return value becomes the
        // new task's result.
        addOnCompleteListener(executor, new ResultForwarder<>(this, result, continuation));
        return result;
    }

    @Override
    public final Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(DefaultExecutors.get(), listener);
    }

    @Override
    public final Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return addListener(new CompleteListenerWrapper<>(executor, listener));
    }

    public final void notifyListeners() {
        synchronized (lock) {
            for (TaskListener<TResult> listener : listeners) {
                try {
                    // Checked exceptions from a listener are rethrown wrapped in RuntimeException,
                    // so this method need not declare them.
                    listener.onComplete(this);
                } catch (RuntimeException runtimeEx) {
                    throw runtimeEx;
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
            // The list is cleared after draining. addListener never touches it once completed is
            // true, so the null is never dereferenced.
            listeners = null;
        }
    }
}
