package notification;

import android.app.Notification;

public class NotificationHelper {
    /**
     * Disable notification delete mode
     */
    public static final String KEY_DISABLE_DELETE_MENU = "hw_disable_ntf_delete_menu";

    /**
     * Set timeout value
     * @param builder builder of notification
     * @param timeout expired time
     */
    public static void setTimeoutValue(Notification.Builder builder, long timeout) {
        // Zero or negative timeouts are ignored, leaving the notification without an expiry.
        if (builder != null && timeout > 0) {
            builder.setTimeoutAfter(timeout);
        }
    }

    /**
     * Set persistent mode of the notification
     * @param builder builder of notification
     */
    public static void setPersistent(Notification.Builder builder) {
        // The extras flag and ongoing state are applied together, or not at all when extras are
        // null.
        if (builder != null && builder.getExtras() != null) {
            builder.getExtras().putBoolean(KEY_DISABLE_DELETE_MENU, true);

            builder.setOngoing(true);
        }
    }
}
