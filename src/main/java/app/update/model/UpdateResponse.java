package app.update.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of an update reply, mapping the "blVersionInfo" object and the "updatePackages" array
 * onto these fields.
 */
public class UpdateResponse {
    @SerializedName("blVersionInfo")
    private BlVersionInfo versionInfo;

    @SerializedName("updatePackages")
    private List<UpdatePackage> updatePackages = new ArrayList<UpdatePackage>();

    /**
     * Description: getter for versionInfo.
     *
     * @return versionInfo - versionInfo
     */
    public BlVersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * getter for updatePackages.
     *
     * @return updatePackages.
     */
    public List<UpdatePackage> getUpdatePackages() {
        return updatePackages;
    }

    /**
     * Description: setter for versionInfo.
     *
     * @param versionInfo - versionInfo
     */
    public void setVersionInfo(BlVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    /**
     * setter for update packages.
     *
     * @param updatePackages updatePackages
     */
    public void setUpdatePackages(List<UpdatePackage> updatePackages) {
        // Stores the given reference as is, so a null here replaces the empty default.
        this.updatePackages = updatePackages;
    }
}
