/*
 * Shows install start, success and failure to the user.
 */
package com.hihonor.android.tallavex.enterprise.notify;

public interface InstallNotifier {
    public void showInstallStart();

    public void showInstallSuccess();

    public void showInstallFailed();
}
