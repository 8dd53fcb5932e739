/*
 * Receives the result of the online update authorization started by AuthTask, unregisters itself
 * from that task's auth manager, and passes the result to InstallManager.
 */
package com.hihonor.tallavex.tv.manager;

import com.hihonor.android.tallavex.updateauth.impl.UpdateAuthCallback;

class AuthListener implements UpdateAuthCallback {

    /**
     * Supplies the manager, auth actions and dialog that each result is routed with.
     */
    final AuthTask authTask;

    AuthListener(AuthTask authTask) {
        this.authTask = authTask;
    }

    @Override
    public void onFailed(int errorCode) {
        authTask.authManager.removeCallback(this);
        InstallManager.callOnAuthFailed(authTask.installManager, authTask.authActions, authTask.dialog, errorCode);
    }

    @Override
    public void onSuccess() {
        authTask.authManager.removeCallback(this);
        InstallManager.callOnAuthSuccess(authTask.installManager, authTask.authActions, authTask.dialog);

    }
}
