/*
 * Sends one plugin fault report asynchronously. report wraps a PluginErrorInfo in a short-lived
 * monitor, and submitEvent drops null input or otherwise queues sendEvent on the shared thread
 * pool. sendEvent copies each field into a system event under a key matching the field name, then
 * passes a compact summary to the update failure reporter.
 */
package app.plugin.report;

import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.monitor.UpdateFailureReporter;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;

public class PluginErrorMonitor {
    private PluginErrorInfo errorInfo;

    private PluginErrorMonitor(PluginErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    /**
     * Runs on a pool thread after report has returned, so changes the caller makes to the same
     * PluginErrorInfo afterwards can show up in the event.
     */
    private void sendEvent() {
        LogUtil.logDebug("Plugin_OUC", "pluginErrorMonitor.sendEvent start message=" + errorInfo.toString());
        HiEvent hiEvent = new HiEvent(907117012);
        hiEvent.putString("traceId", errorInfo.getTraceId());
        hiEvent.putString("packageName", errorInfo.getPackageName());
        hiEvent.putString("pluginSdkVersion", errorInfo.getPluginSdkVersion());
        hiEvent.putString("pluginName", errorInfo.getPluginName());
        hiEvent.putString("pluginVersionCode", errorInfo.getPluginVersionCode());
        hiEvent.putString("newPackageName", errorInfo.getNewPackageName());
        hiEvent.putString("newPluginName", errorInfo.getNewPluginName());
        hiEvent.putString("newPluginVersionCode", errorInfo.getNewPluginVersionCode());
        hiEvent.putString("errorType", errorInfo.getErrorType());
        hiEvent.putString("reason", errorInfo.getReason());
        hiEvent.putString("errorInfo", errorInfo.getErrorInfo());
        // The apkVersion key gets an empty string when the version lookup yields an empty
        // Optional.
        hiEvent.putString("apkVersion", SystemInfoUtils.getAppVersionName("com.hihonor.ouc").orElse(
                ""));
        HiView.report(hiEvent);
        // The summary joins type and detail with a bar, e.g. errorType 1203 and errorInfo timeout
        // give 1203|timeout.
        UpdateFailureReporter.report(1,
                errorInfo.getErrorType() + "|" + errorInfo.getErrorInfo());
    }

    public static void report(PluginErrorInfo errorInfo) {
        PluginErrorMonitor pluginErrorMonitor = new PluginErrorMonitor(errorInfo);
        pluginErrorMonitor.submitEvent();
    }

    private void submitEvent() {
        // This is checked before queuing, so sendEvent can dereference errorInfo without its own
        // guard.
        if (errorInfo == null) {
            LogUtil.logDebug("Plugin_OUC", "pluginErrorMonitor error info null");
            return;
        }

        ThreadPoolManager.getInstance().execute(this::sendEvent);
    }
}
