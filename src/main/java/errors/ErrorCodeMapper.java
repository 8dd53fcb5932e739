/*
 * Two pure lookups from device result codes to install status codes; any code not listed falls to
 * the generic 200.
 */
package errors;

/**
 * Maps the result codes an accessory sends during an OTA install to the status codes the install
 * callback reports (see StatusCodes): 240 low battery, 310 device busy, 210 update forbidden,
 * 200 any other failure.
 */
public final class ErrorCodeMapper {
    /**
     * Device result: battery below the threshold needed for an update.
     */
    public static final int DEVICE_LOW_BATTERY = 100001;

    /**
     * Device result: the device is busy (charging, in use or another update running).
     */
    public static final int DEVICE_BUSY = 100002;

    /**
     * Device result: the device refuses the update.
     */
    public static final int DEVICE_FORBIDDEN = 100003;

    private ErrorCodeMapper() {
    }

    /**
     * Maps the result of the 0x0901 update query.
     *
     * @param deviceCode result code from the device
     * @return status code for the install callback
     */
    public static int mapQueryError(int deviceCode) {
        // For example, 100002 maps to 310, 100003 maps to 210, and 42 falls through to 200.
        switch (deviceCode) {
            case DEVICE_LOW_BATTERY:
                return 240;
            case DEVICE_BUSY:
                return 310;
            case DEVICE_FORBIDDEN:
                return 210;
            default:
                return 200;
        }
    }

    /**
     * Maps a 0x0907 status sent during the transfer; a low battery keeps its own code.
     *
     * @param deviceCode result code from the device
     * @return status code for the install callback
     */
    public static int mapTransferError(int deviceCode) {
        // Only low battery is told apart here. Busy (100002) gives 200 in this method, not the 310
        // that mapQueryError returns.
        return deviceCode == DEVICE_LOW_BATTERY ? 240 : 200;
    }
}
