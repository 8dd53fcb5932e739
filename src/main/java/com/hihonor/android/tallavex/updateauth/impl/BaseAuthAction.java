/*
 * Holds one authorisation item: an auth type, its version ids, and a busy flag that callers set
 * while its authorisation runs. checkAuthResult asks the install module's UpdateAuthManager
 * whether those versions have already passed, and maps the answer to 0 or 1.
 */
package com.hihonor.android.tallavex.updateauth.impl;

import android.content.Context;

import com.hihonor.installmodule.updateauth.UpdateAuthManager;

import java.util.List;

/**
 * One item the update server must authorise before an install: a kind (auth type) of versions.
 * While its authorisation runs it is flagged, so a second one is not started.
 */
public class BaseAuthAction {
    private final String authType;

    private final List<String> versionIds;

    /**
     * Volatile, so a flag set on one thread is seen by another without locking.
     */
    private volatile boolean isAuthing;

    public BaseAuthAction(String authType, List<String> versionIds) {
        this.authType = authType;
        this.versionIds = versionIds;
    }

    public String getAuthType() {
        return authType;
    }

    public List<String> getVersionIds() {
        return versionIds;
    }

    public void setAuthing(boolean isAuthing) {
        this.isAuthing = isAuthing;
    }

    /**
     * Checks the stored answer of an earlier authorisation, without the network.
     *
     * @return 0 when every version of this item was authorised, 1 otherwise
     */
    public int checkAuthResult(Context context) {
        // The decision comes from the install module's UpdateAuthManager, not from the one in this
        // updater's manager package. A new instance is made on each call.
        return new UpdateAuthManager().verifyVersionNumber(authType, versionIds) ? 0 : 1;
    }
}
