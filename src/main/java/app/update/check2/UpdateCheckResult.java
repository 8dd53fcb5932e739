/*
 * Carries everything an update check produces: the result code, the COTA, parameter and download
 * sections, the system component list and the server's version list. The builder creates it first
 * and fills it step by step, returning early on errors, so any field may still hold its default
 * when it is read.
 */
package app.update.check2;

import com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml;

import java.util.List;

import bl.check.response.VersionItem;

/*
检查更新后，服务器返回的完整信息
 */
public class UpdateCheckResult {
    private CotaUpdateInfo cotaInfo;

    private ParaInfo paraInfo;

    private DownloadInfo downloadInfo;

    private String newVersionId;

    private String newVersionName;

    /**
     * Stays -1 when the response is empty or unparseable; otherwise the builder overwrites it with
     * the server status, and sets it back to -1 if validation fails.
     */
    private int resultCode = -1;

    private int updateType = 0;

    // 组件
    private List<NewVersionInfoXml.Component> components = null;

    // 版本信息
    private List<VersionItem> versions;

    public CotaUpdateInfo getCotaInfo() {
        return cotaInfo;
    }

    public ParaInfo getParaInfo() {
        return paraInfo;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public String getNewVersionId() {
        return newVersionId;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public List<NewVersionInfoXml.Component> getComponents() {
        return components;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<VersionItem> getVersions() {
        return versions;
    }

    public void setCotaInfo(CotaUpdateInfo cotaInfo) {
        this.cotaInfo = cotaInfo;
    }

    public void setParaInfo(ParaInfo paraInfo) {
        this.paraInfo = paraInfo;
    }

    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public void setNewVersionId(String newVersionId) {
        this.newVersionId = newVersionId;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public void setComponents(List<NewVersionInfoXml.Component> components) {
        this.components = components;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setVersions(List<VersionItem> versions) {
        this.versions = versions;
    }

}
