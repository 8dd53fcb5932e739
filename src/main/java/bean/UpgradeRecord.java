/*
 * Plain data holder for one firmware package row, filled and read field by field through getters
 * and setters, with no checking and no value derived from another. Strings stay null, numbers stay
 * 0 and bwBoost stays false until set. References such as blVerifyInfo are stored exactly as
 * passed, so a caller that later changes that object also changes this record.
 */
package bean;

import app.update.blverify.BlVerifyInfo;

/**
 * One package of a firmware version: a row of the firmware table (what was found, where it is
 * downloaded from and to, its state and the A/B install facts).
 */
public class UpgradeRecord {
    /**
     * name and packageName are separate fields with their own accessors; setting one never touches
     * the other.
     */
    private String name;

    /**
     * version is free text and versionId a separate string; this class neither links nor compares
     * them.
     */
    private String version;

    private String versionId;

    /**
     * Kept as a string, so its format is whatever the writer used; nothing here parses it.
     */
    private String createTime;

    private String operation;

    /**
     * md5 and the sha fields are held as strings exactly as given, with no check on format or
     * length.
     */
    private String md5;

    /**
     * The vab group keeps its sizes and the payload offset as longs, and the metadata size and the
     * three switch values as ints, all stored exactly as passed.
     */
    private long vabCowSize;

    private long vabCompressCowSize;

    private long vabPayloadOffset;

    private String vabFileHash;

    private long vabFileSize;

    private String vabMetadataHash;

    private int vabMetadataSize;

    private int vabPowerWash;

    private int vabSwitchSlotOnReboot;

    private int vabRunPostInstall;

    /**
     * byteSize, a long, and size, a string, are independent: setting one does not update the
     * other, so a writer must keep them consistent itself.
     */
    private long byteSize;

    private String size;

    /**
     * downloadUrl and url are two separate values; nothing here falls back from one to the other
     * when one is null.
     */
    private String downloadUrl;

    private String url;

    /**
     * state and updateProgress are plain ints with no range check; state is 0 until set.
     */
    private int state;

    private int updateProgress;

    /**
     * 0 until set, which looks the same as a record whose id really is 0.
     */
    private int id;

    /**
     * packageType and subPackageType are independent ints, and this class gives their values no
     * meaning.
     */
    private int packageType;

    private String description;

    /**
     * spath, dpath, storePath and subPath are four unrelated path strings to this class; none is
     * built from another.
     */
    private String spath;

    private String dpath;

    private String storePath;

    private String feature;

    private String packageName;

    /**
     * The property is exposed as getPackage and setPackage but stored as packageValue, because
     * package is a reserved word in Java and cannot name a field.
     */
    private String packageValue;

    private String packageVersion;

    private String packageSignature;

    private String shaInfo;

    private String subPath;

    private String fileType;

    private int subPackageType;

    private String shaSrcInfo;

    private String shaDstInfo;

    /**
     * dstSize and unzipSize are longs kept apart from byteSize; no sum or comparison is made here.
     */
    private long dstSize;

    private long unzipSize;

    /**
     * extends1 is a string with a getter and a setter, while extends4 and extends5 are longs and
     * extends6 is a string.
     */
    private String extends1;

    /**
     * Holds the passed reference itself, not a copy.
     */
    private BlVerifyInfo blVerifyInfo;

    private int vabCowCompressExpectType;

    private int otaDemoAlwaysDelay;

    /**
     * The two battery thresholds are plain ints; nothing here limits them to a range such as 0 to
     * 100.
     */
    private int batteryDownloadThreshold;

    private int batteryInstallThreshold;

    /**
     * false until set.
     */
    private boolean bwBoost;

    private long extends4;

    private long extends5;

    private String extends6;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVabCowSize(long vabCowSize) {
        this.vabCowSize = vabCowSize;
    }

    public void setVabCompressCowSize(long vabCompressCowSize) {
        this.vabCompressCowSize = vabCompressCowSize;
    }

    public void setVabPayloadOffset(long vabPayloadOffset) {
        this.vabPayloadOffset = vabPayloadOffset;
    }

