package com.hihonor.accessory.install.smplatform;

import android.os.Message;

/**
 * Default state that handles nothing, so every message bubbles up to its parent state.
 */
public class BaseState implements StateLifecycle {

    protected BaseState() {
    }
    /**
     * The default message for the toString() method returns the
     * class name.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Called when this state is entered.
     */
    @Override
    public void onEnter() {
    }

    /**
     * Called when this state is exited.
     */
    @Override
    public void onExit() {
    }

    /**
     * Processing the incoming message; returns true to indicate that the event has been
     * processed; false means that the event has not been processed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returning false passes the message on to the parent state.
        return false;
    }
}
