/*
 * Defines a one-table database for pending status reports. The table has an auto-incrementing _id
 * and two text columns. CourseColumn gives the column names, so this schema and StatusReportDao
 * share the same strings.
 */
package com.hihonor.basemodule.dbcache.statusreportdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of status reports waiting to be sent: one row per report, its URL and JSON body.
 */
public class StatusReportSQLiteHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "status_report";

    private static final String DB_NAME = "status_report.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
     * onUpgrade as written leaves the table unchanged.
     */
    private static final int DB_VERSION = 1;

    public StatusReportSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeated run harmless. AUTOINCREMENT keeps ids of deleted rows
        // from being reused, which keeps ordering by _id in insertion order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + CourseColumn.ID.getValue()
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CourseColumn.RP_URL.getValue() + " TEXT, "
                + CourseColumn.RP_VALUE.getValue() + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Columns of the report table.
     */
    public enum CourseColumn {
        ID("_id"),
        RP_URL("rp_url"),
        RP_VALUE("rp_value");

        private final String value;

        CourseColumn(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
