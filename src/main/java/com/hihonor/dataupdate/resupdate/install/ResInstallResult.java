/*
 * Plain holder for one install report, such as the one notifyResult builds, carrying a status,
 * progress, error code and the package ids it concerns. Setters store values as given, including
 * the list reference, and getters return them. Unset ints stay 0 and the list stays null.
 */
package com.hihonor.dataupdate.resupdate.install;

import java.util.List;

/**
 * ResInstallResult
 *
 */
public class ResInstallResult {
    private int errorCode;

    private int status;

    private int progress;

    private List<String> fileNames;

    public int getErrorCode() {
        return errorCode;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
