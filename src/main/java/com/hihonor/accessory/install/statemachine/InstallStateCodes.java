/*
 * Defines integer codes for install states as public constants in a class that cannot be
 * instantiated.
 */
package com.hihonor.accessory.install.statemachine;

public class InstallStateCodes {
    /**
     * Declared first but not the lowest value; the constants follow no numeric order, and each
     * value is distinct.
     */
    public static final int STATE_CLOSED = 451;

    public static final int STATE_IDLE = 400;

    public static final int STATE_CONNECTING = 401;

    public static final int STATE_CONNECTED = 402;

    public static final int STATE_PAIRING = 405;

    public static final int STATE_VERIFYING = 410;

    public static final int STATE_AUTHORIZED = 411;

    public static final int STATE_TRANSFERRING = 412;

    public static final int STATE_PAUSED = 413;

    public static final int STATE_RESUMED = 414;

    public static final int STATE_SYNCING = 415;

    public static final int STATE_SYNC_DONE = 416;

    public static final int STATE_REGISTERED = 417;

    /**
     * The only four-digit code; every other constant lies between 400 and 451.
     */
    public static final int STATE_REGISTER_FAILED = 4170;

    public static final int STATE_DISCONNECTING = 420;

    public static final int STATE_DISCONNECTED = 421;

    public static final int STATE_RECONNECTING = 422;

    public static final int STATE_UPDATING = 424;

    public static final int STATE_UPDATED = 425;

    public static final int STATE_ERROR = 426;

    public static final int STATE_TIMEOUT = 427;

    public static final int STATE_CANCELLED = 429;

    public static final int STATE_COMPLETED = 430;

    public static final int STATE_SUSPENDED = 431;

    public static final int STATE_ABORTED = 432;

    public static final int STATE_RETRYING = 433;

    public static final int STATE_FINISHED = 450;

    /**
     * Private, so no instance is ever created and the constants are only used statically.
     */
    private InstallStateCodes() {
    }
}
