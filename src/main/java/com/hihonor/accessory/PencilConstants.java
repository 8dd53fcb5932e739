package com.hihonor.accessory;

/**
 * PencilConstants
 *
 */
public class PencilConstants {
    /**
     * product name
     */
    public static final String productName = "Magic-Pencil 2";

    /**
     * Model code.
     */
    public static final class ModelCode {
        /**
         * Transmission version.
         */
        public static final int version = 0x02;
    }

    /**
     * Connection status.
     */
    public static final class ConnectionState {
        /**
         * Connection status: Idle.
         */
        public static final int stateIdle = 0x01;

        /**
         * Connection status: Connecting.
         */
        public static final int stateConnecting = 0x02;

        /**
         * Connection status: Connected.
         */
        public static final int stateConnected = 0x03;
    }
}
