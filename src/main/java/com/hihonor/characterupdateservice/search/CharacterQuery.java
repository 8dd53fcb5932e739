/*
 * Search request for one package, read and written by Gson under keys identical to the field
 * names. CharacterSearch matches results against it by package name, package type, plugin name and
 * minimum version code. It then copies the other values onto each matched result.
 */
package com.hihonor.characterupdateservice.search;

import com.google.gson.annotations.SerializedName;

public class CharacterQuery {
    @SerializedName("packageName")
    private String packageName;

    @SerializedName("pluginName")
    private String pluginName;

    /**
     * A result matches only when its checksum, parsed as a long, is at least this value; for
     * example, 105 passes a minimum of 100.
     */
    @SerializedName("minVersionCode")
    private long minVersionCode;

    /**
     * Copied into the result's appId and compared again when deciding whether a query went
     * unmatched.
     */
    @SerializedName("mainPackageName")
    private String mainPackageName;

    /**
     * The value "plugin" switches matching to also require an equal plugin name.
     */
    @SerializedName("packageType")
    private String packageType;

    /**
     * Copied onto each matched result's beta flag.
     */
    @SerializedName("required")
    private boolean required;

    /**
     * Copied onto each matched result's file size field.
     */
    @SerializedName("timeout")
    private long timeout;

    @SerializedName("sourceServer")
    private String sourceServer;

    public String getMainPackageName() {
        return mainPackageName;
    }

    public long getMinVersionCode() {
        return minVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageType() {
        return packageType;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getSourceServer() {
        return sourceServer;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isRequired() {
        return required;
    }

    public void setMainPackageName(String mainPackageName) {
        this.mainPackageName = mainPackageName;
    }

    public void setMinVersionCode(long minVersionCode) {
        this.minVersionCode = minVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setSourceServer(String sourceServer) {
        this.sourceServer = sourceServer;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
