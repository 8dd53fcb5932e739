/*
 * Mutable holder for one row of the resource update list, filled by whoever builds the list and
 * read back through the getters when rows are shown. Every setter stores its value as given.
 * Nothing checks that progress stays in a range, that status is a known code, or that versionId
 * and localVersionId differ. Until set, strings are null, numbers 0 and flags false, so a new bean
 * reports viewType 0 and status 0.
 */
package app.resource.ui;

/**
 * One row of the resource update list: a resource version with its state, progress and change
 * log. viewType tells the row kind (title or item).
 */
public class ResourceItemUiBean {
    private String itemId;

    private String versionId;

    /**
     * Kept apart from versionId, so a row can hold both values at once; this class never compares
     * them.
     */
    private String localVersionId;

    private String version;

    private String type;

    private String modelName;

    private String changelog;

    /**
     * A second change log beside changelog; the bean keeps both and leaves the choice between them
     * to the reader.
     */
    private String changelogUnInstall;

    private long size;

    private int status;

    private int viewType;

    /**
     * downloadProgress and installProgress are separate ints, so setting one leaves the other
     * unchanged.
     */
    private int downloadProgress;

    private int installProgress;

    private boolean vendor;

    private boolean supportUninstall;

    /**
     * The open state of the row's change log is held on the bean itself and changes only through
     * setChangelogOpen.
     */
    private boolean changelogOpen;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getLocalVersionId() {
        return localVersionId;
    }

    public void setLocalVersionId(String localVersionId) {
        this.localVersionId = localVersionId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getChangelog() {
        return changelog;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public String getChangelogUnInstall() {
        return changelogUnInstall;
    }

    public void setChangelogUnInstall(String changelogUnInstall) {
        this.changelogUnInstall = changelogUnInstall;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getInstallProgress() {
        return installProgress;
    }

    public void setInstallProgress(int installProgress) {
        this.installProgress = installProgress;
    }

    public boolean isVendor() {
        return vendor;
    }

    public void setVendor(boolean vendor) {
        this.vendor = vendor;
    }

    public boolean isSupportUninstall() {
        return supportUninstall;
    }

    public void setSupportUninstall(boolean supportUninstall) {
        this.supportUninstall = supportUninstall;
    }

    public boolean isChangelogOpen() {
        return changelogOpen;
    }

    public void setChangelogOpen(boolean changelogOpen) {
        this.changelogOpen = changelogOpen;
    }
}
