/*
 * Turns para package steps into param status reports. reportSearchResults filters found versions
 * down to those already stored, reportFailed normalises the reason, and both end in reportState.
 * reportState flattens a NewVersionComponent into an ordered map and hands it to
 * StatusReportManager under PARAM_EVENT.
 */
package com.hihonor.dataupdate.para.report;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.report.statusreport.StatusReportManager;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reports the steps of a para package (search, download, install) as param events.
 */
public final class ParaStateReporter {
    private ParaStateReporter() {
    }

    /**
     * Reports each found version that is among the stored para versions, with the search source.
     */
    public static void reportSearchResults(List<NewVersionComponent> found, List<NewVersionComponent> stored,
            String source) {
        if (found == null || stored == null) {
            return;
        }
        // Each found component is checked against the whole stored list, so the cost is found ×
        // stored. Example: found ids "7" and "9" with stored id "7" reports only "7", as event
        // paraNewVersion with the source as its reason.
        for (NewVersionComponent component : found) {
            boolean isStored = stored.stream()
                    .anyMatch(s -> s.getVersionId() != null && s.getVersionId().equals(component.getVersionId()));
            if (isStored) {
                reportState(component, "paraNewVersion", source);
            }
        }
    }

    public static void reportFailed(NewVersionComponent component, String eventName, String reason) {
        // A null reason becomes "", so a failure report always carries a reason key, unlike
        // reportState called directly with null.
        reportState(component, eventName, reason == null ? "" : reason);
    }

    public static void reportState(NewVersionComponent component, String eventName, String reason) {
        if (component == null) {
            return;
        }
        // LinkedHashMap keeps the keys in insertion order, so the report fields arrive in the
        // order put below.
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("paraType", component.getType());
        data.put("subType", component.getSubType());
        data.put("compatibleVersion", component.getCompatibleVersion());
        data.put("deviceParaVersion", component.getCurrentVersion());
        data.put("newParaVersion", component.getVersionNumber());
        data.put("versionId", component.getVersionId());
        // A null reason leaves the key out entirely rather than storing a null value.
        if (reason != null) {
            data.put("reason", reason);
        }
        StatusReportManager.getInstance().doReport(StatusReportManager.EventType.PARAM_EVENT, eventName, data);
    }
}
