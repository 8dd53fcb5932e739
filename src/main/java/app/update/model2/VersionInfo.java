/*
 * Gson-mapped version number with its display form and a package type. isValid requires a type
 * accepted by UpdateRequestFactory.isSupportedPackageType and both strings non-empty.
 */
package app.update.model2;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basemodule.log.LogUtil;

public class VersionInfo {
    @SerializedName("versionNumber")
    private String versionNumber;

    @SerializedName("displayVersionNumber")
    private String displayVersionNumber;

    /**
     * When the key is absent this stays 0, and isValid passes 0 to isSupportedPackageType like any
     * other value.
     */
    @SerializedName("versionPackageType")
    private int versionPackageType;

    public String getDisplayVersionNumber() {
        return displayVersionNumber;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public int getVersionPackageType() {
        return versionPackageType;
    }

    /**
     * Checks run in the order type, versionNumber, displayVersionNumber and stop at the first
     * failure, so a call logs at most one error even when all three are bad.
     */
    public boolean isValid() {
        if (!UpdateRequestFactory.isSupportedPackageType(versionPackageType)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: versionPackageType is error");
            return false;
        }
        if (TextUtils.isEmpty(versionNumber)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: versionNumber is null");
            return false;
        }
        if (TextUtils.isEmpty(displayVersionNumber)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: displayVersionNumber is null");
            return false;
        }
        return true;
    }

    public void setDisplayVersionNumber(String displayVersionNumber) {
        this.displayVersionNumber = displayVersionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setVersionPackageType(int versionPackageType) {
        this.versionPackageType = versionPackageType;
    }
}
