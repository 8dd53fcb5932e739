package listener;

/**
 * Listener for status changes and categorized errors.
 */
public interface StatusListener {
    /**
     * Status event
     * @param status status
     */
    void onStatus(int status);

    /**
     * Error event
     * @param category category
     * @param status status
     * @param message message
     */
    void onError(int category, int status, String message);
}
