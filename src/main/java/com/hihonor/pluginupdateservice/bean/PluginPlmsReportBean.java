/*
 * Has no getters or setters; the class itself sets the two fields only in its constructor.
 */
package com.hihonor.pluginupdateservice.bean;

/**
 * How many plugin updates the plugin manager intercepted for one app; reported as JSON.
 */
public class PluginPlmsReportBean {
    private String packageName;

    private int count;

    public PluginPlmsReportBean(String packageName, int count) {
        this.packageName = packageName;
        this.count = count;
    }
}
