/*
 * Plain holder for one app entry of an UpdateResponse: its identity and version, the full apk's
 * details, up to three PatchInfo extras and a PackageStrategy. Fields are set and read as they
 * are, with no checking or copying, so the PatchInfo and PackageStrategy objects are shared with
 * whoever set them.
 */
package app.update4;

/**
 * One app in an app update answer: its version, apk file, and the optional diff, vdex and profile files.
 */
public class UpdateInfo {
    private String apkIdentifier;

    private String apkSignature;

    /**
     * diffApk, profileFile and vdexFile stay null until set, so a reader must check each one
     * before using its url, hash or size.
     */
    private PatchInfo diffApk;

    private String downloadMetaPath;

    /**
     * A long, so sizes beyond the int range fit; it is 0 until set.
     */
    private long fileSize;

    private String imageUrl;

    private String packageName;

    /**
     * Null until set; its ranges say which installed version codes this entry applies to.
     */
    private PackageStrategy packageStrategy;

    private PatchInfo profileFile;

    private String updateDescription;

    private PatchInfo vdexFile;

    /**
     * A long, like the start and end of VersionRange, so it compares with a range directly.
     */
    private long versionCode;

    private String versionName;

    public String getApkIdentifier() {
        return apkIdentifier;
    }

    public void setApkIdentifier(String apkIdentifier) {
        this.apkIdentifier = apkIdentifier;
    }

    public String getApkSignature() {
        return apkSignature;
    }

    public void setApkSignature(String apkSignature) {
        this.apkSignature = apkSignature;
    }

    public PatchInfo getDiffApk() {
        return diffApk;
    }

    public void setDiffApk(PatchInfo diffApk) {
        this.diffApk = diffApk;
    }

    public String getDownloadMetaPath() {
        return downloadMetaPath;
    }

    public void setDownloadMetaPath(String downloadMetaPath) {
        this.downloadMetaPath = downloadMetaPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public PackageStrategy getPackageStrategy() {
        return packageStrategy;
    }

    public void setPackageStrategy(PackageStrategy packageStrategy) {
        this.packageStrategy = packageStrategy;
    }

    public PatchInfo getProfileFile() {
        return profileFile;
    }

    public void setProfileFile(PatchInfo profileFile) {
        this.profileFile = profileFile;
    }

    public void setUpdateDescription(String updateDescription) {
        this.updateDescription = updateDescription;
    }

    public PatchInfo getVdexFile() {
        return vdexFile;
    }

    public void setVdexFile(PatchInfo vdexFile) {
        this.vdexFile = vdexFile;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
