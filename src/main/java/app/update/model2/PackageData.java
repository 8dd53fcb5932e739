/*
 * Describes one package held in memory: its bytes, name, path, size, priority, forced flag and
 * BlVersionInfo. The byte array is copied on the way in and on the way out, so a caller never
 * shares the internal array.
 */
package app.update.model2;

import app.update.model.BlVersionInfo;

public class PackageData {

    /**
     * Starts as an empty array rather than null, and setData never assigns null, so getData always
     * has an array to copy.
     */
    private byte[] data = new byte[0];
    private boolean forced;
    private String name;
    private String path;
    private int priority;
    /**
     * Set separately from data; nothing keeps it equal to the array length.
     */
    private int size;
    private BlVersionInfo versionInfo;

    public BlVersionInfo getVersionInfo() {
        return this.versionInfo;
    }

    public byte[] getData() {
        byte[] bArr = this.data;
        if (bArr == null || bArr.length == 0) {
            return new byte[0];
        }
        byte[] bArr2 = new byte[bArr.length];
        System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
        return bArr2;
    }

    public int getPriority() {
        return this.priority;
    }

    public String getPath() {
        return this.path;
    }

    public String getName() {
        return this.name;
    }

    public int getSize() {
        return this.size;
    }

    public boolean isForced() {
        return this.forced;
    }

    public void setForced(boolean z) {
        this.forced = z;
    }

    public void setVersionInfo(BlVersionInfo blVersionInfo) {
        this.versionInfo = blVersionInfo;
    }

    /**
     * Null or empty input is ignored and leaves the previous bytes in place, so this method cannot
     * clear the data.
     */
    public void setData(byte[] bArr) {
        if (bArr == null || bArr.length == 0) {
            return;
        }
        this.data = new byte[bArr.length];
        System.arraycopy(bArr, 0, this.data, 0, bArr.length);
    }

    public void setPriority(int i) {
        this.priority = i;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setSize(int i) {
        this.size = i;
    }
}
