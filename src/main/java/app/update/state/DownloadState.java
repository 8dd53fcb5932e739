/*
 * Mutable holder for the state of one download and install: name, priority, flags, retry count,
 * error code, size and offset, type, progress, state, version code, description, sequence and an
 * extra install progress value. Every field has a plain getter and setter, and nothing here checks
 * ranges or links one field to another.
 */
package app.update.state;

/**
 * 下载状态类
 */
public class DownloadState {

    /** 名称 */
    private String name;

    /** 优先级 */
    private int priority;

    /** 是否已安装 */
    private boolean installed;

    /** 是否启用 */
    private boolean enabled;

    /** 重试次数 */
    private int retryCount;

    /** 是否为强制下载 */
    private boolean forced;

    /** 错误代码 */
    private int errorCode;

    /** 总大小 */
    private int totalSize;

    /** 偏移量 */
    private int offset;

    /** 类型 */
    private int type;

    /** 进度 */
    private int progress;

    /** 状态 */
    private int state;

    /** 版本号 */
    private int versionCode;

    /** 描述 */
    private String description;

    /** 序号 */
    private int sequence;

    private int dotInstallProgress;


    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public int getOffset() {
        return offset;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getProgress() {
        return progress;
    }

    public int getSequence() {
        return sequence;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * 是否已安装
     */
    public boolean isInstalled() {
        return installed;
    }

    /**
     * 是否启用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否是强制更新
     */
    public boolean isForced() {
        return forced;
    }

    /**
     * Sets offset to zero, the value Java already gives an int field. A new instance starts with
     * every number at 0, every flag false and both strings null.
     */
    public DownloadState() {
        this.offset = 0;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    /**
     * No check keeps offset within totalSize or progress within any range; callers must hold any
     * such bound themselves.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Tenths of a percent added to the install progress while space is being cleared.
     */
    public int getDotInstallProgress() {
        return dotInstallProgress;
    }

    public void setDotInstallProgress(int dotInstallProgress) {
        this.dotInstallProgress = dotInstallProgress;
    }
}
