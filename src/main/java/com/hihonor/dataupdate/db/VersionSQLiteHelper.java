/*
 * Creates and versions an SQLite file holding two tables. The versionInfo table keeps one row per
 * item, keyed by item_id. The multi-package table keys its rows by an auto-increment id. Both
 * CREATE statements take their column names from the CourseColumn enum, so renaming a constant's
 * value changes the schema. Files below version 2 are rebuilt, later versions are migrated one
 * step at a time, and any downgrade drops both tables and recreates them empty. The database is
 * opened with synchronous mode FULL.
 */
package com.hihonor.dataupdate.db;

import static com.hihonor.dataupdate.db.VersionSQLiteHelper.CourseColumn.*;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.basemodule.log.LogUtil;

public class VersionSQLiteHelper extends SQLiteOpenHelper {
    public static final String TAG = "VersionSQLiteHelper";
    /**
     * Also serves as the content provider's URI path, so renaming it changes which URI the
     * provider matches.
     */
    public static final String TABLE_VERSION_INFO = "versionInfo";
    public static final String TABLE_MULTI_PACKAGE_INFO = "multi_package_Info";
    private static final String DATABASE_NAME = "versionInfo.db";
    /**
     * Each type fragment ends with a comma and space so column definitions can be chained. The
     * last column of each statement is written as plain " TEXT" to close the list without a
     * trailing comma.
     */
    private static final String TEXT_TYPE = " TEXT, ";
    private static final String INTEGER_TYPE = " INTEGER, ";
    private static final String BIGINT_TYPE = " BIGINT, ";
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;

    public VersionSQLiteHelper(Context context) {
        // VERSION_3 is the current schema version. Opening a file stamped with a lower version
        // runs onUpgrade, and a higher one runs onDowngrade.
        super(context, DATABASE_NAME, VERSION_3, buildOpenParams());
        LogUtil.logInfo(TAG, "DownloadSQLiteHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "createTable");
        if (db == null) {
            return;
        }
        // A fresh install gets both tables, which is the same schema an upgraded file ends up
        // with.
        createVersionInfoTable(db);
        createMultiPackageTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) {
            return;
        }
        // Files older than version 2 lose their version rows: versionInfo is dropped and recreated
        // empty. The multi-package table is not dropped on this path; its IF NOT EXISTS statement
        // simply adds it.
        if (oldVersion < VERSION_2) {
            dropVersionInfoTable(db);
            createVersionInfoTable(db);
            createMultiPackageTable(db);
            return;
        }
        // From version 2 upward, existing rows are kept and only the missing pieces are added.
        migrateTables(db, oldVersion, newVersion);
    }

