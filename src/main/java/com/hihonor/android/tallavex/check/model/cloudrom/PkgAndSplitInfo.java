/*
 * Mutable data holder for one package or split entry. It pairs a base version id, a package name,
 * a feature name and a split name with an int type, a long version code and an int status. The
 * @Keep annotation stops code shrinking from stripping or renaming the class, so name-based access
 * still finds these members.
 */
package com.hihonor.android.tallavex.check.model.cloudrom;

import androidx.annotation.Keep;

/**
 * Dynload包和split包信息
 *
 */
@Keep
public class PkgAndSplitInfo {
    /**
     * 升级包id
     */
    private String otaBaseVersionId = "";

    /**
     * 安装包名
     */
    private String pkgName = "";

    /**
     * split模块名
     */
    private String featureName = "";

    /**
     * split名字
     */
    private String splitName = "";

    /**
     * 象限
     */
    private int extType;

    /**
     * 包版本
     */
    private long versionCode;

    /**
     * 下载状态
     */
    private int status;

    /**
     * String fields start as empty strings rather than null, so the getters return "" until a
     * setter runs; the setters accept null and pass it through unchanged.
     */
    public int getExtType() {
        return extType;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getOtaBaseVersionId() {
        return otaBaseVersionId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getSplitName() {
        return splitName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * versionCode is a long, so values above Integer.MAX_VALUE, such as 3000000000, are held
     * without truncation.
     */
    public long getVersionCode() {
        return versionCode;
    }

    public void setExtType(int extType) {
        this.extType = extType;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setOtaBaseVersionId(String otaBaseVersionId) {
        this.otaBaseVersionId = otaBaseVersionId;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setSplitName(String splitName) {
        this.splitName = splitName;
    }

    /**
     * Any int is stored as given; no check here ties status to a known set of states.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }
}
