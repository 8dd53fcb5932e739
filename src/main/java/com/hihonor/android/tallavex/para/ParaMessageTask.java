/*
 * Template for a background step: subclasses decide in canStart whether to run, and startTask then
 * runs onExecute and the optional onFinished on the shared thread pool.
 */
package com.hihonor.android.tallavex.para;

import android.content.Context;

import com.hihonor.basemodule.threadpool.ThreadPoolManager;

/**
 * A background task of the para push flow: runs onExecute on the thread pool when canStart
 * allows it, then the optional finish action.
 */
public abstract class ParaMessageTask {
    private final Context context;

    private final Runnable onFinished;

    protected ParaMessageTask(Context context, Runnable onFinished) {
        this.context = context;
        this.onFinished = onFinished;
    }

    protected abstract boolean canStart();

    protected abstract void onExecute(Context context);

    public void startTask() {
        // canStart runs on the caller's thread; when it says no, neither onExecute nor onFinished
        // runs.
        if (!canStart()) {
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> {
            onExecute(context);
            // onFinished runs only after onExecute returns normally; an exception thrown by
            // onExecute skips it.
            if (onFinished != null) {
                onFinished.run();
            }
        });
    }
}
