/*
 * Creates and maintains the SQLite table that stores survey state, whose seven TEXT columns take
 * their names from RomSurveyColumns. onCreate builds the table. onUpgrade and onDowngrade both
 * drop the table and build it again, so any change between the stored version and DATABASE_VERSION
 * discards the existing rows. The downgrade path wraps the drop and create in its own transaction;
 * the upgrade path calls them directly. RomSurveyColumns also builds a content URI whose authority
 * is the same text as AUTHORITY.
 */
package com.hihonor.android.tallavex.romsurvey.datasource;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.hihonor.android.tallavex.util.log.OucLog;

import util.DatabaseConfig;

public class RomSurveyDbHelper extends SQLiteOpenHelper {
    public static final String AUTHORITY = "tallavex_romsurvey";

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade or onDowngrade on a mismatch; both of those recreate the table empty.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String DATABASE_NAME = "romsurvey.db";

    /**
     * Appended after every column except the last, which takes a bare " TEXT" so the column list
     * ends without a trailing comma.
     */
    private static final String COLUMN_TEXT_SUFFIX = " TEXT, ";

    public RomSurveyDbHelper(Context context) {
        // The database file is not opened here: SQLiteOpenHelper opens or creates it on the first
        // getReadableDatabase or getWritableDatabase call, and that is when onCreate or the
        // version callbacks run.
        super(context, DATABASE_NAME, DATABASE_VERSION, DatabaseConfig.createOpenParams());
        OucLog.info("SURV_OUC", "RomSurveyHelper");
    }

    private void createTable(SQLiteDatabase db) {
        OucLog.debug("SURV_OUC", "createTable");
        try {
            // IF NOT EXISTS turns this into a no-op when the table is still present, for example
            // after a dropTable failure that was only logged.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + RomSurveyColumns.TABLE_NAME + "(" +
                    RomSurveyColumns.COLUMN_HAS_LOAD_SP + COLUMN_TEXT_SUFFIX +
                    RomSurveyColumns.COLUMN_FLAG + COLUMN_TEXT_SUFFIX +
                    RomSurveyColumns.COLUMN_START_TIME + COLUMN_TEXT_SUFFIX +
                    RomSurveyColumns.COLUMN_URL + COLUMN_TEXT_SUFFIX +
                    RomSurveyColumns.COLUMN_RESERVED_ONE + COLUMN_TEXT_SUFFIX +
                    RomSurveyColumns.COLUMN_RESERVED_TWO + COLUMN_TEXT_SUFFIX +
                    RomSurveyColumns.COLUMN_RESERVED_THREE + " TEXT" +
                    ");");

            OucLog.info("SURV_OUC", "DB_TABLE:" + RomSurveyColumns.TABLE_NAME + " created!!");
        } catch (SQLiteException e) {
            OucLog.error("SURV_OUC", "couldn't create table in downloads database");
            // Rethrown so the failure reaches the caller; SQLiteException is a subclass of
            // android.database.SQLException, so in downgradeTables it lands in that method's catch
            // block.
            throw e;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OucLog.info("SURV_OUC", "onCreate");
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OucLog.info("SURV_OUC", "Upgrading downloads database from version " + oldVersion + " to " + newVersion);
        recreateTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OucLog.info("SURV_OUC", "Downgrading downloads database from version " + oldVersion + " to " +
                newVersion + ", which will destroy all old data");
        downgradeTables(db);
    }

    private void downgradeTables(SQLiteDatabase db) {
        try {
            OucLog.info("SURV_OUC", "downgradeTables");
            // The drop and create commit together: endTransaction in the finally block rolls both
            // back unless setTransactionSuccessful was reached.
            db.beginTransaction();
            dropTable(db);
            OucLog.debug("SURV_OUC", "create new tables");
            createTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            OucLog.error("SURV_OUC", "downgradeTables-----> *** Exception");
        } finally {
            db.endTransaction();
        }
    }

    private void dropTable(SQLiteDatabase db) {
        try {
            // A failure is only logged and createTable still runs next; its IF NOT EXISTS then
            // leaves the old table in place.
            db.execSQL("DROP TABLE IF EXISTS " + RomSurveyColumns.TABLE_NAME);
        } catch (SQLException ex) {
            OucLog.error("SURV_OUC", "dropTable -----> *** Exception");
        }
    }

    /**
     * Unlike downgradeTables, this opens no transaction of its own, and an exception from
     * createTable propagates out of onUpgrade.
     */
    private void recreateTables(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    /**
     * Each column name is the table name plus a suffix, e.g. COLUMN_FLAG = "romsurvey" + "_flag" =
     * "romsurvey_flag".
     */
    public static final class RomSurveyColumns implements BaseColumns {
        public static final String TABLE_NAME = "romsurvey";

        public static final String COLUMN_FLAG = TABLE_NAME + "_flag";

        public static final String COLUMN_START_TIME = TABLE_NAME + "_start_time";

        public static final String COLUMN_URL = TABLE_NAME + "_url";

        public static final String COLUMN_HAS_LOAD_SP = TABLE_NAME + "_has_load_sp";

        public static final String COLUMN_RESERVED_ONE = TABLE_NAME + "_reserved_one";

        public static final String COLUMN_RESERVED_TWO = TABLE_NAME + "_reserved_two";

        public static final String COLUMN_RESERVED_THREE = TABLE_NAME + "_reserved_three";

        public static final Uri CONTENT_URI = Uri.parse("content://tallavex_romsurvey/" + TABLE_NAME);
    }
}
