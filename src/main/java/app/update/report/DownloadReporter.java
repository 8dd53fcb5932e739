/*
 * Builds an ordered string map for each failed download, failed package check or install step
 * status, and hands it to StatusReportManager under a fixed event name. Each public method starts
 * from base, adds its own keys and ends in send, which chooses the event type from the package
 * type.
 */
package app.update.report;

import com.hihonor.basemodule.report.statusreport.StatusReportManager;

import java.util.LinkedHashMap;

/**
 * Reports download and install errors of resource and para packages, keyed by package type
 * and version id.
 */
public final class DownloadReporter {
    private DownloadReporter() {
    }

    /**
     * A download that failed for a reason such as a missing file or a refused request.
     */
    public static void reportDownloadError(int packageType, String versionId, String reason, String url,
            String category) {
        // Null arguments are stored as null values rather than left out, unlike
        // StatusReporter.report, which drops a null reason.
        LinkedHashMap<String, String> data = base(packageType, versionId);
        data.put("reason", reason);
        data.put("url", url);
        data.put("category", category);
        send(packageType, "downloadError", data);
    }

    /**
     * A downloaded package that failed its check.
     */
    public static void reportResourceFailed(int packageType, String errorMsg, String versionId, int errorCode,
            String url) {
        LinkedHashMap<String, String> data = base(packageType, versionId);
        data.put("errorCode", String.valueOf(errorCode));
        data.put("reason", errorMsg);
        data.put("url", url);
        send(packageType, "resourceFailed", data);
    }

    /**
     * A status code of an install step, with its detail.
     */
    public static void reportResourceStatus(int packageType, int statusCode, String versionId, String detail) {
        LinkedHashMap<String, String> data = base(packageType, versionId);
        data.put("statusCode", String.valueOf(statusCode));
        data.put("detail", detail);
        send(packageType, "resourceStatus", data);
    }

    private static LinkedHashMap<String, String> base(int packageType, String versionId) {
        // Insertion order is kept, so packageType and versionId always come before the keys the
        // caller adds.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("packageType", String.valueOf(packageType));
        data.put("versionId", versionId);
        return data;
    }

    private static void send(int packageType, String eventName, LinkedHashMap<String, String> data) {
        // Package type 15 is sent as PARAM_EVENT and every other type as RES_EVENT; for example,
        // type 3 with resourceFailed goes out as RES_EVENT.
        String eventType = packageType == 15
                ? StatusReportManager.EventType.PARAM_EVENT : StatusReportManager.EventType.RES_EVENT;
        StatusReportManager.getInstance().doReport(eventType, eventName, data);
    }
}
