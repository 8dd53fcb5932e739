package com.hihonor.accessory.model.auth;

/**
 * Result of the authorization of firmware files.
 */
public interface AuthCallback {
    /**
     * @param isAuthorized whether every file may be installed
     * @param message why not, "" when authorized
     */
    void onResult(boolean isAuthorized, String message);
}
