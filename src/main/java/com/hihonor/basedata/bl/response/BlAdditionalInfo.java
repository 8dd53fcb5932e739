/*
 * Bundles one update result: a version info, an update package, two version entries and a
 * version-number string, with no Gson annotations on any field. isLegal runs its checks in a fixed
 * order, stops at the first failure and logs which piece failed. clone starts from a
 * field-by-field copy and then replaces the four object fields with their own clone() results. The
 * versionNumber string is copied by reference.
 */
package com.hihonor.basedata.bl.response;

import androidx.annotation.Keep;

import app.update.model.BlVersionInfo;
import app.update.model.UpdatePackage;

import app.update.model2.UpdateRequestFactory;
import app.update.model2.VersionEntry;

import com.hihonor.basemodule.log.LogUtil;

@Keep
public class BlAdditionalInfo implements Cloneable {
    private BlVersionInfo blVersionInfo;

    private VersionEntry descriptPackageVersion;

    private UpdatePackage updatePackage;

    private VersionEntry version;

    private String versionNumber;

    public BlVersionInfo getBlVersionInfo() {
        return blVersionInfo;
    }

    public VersionEntry getDescriptPackageVersion() {
        return descriptPackageVersion;
    }

    public UpdatePackage getUpdatePackage() {
        return updatePackage;
    }

    public VersionEntry getVersion() {
        return version;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Checks run in this order: blVersionInfo must be non-null and have an update action, then
     * updatePackage must be non-null and pass UpdateRequestFactory.verifyVersionItem, then version
     * must be non-null and valid. The first failing check logs its own message and returns false,
     * so later fields are never examined. For example, a null updatePackage logs only the
     * updatePackage message, even if version is also null.
     */
    public boolean isLegal() {
        BlVersionInfo blVersionInfo = this.blVersionInfo;
        if (blVersionInfo != null && blVersionInfo.hasUpdateAction()) {
            UpdatePackage updatePackage = this.updatePackage;
            if (updatePackage != null && UpdateRequestFactory.verifyVersionItem(updatePackage)) {
                VersionEntry version = this.version;
                if (version != null && version.isValid()) {
                    VersionEntry descriptPackageVersion = this.descriptPackageVersion;
                    // descriptPackageVersion is optional. A null value passes, but a present one
                    // must be valid, and failing here returns false without any log line.
                    return descriptPackageVersion != null ? descriptPackageVersion.isValid() : true;
                }
                LogUtil.logInfo("HnUpdateService", "Bl_verify: version fieldsLegal is error");
                return false;
            }
            LogUtil.logInfo("HnUpdateService", "Bl_verify: updatePackage fieldsLegal is error");
            return false;
        }
        LogUtil.logInfo("HnUpdateService", "Bl_verify: versionInfo fieldsLegal is error");
        return false;
    }

    public void setBlVersionInfo(BlVersionInfo blVersionInfo) {
        this.blVersionInfo = blVersionInfo;
    }

    public void setDescriptPackageVersion(VersionEntry descriptPackageVersion) {
        this.descriptPackageVersion = descriptPackageVersion;
    }

    public void setUpdatePackage(UpdatePackage updatePackage) {
        this.updatePackage = updatePackage;
    }

    public void setVersion(VersionEntry version) {
        this.version = version;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    /**
     * Object.clone gives a shallow copy first. Each non-null object field is then swapped for its
     * clone, so the result does not hold those same instances, and null fields stay null.
     */
    @Override
    public BlAdditionalInfo clone() {
        BlAdditionalInfo result;
        try {
            result = (BlAdditionalInfo)super.clone();
            result.blVersionInfo = (getBlVersionInfo() == null) ? null : getBlVersionInfo().clone();
            result.updatePackage = (getUpdatePackage() == null) ? null : getUpdatePackage().clone();
            result.version = (getVersion() == null) ? null : getVersion().clone();
            result.descriptPackageVersion = (getDescriptPackageVersion() == null) ? null : getDescriptPackageVersion().clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.logError("Character_OUC", "BlAdditionalInfo CloneNotSupportedException", e.getMessage());
            // When cloning fails, the method logs and returns this object itself. A caller that
            // changes the result would then change the original too.
            result = this;
        }
        return result;
    }
}