    public void setVabFileHash(String vabFileHash) {
        this.vabFileHash = vabFileHash;
    }

    public void setVabFileSize(long vabFileSize) {
        this.vabFileSize = vabFileSize;
    }

    public void setVabMetadataHash(String vabMetadataHash) {
        this.vabMetadataHash = vabMetadataHash;
    }

    public void setVabMetadataSize(int vabMetadataSize) {
        this.vabMetadataSize = vabMetadataSize;
    }

    public void setVabPowerWash(int vabPowerWash) {
        this.vabPowerWash = vabPowerWash;
    }

    public void setVabSwitchSlotOnReboot(int vabSwitchSlotOnReboot) {
        this.vabSwitchSlotOnReboot = vabSwitchSlotOnReboot;
    }

    public void setVabRunPostInstall(int vabRunPostInstall) {
        this.vabRunPostInstall = vabRunPostInstall;
    }

    public long getByteSize() {
        return byteSize;
    }

    public void setByteSize(long byteSize) {
        this.byteSize = byteSize;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUpdateProgress(int updateProgress) {
        this.updateProgress = updateProgress;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPackageType() {
        return packageType;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSpath() {
        return spath;
    }

    public void setSpath(String spath) {
        this.spath = spath;
    }

    public String getDpath() {
        return dpath;
    }

    public void setDpath(String dpath) {
        this.dpath = dpath;
    }

    public String getStorePath() {
        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackage() {
        return packageValue;
    }

    public void setPackage(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getPackageSignature() {
        return packageSignature;
    }

    public void setPackageSignature(String packageSignature) {
        this.packageSignature = packageSignature;
    }

    public String getShaInfo() {
        return shaInfo;
    }

    public void setShaInfo(String shaInfo) {
        this.shaInfo = shaInfo;
    }

    public String getSubPath() {
        return subPath;
    }

    public void setSubPath(String subPath) {
        this.subPath = subPath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public int getSubPackageType() {
        return subPackageType;
    }

    public void setSubPackageType(int subPackageType) {
        this.subPackageType = subPackageType;
    }

    public String getShaSrcInfo() {
        return shaSrcInfo;
    }

    public void setShaSrcInfo(String shaSrcInfo) {
        this.shaSrcInfo = shaSrcInfo;
    }

    public String getShaDstInfo() {
        return shaDstInfo;
    }

    public void setShaDstInfo(String shaDstInfo) {
        this.shaDstInfo = shaDstInfo;
    }

    public long getDstSize() {
        return dstSize;
    }

    public void setDstSize(long dstSize) {
        this.dstSize = dstSize;
    }

    public long getUnzipSize() {
        return unzipSize;
    }

    public void setUnzipSize(long unzipSize) {
        this.unzipSize = unzipSize;
    }

    public String getExtends1() {
        return extends1;
    }

    public void setExtends1(String extends1) {
        this.extends1 = extends1;
    }

    public void setBlVerifyInfo(BlVerifyInfo blVerifyInfo) {
        this.blVerifyInfo = blVerifyInfo;
    }

    public void setVabCowCompressExpectType(int vabCowCompressExpectType) {
        this.vabCowCompressExpectType = vabCowCompressExpectType;
    }

    public void setOtaDemoAlwaysDelay(int otaDemoAlwaysDelay) {
        this.otaDemoAlwaysDelay = otaDemoAlwaysDelay;
    }

    public void setBatteryDownloadThreshold(int batteryDownloadThreshold) {
        this.batteryDownloadThreshold = batteryDownloadThreshold;
    }

    public void setBatteryInstallThreshold(int batteryInstallThreshold) {
        this.batteryInstallThreshold = batteryInstallThreshold;
    }

    public void setBwBoost(boolean bwBoost) {
        this.bwBoost = bwBoost;
    }

    public void setExtends4(long extends4) {
        this.extends4 = extends4;
    }

    public void setExtends5(long extends5) {
        this.extends5 = extends5;
    }

    public void setExtends6(String extends6) {
        this.extends6 = extends6;
    }
}
