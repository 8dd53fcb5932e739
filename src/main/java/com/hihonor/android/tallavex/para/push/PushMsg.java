/*
 * Holds the content of one push message as plain objects: a list of groups, each carrying action,
 * batch, channel and config identifiers, integer peak and trigger values, a Param holding a
 * paraType, and a MatchCondition. Each class is marked @Keep, so its class and field names survive
 * code shrinking. MatchCondition stores strings as given and decodes a fixed set of HTML entities
 * on every read, so stored values keep their encoded form. No method validates, copies or defaults
 * the data beyond the empty list the top-level object starts with.
 */
package com.hihonor.android.tallavex.para.push;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * PUSH消息内容
 */
@Keep
public class PushMsg {
    /**
     * Starts as an empty list, so getList never returns null for a default-constructed object; the
     * returned list is the live backing list.
     */
    private ArrayList<PushMsgGroup> pushMessage = new ArrayList<>();

    /**
     * Declared as List although the field is an ArrayList, so callers that need ArrayList methods
     * must cast.
     */
    public List<PushMsgGroup> getList() {
        return pushMessage;
    }

    /**
     * A static nested class, so unlike PushMsgGroup it can be created without an enclosing
     * PushMsg.
     */
    @Keep
    static class Param {
        /**
         * No default value; getParaType returns null until a value is set.
         */
        private String paraType;

        public String getParaType() {
            return this.paraType;
        }

        public void setParaType(String paraType) {
            this.paraType = paraType;
        }

    }

    /**
     * An inner (non-static) class, so each instance is bound to an enclosing PushMsg.
     */
    @Keep
    public class PushMsgGroup {
        private String action;

        private String batch;

        private String channel;

        /**
         * A separate field from MatchCondition's configId; this getter returns the raw text, while
         * MatchCondition.getConfigId decodes entities.
         */
        private String configId;

        /**
         * Null until set, so callers of getMatchCondition must check for null before reading any
         * condition field.
         */
        private MatchCondition matchCondition;

        /**
         * Null until set, like matchCondition.
         */
        private Param param;

        /**
         * An int field defaults to 0, so a group whose peak was never set cannot be told apart
         * from one set to 0.
         */
        private int peak;

        /**
         * Defaults to 0 when never set, the same as peak.
         */
        private int trigger;

        public String getAction() {
            return this.action;
        }

        public String getBatch() {
            return this.batch;
        }

        public String getChannel() {
            return this.channel;
        }

        public String getConfigId() {
            return this.configId;
        }

        public MatchCondition getMatchCondition() {
            return this.matchCondition;
        }

        public Param getParam() {
            return this.param;
        }

        public int getPeak() {
            return this.peak;
        }

