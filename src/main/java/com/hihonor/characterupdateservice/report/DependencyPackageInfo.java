/*
 * A write-only holder: it has setters but no getters, so its values are read only by whatever
 * serialises it. Unset fields keep Java defaults: false for required, 0 for versionCode and size,
 * and null for the strings.
 */
package com.hihonor.characterupdateservice.report;

/**
 * One dependency package as the character reports carry it (serialised to JSON).
 */
public class DependencyPackageInfo {
    private boolean required;

    private String packageName;

    private String source;

    private long versionCode;

    private String type;

    private long size;

    private String pluginName;

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setVersionCode(long versionCode) {
        this.versionCode = versionCode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }
}
