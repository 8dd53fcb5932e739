/*
 * Holds one row of the accessory device table as a mutable bean whose getters and setters store
 * and return values without checks. FirmwareProviderOperation fills a new instance column by
 * column from a cursor. When a lookup finds no row or fails, it returns an unfilled instance, so
 * the defaults below are what callers see on a miss. Instances share no state, and setters may be
 * called in any order.
 */
package com.hihonor.accessory.provider.model;

public class DeviceFirmwareRecord {
    /**
     * Set from the _id column; an unfilled instance keeps 0.
     */
    private int recordId;

    private int packageType;

    /**
     * Text fields start as empty strings, but each setter stores whatever it is given, including
     * null, so callers cannot count on non-null text once a record has been filled.
     */
    private String fwAuthResponse = "";

    private String deviceMac = "";

    private String deviceId = "";

    private String deviceCategory = "";

    private String deviceVersion = "";

    /**
     * Read with getLong from device_version_size, so sizes beyond the int range fit.
     */
    private long versionSize;

    private String deviceName = "";

    private String deviceGeneralName = "";

    /**
     * The time fields are longs copied straight from their columns; nothing here converts units or
     * checks ranges.
     */
    private long firstPairTime;

    /**
     * Read from dialog_remind_times as an int; do not confuse it with dialogRemindTime, a long
     * read from dialog_remind_time.
     */
    private int dialogRemindTimes;

    private long pollingTime;

    private long dialogRemindTime;

    private int connectState;

    /**
     * Stored as an integer column, and the loader turns any value above 0 into true, so 0 or a
     * negative value reads back as false; autoUpdateChoose is loaded the same way.
     */
    private boolean autoUpdateSwitch;

    private String autoUpdateMode = "";

    private String lastUpdateVersionList = "";

    private boolean autoUpdateChoose;

    /**
     * Unlike extra2, the fields extra1, extra3 and extra4 have no initializer, so an unfilled
     * instance returns null for them, not an empty string.
     */
    private String extra1;

    private String extra2 = "";

    private String extra3;

    private String extra4;

    public void setAutoUpdateChoose(boolean autoUpdateChoose) {
        this.autoUpdateChoose = autoUpdateChoose;
    }

    public void setConnectState(int connectState) {
        this.connectState = connectState;
    }

    public void setDeviceGeneralName(String deviceGeneralName) {
        this.deviceGeneralName = deviceGeneralName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setExtra3(String extra3) {
        this.extra3 = extra3;
    }

    public void setExtra4(String extra4) {
        this.extra4 = extra4;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setVersionSize(long versionSize) {
        this.versionSize = versionSize;
    }

    public void setDialogRemindTimes(int dialogRemindTimes) {
        this.dialogRemindTimes = dialogRemindTimes;
    }

    public void setFirstPairTime(long firstPairTime) {
        this.firstPairTime = firstPairTime;
    }

    public void setFwAuthResponse(String fwAuthResponse) {
        this.fwAuthResponse = fwAuthResponse;
    }

    public void setPackageType(int packageType) {
        this.packageType = packageType;
    }

    public void setRecordId(int id) {
        recordId = id;
    }

    public void setDialogRemindTime(long dialogRemindTime) {
        this.dialogRemindTime = dialogRemindTime;
    }

    public void setLastUpdateVersionList(String lastUpdateVersionList) {
        this.lastUpdateVersionList = lastUpdateVersionList;
    }

    public void setPollingTime(long pollingTime) {
        this.pollingTime = pollingTime;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public String getAutoUpdateMode() {
        return autoUpdateMode;
    }

    public String getDeviceCategory() {
        return deviceCategory;
    }

    public int getConnectState() {
        return connectState;
    }

    public String getDeviceGeneralName() {
        return deviceGeneralName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getExtra3() {
        return extra3;
    }

    public String getExtra4() {
        return extra4;
    }

    public String getExtra1() {
        return extra1;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public long getVersionSize() {
        return versionSize;
    }

    public int getDialogRemindTimes() {
        return dialogRemindTimes;
    }

    public long getFirstPairTime() {
        return firstPairTime;
    }

    public String getFwAuthResponse() {
        return fwAuthResponse;
    }

    public int getPackageType() {
        return packageType;
    }

    public int getRecordId() {
        return recordId;
    }

    public long getDialogRemindTime() {
        return dialogRemindTime;
    }

    public String getLastUpdateVersionList() {
        return lastUpdateVersionList;
    }

    public long getPollingTime() {
        return pollingTime;
    }

    public String getExtra2() {
        return extra2;
    }

    public boolean getAutoUpdateSwitch() {
        return autoUpdateSwitch;
    }

    public boolean getAutoUpdateChoose() {
        return autoUpdateChoose;
    }

    public void setAutoUpdateSwitch(boolean autoUpdateSwitch) {
        this.autoUpdateSwitch = autoUpdateSwitch;
    }

    public void setAutoUpdateMode(String autoUpdateMode) {
        this.autoUpdateMode = autoUpdateMode;
    }

    public void setDeviceCategory(String deviceCategory) {
        this.deviceCategory = deviceCategory;
    }
}
