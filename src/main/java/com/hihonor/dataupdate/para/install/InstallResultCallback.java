/*
 * Single callback that receives one install's version id and its success flag.
 */
package com.hihonor.dataupdate.para.install;

/**
 * InstallResultCallback
 *
 */
public interface InstallResultCallback {
    void onInstallResult(String versionId, boolean result);
}
