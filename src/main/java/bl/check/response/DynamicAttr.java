/*
 * Holds two optional version strings from the dynamicAttr object of a check result, filled by Gson
 * through the @SerializedName keys. It has no validation, and BlVersionCheckResult.validate does
 * not look at it, so either field may be null.
 */
package bl.check.response;

import com.google.gson.annotations.SerializedName;

/**
 * Description of dynamic attribute.
 */
public class DynamicAttr {
    @SerializedName("softwarePlatMSVersion")
    private String softwarePlatMSVersion;

    @SerializedName("moduleVersion")
    private String moduleVersion;

    public String getModuleVersion() {
        return moduleVersion;
    }

    public String getSoftwarePlatMSVersion() {
        return softwarePlatMSVersion;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public void setSoftwarePlatMSVersion(String softwarePlatMSVersion) {
        this.softwarePlatMSVersion = softwarePlatMSVersion;
    }
}
