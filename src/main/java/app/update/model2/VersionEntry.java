/*
 * A Gson-mapped description of one downloadable version: id, version number, storage type, primary
 * and alternate URLs, release type and upgrade parameter. isValid decides whether an entry is
 * usable, and clone gives a copy made field by field.
 */
package app.update.model2;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basemodule.log.LogUtil;

public class VersionEntry implements Cloneable {
    @SerializedName("versionId")
    private String versionId;

    @SerializedName("storageType")
    private int storageType = -1;

    @SerializedName("url")
    private String url;

    @SerializedName("dispatchUrl")
    private String dispatchUrl;

    @SerializedName("reserveUrl")
    private String reserveUrl;

    @SerializedName("versionNumber")
    private String versionNumber;

    /** 1 for a beta release */
    @SerializedName("releaseType")
    private int releaseType;

    /** the server's upgrade parameter, sent back with change log requests */
    @SerializedName("upgradeParam")
    private String upgradeParam;

    public int getReleaseType() {
        return releaseType;
    }

    public String getUpgradeParam() {
        return upgradeParam;
    }

    @Override
    public VersionEntry clone() {
        try {
            return (VersionEntry) super.clone();
        } catch (CloneNotSupportedException e) {
            LogUtil.logError("Character_OUC", "Version CloneNotSupportedException", e.getMessage());
        }
        return this;
    }

    public String getDispatchUrl() {
        return dispatchUrl;
    }

    public String getReserveUrl() {
        return reserveUrl;
    }

    public int getStorageType() {
        return storageType;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Requires a set storageType and a non-empty url, versionId and versionNumber. dispatchUrl,
     * reserveUrl, releaseType and upgradeParam are not checked. A missing storageType is the only
     * failure that returns without logging.
     */
    public boolean isValid() {
        if (storageType == -1) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: url is null");
            return false;
        }
        if (TextUtils.isEmpty(versionId)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: version versionId is null");
            return false;
        }
        if (TextUtils.isEmpty(versionNumber)) {
            LogUtil.logError("HnUpdateService", "Bl_verify: versionNumber is null");
            return false;
        }
        return true;
    }

    public void setDispatchUrl(String dispatchUrl) {
        this.dispatchUrl = dispatchUrl;
    }

    public void setReserveUrl(String reserveUrl) {
        this.reserveUrl = reserveUrl;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }
}