        public int getTrigger() {
            return this.trigger;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setBatch(String batch) {
            this.batch = batch;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setConfigId(String configId) {
            this.configId = configId;
        }

        public void setMatchCondition(MatchCondition matchCondition) {
            this.matchCondition = matchCondition;
        }

        public void setParam(Param param) {
            this.param = param;
        }

        public void setPeak(int peak) {
            this.peak = peak;
        }

        public void setTrigger(int trigger) {
            this.trigger = trigger;
        }

    }

    /**
     * Getters decode the listed HTML entities; setters store the raw text, so a set followed by a
     * get may return a different string.
     */
    @Keep
    static class MatchCondition {
        private String apkVersion;

        private String baseVersion;

        private String cfgDir;

        private String compatibleVersion;

        private String configId;

        private String cotaVersion;

        private String custVersion;

        private String deviceName;

        private String installLocation;

        private String magic;

        private String os;

        private String patchVersion;

        private String preloadVersion;

        /**
         * Written by setSubType and read through getSubtype and getItemId; the accessor names
         * differ in case from the field.
         */
        private String subType;

        private String type;

        private String vendorCota;

        private String vendorCountry;

        private String version;

        /**
         * Null or empty input is returned unchanged. "&amp;" is decoded before "&lt;" and "&gt;",
         * so "&amp;lt;" becomes "<", not "&lt;".
         */
        private String doHtmlTransform(String strData) {
            // String.replace matches literal text, not a regex, and runs in a fixed order. For
            // example "a&frasl;b" becomes "a/b". "&amp;brvbar;" becomes "&brvbar;", not "|",
            // because "&brvbar;" is replaced before "&amp;" is. Entities outside this list, such
            // as "&quot;", are left as they are.
            return (!TextUtils.isEmpty(strData))
                    ? strData.replace("&brvbar;", "|")
                    .replace("&frasl;", "/")
                    .replace("&amp;", "&")
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                    : strData;
        }

        public String getApkVersion() {
            return doHtmlTransform(this.apkVersion);
        }

        public String getBaseVersion() {
            return doHtmlTransform(this.baseVersion);
        }

        public String getCfgDir() {
            return doHtmlTransform(this.cfgDir);
        }

        public String getCompatibleVersion() {
            return doHtmlTransform(this.compatibleVersion);
        }

        public String getConfigId() {
            return doHtmlTransform(this.configId);
        }

        public String getCotaVersion() {
            return doHtmlTransform(this.cotaVersion);
        }

        public String getCustVersion() {
            return doHtmlTransform(this.custVersion);
        }

        public String getDeviceName() {
            return doHtmlTransform(this.deviceName);
        }

        public String getInstallLocation() {
            return doHtmlTransform(this.installLocation);
        }

        /**
         * Joins type and subType with "_"; a null part appears as the text "null", for example
         * type "a" with no subType gives "a_null".
         */
        public String getItemId() {
            // Decoding runs on the joined text, so each part comes out as getType and getSubtype
            // would return it. For example type "x&lt;1" with subType "b" gives "x<1_b".
            return doHtmlTransform(this.type + "_" + this.subType);
        }

        public String getMagic() {
            return doHtmlTransform(this.magic);
        }

        public String getOs() {
            return doHtmlTransform(this.os);
        }

        public String getPatchVersion() {
            return doHtmlTransform(this.patchVersion);
        }

        public String getPreloadVersion() {
            return doHtmlTransform(this.preloadVersion);
        }

        public String getSubtype() {
            return doHtmlTransform(this.subType);
        }

        public String getType() {
            return doHtmlTransform(this.type);
        }

        public String getVendorCota() {
            return doHtmlTransform(this.vendorCota);
        }

        public String getVendorCountry() {
            return doHtmlTransform(this.vendorCountry);
        }

        public String getVersion() {
            return doHtmlTransform(this.version);
        }

        /**
         * Setters store the value without decoding, so entity text passed in here is decoded only
         * when read back through a getter.
         */
        public void setApkVersion(String apkVersion) {
            this.apkVersion = apkVersion;
        }

        public void setBaseVersion(String baseVersion) {
            this.baseVersion = baseVersion;
        }

        public void setCfgDir(String cfgDir) {
            this.cfgDir = cfgDir;
        }

        public void setCompatibleVersion(String compatibleVersion) {
            this.compatibleVersion = compatibleVersion;
        }

        public void setConfigId(String configId) {
            this.configId = configId;
        }

        public void setCotaVersion(String cotaVersion) {
            this.cotaVersion = cotaVersion;
        }

        public void setCustVersion(String custVersion) {
            this.custVersion = custVersion;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setInstallLocation(String installLocation) {
            this.installLocation = installLocation;
        }

        public void setMagic(String magic) {
            this.magic = magic;
        }

        public void setOs(String os) {
            this.os = os;
        }

        public void setPatchVersion(String patchVersion) {
            this.patchVersion = patchVersion;
        }

        public void setPreloadVersion(String preloadVersion) {
            this.preloadVersion = preloadVersion;
        }

        /**
         * The parameter is spelled subtype but is stored in the field subType, which getSubtype
         * and getItemId read.
         */
        public void setSubType(String subtype) {
            this.subType = subtype;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVendorCota(String vendorCota) {
            this.vendorCota = vendorCota;
        }

        public void setVendorCountry(String vendorCountry) {
            this.vendorCountry = vendorCountry;
        }

        public void setVersion(String version) {
            this.version = version;
        }

    }
}
