/*
 * Forms the top-level body of an update-check call, which Gson serializes through the
 * @SerializedName keys on its fields. buildUpdateRequestJson in UpdateRequestFactory creates one
 * instance, fills it through the setters and converts it to JSON. The getters return the same
 * references that the instance holds.
 */
package app.update.check;

import app.update.model.DeviceInfo2;
import app.update.model.VendorCotaInfo;

import com.google.gson.annotations.SerializedName;
import com.hihonor.basedata.bl.request.LastFailStatus;

import java.util.List;

/**
 * 升级查询请求信息
 *
 */
public class UpdateCheckRequest {

    /**
     * 终端生成的keyAttestation证书
     */
    @SerializedName(value = "keyAttestation")
    private String keyAttestation;

    /**
     * 终端生成的deviceCertificate证书
     */
    @SerializedName(value = "deviceCertificate")
    private String deviceCertificate;

    /**
     * 公共规则参数
     */
    @SerializedName(value = "commonRules")
    private ClientInfo commonRules;

    /**
     * 版本包规则列表
     */
    @SerializedName(value = "versionPackageRules")
    private List<VersionPackage> versionPackageRules;

    /**
     * 设备信息
     */
    @SerializedName(value = "deviceInfo")
    private DeviceInfo2 deviceInfo;

    /**
     * COTA信息
     */
    @SerializedName(value = "cotaInfo")
    private VendorCotaInfo cotaInfo;

    /**
     * 额外信息
     */
    @SerializedName(value = "extraInfo")
    private String extraInfo;

    /**
     * 上次失败状态记录
     */
    @SerializedName(value = "lastFailStatus")
    private List<LastFailStatus> lastFailStatus;

    public ClientInfo getCommonRules() {
        return this.commonRules;
    }

    public VendorCotaInfo getCotaInfo() {
        return this.cotaInfo;
    }

    public String getDeviceCertificate() {
        return this.deviceCertificate;
    }

    public DeviceInfo2 getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    public String getKeyAttestation() {
        return this.keyAttestation;
    }

    public List<LastFailStatus> getLastFailStatus() {
        return this.lastFailStatus;
    }

    public List<VersionPackage> getVersionPackageRules() {
        return this.versionPackageRules;
    }

    /**
     * Stores the reference, so later changes to the ClientInfo, such as the update type the
     * factory sets after this call, still reach the serialized request.
     */
    public void setCommonRules(ClientInfo clientInfo) {
        this.commonRules = clientInfo;
    }

    /**
     * The factory sets this only when COTA is enabled or the region-phone feature is on; in every
     * other case cotaInfo stays null.
     */
    public void setCotaInfo(VendorCotaInfo vendorCotaInfo) {
        this.cotaInfo = vendorCotaInfo;
    }

    /**
     * Receives the second entry of the OEM certificate chain; when no chain exists, both this and
     * keyAttestation stay null.
     */
    public void setDeviceCertificate(String str) {
        this.deviceCertificate = str;
    }

    public void setDeviceInfo(DeviceInfo2 deviceInfo2) {
        this.deviceInfo = deviceInfo2;
    }

    public void setExtraInfo(String str) {
        this.extraInfo = str;
    }

    public void setKeyAttestation(String str) {
        this.keyAttestation = str;
    }

    public void setLastFailStatus(List<LastFailStatus> list) {
        this.lastFailStatus = list;
    }

    /**
     * The factory passes a list whose first three entries are the base, custom and preload
     * packages, followed by the caller's packages.
     */
    public void setVersionPackageRules(List<VersionPackage> list) {
        this.versionPackageRules = list;
    }
}
