/*
 * Mutable carrier for one plugin fault report. PluginFaultReporter fills its string fields through
 * the setters, and PluginErrorMonitor reads them back through the getters to build the outgoing
 * event. Every field starts as null and stays null unless a reporter sets it, so consumers must
 * accept null for any value.
 */
package app.plugin.report;

public class PluginErrorInfo {
    /**
     * Every reporter sets this from the task ID through PluginUpdateUtils2.makeNumberedName; only
     * the install reporter can leave it null, when its update params are null.
     */
    private String traceId;

    /**
     * Describes the currently installed or requested plugin; for multi-plugin checks or updates it
     * holds one value built from all the queries or requests.
     */
    private String packageName;

    private String pluginSdkVersion;

    private String pluginName;

    private String pluginVersionCode;

    /**
     * The new* fields are filled only by the check-by-name reporter, from the map of available
     * plugin versions.
     */
    private String newPackageName;

    private String newPluginName;

    private String newPluginVersionCode;

    /**
     * Holds one of the ReportEventIds values, and is the first part of the errorType|errorInfo
     * string sent to the update failure reporter.
     */
    private String errorType;

    private String reason;

    private String errorInfo;

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getNewPackageName() {
        return newPackageName;
    }

    public String getNewPluginName() {
        return newPluginName;
    }

    public String getNewPluginVersionCode() {
        return newPluginVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginSdkVersion() {
        return pluginSdkVersion;
    }

    public String getPluginVersionCode() {
        return pluginVersionCode;
    }

    public String getReason() {
        return reason;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setErrorType(String errorType) {
        this.errorType = errorType;
    }

    public void setNewPackageName(String newPackageName) {
        this.newPackageName = newPackageName;
    }

    public void setNewPluginName(String newPluginName) {
        this.newPluginName = newPluginName;
    }

    public void setNewPluginVersionCode(String newPluginVersionCode) {
        this.newPluginVersionCode = newPluginVersionCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPluginSdkVersion(String pluginSdkVersion) {
        this.pluginSdkVersion = pluginSdkVersion;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPluginVersionCode(String pluginVersionCode) {
        this.pluginVersionCode = pluginVersionCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    /**
     * Used by the monitor's debug log; unset fields print as the text null because string
     * concatenation converts null references that way.
     */
    @Override
    public String toString() {
        return "PluginErrorInfo{" + "traceId='" + traceId + '\'' + ", packageName='" + packageName + '\'' + ", pluginSdkVersion='" + pluginSdkVersion + '\'' + ", pluginName='" + pluginName + '\'' + ", pluginVersionCode='" + pluginVersionCode + '\'' + ", newPackageName='" + newPackageName + '\'' + ", newPluginName='" + newPluginName + '\'' + ", newPluginVersionCode='" + newPluginVersionCode + '\'' + ", errorType='" + errorType + '\'' + ", reason='" + reason + '\'' + ", errorInfo='" + errorInfo + '\'' + '}';
    }
}
