/*
 * Holds version, package size and changelog state for the UI as plain fields with getters and
 * setters and no checks; package sizes are kept as text, so any formatting happens before
 * setCotaPackageSize or setHotaPackageSize.
 */
package com.hihonor.basemodule.ui;

import androidx.annotation.Keep;

@Keep
public class UIDataBean {
    private String cotaVersion;

    private String currentVersionCode;

    private String hotaVersion;

    private boolean isClickVersionCard;

    private boolean isEmptyChangelog;

    private String cotaPackageSize;

    private String hotaPackageSize;

    /**
     * Stored as given; this class defines no allowed values and applies no range check.
     */
    private int packageType;

    public String getCotaPackageSize() {
        return cotaPackageSize;
    }

    public String getCotaVersion() {
        return cotaVersion;
    }

    public String getCurrentVersionCode() {
        return currentVersionCode;
    }

    public String getHotaPackageSize() {
        return hotaPackageSize;
    }

    public String getHotaVersion() {
        return hotaVersion;
    }

    public int getPackageType() {
        return packageType;
    }

    public boolean isClickVersionCard() {
        return isClickVersionCard;
    }

    public boolean isEmptyChangelog() {
        return isEmptyChangelog;
    }

    /**
     * Setters for the two boolean flags drop the "is" prefix, while their getters are
     * isClickVersionCard and isEmptyChangelog.
     */
    public void setClickVersionCard(boolean clickVersionCard) {
        isClickVersionCard = clickVersionCard;
    }

    public void setCotaPackageSize(String packageSize) {
        cotaPackageSize = packageSize;
    }

    public void setCotaVersion(String version) {
        cotaVersion = version;
    }

    public void setCurrentVersionCode(String versionCode) {
        currentVersionCode = versionCode;
    }

    public void setEmptyChangelog(boolean emptyChangelog) {
        isEmptyChangelog = emptyChangelog;
    }

    public void setHotaPackageSize(String packageSize) {
        hotaPackageSize = packageSize;
    }

    public void setHotaVersion(String version) {
        hotaVersion = version;
    }

    public void setPackageType(int type) {
        packageType = type;
    }
}
