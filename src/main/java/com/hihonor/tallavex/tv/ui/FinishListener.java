package com.hihonor.tallavex.tv.ui;

/**
 * Called when a TV dialog or flow has finished, so the caller can close its screen or go on.
 */
public interface FinishListener {
    /**
     * The dialog or flow is done.
     */
    void onFinish();
}
