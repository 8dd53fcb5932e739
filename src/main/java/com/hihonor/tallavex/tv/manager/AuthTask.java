/*
 * Runs the online update authorization off the main thread, started by
 * InstallManager.beginSystemAuth. It reports the start with the target components, registers a new
 * AuthListener on the auth manager and passes that listener to systemUpdateAuth. The listener
 * reads this task's fields to route the result back.
 */
package com.hihonor.tallavex.tv.manager;

import com.hihonor.android.tallavex.updateauth.manager.UpdateAuthManager;
import com.hihonor.android.tallavex.util.HiAnalyticsReporter;
import com.hihonor.tallavex.tv.ui.UpdateNoticeDialog;

import java.util.ArrayList;
import java.util.List;

class AuthTask implements Runnable {

    final InstallManager installManager;

    final List components;

    final UpdateAuthManager authManager;

    final ArrayList authActions;

    final UpdateNoticeDialog dialog;

    AuthTask(InstallManager installManager, List components, UpdateAuthManager authManager, ArrayList authActions, UpdateNoticeDialog dialog) {
        this.installManager = installManager;
        this.components = components;
        this.authManager = authManager;
        this.authActions = authActions;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        HiAnalyticsReporter.reportSystemUpdateAuthStart(InstallManager.getContext(installManager), components, "MANUAL_AUTH_RIGHT_NOW");
        AuthListener authListener = new AuthListener(this);
        // The listener removes this registration again on either success or failure.
        authManager.addCallback(authListener);
        authManager.systemUpdateAuth(InstallManager.getContext(installManager), authListener, false, authActions);

    }
}
