package com.hihonor.accessory.install.smplatform;

import android.os.Message;

/**
 * Lifecycle contract for a state: enter and exit hooks plus message handling that reports whether
 * the message was consumed.
 */
public interface StateLifecycle {
    boolean ENABLED = true;

    boolean DISABLED = false;


    /**
     * Processing the incoming message; returns true to indicate that the event has been
     * processed; false means that the event has not been processed.
     */
    boolean handleMessage(Message msg);


    /**
     * Called when this state is entered.
     */
    void onEnter();

    /**
     * Called when this state is exited.
     */
    void onExit();
}
