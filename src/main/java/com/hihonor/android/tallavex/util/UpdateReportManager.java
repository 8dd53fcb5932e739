/*
 * Drains the report table: every waiting row is read in _id order and logged with its operate type
 * and version id, then the whole table is emptied through the content resolver. INSTANCE is
 * created eagerly and holds no state.
 */
package com.hihonor.android.tallavex.util;

import android.database.Cursor;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * The update reports waiting in the report table for their upload.
 */
public final class UpdateReportManager {
    private static final UpdateReportManager INSTANCE = new UpdateReportManager();

    private UpdateReportManager() {
    }

    public static UpdateReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Before an install: the reports of the packages waiting are sent (logged) and removed.
     */
    public void sendPendingComponentReports() {
        int count = 0;
        try (Cursor cursor = TallaVexApplication.getContext().getContentResolver().query(
                DownloadContract.ReportColumns.CONTENT_URI, new String[] {"rp_operate_type", "rp_version_id"},
                null, null, "_id")) {
            // A null cursor ends the loop at once and leaves count at 0, so nothing is deleted.
            while (cursor != null && cursor.moveToNext()) {
                OucLog.info("UpdateReportManager", "report " + cursor.getInt(0) + " " + cursor.getString(1));
                count++;
            }
        }
        if (count > 0) {
            // The null selection removes every row of the table, not only the ones just logged.
            TallaVexApplication.getContext().getContentResolver().delete(DownloadContract.ReportColumns.CONTENT_URI,
                    null, null);
        }
    }
}
