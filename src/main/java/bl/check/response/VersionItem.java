/*
 * Describes one downloadable version: its id, main, reserve and dispatch URLs, version number and
 * storage type, filled by Gson. validate requires a storage type other than the -1 default, plus a
 * non-empty url, versionId and versionNumber. CheckResult collects the versionId of every valid
 * item to resolve the ids that check results refer to.
 */
package bl.check.response;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * Information of version item.
 */
public class VersionItem {
    @SerializedName("versionId")
    private String versionId;

    @SerializedName("url")
    private String url;

    @SerializedName("reserveUrl")
    private String reserveUrl;

    @SerializedName("dispatchUrl")
    private String dispatchUrl;

    @SerializedName("versionNumber")
    private String versionNumber;

    /**
     * The -1 default stays when the JSON has no storageType key, because Gson keeps field
     * initializers when it builds through the implicit no-argument constructor. validate uses it
     * to reject such items.
     */
    @SerializedName("storageType")
    private int storageType = -1; // 存储方式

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
     * validate data parse to bean
     *
     * @return true valid
     */
    public boolean validate() {

        // Rejects an item whose storage type was never set, and unlike the checks below it writes
        // no log line.
        if (storageType == -1) {
            return false;
        }

        // Only url is required; reserveUrl and dispatchUrl may be empty.
        if (TextUtils.isEmpty(url)) {
            OucLog.error("TallaVex", "Bl_verify: url is null");
            return false;
        }
        if (TextUtils.isEmpty(versionId)) {
            OucLog.error("TallaVex", "Bl_verify: version versionId is null");
            return false;
        }
        if (TextUtils.isEmpty(versionNumber)) {
            OucLog.error("TallaVex", "Bl_verify: versionNumber is null");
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
