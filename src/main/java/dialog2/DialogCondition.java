package dialog2;

/**
 * The checks a launcher dialog runs in turn. Each returns true when it has shown its dialog, so
 * the later ones are skipped.
 */
public interface DialogCondition {
    /**
     * First check (for resource updates: enough space to download).
     *
     * @return true if a dialog was shown
     */
    boolean isReady();

    /**
     * Second check (for resource updates: enough space to install).
     *
     * @return true if a dialog was shown
     */
    boolean isDismissed();

    /**
     * Last check: the reminder itself.
     *
     * @return true if a dialog was shown
     */
    boolean shouldShow();
}
