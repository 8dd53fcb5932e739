/*
 * Abstract read and chaining surface of a one-shot asynchronous result, which the producer
 * completes through TaskCompletionSource. Every continuation and listener method comes in a pair:
 * one without an Executor that uses the default one, and one that takes an Executor. Each listener
 * adder returns a Task of the same result type, so calls can be chained.
 */
package app.task.api;

import java.util.concurrent.Executor;

/**
 * The result of an asynchronous operation: it completes once, with a result, an exception or a
 * cancellation, and runs the listeners added to it (on the given executor, or the default one).
 *
 * @param <TResult> type of the result
 */
public abstract class Task<TResult> {
    public abstract Exception getException();

    public abstract TResult getResult();

    /**
     * Typed variant of getResult whose signature lets it throw an exception of the given class E.
     */
    public abstract <E extends Throwable> TResult getResult(Class<E> type) throws E;

    public abstract boolean isCanceled();

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /**
     * Receives only the result, through SuccessContinuation, and yields a Task, so the next task
     * is started from a successful value alone.
     */
    public abstract <TContinuationResult> Task<TContinuationResult> onSuccessTask(
            SuccessContinuation<TResult, TContinuationResult> continuation);

    public abstract <TContinuationResult> Task<TContinuationResult> onSuccessTask(Executor executor,
            SuccessContinuation<TResult, TContinuationResult> continuation);

    /**
     * continueWithTask returns a Task from its continuation, while continueWith below returns a
     * plain value; both receive the task itself rather than its result.
     */
    public abstract <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TResult, Task<TContinuationResult>> continuation);

    public abstract <TContinuationResult> Task<TContinuationResult> continueWithTask(Executor executor,
            Continuation<TResult, Task<TContinuationResult>> continuation);

    public abstract <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation);

    public abstract <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor,
            Continuation<TResult, TContinuationResult> continuation);

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(FailureListener listener);

    public abstract Task<TResult> addOnFailureListener(Executor executor, FailureListener listener);

    public abstract Task<TResult> addOnCanceledListener(CancelListener listener);

    public abstract Task<TResult> addOnCanceledListener(Executor executor, CancelListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
