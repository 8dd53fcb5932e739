package com.hihonor.accessory.install.exception;

/**
 * Exception raised during accessory installation; the possible causes are defined
 * as constants of {@link AccessoryExceptionType}.
 */
public class AccInstallException extends Exception {
    private static final long serialVersionUID = -4270804707247305126L;

    /**
     * Wraps another install exception as the cause, so the message becomes the cause's toString
     * rather than a bare type name.
     */
    public AccInstallException(AccInstallException e) {
        super(e);
    }

    /**
     * Creates an exception whose message is the given type
     *
     * @param accType exception type used as the message
     */
    public AccInstallException(AccessoryExceptionType accType) {
        super(accType.toString());
    }

    /**
     * Creates an exception whose message is the given type followed by extra info
     *
     * @param accType exception type used as the message
     * @param paramFormat additional info appended in parentheses
     */
    public AccInstallException(AccessoryExceptionType accType, String paramFormat) {
        // Example: ACCESSORY_DATA_ERROR with "len" gives the message "ACCESSORY_DATA_ERROR(len)";
        // a null detail is appended as the text "null".
        super(accType.toString()+"("+paramFormat+")");
    }

    /**
     * Types of accessory install errors
     */
    public enum AccessoryExceptionType {
        ACCESSORY_TRANSFER_STATE_MACHINE_NULL,
        ACCESSORY_GET_DEVICE_INFO_NULL,
        ACCESSORY_INTENT_GET_INFO,
        ACCESSORY_INPUT_PARAMETER,
        ACCESSORY_DATA_ERROR,
        ACCESSORY_SERVER_NULL,
        ACCESSORY_SERVER_DEVICE_NULL,
        STATE_MACHINE_STATE_ERROR,
        STATE_MACHINE_HANDLER_ERROR
    }

}
