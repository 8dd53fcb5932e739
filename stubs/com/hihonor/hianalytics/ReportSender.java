// Stand-in for the vendor analytics SDK's uploader com.hihonor.hianalytics.ReportSender. There is
// no analytics server here: sending logs how many events of the service would go out.
package com.hihonor.hianalytics;

import android.content.Context;

import java.util.Map;

public class ReportSender {
    private final String service;

    private final AnalyticsEvent[] events;

    public ReportSender(Context context, String service, AnalyticsEvent[] events, String appId, String extra,
            Map<String, String> headers) {
        this.service = service;
        this.events = events;
    }

    public void send() {
        HaLog.info("ReportSender", "report " + events.length + " events of " + service);
    }
}
