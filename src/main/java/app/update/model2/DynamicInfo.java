/*
 * Holds two version strings read from JSON under the keys softwarePlatMSVersion and moduleVersion,
 * with plain getters and setters and no checks.
 */
package app.update.model2;

import com.google.gson.annotations.SerializedName;

public class DynamicInfo {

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

    public void setModuleVersion(String str) {
        this.moduleVersion = str;
    }

    public void setSoftwarePlatMSVersion(String str) {
        this.softwarePlatMSVersion = str;
    }
}
