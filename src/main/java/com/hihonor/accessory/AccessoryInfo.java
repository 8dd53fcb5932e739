/*
 * Holds twenty-one string properties of an accessory and carries them between processes as a
 * Parcelable. writeToParcel writes every field in one fixed order. Both CREATOR.createFromParcel
 * and readFromParcel read them back in that same order, so adding, removing or reordering a field
 * must be done in all three places. Nineteen fields start as empty strings and the last two,
 * deviceOtaServerType and deviceProdId, start as null. toString prints most fields raw, passes
 * three identifying values through EncryptUtils.maskValue, and leaves deviceMac and deviceId out.
 */
package com.hihonor.accessory;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.basemodule.utils.EncryptUtils;

/**
 * AccessoryInfo
 *
 */
public class AccessoryInfo implements Parcelable {
    /**
     * The Parcel framework uses CREATOR to rebuild instances and arrays of them on the receiving
     * side.
     */
    public static final Parcelable.Creator<AccessoryInfo> CREATOR = new Parcelable.Creator<AccessoryInfo>() {
        /**
         * @param accessoryInfoParcel accessoryInfoParcel
         *
         * @return AccessoryInfo
         */
        @Override
        public AccessoryInfo createFromParcel(Parcel accessoryInfoParcel) {
            // Starts from a fresh object whose defaults are then all overwritten; a field the
            // sender wrote as null arrives as null, not as the empty-string default.
            AccessoryInfo info = new AccessoryInfo();
            // The read order must match writeToParcel exactly; reading one field out of place
            // shifts every following value into the wrong property.
            info.setDeviceMac(accessoryInfoParcel.readString());
            info.setDeviceMacHash(accessoryInfoParcel.readString());
            info.setDeviceGeneralName(accessoryInfoParcel.readString());
            info.setDeviceIdHash(accessoryInfoParcel.readString());
            info.setUrl(accessoryInfoParcel.readString());
            info.setDeviceId(accessoryInfoParcel.readString());
            info.setUdid(accessoryInfoParcel.readString());
            info.setPlmn(accessoryInfoParcel.readString());
            info.setDeviceName(accessoryInfoParcel.readString());
            info.setFirmware(accessoryInfoParcel.readString());
            info.setLanguage(accessoryInfoParcel.readString());
            info.setOs(accessoryInfoParcel.readString());
            info.setPackageName(accessoryInfoParcel.readString());
            info.setPackageVersionName(accessoryInfoParcel.readString());
            info.setPackageVersionCode(accessoryInfoParcel.readString());
            info.setComponentId(accessoryInfoParcel.readString());
            info.setPackageType(accessoryInfoParcel.readString());
            info.setCategory(accessoryInfoParcel.readString());
            info.setDeviceSubModelId(accessoryInfoParcel.readString());
            // These last two fields can come back as null as well as a string, since the sender's
            // defaults for them are null.
            info.setDeviceOtaServerType(accessoryInfoParcel.readString());
            info.setDeviceProdId(accessoryInfoParcel.readString());
            return info;
        }

        /**
         * @param size size
         *
         * @return newArray
         */
        @Override
        public AccessoryInfo[] newArray(int size) {
            // Allocates a typed array for the framework; every entry starts as null.
            return new AccessoryInfo[size];
        }
    };

    /**
     * Mac address.
     */
    private String deviceMac = "";

    /**
     * Mac HASH
     */
    private String deviceMacHash = "";

    /**
     * Device general name
     */
    private String deviceGeneralName = "";

    /**
     * Device IdHash
     */
    private String deviceIdHash = "";

    /**
     * Url
     */
    private String url = "";

    /**
     * DeviceId
     */
    private String deviceId = "";

    /**
     * udid
     */
    private String udid = "";

    /**
     * PLMN
     */
    private String plmn = "";

    /**
     * Device Name
     */
    private String deviceName = "";

    /**
     * firmware
     */
    private String firmware = "";

    /**
     * language
     */
    private String language = "";

    /**
     * os
     */
    private String os = "";

    /**
     * packageName
     */
    private String packageName = "";

    /**
     * packageVersionName
     */
    private String packageVersionName = "";

    /**
     * packageVersionCode
     */
    private String packageVersionCode = "";

    /**
     * componentId
     */
    private String componentId = "";

    /**
     * packageType
     */
    private String packageType = "";

    /**
     * category
     */
    private String category = "";

    /**
     * Device SubModelId
     */
    private String deviceSubModelId = "";

    /**
     * Device OtaServerType
     */
    private String deviceOtaServerType;

