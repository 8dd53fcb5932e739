package com.hihonor.searchmodule.accessory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used to describe newer version information.
 */
public class NewVersionInfo implements Parcelable {

    /**
     * A given set of methods to instantiate objects from parcels and arrays of objects from parcels.
     */
    public static final Parcelable.Creator<NewVersionInfo> CREATOR = new Parcelable.Creator<NewVersionInfo>() {

        @Override
        public NewVersionInfo createFromParcel(Parcel in) {
            // Fields are read in exactly the order writeToParcel writes them: seventeen strings,
            // three longs, then dispatchDownloadUrl. Any added, removed or reordered field must
            // change both methods together, or every later value is read into the wrong field.
            NewVersionInfo newVersionInfo = new NewVersionInfo();
            newVersionInfo.deviceMac = in.readString();
            newVersionInfo.deviceId = in.readString();
            newVersionInfo.versionId = in.readString();
            newVersionInfo.name = in.readString();
            newVersionInfo.version = in.readString();
            newVersionInfo.changelogName = in.readString();
            newVersionInfo.changelogUrl = in.readString();
            newVersionInfo.changelogHash = in.readString();
            newVersionInfo.notifyCustomName = in.readString();
            newVersionInfo.notifyCustomUrl = in.readString();
            newVersionInfo.notifyCustomCheckSum = in.readString();
            newVersionInfo.description = in.readString();
            newVersionInfo.updateFileName = in.readString();
            newVersionInfo.packageCheckSum = in.readString();
            newVersionInfo.packageUrl = in.readString();
            newVersionInfo.packageReserveUrl = in.readString();
            newVersionInfo.versionType = in.readString();
            // The three sizes are read as longs; reading them as ints would shift all following
            // reads.
            newVersionInfo.packageSize = in.readLong();
            newVersionInfo.changelogSize = in.readLong();
            newVersionInfo.notifyCustomSize = in.readLong();
            // This field is read last because it is written last, after the three longs rather
            // than with the other strings.
            newVersionInfo.dispatchDownloadUrl = in.readString();
            return newVersionInfo;
        }

        @Override
        public NewVersionInfo[] newArray(int size) {
            // The array is created empty; its elements stay null until filled by the caller.
            return new NewVersionInfo[size];
        }
    };

    /**
     * MAC address of the device.
     */
    private String deviceMac;

    /**
     * Identifier of the device or component.
     */
    private String deviceId;

    /**
     * ID of the version.
     */
    private String versionId;

    /**
     * Package name.
     */
    private String name;

    /**
     * Version name.
     */
    private String version;

    /**
     * The name of the change-log.
     */
    private String changelogName;

    /**
     * Change-log download address.
     */
    private String changelogUrl;

    /**
     * Verification information of the change-log.
     */
    private String changelogHash;

    /**
     * Name of the upgrade notification's custom data file.
     */
    private String notifyCustomName;

    /**
     * Download address of the upgrade notification's custom data.
     */
    private String notifyCustomUrl;

    /**
     * Verification information of the upgrade notification's custom data.
     */
    private String notifyCustomCheckSum;

    /**
     * Upgrade description.
     */
    private String description;

    /**
     * Upgrade package file name.
     */
    private String updateFileName;

    /**
     * Verification information for the upgrade package.
     */
    private String packageCheckSum;

    /**
     * Upgrade package download address.
     */
    private String packageUrl;

    /**
     * Reserved download addresses for upgrade packages.
     */
    private String packageReserveUrl;

    /**
     * Update type.
     */
    private String versionType;

    /**
     * Package size.
     */
    private long packageSize;

    /**
     * Change-log file size.
     */
    private long changelogSize;

    /**
     * Notification data download size.
     */
    private long notifyCustomSize;

    /**
     * Set and read only through its getter and setter and the parcel methods; it is parcelled
     * last.
     */
    private String dispatchDownloadUrl;

    /**
     * Get change-log verification information.
     *
     * @return Returns change-log verification information.
     */
    public String getChangelogHash() {
        return changelogHash;
    }

