/*
 * Holds version answer data in memory as plain beans. NewVersionInfoXml only exposes the
 * system-error status code. Its nested Component carries one package's fields, each stored by a
 * setter and handed back by a getter with no checking, conversion or copying. Whatever fills a
 * Component decides what each value means. The class keeps no rule between fields, so any mix of
 * set and unset values can exist at once.
 */
package com.hihonor.android.tallavex.protocol;

import app.update.blverify.BlVerifyInfo;

import com.hihonor.android.tallavex.check.model.filelist.ExtraInfo;
import com.hihonor.tallavex.bl.check.VersionRuleAttr;

/**
 * The update server's version answers as the app keeps them.
 */
public final class XmlManager {
    /**
     * Private, so XmlManager is never instantiated and serves only as a holder for its nested
     * classes.
     */
    private XmlManager() {
    }

    /**
     * A version answer: its status codes.
     */
    public static class NewVersionInfoXml {
        /**
         * Private, so callers must compare against getStatusSystemError(), which returns -1.
         */
        private static final int STATUS_SYSTEM_ERROR = -1;

        /**
         * The status of an answer that could not be had or read.
         */
        public static int getStatusSystemError() {
            return STATUS_SYSTEM_ERROR;
        }

        /**
         * One package of a version answer: what it is, where it is fetched from, the rules of its
         * notices and install, and its download state.
         */
        public static class Component {
            /**
             * Fields that are never set keep Java defaults: null for strings and objects, 0 for
             * numbers, and false for tipsOpen. Nothing in this class fills them in.
             */
            private String versionId;

            private String version;

            private String name;

            private int versionType;

            private int packageType;

            private String hotaPackageType;

            /**
             * Kept by reference: getRuleAttr returns the very object that was set, so a change
             * made through either side is seen by both.
             */
            private VersionRuleAttr ruleAttr;

            private String updateNoticeTimes;

            private String welcome;

            private String notifyLevelOrder;

            private String notifyTipOrder;

            private String notifyCustom;

            private String autoInstallExtra;

            /**
             * A String, not a boolean, so getAutoInstall returns the exact text that was set, or
             * null when it was never set.
             */
            private String autoInstall;

            private int otaDemoAlwaysDelay;

            private boolean tipsOpen;

            private String productRegion;

            /**
             * No range check is made on either battery threshold, so negative or oversized values
             * are kept exactly as set.
             */
            private int batteryDownloadThreshold;

            private int batteryInstallThreshold;

            /**
             * url and downloadUrl are separate fields: setting one leaves the other unchanged, and
             * neither is derived from the other.
             */
            private String url;

            private String dispatchUrl;

            private String reserveUrl;

            private int targetCowCompressControl;

            /**
             * Held by reference like ruleAttr, so the BlVerifyInfo object that was set is the one
             * stored.
             */
            private BlVerifyInfo blAdditionalInfo;

            private String downloadUrl;

            private ExtraInfo extraInfo;

            private String packageName;

            private String packageStr;

            private int state;

            private int subPackageType;

            /**
             * A long, so sizes above Integer.MAX_VALUE bytes are stored without overflow.
             */
            private long byteSize;

            /**
             * Stored as given, with no check of its length, case or format.
             */
            private String md5;

            public String getVersionId() {
                return versionId;
            }

            public void setVersionId(String versionId) {
                this.versionId = versionId;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setVersionType(int versionType) {
                this.versionType = versionType;
            }

            public int getPackageType() {
                return packageType;
            }

            public void setPackageType(int packageType) {
                this.packageType = packageType;
            }

            public void setHotaPackageType(String hotaPackageType) {
                this.hotaPackageType = hotaPackageType;
            }

            public VersionRuleAttr getRuleAttr() {
                return ruleAttr;
            }

            public void setRuleAttr(VersionRuleAttr ruleAttr) {
                this.ruleAttr = ruleAttr;
            }

            public void setUpdateNoticeTimes(String updateNoticeTimes) {
                this.updateNoticeTimes = updateNoticeTimes;
            }

            public void setWelcome(String welcome) {
                this.welcome = welcome;
            }

            public void setNotifyLevelOrder(String notifyLevelOrder) {
                this.notifyLevelOrder = notifyLevelOrder;
            }

            public void setNotifyTipOrder(String notifyTipOrder) {
                this.notifyTipOrder = notifyTipOrder;
            }

            public void setNotifyCustom(String notifyCustom) {
                this.notifyCustom = notifyCustom;
            }

            public String getAutoInstallExtra() {
                return autoInstallExtra;
            }

            public void setAutoInstallExtra(String autoInstallExtra) {
                this.autoInstallExtra = autoInstallExtra;
            }

            public String getAutoInstall() {
                return autoInstall;
            }

            public void setAutoInstall(String autoInstall) {
                this.autoInstall = autoInstall;
            }

            public void setOtaDemoAlwaysDelay(int otaDemoAlwaysDelay) {
                this.otaDemoAlwaysDelay = otaDemoAlwaysDelay;
            }

            public void setTipsOpen(boolean tipsOpen) {
                this.tipsOpen = tipsOpen;
            }

            public void setProductRegion(String productRegion) {
                this.productRegion = productRegion;
            }

            public void setBatteryDownloadThreshold(int batteryDownloadThreshold) {
                this.batteryDownloadThreshold = batteryDownloadThreshold;
            }

            public void setBatteryInstallThreshold(int batteryInstallThreshold) {
                this.batteryInstallThreshold = batteryInstallThreshold;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setDispatchUrl(String dispatchUrl) {
                this.dispatchUrl = dispatchUrl;
            }

            public void setReserveUrl(String reserveUrl) {
                this.reserveUrl = reserveUrl;
            }

            public void setTargetCowCompressControl(int targetCowCompressControl) {
                this.targetCowCompressControl = targetCowCompressControl;
            }

            public void setBlAdditionalInfo(BlVerifyInfo blAdditionalInfo) {
                this.blAdditionalInfo = blAdditionalInfo;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public void setDownloadUrl(String downloadUrl) {
                this.downloadUrl = downloadUrl;
            }

            public ExtraInfo getExtraInfo() {
                return extraInfo;
            }

            public String getPackageName() {
                return packageName;
            }

            public void setPackageName(String packageName) {
                this.packageName = packageName;
            }

            public String getPackageStr() {
                return packageStr;
            }

            public int getState() {
                return state;
            }

            public int getSubPackageType() {
                return subPackageType;
            }

            public void setSubPackageType(int subPackageType) {
                this.subPackageType = subPackageType;
            }

            public long getByteSize() {
                return byteSize;
            }

            public void setByteSize(long byteSize) {
                this.byteSize = byteSize;
            }

            public String getMd5() {
                return md5;
            }

            public void setMd5(String md5) {
                this.md5 = md5;
            }
        }
    }
}