    /**
     * Walks from oldVersion toward newVersion one step per known case. For example, going from 2
     * to 3 runs the VERSION_2 case once, creating the multi-package table, after which version
     * equals 3 and the loop stops. A version with no case jumps straight to newVersion, so the
     * loop always ends.
     */
    private void migrateTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        while (version < newVersion) {
            switch (version) {
                case VERSION_2:
                    createMultiPackageTable(db);
                    version += 1;
                    break;
                default:
                    version = newVersion;
                    break;
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade never tries to migrate data: whatever the two versions are, the tables are
        // rebuilt empty.
        LogUtil.logInfo(
                TAG,
                "downloads database from version "
                        + oldVersion
                        + " to "
                        + newVersion
                        + ", which will destroy all old data");
        downgradeTables(db);
    }

    private void downgradeTables(SQLiteDatabase db) {
        try {
            LogUtil.logInfo(TAG, "downgradeTables");
            // The drops and creates run in one transaction, committed only if
            // setTransactionSuccessful is reached. Each helper catches and logs its own SQL
            // errors, so a failed statement does not stop the commit of the others.
            db.beginTransaction();
            dropVersionInfoTable(db);
            dropMultiPackageTable(db);
            LogUtil.logDebug(TAG, "create new tables");
            createVersionInfoTable(db);
            createMultiPackageTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.logError(TAG, "downgradeTables-----> *** Exception");
        } finally {
            // Runs on every path; if setTransactionSuccessful was not reached, the transaction is
            // rolled back instead of committed.
            db.endTransaction();
        }
    }

    private void dropVersionInfoTable(SQLiteDatabase db) {
        try {
            // IF EXISTS turns the drop into a no-op on a file where the table was never created,
            // so no error is raised there.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_VERSION_INFO);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "dropTable -----> *** Exception");
        }
    }

    private void dropMultiPackageTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MULTI_PACKAGE_INFO);
        } catch (SQLException e) {
            LogUtil.logError(TAG, "dropTable -----> *** Exception");
        }
    }

    private void createVersionInfoTable(SQLiteDatabase db) {
        String sql;
        try {
            // item_id is the primary key, so a second row with the same item_id is rejected. IF
            // NOT EXISTS lets this statement run again on an existing file without failing.
            // DIALOG_SWITCH, DATA_DISPATCH_DOWNLOAD_URL and SHOW_NOTIFICATION occupy the extend,
            // extend1 and extend2 columns.
            sql =
                    "CREATE TABLE IF NOT EXISTS "
                            + TABLE_VERSION_INFO
                            + "("
                            + ITEM_ID.getValue()
                            + " TEXT PRIMARY KEY, "
                            + TYPE.getValue()
                            + TEXT_TYPE
                            + SUB_TYPE.getValue()
                            + TEXT_TYPE
                            + BRANCH.getValue()
                            + TEXT_TYPE
                            + VERSION_NUMBER.getValue()
                            + TEXT_TYPE
                            + VERSION_STATUS.getValue()
                            + INTEGER_TYPE
                            + DISPLAY_VERSION.getValue()
                            + TEXT_TYPE
                            + DATA_DOWNLOAD_URL.getValue()
                            + TEXT_TYPE
                            + CREATE_TIME.getValue()
                            + TEXT_TYPE
                            + HASH.getValue()
                            + TEXT_TYPE
                            + VERSION_ID.getValue()
                            + TEXT_TYPE
                            + LOCAL_VERSION_ID.getValue()
                            + TEXT_TYPE
                            + SPACE_OCCUPY_FILE_PATH.getValue()
                            + TEXT_TYPE
                            + STORE_PATH.getValue()
                            + TEXT_TYPE
                            + BYTE_SIZE.getValue()
                            + BIGINT_TYPE
                            + FILE_NAME.getValue()
                            + TEXT_TYPE
                            + UPDATE_MODE.getValue()
                            + INTEGER_TYPE
                            + VERSION_PACKAGE_TYPE.getValue()
                            + INTEGER_TYPE
                            + AUTO_UPDATE_TYPE.getValue()
                            + INTEGER_TYPE
                            + BL_ADDITIONAL_INFO.getValue()
                            + TEXT_TYPE
                            + DOWNLOAD_SIZE.getValue()
                            + BIGINT_TYPE
                            + CLASSIFY.getValue()
                            + TEXT_TYPE
                            + BATTERY_THRESHOLD.getValue()
                            + INTEGER_TYPE
                            + TEMPERATURE_THRESHOLD.getValue()
                            + INTEGER_TYPE
                            + CHANG_LOG_URL.getValue()
                            + TEXT_TYPE
                            + CALL_PROCESS_NAME.getValue()
                            + TEXT_TYPE
                            + INSTALL_TIME_OUT.getValue()
                            + INTEGER_TYPE
                            + NEED_RESTART.getValue()
                            + INTEGER_TYPE
                            + CFG_DIR.getValue()
                            + TEXT_TYPE
                            + INSTALL_LOCATION.getValue()
                            + TEXT_TYPE
                            + PRESET_DIR.getValue()
                            + TEXT_TYPE
                            + COMPATIBLE_VERSION.getValue()
                            + TEXT_TYPE
                            + DOWNLOAD_RETRY_COUNT.getValue()
                            + INTEGER_TYPE
                            + INSTALL_RETRY_COUNT.getValue()
                            + INTEGER_TYPE
                            + CURRENT_VERSION.getValue()
                            + TEXT_TYPE
                            + INSTALL_SPACE.getValue()
                            + BIGINT_TYPE
                            + APK_PACKAGE_NAME.getValue()
                            + TEXT_TYPE
                            + INSTALL_STEP.getValue()
                            + INTEGER_TYPE
                            + PACKAGE_CLASSIFY.getValue()
                            + TEXT_TYPE
                            + REMIND_POLICY.getValue()
                            + TEXT_TYPE
                            + DIALOG_SWITCH.getValue()
                            + TEXT_TYPE
                            + DATA_DISPATCH_DOWNLOAD_URL.getValue()
                            + TEXT_TYPE
                            + SHOW_NOTIFICATION.getValue()
                            + TEXT_TYPE
                            + EXTEND3.getValue()
                            + " TEXT"
                            + ");";
            // A failure is logged and swallowed. onCreate therefore still goes on to the second
            // table, and the caller sees no exception.
            db.execSQL(sql);
            LogUtil.logInfo(TAG, "DB_TABLE:" + TABLE_VERSION_INFO + " created!!");
        } catch (SQLiteException e) {
            LogUtil.logError(
                    TAG,
                    "couldn't create table in "
                            + TABLE_VERSION_INFO
                            + " database"
                            + e.getMessage());
        }
    }

    private void createMultiPackageTable(SQLiteDatabase db) {
        String sql;
        try {
            // Unlike versionInfo, this table does not key on item_id, so several rows may share
            // one; the autoincrement id tells them apart. Its column set is a subset of
            // versionInfo's, plus extend4 to extend6.
            sql =
                    "CREATE TABLE IF NOT EXISTS "
                            + TABLE_MULTI_PACKAGE_INFO
                            + "("
                            + ID.getValue()
                            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + CREATE_TIME.getValue()
                            + TEXT_TYPE
                            + ITEM_ID.getValue()
                            + TEXT_TYPE
                            + VERSION_ID.getValue()
                            + TEXT_TYPE
                            + VERSION_NUMBER.getValue()
                            + TEXT_TYPE
                            + VERSION_STATUS.getValue()
                            + INTEGER_TYPE
                            + DATA_DOWNLOAD_URL.getValue()
                            + TEXT_TYPE
                            + DATA_DISPATCH_DOWNLOAD_URL.getValue()
                            + TEXT_TYPE
                            + HASH.getValue()
                            + TEXT_TYPE
                            + SPACE_OCCUPY_FILE_PATH.getValue()
                            + TEXT_TYPE
                            + STORE_PATH.getValue()
                            + TEXT_TYPE
                            + BYTE_SIZE.getValue()
                            + BIGINT_TYPE
                            + FILE_NAME.getValue()
                            + TEXT_TYPE
                            + VERSION_PACKAGE_TYPE.getValue()
                            + INTEGER_TYPE
                            + DOWNLOAD_SIZE.getValue()
                            + BIGINT_TYPE
                            + INSTALL_SPACE.getValue()
                            + BIGINT_TYPE
                            + INSTALL_STEP.getValue()
                            + INTEGER_TYPE
                            + EXTEND3.getValue()
                            + TEXT_TYPE
                            + EXTEND4.getValue()
                            + TEXT_TYPE
                            + EXTEND5.getValue()
                            + TEXT_TYPE
                            + EXTEND6.getValue()
                            + " TEXT"
                            + ");";
            // As with the other table, an SQLiteException here is only logged, so onCreate,
            // onUpgrade and the downgrade transaction carry on.
            db.execSQL(sql);
            LogUtil.logInfo(TAG, "DB_TABLE:" + TABLE_MULTI_PACKAGE_INFO + " created!!");
        } catch (SQLiteException e) {
            LogUtil.logError(
                    TAG,
                    "couldn't create table in "
                            + TABLE_VERSION_INFO
                            + " database"
                            + e.getMessage());
        }
    }

    private static SQLiteDatabase.OpenParams buildOpenParams() {
        // FULL synchronous mode makes SQLite sync to storage at each critical moment, trading
        // write speed for durability if the device loses power.
        return new SQLiteDatabase.OpenParams.Builder()
                .setSynchronousMode("FULL")
                .build();
    }

    /**
     * Maps each column constant to its SQL column name, and both CREATE statements are built from
     * these values. Several constants store data under generic names: HASH uses md5,
     * BL_ADDITIONAL_INFO uses additional_info, and DIALOG_SWITCH, DATA_DISPATCH_DOWNLOAD_URL and
     * SHOW_NOTIFICATION use extend, extend1 and extend2.
     */
    public enum CourseColumn {
        VERSION_ID("version_id"),
        VERSION_NUMBER("version_number"),
        VERSION_STATUS("version_status"),
        DISPLAY_VERSION("display_version"),
        DATA_DOWNLOAD_URL("data_download_url"),
        CREATE_TIME("create_time"),
        HASH("md5"),
        TYPE("type"),
        SUB_TYPE("sub_type"),
        BRANCH("branch"),
        ITEM_ID("item_id"),
        /**
         * Used only as the multi-package table's autoincrement primary key; versionInfo has no
         * such column.
         */
        ID("id"),
        STORE_PATH("store_path"),
        BYTE_SIZE("byte_size"),
        FILE_NAME("file_name"),
        UPDATE_MODE("update_mode"),
        VERSION_PACKAGE_TYPE("version_package_type"),
        AUTO_UPDATE_TYPE("auto_update_type"),
        BL_ADDITIONAL_INFO("additional_info"),
        DOWNLOAD_SIZE("download_size"),
        CLASSIFY("classify"),
        BATTERY_THRESHOLD("battery_threshold"),
        TEMPERATURE_THRESHOLD("temperature_threshold"),
        CHANG_LOG_URL("chang_log_url"),
        CALL_PROCESS_NAME("call_process_name"),
        INSTALL_TIME_OUT("install_time_out"),
        NEED_RESTART("need_restart"),
        CFG_DIR("cfg_dir"),
        INSTALL_LOCATION("install_location"),
        PRESET_DIR("preset_dir"),
        COMPATIBLE_VERSION("compatible_version"),
        DOWNLOAD_RETRY_COUNT("download_retry_count"),
        INSTALL_RETRY_COUNT("install_retry_count"),
        CURRENT_VERSION("current_version"),
        INSTALL_SPACE("install_space"),
        APK_PACKAGE_NAME("apk_package_name"),
        INSTALL_STEP("install_step"),
        PACKAGE_CLASSIFY("package_classify"),
        REMIND_POLICY("remind_policy"),
        LOCAL_VERSION_ID("local_version_id"),
        SPACE_OCCUPY_FILE_PATH("space_occupy_file_path"),
        /**
         * These values are the physical column names in existing files. Changing one would create
         * a new column only on fresh installs or downgrades, because no upgrade step renames
         * columns.
         */
        DIALOG_SWITCH("extend"),
        DATA_DISPATCH_DOWNLOAD_URL("extend1"),
        SHOW_NOTIFICATION("extend2"),
        EXTEND3("extend3"),
        EXTEND4("extend4"),
        EXTEND5("extend5"),
        EXTEND6("extend6");

        final private String value;

        CourseColumn(final String newValue) {
            value = newValue;
        }

        public String getValue() {
            return value;
        }
    }

}