    /**
     * Gets the name of a change-log file.
     *
     * @return Returns the name of a change-log file.
     */
    public String getChangelogName() {
        return changelogName;
    }

    /**
     * Gets the size of a change-log file.
     *
     * @return Returns the size of a change-log file.
     */
    public long getChangelogSize() {
        return changelogSize;
    }

    /**
     * Gets the change-log download address.
     *
     * @return Returns the change-log download address.
     */
    public String getChangelogUrl() {
        return changelogUrl;
    }

    /**
     * Gets upgrade descriptions.
     *
     * @return Returns upgrade descriptions.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets device ID.
     *
     * @return Returns the device ID.
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Gets the MAC address of the device.
     *
     * @return Returns the MAC address of the device.
     */
    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * Gets the dispatch download URL of the upgrade package.
     *
     * @return Returns the dispatch download URL of the upgrade package.
     */
    public String getDispatchDownloadUrl() {
        return dispatchDownloadUrl;
    }

    /**
     * Gets the name of the update package.
     *
     * @return Returns the name of the update package.
     */
    public String getName() {
        return name;
    }

    /**
     * Obtain upgrade notification custom verification information.
     *
     * @return Returns update notification custom verification information.
     */
    public String getNotifyCustomCheckSum() {
        return notifyCustomCheckSum;
    }

    /**
     * Get upgrade notification customized parameter file name.
     *
     * @return Returns the upgrade notification custom parameter file name.
     */
    public String getNotifyCustomName() {
        return notifyCustomName;
    }

    /**
     * Get the data size of upgrade notification customization.
     *
     * @return Returns the data size of update notification customization.
     */
    public long getNotifyCustomSize() {
        return notifyCustomSize;
    }

    /**
     * Get upgrade notification custom download address.
     *
     * @return Returns update notification custom download address.
     */
    public String getNotifyCustomUrl() {
        return notifyCustomUrl;
    }

    /**
     * Get the package verification information.
     *
     * @return Returns the package verification information.
     */
    public String getPackageCheckSum() {
        return packageCheckSum;
    }

    /**
     * Gets the reserved download address of the upgrade package.
     *
     * @return Returns the reserved download address of the upgrade package.
     */
    public String getPackageReserveUrl() {
        return packageReserveUrl;
    }

    /**
     * Obtains the size of an update package.
     *
     * @return Returns the size of the update package.
     */
    public long getPackageSize() {
        return packageSize;
    }

    /**
     * Gets the download address of the upgrade package.
     *
     * @return Returns the download address of the upgrade package.
     */
    public String getPackageUrl() {
        return packageUrl;
    }

    /**
     * Gets the upgrade package file name.
     *
     * @return Returns the upgrade package file name.
     */
    public String getUpdateFileName() {
        return updateFileName;
    }

    /**
     * Gets the version name.
     *
     * @return Returns the version name.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Gets the version ID.
     *
     * @return Returns the version ID.
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * Get the version type.
     *
     * @return Returns the version type.
     */
    public String getVersionType() {
        return versionType;
    }

    /**
     * Sets the verification information of the change-log.
     *
     * @param changelogHash Used to indicate the verification information of the change-log.
     */
    public void setChangelogHash(String changelogHash) {
        this.changelogHash = changelogHash;
    }

    /**
     * Sets the name of a change-log file.
     *
     * @param changelogName Used to indicate the name of a change-log file.
     */
    public void setChangelogName(String changelogName) {
        this.changelogName = changelogName;
    }

    /**
     * Sets the size of a change-log file.
     *
     * @param changelogSize Used to indicate the size of a change-log file.
     */
    public void setChangelogSize(long changelogSize) {
        this.changelogSize = changelogSize;
    }

    /**
     * Sets the change-log download address.
     *
     * @param changelogUrl Used to indicate the change-log download address.
     */
    public void setChangelogUrl(String changelogUrl) {
        this.changelogUrl = changelogUrl;
    }

