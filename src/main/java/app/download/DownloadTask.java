/*
 * Mutable bean with one private field per value and a plain getter and setter for each. Nothing is
 * validated, derived or synchronized, so callers that share an instance across threads must guard
 * it themselves.
 */
package app.download;

/**
 * A download record. The character dependency table reuses it as its row: md5 holds the package
 * name, fileSize the minimum version code, signature the plugin name and filePath the main package.
 */
public class DownloadTask {
    /**
     * Strings stay null, numbers 0 and flags false until their setters run, so a new task reads as
     * empty rather than failing.
     */
    private String filePath;

    private String md5;

    private String url;

    private long fileSize;

    private boolean paused;

    private String versionName;

    private String signature;

    private String packageName;

    private long startTime;

    private boolean forced;

    private int status;

    private boolean wifiOnly;

    /**
     * The array is stored and returned by reference, so a caller that changes it after setDigest
     * or getDigest changes the task's value too.
     */
    private byte[] digest;

    /**
     * downloadedSize, expectedSize and fileSize are independent; none is computed from another
     * here.
     */
    private long downloadedSize;

    private long expectedSize;

    private int retryCount;

    private boolean resumable;

    private String errorMessage;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * In dependency rows this long carries a version code, and any int code fits in it without
     * loss.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isForced() {
        return forced;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted; no status values are checked here.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public byte[] getDigest() {
        return digest;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getExpectedSize() {
        return expectedSize;
    }

    public void setExpectedSize(long expectedSize) {
        this.expectedSize = expectedSize;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Stored as given; nothing here counts retries or caps them.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean isResumable() {
        return resumable;
    }

    public void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
