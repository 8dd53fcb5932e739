/*
 * Mutable record for one report event, holding an event id, cost time, status, install type, main
 * package name and version code, plugin name, report type, timestamp and a blocked flag. Each
 * value is read and written through plain getters and setters that do no checking.
 */
package com.hihonor.characterupdateservice.report;

import androidx.annotation.Keep;

@Keep
public class PmsReportInfo {
    private String eventId;
    /**
     * Stays -1 until setCostTime is called, which keeps an unset cost distinct from a measured
     * cost of 0.
     */
    private long costTime = -1L;
    /**
     * Also -1 until set, so an unset status is distinct from a real status of 0.
     */
    private int status = -1;
    private int installType;
    private long mainPackageVersionCode;
    private String mainPackageName;
    /**
     * Starts as an empty string rather than null, but setPluginName can still store null.
     */
    private String pluginName = "";

    private String reportType;

    private long timestamp;
    private boolean isBlocked = false;
    public long getCostTime() {
        return costTime;
    }

    public String getEventId() {
        return eventId;
    }

    public int getInstallType() {
        return installType;
    }

    public String getMainPackageName() {
        return mainPackageName;
    }

    public long getMainPackageVersionCode() {
        return mainPackageVersionCode;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getReportType() {
        return reportType;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setInstallType(int installType) {
        this.installType = installType;
    }

    public void setMainPackageName(String mainPackageName) {
        this.mainPackageName = mainPackageName;
    }


    public void setMainPackageVersionCode(long mainPackageVersionCode) {
        this.mainPackageVersionCode = mainPackageVersionCode;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
