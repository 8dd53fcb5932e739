/*
 * Callback contract for telling the user an install started, succeeded or failed.
 */
package com.hihonor.android.tallavex.newThird.googlepai.cotainstall.notify;

public interface InstallNotifier {
    void startInstallNotify();

    void installSuccessNotify();

    void installFailedNotify();
}
