/*
 * Tracks one update download: its URL and file name, the VersionEntry components it covers, a
 * VersionComponents snapshot, a result code and a retry count. Each field changes only through its
 * setter.
 */
package app.update.model2;

import java.util.List;

public class UpdateTask {

    private String downloadUrl;

    private String fileName;

    private List<VersionEntry> components;

    /**
     * Starts at -1, so a task that has no recorded result is distinct from one whose result is 0.
     */
    private int resultCode = -1;

    /**
     * Starts at 0. The setter replaces the value outright, so any incrementing is left to the
     * callers.
     */
    private int retryCount = 0;

    private VersionComponents versionInfo;

    public VersionComponents getVersionInfo() {
        return this.versionInfo;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getFileName() {
        return this.fileName;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public List<VersionEntry> getComponents() {
        return components;
    }

    public void setVersionInfo(VersionComponents versionComponents) {
        this.versionInfo = versionComponents;
    }

    public void setDownloadUrl(String str) {
        this.downloadUrl = str;
    }

    public void setFileName(String str) {
        this.fileName = str;
    }

    public void setRetryCount(int r) {
        this.retryCount = r;
    }

    public void setResultCode(int r) {
        this.resultCode = r;
    }

    public void setComponents(List<VersionEntry> components) {
        this.components = components;
    }
}
