/*
 * Single callback fired when an install step begins.
 */
package installer;

/**
 * Listener told when an install step starts.
 */
public interface InstallStepListener {
    void onStart();
}
