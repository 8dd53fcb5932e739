/*
 * Describes one package entry: its size, checksum, hash, signature, URL, package and file names,
 * version code and name, description, type and state. It is a plain holder whose getters and
 * setters do no checks, so any validation must happen in the callers.
 */
package app.update.model2;

public class PackageInfo2 {

    /**
     * Marks an unset value. It equals the -1 that versionCode starts with, although versionCode's
     * initializer uses the literal rather than this constant.
     */
    public static final int NOT_SET = -1;

    private long size;

    private String checksum;

    private String hash;

    private String signature;

    private String url;

    private String packageName;

    /**
     * Starts at -1, the same value as NOT_SET, until setVersionCode is called.
     */
    private long versionCode = -1;

    /**
     * state and type both start at 0, and description starts at null, until their setters run.
     */
    private int state = 0;

    private String fileName;

    private String versionName;

    private String description = null;

    private int type = 0;

    public long getSize() {
        return size;
    }

    public String getHash() {
        return hash;
    }

    public String getSignature() {
        return signature;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setHash(String str) {
        this.hash = str;
    }

    public void setSignature(String str) {
        this.signature = str;
    }

    public void setChecksum(String str) {
        this.checksum = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    public void setPackageName(String str) {
        this.packageName = str;
    }

    public void setVersionCode(long j) {
        this.versionCode = j;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setState(int i) {
        this.state = i;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFileName(String filename) {
        this.fileName = filename;
    }
}
