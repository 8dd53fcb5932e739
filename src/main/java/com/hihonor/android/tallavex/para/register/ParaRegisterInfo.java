/*
 * Holds one module's registration as plain fields, filled either through setters by the readers or
 * all at once through ParaRegisterInfoBuilder. A few getters derive their value instead of
 * returning a field of the same name: getItemId falls back to cfgDir, getName returns classify,
 * getVersionNumber returns displayVersion and getDestPath returns installLocation.
 * getLastInstallVersion does not use this object's fields; it reads the installed version file
 * through VersionFileRegisterReader.
 */
package com.hihonor.android.tallavex.para.register;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.hihonor.android.tallavex.para.utils.VeldaRoUtils;

/**
 * Registration of one parameter module: where its config lives, how it is installed and its
 * current version. Read from a version file or a provider, or built by ParaRegisterManager.
 */
public class ParaRegisterInfo {
    /**
     * Set only by setItemId; the readers and the builder never fill it, so for their entries
     * getItemId is the cfgDir.
     */
    private String itemId;

    /**
     * Set only through the builder; the setter-based readers leave it null.
     */
    private ActivityInfo receiver;

    private String cfgDir;

    private String type;

    private String subtype;

    private String version;

    private String displayVersion;

    private String classify;

    private String compatibleVersion;

    private String noticeType;

    private String installLocation;

    private String needRestartValue;

    /**
     * The string setter parses its text through VeldaRoUtils, while the builder stores the number
     * directly.
     */
    private long restartDelay;

    /**
     * The item id is the cfgDir unless one was set explicitly.
     */
    public String getItemId() {
        // Example: itemId null and cfgDir "abc" gives "abc"; itemId "net" gives "net" whatever
        // cfgDir is; both unset gives the cfgDir value, which may be null.
        return TextUtils.isEmpty(itemId) ? cfgDir : itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public ActivityInfo getReceiver() {
        return receiver;
    }

    public String getCfgDir() {
        return cfgDir;
    }

    public void setCfgDir(String cfgDir) {
        this.cfgDir = cfgDir;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDisplayVersion(String displayVersion) {
        this.displayVersion = displayVersion;
    }

    /**
     * The version number shown to the user is the file's displayVersion.
     */
    public String getVersionNumber() {
        return displayVersion;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    /**
     * A module is named by its classify value.
     */
    public String getName() {
        return classify;
    }

    public String getCompatibleVersion() {
        return compatibleVersion;
    }

    public void setCompatibleVersion(String compatibleVersion) {
        this.compatibleVersion = compatibleVersion;
    }

    public String getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(String noticeType) {
        this.noticeType = noticeType;
    }

    public String getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(String installLocation) {
        this.installLocation = installLocation;
    }

    /**
     * The destination of an installed module is its install location.
     */
    public String getDestPath() {
        return installLocation;
    }

    public String getNeedRestartValue() {
        return needRestartValue;
    }

    public void setNeedRestartValue(String needRestartValue) {
        this.needRestartValue = needRestartValue;
    }

    /**
     * Restart delay in seconds, 0 when unset.
     */
    public long getRestartDelay() {
        return restartDelay;
    }

    public void setRestartDelay(String restartDelay) {
        // The text itself is not kept; only the parsed number is.
        this.restartDelay = VeldaRoUtils.parseRestartDelayTime(restartDelay);
    }

    /**
     * Version last installed into /data/cota/para for this cfgDir, empty when none.
     */
    public String getLastInstallVersion(String cfgDir) {
        // Ignores this object's own cfgDir: only the argument picks the directory under
        // /data/cota/para.
        return new VersionFileRegisterReader().getVersionFromCfgDir(cfgDir);
    }

    /**
     * A module can be upgraded once it has a cfgDir and a valid version.
     */
    public boolean isSupportUpgrade() {
        // Example: cfgDir "abc" with version "" gives false; the version's format is not checked,
        // so any non-empty text counts.
        return !TextUtils.isEmpty(cfgDir) && !TextUtils.isEmpty(version);
    }

    @Override
    public String toString() {
        // displayVersion, classify, cfgDir, compatibleVersion and the receiver are left out of the
        // text.
        return "ParaRegisterInfo{itemId=" + getItemId() + ", type=" + type + ", subtype=" + subtype
                + ", version=" + version + ", installLocation=" + installLocation + "}";
    }

    /**
     * Builds a complete registration in one chain.
     */
    public static class ParaRegisterInfoBuilder {
        /**
         * The builder fills this one instance and build returns it, so calls on the builder after
         * build change the object already handed out.
         */
        private final ParaRegisterInfo info = new ParaRegisterInfo();

        public ParaRegisterInfoBuilder setReceiver(ActivityInfo receiver) {
            info.receiver = receiver;
            return this;
        }

        public ParaRegisterInfoBuilder setCfgDir(String cfgDir) {
            info.cfgDir = cfgDir;
            return this;
        }

        public ParaRegisterInfoBuilder setNeedRestart(String needRestart) {
            info.needRestartValue = needRestart;
            return this;
        }

        public ParaRegisterInfoBuilder setType(String type) {
            info.type = type;
            return this;
        }

        public ParaRegisterInfoBuilder setVersion(String version) {
            info.version = version;
            return this;
        }

        public ParaRegisterInfoBuilder setSubtype(String subtype) {
            info.subtype = subtype;
            return this;
        }

        public ParaRegisterInfoBuilder setCompatibleVersion(String compatibleVersion) {
            info.compatibleVersion = compatibleVersion;
            return this;
        }

        public ParaRegisterInfoBuilder setNoticeType(String noticeType) {
            info.noticeType = noticeType;
            return this;
        }

        public ParaRegisterInfoBuilder setInstallLocation(String installLocation) {
            info.installLocation = installLocation;
            return this;
        }

        /**
         * Takes the delay already as a number and skips the parsing the string setter does.
         */
        public ParaRegisterInfoBuilder setRestartDelay(long restartDelay) {
            info.restartDelay = restartDelay;
            return this;
        }

        public ParaRegisterInfo build() {
            // The builder has no setters for itemId, displayVersion or classify, so built entries
            // get their item id from cfgDir and have null getName and getVersionNumber.
            return info;
        }
    }
}
