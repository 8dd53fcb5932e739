/*
 * Describes one target BL component of a check result: its package type and its internal and
 * display version numbers, filled by Gson. validate requires a type accepted by
 * OucBlUtility.isBlTypeSupported and both version strings non-empty. BlVersionCheckResult collects
 * the types of valid components to decide which update package types are allowed.
 */
package bl.check.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.tallavex.bl.utils.OucBlUtility;

/**
 * Information of BL.
 */
public class TargetBlComponent {
    @SerializedName("versionPackageType")
    private int versionPackageType;

    @SerializedName("versionNumber")
    private String versionNumber;

    @SerializedName("displayVersionNumber")
    private String displayVersionNumber;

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
     * validate data parse to bean
     *
     * @return true valid
     */
    public boolean validate() {
        // The type is tested first, so an unsupported type is the error reported even when the
        // version strings are missing too. A missing key leaves the type at 0.
        if (!OucBlUtility.isBlTypeSupported(versionPackageType)) {
            OucLog.error("TallaVex", "Bl_verify: versionPackageType is error");
            return false;
        }
        if (TextUtils.isEmpty(versionNumber)) {
            OucLog.error("TallaVex", "Bl_verify: versionNumber is null");
            return false;
        }
        // Both version strings are required; an empty display value fails even when versionNumber
        // is present.
        if (TextUtils.isEmpty(displayVersionNumber)) {
            OucLog.error("TallaVex", "Bl_verify: displayVersionNumber is null");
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
