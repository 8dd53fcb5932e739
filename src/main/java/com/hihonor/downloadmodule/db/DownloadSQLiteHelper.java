package com.hihonor.downloadmodule.db;

import static com.hihonor.downloadmodule.bean.DownloadTaskConstants.LOG_TAG;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.basemodule.log.LogUtil;

/**
 * database helper class .
 */
public class DownloadSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Raising this runs onUpgrade on existing installs; lowering it runs onDowngrade, which wipes
     * every table.
     */
    private static final int DATABASE_VERSION = 2;
    private static final int VERSION_ONE_BASE = 1;
    private static final int VERSION_ONE = 1;
    private static final int VERSION_TWO = 2;
    /**
     * FULL synchronous mode syncs on each commit, trading write speed for fewer lost rows after a
     * power cut.
     */
    private static final String SYNCHRONOUS_MODE = "FULL";
    private static final String DATABASE_FILE_NAME = "downloadModule.db";
    private static final String TEXT_COLUMN_SUFFIX = " TEXT, ";
    private static final String INTEGER_COLUMN_SUFFIX = " INTEGER, ";

    public static final String DOWNLOAD_TABLE = "downloadModule";

    public static final String FRAGMENT_TABLE = "downloadFragment";

    public static final String MODULE_NAME = "downloadmodule";

    public DownloadSQLiteHelper(Context context) {
        super(context, DATABASE_FILE_NAME, DATABASE_VERSION, createOpenParams());
        LogUtil.logInfo(LOG_TAG, "DownloadSQLiteHelper");
    }

    private static SQLiteDatabase.OpenParams createOpenParams() {
        SQLiteDatabase.OpenParams params = new SQLiteDatabase.OpenParams.Builder()
                .setSynchronousMode(SYNCHRONOUS_MODE).build();
        return params;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug(LOG_TAG, "createTable");
        if (db == null) {
            return;
        }
        createDownloadTable(db);
    }

    /**
     * Any downgrade discards all download and fragment rows instead of trying to migrate them.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int from, int to) {
        LogUtil
                .logInfo(
                        LOG_TAG,
                        "downloads database from version " + from + " to " + to
                                + ", which will destroy all old data");
        // db is used here without the null check that onCreate and onUpgrade make.
        rebuildTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }
        LogUtil.logInfo(LOG_TAG, "onUpgrade newversion =" + newVersion);
        upgradeTables(db, oldVersion, newVersion);
    }

    /*
     * On failure the tables are dropped and created again.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logInfo("HnUpdateService", "upgradeTables from " + oldVersion + " to " + newVersion);
        // Steps forward one schema version at a time, so a device several versions behind passes
        // through each step in order.
        int version = oldVersion;
        while (version < newVersion) {
            try {
                switch (version) {
                    // Version 1 had only the download table, so this step adds the fragment table
                    // and the extend4 to extend6 columns that version 2 creates directly.
                    case VERSION_ONE_BASE:
                        createFragmentTable(db);
                        addExtendColumns(db);
                        version = VERSION_TWO;
                        break;
                    // Versions with no migration step jump straight to the target, which ends the
                    // loop.
                    default:
                        version = newVersion;
                        break;
                }
            } catch (SQLiteException e) {
                LogUtil.logError("HnUpdateService", "onUpgrade: SQLiteException, recreating Exception");
                dropTables(db);
                createDownloadTable(db);
                // Leaves the loop because the freshly created tables are already at the newest
                // version.
                break;
            }
        }
    }

    /**
     * Must match the last three columns of createDownloadTable so that upgraded and new databases
     * have the same layout.
     */
    private void addExtendColumns(SQLiteDatabase db) {
        addColumn(db, DOWNLOAD_TABLE, CourseColumn.EXTEND4.getValue(), "TEXT");
        addColumn(db, DOWNLOAD_TABLE, CourseColumn.EXTEND5.getValue(), "TEXT");
        addColumn(db, DOWNLOAD_TABLE, CourseColumn.EXTEND6.getValue(), "TEXT");
    }

    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnSuffix) {
        // Names are joined straight into the SQL, so only the fixed column constants should be
        // passed in.
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnSuffix);
    }

    /*
     * Drops all tables and creates them again, discarding the old data.
     */
    private void rebuildTables(SQLiteDatabase db) {
        try {
            LogUtil.logInfo(LOG_TAG, "downgradeTables");
            // Both the drop and the create commit together or not at all; dropTables opens its own
            // transaction, which nests inside this one.
            db.beginTransaction();
            dropTables(db);
            LogUtil.logDebug(LOG_TAG, "create new tables");
            createDownloadTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            // A failure is only logged, and endTransaction then rolls the whole rebuild back.
            LogUtil.logError(LOG_TAG, "downgradeTables-----> *** Exception");
        } finally {
            db.endTransaction();
        }
    }

    private void dropTables(SQLiteDatabase db) {
        try {
            db.beginTransaction();
            db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + FRAGMENT_TABLE);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            LogUtil.logError(LOG_TAG, "dropTable -----> *** Exception");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Also creates the fragment table, so callers that need both tables only call this.
     */
    private void createDownloadTable(SQLiteDatabase db) {
        try {

            StringBuilder sb = new StringBuilder();
            // Column order here is only a layout; code reads columns by name, and the last column
            // ends with " TEXT);" instead of the shared suffix.
            sb.append("CREATE TABLE IF NOT EXISTS ").append(DOWNLOAD_TABLE).append("(")
                    .append(CourseColumn.TASK_NAME.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.VERSION_ID.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.FULL_FILE_NAME.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.DOWNLOAD_URL.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.SPARE_DOWNLOAD_URL.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.BETA_POST_ENTITY.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.BETA_BL_HEADER.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.PACKAGE_CHECK_SUM.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.SIZE.getValue()).append(INTEGER_COLUMN_SUFFIX)
                    .append(CourseColumn.DOWNLOAD_STATUS.getValue()).append(INTEGER_COLUMN_SUFFIX)
                    .append(CourseColumn.RETRY_COUNT.getValue()).append(INTEGER_COLUMN_SUFFIX)
                    .append(CourseColumn.DOWNLOAD_SIZE.getValue()).append(INTEGER_COLUMN_SUFFIX)
                    .append(CourseColumn.PAUSE_REASON.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.FAIL_REASON.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.WIFI_TO_MOBILE_PAUSED.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.VERSION_TYPE.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.EXTEND2.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.EXTEND3.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.EXTEND4.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.EXTEND5.getValue()).append(TEXT_COLUMN_SUFFIX)
                    .append(CourseColumn.EXTEND6.getValue()).append(" TEXT);");
            db.execSQL(sb.toString());
            createFragmentTable(db);
            LogUtil.logInfo(LOG_TAG, "DB_TABLE:" + DOWNLOAD_TABLE + " created!!");
        } catch (SQLiteException ex) {
            LogUtil.logError(LOG_TAG, "couldn't create table in downloads database");
            // Rethrown so upgradeTables and onCreate callers still see the failure after it is
            // logged.
            throw ex;
        }
    }

    /**
     * Creates the fragment table: id, version, start, end, status,
     * downloaded size, dispatch url, chunk index and extend columns .
     */
    private void createFragmentTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets the upgrade path and createDownloadTable both call this without
        // failing when the table is already there.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(FRAGMENT_TABLE).append("(")
                .append(FragmentCourseColumn.ID.getValue()).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(FragmentCourseColumn.VERSION_ID.getValue()).append(TEXT_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.FRAGMENT_START.getValue()).append(INTEGER_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.FRAGMENT_END.getValue()).append(INTEGER_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.FRAGMENT_STATUS.getValue()).append(INTEGER_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.FRAGMENT_DOWNLOADED_SIZE.getValue()).append(INTEGER_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.DISPATCH_DOWNLOAD_URL.getValue()).append(INTEGER_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.FRAGMENT_CHUNK_INDEX.getValue()).append(" TEXT UNIQUE, ")
                .append(FragmentCourseColumn.EXTEND.getValue()).append(TEXT_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.EXTEND1.getValue()).append(INTEGER_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.EXTEND2.getValue()).append(INTEGER_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.EXTEND3.getValue()).append(TEXT_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.EXTEND4.getValue()).append(TEXT_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.EXTEND5.getValue()).append(TEXT_COLUMN_SUFFIX)
                .append(FragmentCourseColumn.EXTEND6.getValue()).append(" TEXT);");
        db.execSQL(sb.toString());
        LogUtil.logInfo(LOG_TAG, "DB_TABLE:" + FRAGMENT_TABLE + " created!!");
    }

    /**
     * Download data column .
     */
    public enum CourseColumn {
        /**
         * Task name in the CourseColumn table .
         */
        TASK_NAME("task_name"),

        /**
         * Download task ID in the CourseColumn table .
         */
        VERSION_ID("version_id"),

        /**
         * File name in the CourseColumn table .
         */
        FULL_FILE_NAME("full_file_name"),

        /**
         * File download URL in the CourseColumn table .
         */
        DOWNLOAD_URL("download_url"),

        /**
         * File spare download URL in the CourseColumn table .
         */
        SPARE_DOWNLOAD_URL("spare_download_url"),

        /**
         * File download size in the CourseColumn table .
         */
        SIZE("size"),

        /**
         * File download status in the CourseColumn table .
         */
        DOWNLOAD_STATUS("download_status"),

        /**
         * File already download size in the CourseColumn table .
         */
        DOWNLOAD_SIZE("download_size"),

        /**
         * File pause reason in the CourseColumn table .
         */
        PAUSE_REASON("pause_reson"),

        /**
         * File download fail reason in the CourseColumn table .
         */
        FAIL_REASON("fail_reason"),

        /**
         * File download retry count in the CourseColumn table .
         */
        RETRY_COUNT("retry_count"),

        /**
         * Beta post entity in the CourseColumn table.
         */
        BETA_POST_ENTITY("beta_post_entity"),

        /**
         * Beta bl header in the CourseColumn table.
         */
        BETA_BL_HEADER("beta_bl_header"),

        /**
         * full packet verify value in the CourseColumn table.
         */
        PACKAGE_CHECK_SUM("package_check_sum"),

        /**
         * wifi to mobile paused in the CourseColumn table.
         */
        WIFI_TO_MOBILE_PAUSED("extend"),

        /**
         * version type in the CourseColumn table.
         */
        VERSION_TYPE("extend1"),

        /**
         * extend2 in the CourseColumn table.
         */
        EXTEND2("extend2"),

        /**
         * extend3 in the CourseColumn table.
         */
        EXTEND3("extend3"),

        /**
         * extend4 in the CourseColumn table.
         */
        EXTEND4("extend4"),

        /**
         * extend5 in the CourseColumn table.
         */
        EXTEND5("extend5"),

        /**
         * extend6 in the CourseColumn table.
         */
        EXTEND6("extend6");

        /**
         * These strings are stored column names; renaming one breaks reads of existing databases
         * unless a migration step is added.
         */
        private final String value;

        CourseColumn(String columnName) {
            this.value = columnName;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * fragment data column .
     */
    public enum FragmentCourseColumn {
        /**
         * ID in the FragmentCourseColumn table .
         */
        ID("id"),

        /**
         * Download task ID in the FragmentCourseColumn table .
         */
        VERSION_ID("version_id"),

        /**
         * Fragment start offset in the FragmentCourseColumn table .
         */
        FRAGMENT_START("fragment_start"),

        /**
         * Fragment end offset in the FragmentCourseColumn table .
         */
        FRAGMENT_END("fragment_end"),

        /**
         * Fragment status in the FragmentCourseColumn table .
         */
        FRAGMENT_STATUS("fragment_status"),

        /**
         * File already download size in the FragmentCourseColumn table .
         */
        FRAGMENT_DOWNLOADED_SIZE("fragment_downloaded_size"),

        /**
         * download task chunkIndex in the FragmentCourseColumn table .
         */
        FRAGMENT_CHUNK_INDEX("fragment_chunk_index"),

        /**
         * dispatch download URL in the FragmentCourseColumn table .
         */
        DISPATCH_DOWNLOAD_URL("dispatch_download_url"),

        /**
         * extend in the FragmentCourseColumn table .
         */
        EXTEND("extend"),

        /**
         * extend1 in the FragmentCourseColumn table .
         */
        EXTEND1("extend1"),

        /**
         * extend2 in the FragmentCourseColumn table .
         */
        EXTEND2("extend2"),

        /**
         * extend3 in the FragmentCourseColumn table .
         */
        EXTEND3("extend3"),

        /**
         * extend4 in the FragmentCourseColumn table .
         */
        EXTEND4("extend4"),

        /**
         * extend5 in the FragmentCourseColumn table .
         */
        EXTEND5("extend5"),

        /**
         * extend6 in the FragmentCourseColumn table .
         */
        EXTEND6("extend6");

        /**
         * Column names in the fragment table; ID is assigned by SQLite through AUTOINCREMENT.
         */
        private final String value;

        FragmentCourseColumn(String columnName) {
            this.value = columnName;
        }

        public String getValue() {
            return value;
        }
    }
}
