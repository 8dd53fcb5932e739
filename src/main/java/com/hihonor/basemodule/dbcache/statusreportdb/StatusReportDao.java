/*
 * Singleton that inserts, counts, lists and deletes pending status reports in the status_report
 * table through StatusReportSQLiteHelper. Each operation asks the helper for a database on demand.
 * A SQLException becomes a logged error plus a neutral result (-1, 0 or the records read so far),
 * so callers never see the exception. The id that queryAll puts in each record is the value
 * deleteById expects.
 */
package com.hihonor.basemodule.dbcache.statusreportdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.statusreport.StatusReportRecord;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the pending status reports.
 */
public class StatusReportDao {
    private static final String TAG = "HnUpdateService";

    /**
     * Created lazily by the first getInstance call. The one helper inside it is shared by every
     * caller.
     */
    private static StatusReportDao instance;

    private final StatusReportSQLiteHelper helper;

    private StatusReportDao() {
        // Creating the helper opens no database. The first getWritableDatabase or
        // getReadableDatabase call does that, and runs onCreate if the file is new.
        helper = new StatusReportSQLiteHelper(UpdateServiceHelper.getApplication());
    }

    /**
     * synchronized, so two threads calling at once still get one instance and one helper.
     */
    public static synchronized StatusReportDao getInstance() {
        if (instance == null) {
            instance = new StatusReportDao();
        }
        return instance;
    }

    public long insertRecord(ContentValues values) {
        try {
            // Returns the new row id. Both -1 from insert and -1 from the catch mean nothing was
            // stored.
            return helper.getWritableDatabase().insert(StatusReportSQLiteHelper.TABLE_NAME, null, values);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "insert status report failed");
            return -1L;
        }
    }

    public int deleteById(int id) {
        try {
            // The id is bound as an argument. The result is the number of rows removed, which is 0
            // when no row has that id.
            return helper.getWritableDatabase().delete(StatusReportSQLiteHelper.TABLE_NAME,
                    StatusReportSQLiteHelper.CourseColumn.ID.getValue() + "=?", new String[] {String.valueOf(id)});
        } catch (SQLException e) {
            LogUtil.logError(TAG, "delete status report failed");
            return 0;
        }
    }

    public int countRows(String selection, String[] selectionArgs) {
        try {
            // A null selection counts every row. The long count from queryNumEntries is cast to
            // int.
            return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(),
                    StatusReportSQLiteHelper.TABLE_NAME, selection, selectionArgs);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "count status reports failed");
            return 0;
        }
    }

    /** Every pending report, oldest first. */
    public List<StatusReportRecord> queryAll() {
        List<StatusReportRecord> records = new ArrayList<>();
        // Ordering by _id, which AUTOINCREMENT only ever increases, gives insertion order.
        // try-with-resources closes the cursor even when reading fails.
        try (Cursor cursor = helper.getReadableDatabase().query(StatusReportSQLiteHelper.TABLE_NAME, null, null,
                null, null, null, StatusReportSQLiteHelper.CourseColumn.ID.getValue())) {
            while (cursor.moveToNext()) {
                StatusReportRecord record = new StatusReportRecord();
                record.setId(cursor.getInt(cursor.getColumnIndexOrThrow(
                        StatusReportSQLiteHelper.CourseColumn.ID.getValue())));
                record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(
                        StatusReportSQLiteHelper.CourseColumn.RP_URL.getValue())));
                record.setValue(cursor.getString(cursor.getColumnIndexOrThrow(
                        StatusReportSQLiteHelper.CourseColumn.RP_VALUE.getValue())));
                records.add(record);
            }
        } catch (SQLException e) {
            // Records read before the failure stay in the returned list.
            LogUtil.logError(TAG, "query status reports failed");
        }
        return records;
    }
}
