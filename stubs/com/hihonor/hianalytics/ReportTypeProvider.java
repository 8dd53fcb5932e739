// Stand-in for the vendor analytics SDK's report type com.hihonor.hianalytics.ReportTypeProvider:
// reports are of the one default type.
package com.hihonor.hianalytics;

public final class ReportTypeProvider {
    private ReportTypeProvider() {
    }

    public static String getType() {
        return "default";
    }
}
