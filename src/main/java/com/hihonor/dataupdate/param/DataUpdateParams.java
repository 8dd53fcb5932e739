/*
 * Holds the para-specific fields layered on ResourceParams.BaseInfo: subType, current and
 * compatible versions, the config directory, install location and a restart flag. Everything is
 * plain get and set with no validation, so callers decide what empty or null means.
 */
package com.hihonor.dataupdate.param;

/**
 * Parameters of a para module update.
 */
public class DataUpdateParams {
    /**
     * A para module: its type (the module) and subType, versions and where it installs.
     */
    public static class BaseParam extends ResourceParams.BaseInfo {
        private String subType;

        private String currentVersion;

        private String compatibleVersion;

        private String cfgDir;

        private String installLocation;

        private String needRestart;

        /**
         * The module of a para item is its type.
         */
        public String getModule() {
            // Module and type share one backing field, so setType also changes the module.
            return getType();
        }

        public String getSubType() {
            return subType;
        }

        public void setSubType(String subType) {
            this.subType = subType;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public String getCompatibleVersion() {
            return compatibleVersion;
        }

        public void setCompatibleVersion(String compatibleVersion) {
            this.compatibleVersion = compatibleVersion;
        }

        public String getCfgDir() {
            return cfgDir;
        }

        public void setCfgDir(String cfgDir) {
            this.cfgDir = cfgDir;
        }

        public String getInstallLocation() {
            return installLocation;
        }

        public void setInstallLocation(String installLocation) {
            this.installLocation = installLocation;
        }

        public String getNeedRestart() {
            return needRestart;
        }

        /**
         * The restart flag is kept as a String, not a boolean, so its accepted values are whatever
         * callers write.
         */
        public void setNeedRestart(String needRestart) {
            this.needRestart = needRestart;
        }
    }
}
