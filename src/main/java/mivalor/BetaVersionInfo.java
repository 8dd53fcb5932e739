/*
 * Holds one version-check result on top of NewVersionPlugin. It carries the old and new version,
 * package URL, size and checksum, release notes, build number, app ID, region, package name and
 * channel, each set and read through plain accessors. clone returns a field-by-field copy whose BL
 * additional info is replaced by a clone of its own. getItemId joins appId, the inherited item ID
 * and the channel into one key.
 */
package mivalor;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.log.LogUtil;

public class BetaVersionInfo extends NewVersionPlugin implements Cloneable {
    /**
     * 原版本号
     */
    private String oldVersion;
    /**
     * 新版本号
     */
    private String newVersion;

    /**
     * 升级包下载地址
     */
    private String packageUrl;

    /**
     * 检测的时间
     */
    private long checkTime;
    /**
     * 是否是Beta版本
     */
    private boolean beta = false;
    /**
     * 构建号
     */
    private String buildNumber;
    /**
     * 展示版本号
     */
    private String versionName;
    /**
     * 升级包大小
     */
    private long fileSize;

    /**
     * 版本发布日志
     */
    private String releaseNote;
    /**
     * 升级包校验值
     */
    private String checksum;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * 区域
     */
    private String region;

    /**
     * 包名
     */
    private String packageName;
    /**
     * 渠道id
     */
    private String channel;

    public BetaVersionInfo() {
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public void setPackageName2(String packageName) {
        this.packageName = packageName;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Copies every field through Object.clone, then sets on the copy a clone of the BL additional
     * info, or null when there is none.
     */
    @Override
    public BetaVersionInfo clone() {
        BetaVersionInfo char2;
        try {
            char2 = (BetaVersionInfo) super.clone();
            char2.setBlAdditionalInfo(
                    getBlAdditionalInfo() == null ? null : getBlAdditionalInfo().clone());
        } catch (CloneNotSupportedException e) {
            LogUtil.logError("Character_OUC", "NewVersionCharacter CloneNotSupportedException: " +
                    e.getMessage());
            // When cloning is refused, the method logs and returns this same instance, so changes
            // to the returned object then also change the original.
            char2 = this;
        }
        return char2;
    }

    public String getOldVersion() {
        return oldVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    @Override
    public String getItemId() {
        // Example: appId "a", inherited item ID "7" and channel "zip" give "a_7_zip". A null appId
        // or channel appears as the text "null".
        return appId + "_" + super.getItemId() + "_" + getChannel();
    }

    public String getChannel() {
        return channel;
    }

    /** The package's file type ("zip", "vdex", "profileFile"), kept in channel (file_type column). */
    public String getFileType() {
        // Reads the same field as getChannel, so setChannel also changes the file type.
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getRegion() {
        return region;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public String getPackageName2() {
        return packageName;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getChecksum() {
        return checksum;
    }

    public boolean isBeta() {
        return beta;
    }

    public void setOldVersion(String oldVersion) {
        this.oldVersion = oldVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

}
