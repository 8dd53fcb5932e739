/*
 * Wraps a task so it runs at Android's default thread priority for NORMAL or background priority
 * for BACKGROUND, then resets to default because pool threads are reused; the pool's rejection
 * logger reads the tag.
 */
package com.hihonor.basemodule.threadpool;

import android.os.Process;

/**
 * 优先级任务
 */
class PriorityRunnable implements Runnable {
    private Priority priority;

    private Runnable task;

    private String tag;

    PriorityRunnable(String tag, Priority priority, Runnable task) {
        this.tag = tag;
        this.priority = priority;
        this.task = task;
    }

    String getTag() {
        return tag;
    }

    @Override
    public void run() {
        // A null priority leaves the thread's current priority as it is.
        if (priority != null) {
            if (priority == Priority.NORMAL) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            } else {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            }
        }
        if (task != null) {
            task.run();
        }
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
    }
}
