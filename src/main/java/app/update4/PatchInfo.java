/*
 * Plain holder for one extra update file, filled through setters and read back as url, hash and
 * size; nothing is checked, so unset fields stay null or 0.
 */
package app.update4;

/**
 * A file of an app update besides the full apk: a diff apk, vdex or profile file.
 */
public class PatchInfo {
    private String diffType;

    private String url;

    private String hash;

    private long size;

    public void setDiffType(String diffType) {
        this.diffType = diffType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
