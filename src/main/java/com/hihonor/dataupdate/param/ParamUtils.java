/*
 * Supplies registration key names for a class and models one registered resource. Both static
 * methods return a copy of the per-class key table only for DownloadItemState and an empty array
 * for any other class. DownloadItemState extends the para parameters with resource fields and
 * overrides BaseInfo's version, name and description so they derive from the installed version
 * name and the type-plus-branch name.
 */
package com.hihonor.dataupdate.param;

import com.hihonor.basemodule.utils.SystemInfoUtils;

/**
 * Names of the keys under which client apps register their resources (provider columns and
 * receiver meta-data).
 */
public class ParamUtils {
    /**
     * Names of the registration keys of a class, in the order the registry reads them by index.
     */
    public static String[] getParamNames(Class<?> clazz) {
        // clone() hands out a copy, so a caller editing the returned array cannot change the
        // shared table used for index lookups.
        return clazz == DownloadItemState.class ? DownloadItemState.PARAM_NAMES.clone() : new String[0];
    }

    /**
     * Keys of a class that describe an installed item: type, branch, presetDir, currentVersion.
     */
    public static String[] optKeys(Class<?> clazz) {
        // Same copy rule as getParamNames; an unknown class gets an empty array, never null.
        return clazz == DownloadItemState.class ? DownloadItemState.OPT_KEYS.clone() : new String[0];
    }

    /**
     * A resource registered by a client app and the state of its installed version.
     */
    public static class DownloadItemState extends DataUpdateParams.BaseParam {
        /**
         * Position matters: the registry reads values by index into this array, so inserting or
         * reordering a key shifts every reading after it.
         */
        static final String[] PARAM_NAMES = {
            "basePackage", "presetDir", "compatibleVersion", "apkVersionName", "type", "branch",
            "installTimeout", "apkVersionCode", "currentVersion", "targetVersion", "versionSuffix",
            "installTimeoutFlag", "period"
        };

        /**
         * Only these four of the registration keys describe the installed item; they are kept as a
         * separate table from PARAM_NAMES.
         */
        static final String[] OPT_KEYS = {"type", "branch", "presetDir", "currentVersion"};

        private String branch;

        private String presetDir;

        private String apkVersionName;

        private int apkVersionCode;

        private String apkPackageName;

        private String targetVersion;

        private String basePackage;

        private String versionSuffix;

        private int installTimeout;

        private boolean installTimeoutFlag;

        private boolean period;

        /**
         * 1 while the registration is to be searched, which every registration read from the
         * registry is; 0 leaves it out of searches, 201 marks it paused.
         */
        private int status = 1;

        private String updateAction;

        private String componentJsonPath;

        private boolean vendor;

        private boolean delete;

        private boolean supportUninstall;

        /**
         * The installed version of the resource is the newest version name found for it.
         */
        @Override
        public String getVersion() {
            // BaseInfo.getVersion is bypassed, so a value given to setVersion is never returned
            // from this class.
            return apkVersionName;
        }

        @Override
        public String getName() {
            // The name is built from type and branch through SystemInfoUtils, not from BaseInfo's
            // stored name.
            return SystemInfoUtils.buildResourceName(getType(), branch);
        }

        @Override
        public String getDescription() {
            // Null becomes "", so the description is never null even before a version name is set.
            return apkVersionName == null ? "" : apkVersionName;
        }

        public String getBranch() {
            return branch;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public String getPresetDir() {
            return presetDir;
        }

        public void setPresetDir(String presetDir) {
            this.presetDir = presetDir;
        }

        public String getApkVersionName() {
            return apkVersionName;
        }

        public void setApkVersionName(String apkVersionName) {
            this.apkVersionName = apkVersionName;
        }

        public int getApkVersionCode() {
            return apkVersionCode;
        }

        public void setApkVersionCode(int apkVersionCode) {
            this.apkVersionCode = apkVersionCode;
        }

        public String getApkPackageName() {
            // When no explicit package name is held, the base package registered by the client is
            // returned instead.
            return apkPackageName != null ? apkPackageName : basePackage;
        }

        public String getTargetVersion() {
            return targetVersion;
        }

        public void setTargetVersion(String targetVersion) {
            this.targetVersion = targetVersion;
        }

        public void setBasePackage(String basePackage) {
            this.basePackage = basePackage;
        }

        public void setVersionSuffix(String versionSuffix) {
            this.versionSuffix = versionSuffix;
        }

        /**
         * Both spellings read the same field; getInstallTimeOut matches the installTimeOut name
         * used by DataUpdateSearchParam.
         */
        public int getInstallTimeout() {
            return installTimeout;
        }

        public int getInstallTimeOut() {
            return installTimeout;
        }

        public void setInstallTimeout(int installTimeout) {
            this.installTimeout = installTimeout;
        }

        public void setInstallTimeoutFlag(boolean installTimeoutFlag) {
            this.installTimeoutFlag = installTimeoutFlag;
        }

        public boolean getPeriod() {
            return period;
        }

        public void setPeriod(boolean period) {
            this.period = period;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Paused is the download status 201.
         */
        public boolean isPaused() {
            return status == 201;
        }

        public String getUpdateAction() {
            return updateAction;
        }

        public String getComponentJsonPath() {
            return componentJsonPath;
        }

        public boolean isVendor() {
            return vendor;
        }

        public boolean isDelete() {
            return delete;
        }

        public boolean isSupportUninstall() {
            return supportUninstall;
        }
    }
}
