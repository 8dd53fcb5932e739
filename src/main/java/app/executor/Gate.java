/*
 * Every method has a default, so a gate that overrides none reports not enabled, not showing and
 * not open.
 */
package app.executor;

/**
 * A background task that the application keeps track of while it runs (a dialog on screen, a
 * service at work, the process-wide executor). Each kind answers the question that fits it.
 */
public interface Gate {
    default boolean isEnabled() {
        return false;
    }

    default boolean isNotShowing() {
        return true;
    }

    default boolean isOpen() {
        return false;
    }
}
