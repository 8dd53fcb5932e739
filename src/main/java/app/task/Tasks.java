/*
 * Static helpers over Task: whenAll joins a collection into one task, and await reads an outcome
 * without waiting. runAsync, an instance method, runs a Callable on an executor and exposes its
 * outcome through a TaskCompletionSource.
 */
package app.task;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import app.task.api.Task;
import app.task.api.TaskCompletionSource;

/**
 * Tasks
 */
public final class Tasks {
    /**
     * whenAll()方法接受一个任务集合作为参数，并返回一个新的任务
     * 该任务在其中的所有任务都执行完毕后标记为完成状态
     * 集合为空时直接返回一个已完成的任务
     */
    public static Task<Void> whenAll(Collection<? extends Task<?>> tasks) {
        // 用户给定任务为空
        if (tasks.isEmpty()) {
            TaskCompletionSource<Void> source = new TaskCompletionSource<>();
            source.setResult(null);
            return source.getTask();
        }
        // 给定包含空任务
        for (Task<?> task : tasks) {
            // Every element is checked before any listener is attached, so a null anywhere throws
            // and no task gets a listener.
            if (task == null) {
                throw new NullPointerException("task can not is null");
            }
        }

        // 创建一个未完成的任务
        // 用于最后任务完成时，结束它
        TaskImpl<Void> finalTask = new TaskImpl<>();
        // One counter, sized to the collection and holding finalTask, is shared by all tasks. It
        // is attached as success, failure and cancel listener, so every outcome reaches it.
        CompletionCounter completionCounter =
                new CompletionCounter<>(tasks.size(), finalTask);

        for (Task<?> task : tasks) {
            // 给每个任务添加监听，来知道它们何时完成
            task.addOnSuccessListener(TaskExecutors.getImmediateExecutor(), completionCounter);
            task.addOnFailureListener(TaskExecutors.getImmediateExecutor(), completionCounter);
            task.addOnCanceledListener(TaskExecutors.getImmediateExecutor(), completionCounter);
        }

        return finalTask;
    }

    /**
     * 返回任务的结果，不等待任务完成。
     * 如果任务未成功，抛出包含任务异常的 ExecutionException。
     */
    public static <TResult> TResult await(Task<TResult> task)
            throws ExecutionException {
        // Does not wait: a task that is not successful when called throws, with its exception,
        // possibly null, as the cause.
        if (task.isSuccessful()) {
            return task.getResult();
        } else {
            throw new ExecutionException(task.getException());
        }
    }

    /**
     * runAsync()方法在传入的Executor上异步执行Callable
     * 返回的任务在call()执行完毕后带上其返回结果，call()抛出异常时带上该异常
     * 如果无法提交到Executor，返回的任务带上提交时的异常
     */
    public final <TResult> Task<TResult> runAsync(Executor executor,
            final Callable<TResult> callable) {
        /*
         * Holds the result of the call() invocation.
         */
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        try {
            // An exception from call() is stored in the task inside the runnable. An exception
            // from execute itself, such as a rejected submission, is caught outside it. The
            // returned task carries the exception in both cases.
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        source.setResult(callable.call());
                    } catch (Exception exp) {
                        source.setException(exp);
                    }
                }
            });
        } catch (Exception exp) {
            source.setException(exp);
        }

        return source.getTask();
    }
}
