// Stand-in for the vendor analytics SDK's report state store com.hihonor.hianalytics.ReportStateStore:
// the last report state per type and the install identifier, kept in the SDK's preferences.
package com.hihonor.hianalytics;

import android.content.Context;

import com.hihonor.hianalytics.util.SdkUtil;

import java.util.UUID;

public final class ReportStateStore {
    private static final String FILE = "report_state";

    private static ReportStateStore instance;

    private ReportStateStore() {
    }

    public static synchronized ReportStateStore getInstance(Context context) {
        if (instance == null) {
            instance = new ReportStateStore();
        }
        return instance;
    }

    public void saveState(String type, int state) {
        SdkUtil.putString(FILE, type, String.valueOf(state));
    }

    /** A random identifier of this install, made once. */
    public String getIdentifier() {
        String id = SdkUtil.getString(FILE, "identifier", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SdkUtil.putString(FILE, "identifier", id);
        }
        return id;
    }
}
