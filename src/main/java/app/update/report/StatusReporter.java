/*
 * Reports each step of a found version as a named status event, with one public method per step
 * and all of them funnelled through report. report copies five identifying values of the
 * NewVersionComponent into an ordered map, adds an optional reason and chooses the event type by
 * the same rule as DownloadReporter.send. A null component is dropped without a report.
 */
package app.update.report;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.report.statusreport.StatusReportManager;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reports the steps of a resource or para version (found, download, install, client inform) to
 * the status report server.
 */
public final class StatusReporter {
    private StatusReporter() {
    }

    /**
     * Sends one resNewVersion event per element, in list order; a null list sends nothing, and a
     * null element is skipped inside report.
     */
    public static void reportNewVersions(List<NewVersionComponent> components) {
        if (components != null) {
            components.forEach(component -> report(component, "resNewVersion", null));
        }
    }

    /**
     * The file names are sent under the reason key, the only free-text slot report has.
     */
    public static void reportStartDownload(NewVersionComponent component, String fileNames) {
        report(component, "resStartDownload", fileNames);
    }

    public static void reportDownloadSuccess(NewVersionComponent component) {
        report(component, "resDownloadSuccess", null);
    }

    public static void reportDownloadFailed(NewVersionComponent component, String reason) {
        report(component, "resDownloadFailed", reason);
    }

    public static void reportDownloadPause(NewVersionComponent component, String reason) {
        report(component, "resDownloadPause", reason);
    }

    public static void reportDownloadCancel(NewVersionComponent component) {
        report(component, "resDownloadCancel", null);
    }

    public static void reportStartInstall(NewVersionComponent component) {
        report(component, "resStartInstall", null);
    }

    /**
     * Install success carries a reason, while download success and inform success do not.
     */
    public static void reportInstallSuccess(NewVersionComponent component, String reason) {
        report(component, "resInstallSuccess", reason);
    }

    public static void reportInstallFailed(NewVersionComponent component, String reason) {
        report(component, "resInstallFailed", reason);
    }

    public static void reportInstallAbort(NewVersionComponent component, String reason) {
        report(component, "resInstallAbort", reason);
    }

    public static void reportInformSuccess(NewVersionComponent component) {
        report(component, "resInformSuccess", null);
    }

    public static void reportInformFailed(NewVersionComponent component, String reason) {
        report(component, "resInformFailed", reason);
    }

    public static void reportModuleSuccess(NewVersionComponent component) {
        report(component, "resModuleSuccess", null);
    }

    public static void reportModuleFailed(NewVersionComponent component, String reason) {
        report(component, "resModuleFailed", reason);
    }

    /**
     * Package-private, so code in app.update.report can send any event name through it.
     */
    static void report(NewVersionComponent component, String eventName, String reason) {
        if (component == null) {
            return;
        }
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        // Getter results go in unchanged, so a null one is stored as a null value; only reason is
        // left out when it is null.
        data.put("versionId", component.getVersionId());
        data.put("itemId", component.getItemId());
        data.put("localVersionId", component.getLocalVersionId());
        data.put("newVersion", component.getVersionNumber());
        data.put("callProcessName", component.getCallProcessName());
        if (reason != null) {
            data.put("reason", reason);
        }
        // A version package type of 15 selects PARAM_EVENT, and any other type selects RES_EVENT.
        String eventType = component.getVersionPackageType() == 15
                ? StatusReportManager.EventType.PARAM_EVENT : StatusReportManager.EventType.RES_EVENT;
        StatusReportManager.getInstance().doReport(eventType, eventName, data);
    }
}
