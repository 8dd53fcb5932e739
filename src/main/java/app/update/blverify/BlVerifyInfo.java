/*
 * Plain holder for the parts of a version check answer about one package. It is filled through
 * setters and checked as a whole by isFieldsLegal.
 */
package app.update.blverify;

import bl.check.response.BlVersionInfo;
import bl.check.response.UpdatePackage;
import bl.check.response.VersionItem;

/**
 * What a version check answer says about one package beyond its download: the version info, the
 * update package, the version item and its changelog (extra) item, and the version number path.
 * It is kept with the package (as JSON in the tables) so later steps can verify and report it.
 */
public class BlVerifyInfo {
    private BlVersionInfo versionInfo;

    private UpdatePackage updatePackage;

    private VersionItem extraVersion;

    private VersionItem version;

    private String path;

    public BlVersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(BlVersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public UpdatePackage getUpdatePackage() {
        return updatePackage;
    }

    public void setUpdatePackage(UpdatePackage updatePackage) {
        this.updatePackage = updatePackage;
    }

    /**
     * extraVersion has a setter but no getter, so outside code sees it only through isFieldsLegal.
     */
    public void setExtraVersion(VersionItem extraVersion) {
        this.extraVersion = extraVersion;
    }

    public VersionItem getVersion() {
        return version;
    }

    public void setVersion(VersionItem version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Version info, update package and version must all be present and valid; the extra
     * (changelog) item is optional but must be valid when present.
     */
    public boolean isFieldsLegal() {
        // Each null test comes before its validate call, and && stops at the first false, so a
        // missing part gives false instead of a NullPointerException. A null extraVersion passes,
        // but a present one that fails validate makes the result false even when the other three
        // parts are valid. path is not checked.
        return versionInfo != null && versionInfo.validate()
            && updatePackage != null && updatePackage.validate()
            && version != null && version.validate()
            && (extraVersion == null || extraVersion.validate());
    }
}
