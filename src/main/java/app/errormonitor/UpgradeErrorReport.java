/*
 * Holds the facts of one error in final fields and hands them to CursorUtils.reportEvent on a
 * thread of its own.
 */
package app.errormonitor;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.CursorUtils;

/**
 * An upgrade error for the error monitor: its event, the version, the package category, the
 * reason, and extra facts (may be null). It is kept as a report row for the upload.
 */
public class UpgradeErrorReport {
    private final int event;

    private final String versionId;

    private final int category;

    private final String reason;

    private final String extra;

    public UpgradeErrorReport(int event, String versionId, int category, String reason, String extra) {
        this.event = event;
        this.versionId = versionId;
        this.category = category;
        this.reason = reason;
        this.extra = extra;
    }

    public void reportAsync() {
        // Each call starts a new named thread and returns at once; an empty string fills the
        // second version slot, and the firmware version is read when the thread runs.
        new Thread(() -> CursorUtils.reportEvent(event, versionId, "",
                TallaVexApplication.getSettings().getFirmwareVersion(), reason, category, extra),
                "UpgradeErrorReport").start();
    }
}
