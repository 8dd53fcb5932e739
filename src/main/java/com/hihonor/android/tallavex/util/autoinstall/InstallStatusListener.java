package com.hihonor.android.tallavex.util.autoinstall;

/**
 * Hears what a firmware install does: the package and version it prepared, and the stages it
 * goes through. Callers override what they need.
 */
public class InstallStatusListener {
    /**
     * The install was prepared for this package path and version.
     */
    public void reportEvent(String packagePath, String version) {
    }

    /**
     * The install reached a stage (prepared, applying, applied, failed, reboot).
     */
    public void reportStage(String stage) {
    }
}
