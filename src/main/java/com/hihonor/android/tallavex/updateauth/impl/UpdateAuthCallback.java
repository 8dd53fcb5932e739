/*
 * Callback pair through which UpdateAuthManager reports that every item passed, or gives the code
 * of the first refusal.
 */
package com.hihonor.android.tallavex.updateauth.impl;

/**
 * The result of an update authorisation.
 */
public interface UpdateAuthCallback {
    void onSuccess();

    /**
     * @param errorCode the code of the authorisation error
     */
    void onFailed(int errorCode);
}