    /**
     * Sets an upgrade description.
     *
     * @param description Used to indicate an upgrade description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the device ID.
     *
     * @param deviceId Used to indicate the device ID.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Sets the MAC address of the device.
     *
     * @param deviceMac Used to indicate the MAC address of the device.
     */
    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /**
     * Sets the dispatch download URL of the upgrade package.
     *
     * @param dispatchDownloadUrl Used to indicate the dispatch download URL of the upgrade package.
     */
    public void setDispatchDownloadUrl(String dispatchDownloadUrl) {
        this.dispatchDownloadUrl = dispatchDownloadUrl;
    }

    /**
     * Sets the name of the update package.
     *
     * @param name Used to indicate the name of the update package.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the verification information of the upgrade notification.
     *
     * @param notifyCustomCheckSum Used to indicate the verification information of the upgrade notification.
     */
    public void setNotifyCustomCheckSum(String notifyCustomCheckSum) {
        this.notifyCustomCheckSum = notifyCustomCheckSum;
    }

    /**
     * Sets the name parameter file of the upgrade notification.
     *
     * @param notifyCustomName Used to indicate the name parameter file of the upgrade notification.
     */
    public void setNotifyCustomName(String notifyCustomName) {
        this.notifyCustomName = notifyCustomName;
    }

    /**
     * Sets the size of upgrade notification data.
     *
     * @param notifyCustomSize Used to indicate the size of upgrade notification data.
     */
    public void setNotifyCustomSize(long notifyCustomSize) {
        this.notifyCustomSize = notifyCustomSize;
    }

    /**
     * Sets the upgrade notification download address.
     *
     * @param notifyCustomUrl Used to indicate the upgrade notification download address.
     */
    public void setNotifyCustomUrl(String notifyCustomUrl) {
        this.notifyCustomUrl = notifyCustomUrl;
    }

    /**
     * Sets verification information of the upgrade package.
     *
     * @param packageCheckSum Used to indicate verification information of the upgrade package.
     */
    public void setPackageCheckSum(String packageCheckSum) {
        this.packageCheckSum = packageCheckSum;
    }

    /**
     * Sets the reserved download address of the update package.
     *
     * @param packageReserveUrl Used to indicate the reserved download address of the update package.
     */
    public void setPackageReserveUrl(String packageReserveUrl) {
        this.packageReserveUrl = packageReserveUrl;
    }

    /**
     * Sets the size of the update package.
     *
     * @param packageSize Used to indicate the size of the update package.
     */
    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }

    /**
     * Sets the download address of the update package.
     *
     * @param packageUrl Used to indicate the download address of the update package.
     */
    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    /**
     * Sets the upgrade package file name.
     *
     * @param updateFileName Used to indicate the upgrade package file name.
     */
    public void setUpdateFileName(String updateFileName) {
        this.updateFileName = updateFileName;
    }

    /**
     * Sets the version name.
     *
     * @param version Used to indicate the version name.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sets the version ID.
     *
     * @param versionId Used to indicate the version ID.
     */
    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * Sets the version type.
     *
     * @param versionType Used to indicate the version type.
     */
    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which holds because only strings and
        // longs are written.
        return 0;
    }

    /**
     * The write order here is the wire format read by CREATOR.createFromParcel; keep both in step.
     * The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceMac);
        dest.writeString(deviceId);
        dest.writeString(versionId);
        dest.writeString(name);
        dest.writeString(version);
        dest.writeString(changelogName);
        dest.writeString(changelogUrl);
        dest.writeString(changelogHash);
        dest.writeString(notifyCustomName);
        dest.writeString(notifyCustomUrl);
        dest.writeString(notifyCustomCheckSum);
        dest.writeString(description);
        dest.writeString(updateFileName);
        dest.writeString(packageCheckSum);
        dest.writeString(packageUrl);
        dest.writeString(packageReserveUrl);
        dest.writeString(versionType);
        dest.writeLong(packageSize);
        dest.writeLong(changelogSize);
        dest.writeLong(notifyCustomSize);
        // Written after the sizes to match the read order; moving it in only one method would
        // corrupt the parcel.
        dest.writeString(dispatchDownloadUrl);
    }
}