    /**
     * Device ProdId
     */
    private String deviceProdId;

    /**
     * get Category
     *
     * @return Category
     */
    public String getCategory() {
        // Returns the stored value as is; after unparcelling it can be null even though the field
        // starts as an empty string.
        return category;
    }

    /**
     * setCategory
     *
     * @param category
     */
    public void setCategory(String category) {
        // Setters do no checks: null and empty strings are both stored and later written to
        // parcels unchanged.
        this.category = category;
    }

    /**
     * get ComponentId
     *
     * @return ComponentId
     */
    public String getComponentId() {
        return componentId;
    }

    /**
     * set ComponentId
     *
     * @param componentId componentId
     */
    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }

    /**
     * get DeviceGeneralName
     *
     * @return deviceGeneralName
     */
    public String getDeviceGeneralName() {
        return deviceGeneralName;
    }

    /**
     * set DeviceGeneralName
     *
     * @param deviceGeneralName deviceGeneralName
     */
    public void setDeviceGeneralName(String deviceGeneralName) {
        this.deviceGeneralName = deviceGeneralName;
    }

    /**
     * get DeviceId
     *
     * @return DeviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId deviceId
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return deviceIdHash
     */
    public String getDeviceIdHash() {
        return deviceIdHash;
    }

    /**
     * @param deviceIdHash deviceIdHash
     */
    public void setDeviceIdHash(String deviceIdHash) {
        this.deviceIdHash = deviceIdHash;
    }

    /**
     * @return deviceMac
     */
    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * @param deviceMac deviceMac
     */
    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    /**
     * @return String
     */
    public String getDeviceMacHash() {
        return deviceMacHash;
    }

    /**
     * @param deviceMacHash deviceMacHash
     */
    public void setDeviceMacHash(String deviceMacHash) {
        this.deviceMacHash = deviceMacHash;
    }

    /**
     * @return deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param deviceName deviceName
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * @return firmware
     */
    public String getFirmware() {
        return firmware;
    }

    /**
     * @param firmware firmware
     */
    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    /**
     * @return String
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language language
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @return os
     */
    public String getOs() {
        return os;
    }

    /**
     * @param os os
     */
    public void setOs(String os) {
        this.os = os;
    }

    /**
     * @return getPackageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @return packageType
     */
    public String getPackageType() {
        return packageType;
    }

    /**
     * @param packageType packageType
     */
    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    /**
     * @return packageVersionCode
     */
    public String getPackageVersionCode() {
        return packageVersionCode;
    }

    /**
     * @param packageVersionCode packageVersionCode
     */
    public void setPackageVersionCode(String packageVersionCode) {
        this.packageVersionCode = packageVersionCode;
    }

    /**
     * @return packageVersionName
     */
    public String getPackageVersionName() {
        return packageVersionName;
    }

    /**
     * @param packageVersionName packageVersionName
     */
    public void setPackageVersionName(String packageVersionName) {
        this.packageVersionName = packageVersionName;
    }

    /**
     * @return getPlmn
     */
    public String getPlmn() {
        return plmn;
    }

    /**
     * @param plmn plmn
     */
    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    /**
     * get Udid
     *
     * @return Udid
     */
    public String getUdid() {
        return udid;
    }

    /**
     * @param udid udid
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }

    /**
     * @return url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getDeviceSubModelId() {
        return deviceSubModelId;
    }

    public void setDeviceSubModelId(String deviceSubModelId) {
        this.deviceSubModelId = deviceSubModelId;
    }

    /**
     * Unlike most fields this one starts as null, so a reader gets null until it is set or read
     * from a parcel.
     */
    public String getDeviceOtaServerType() {
        return deviceOtaServerType;
    }

    public void setDeviceOtaServerType(String deviceOtaServerType) {
        this.deviceOtaServerType = deviceOtaServerType;
    }

    /**
     * Also null until it is set or read from a parcel.
     */
    public String getDeviceProdId() {
        return deviceProdId;
    }

    public void setDeviceProdId(String deviceProdId) {
        this.deviceProdId = deviceProdId;
    }

    /**
     * readFromParcel
     *
     * @param accessoryInfoParcel accessoryInfoParcel
     */
    public void readFromParcel(Parcel accessoryInfoParcel) {
        // A null parcel leaves every field unchanged instead of throwing.
        if (accessoryInfoParcel == null) {
            return;
        }
        // Overwrites the fields in place, reading from the parcel's current position in
        // writeToParcel's order, so the parcel must be positioned at the start of an AccessoryInfo
        // record.
        this.deviceMac = accessoryInfoParcel.readString();
        this.deviceMacHash = accessoryInfoParcel.readString();
        this.deviceGeneralName = accessoryInfoParcel.readString();
        this.deviceIdHash = accessoryInfoParcel.readString();
        this.url = accessoryInfoParcel.readString();
        this.deviceId = accessoryInfoParcel.readString();
        this.udid = accessoryInfoParcel.readString();
        this.plmn = accessoryInfoParcel.readString();
        this.deviceName = accessoryInfoParcel.readString();
        this.firmware = accessoryInfoParcel.readString();
        this.language = accessoryInfoParcel.readString();
        this.os = accessoryInfoParcel.readString();
        this.packageName = accessoryInfoParcel.readString();
        this.packageVersionName = accessoryInfoParcel.readString();
        this.packageVersionCode = accessoryInfoParcel.readString();
        this.componentId = accessoryInfoParcel.readString();
        this.packageType = accessoryInfoParcel.readString();
        this.category = accessoryInfoParcel.readString();
        this.deviceSubModelId = accessoryInfoParcel.readString();
        this.deviceOtaServerType = accessoryInfoParcel.readString();
        // deviceProdId is the last value on the wire, here as in writeToParcel and
        // createFromParcel.
        this.deviceProdId = accessoryInfoParcel.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no file descriptors; every field is a plain
        // string.
        return 0;
    }

    /**
     * Writes all fields to the parcel.
     *
     * @param accessoryInfoParcel Accessory Info
     * @param flags               flags
     */
    @Override
    public void writeToParcel(Parcel accessoryInfoParcel, int flags) {
        // Writes the 21 strings with no count or version prefix, so readers depend only on this
        // order, and flags is not consulted. Example: a new instance with only category set writes
        // seventeen empty strings, then category, then an empty deviceSubModelId and two nulls.
        accessoryInfoParcel.writeString(this.deviceMac);
        accessoryInfoParcel.writeString(this.deviceMacHash);
        accessoryInfoParcel.writeString(this.deviceGeneralName);
        accessoryInfoParcel.writeString(this.deviceIdHash);
        accessoryInfoParcel.writeString(this.url);
        accessoryInfoParcel.writeString(this.deviceId);
        accessoryInfoParcel.writeString(this.udid);
        accessoryInfoParcel.writeString(this.plmn);
        accessoryInfoParcel.writeString(this.deviceName);
        accessoryInfoParcel.writeString(this.firmware);
        accessoryInfoParcel.writeString(this.language);
        accessoryInfoParcel.writeString(this.os);
        accessoryInfoParcel.writeString(this.packageName);
        accessoryInfoParcel.writeString(this.packageVersionName);
        accessoryInfoParcel.writeString(this.packageVersionCode);
        accessoryInfoParcel.writeString(this.componentId);
        accessoryInfoParcel.writeString(this.packageType);
        accessoryInfoParcel.writeString(this.category);
        accessoryInfoParcel.writeString(this.deviceSubModelId);
        accessoryInfoParcel.writeString(this.deviceOtaServerType);
        accessoryInfoParcel.writeString(this.deviceProdId);
    }

    /**
     * toString
     *
     * @return toString
     */
    @Override
    public String toString() {
        // deviceMacHash, udid and deviceIdHash go through EncryptUtils.maskValue, deviceMac and
        // deviceId are left out, and every other field is printed as is, a null showing as the
        // text null.
        return "AccessoryInfo{" + "deviceMacHash='" + EncryptUtils.maskValue(deviceMacHash) + '\'' +
                ", deviceGeneralName='" + deviceGeneralName + '\'' + ", category='" + category + '\'' +
                ", url='" + url + '\'' + ", udid='" + EncryptUtils.maskValue(udid) + '\'' + ", plmn='" + plmn + '\'' +
                ", deviceName='" + deviceName + '\'' + ", firmware='" + firmware + '\'' + ", language='" + language +
                '\'' + ", os='" + os + '\'' + ", packageName='" + packageName + '\'' + ", packageVersionName='" +
                packageVersionName + '\'' + ", packageVersionCode='" + packageVersionCode + '\'' + ", componentId='" +
                componentId + '\'' + ", packageType='" + packageType + '\'' + ", deviceIdHash='" +
                EncryptUtils.maskValue(deviceIdHash) + '\'' + ", deviceSubModelId='" + deviceSubModelId + '\'' +
                ", deviceOtaServerType='" + deviceOtaServerType + '\'' + ", deviceProdId='" + deviceProdId + '\'' +
                '}';
    }
}
