/*
 * Gson-mapped entry for one app in the single-app check request, where each setter fills the field
 * that serializes under its annotated JSON name.
 */
package app.request;

import com.google.gson.annotations.SerializedName;

/**
 * One installed app in a single-app report request: package name, version code, APK digest and
 * channel (0 for a system app).
 */
public class AppEntry {
    @SerializedName("packageName")
    private String packageName;

    @SerializedName("verCode")
    private long versionCode;

    @SerializedName("apkIdentifier")
    private String apkIdentifier;

    /**
     * Boxed, so an entry whose channel was never set carries null, which Gson leaves out by
     * default. verCode is a primitive and is always written, as 0 when unset.
     */
    @SerializedName("pkgChannel")
    private Integer pkgChannel;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setApkIdentifier(String apkIdentifier) {
        this.apkIdentifier = apkIdentifier;
    }

    public void setPkgChannel(int pkgChannel) {
        this.pkgChannel = pkgChannel;
    }
}
