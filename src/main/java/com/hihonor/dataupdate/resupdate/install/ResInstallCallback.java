package com.hihonor.dataupdate.resupdate.install;

/**
 * ResInstallCallback
 *
 */
public interface ResInstallCallback {
    /**
     * onResult
     *
     * @param result result
     */
    void onResult(ResInstallResult result);
}
