/*
 * Callback base for an update-engine install. Every step is an empty method, so a subclass
 * overrides only the steps it handles, and the caller can call every step without checking which
 * ones are implemented.
 */
package com.hihonor.tallavex.vab.util;

/**
 * What an update-engine install reports to its caller: start, progress, a retry request, the
 * result, and the end. Callers override only the steps they act on.
 */
public abstract class UpgradeProgressListener {
    public void onStart() {
    }

    /**
     * @param percentage 0..100
     */
    public void onProgress(int percentage) {
    }

    /**
     * The engine was busy or went away; the caller may start again.
     *
     * @param reason the engine status
     */
    public void onRetry(int reason) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    /**
     * The engine reported an error code once the payload was applied.
     */
    public void onError(String message) {
    }

    /**
     * The applied update takes effect after a reboot.
     */
    public void onReboot() {
    }

    public void onFinish() {
    }
}
