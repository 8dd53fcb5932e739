/*
 * Gson model that pairs one BlVersionInfo with its UpdatePackage entries under the keys
 * "blVersionInfo" and "updatePackages".
 */
package app.update.model3;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import bl.check.response.BlVersionInfo;
import bl.check.response.UpdatePackage;

public class BlVersionEntry {
    @SerializedName("updatePackages")
    private List<UpdatePackage> updatePackages = new ArrayList();

    @SerializedName("blVersionInfo")
    private BlVersionInfo blVersionInfo;

    public BlVersionInfo getBlVersionInfo() {
        return blVersionInfo;
    }

    public List<UpdatePackage> getUpdatePackages() {
        return updatePackages;
    }

    public void setBlVersionInfo(BlVersionInfo blVersionInfo) {
        this.blVersionInfo = blVersionInfo;
    }

    public void setUpdatePackages(List<UpdatePackage> list) {
        this.updatePackages = list;
    }
}
