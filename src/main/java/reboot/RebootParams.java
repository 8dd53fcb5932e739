/*
 * Supplies the fixed reason string passed with a reboot the user asked for.
 */
package reboot;

/**
 * Reasons given to the system reboot.
 */
public final class RebootParams {
    private RebootParams() {
    }

    /**
     * The reason of a restart the user asked for.
     */
    public static String getRebootReason() {
        return "manul";
    }
}
