/*
 * Serves three SQLite tables, firmware, device and report, through content URIs under the
 * authority "accessory". A static UriMatcher turns each bare table path into a match code, and
 * insert, query, update and delete switch on that code to pick a table. Before running, query and
 * update pass the selection and that table's column-name set to
 * NetworkStateChecker.checkSelection. onCreate only builds the DatabaseHelper. The first read or
 * write opens the database, and the helper then creates the tables, runs the stepwise column
 * migration, or drops and rebuilds everything on a downgrade.
 */
package com.hihonor.accessory.provider.model;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.hihonor.accessory.provider.model.AccessoryContract.DeviceColumns;
import com.hihonor.accessory.provider.model.AccessoryContract.FirmwareColumns;
import com.hihonor.accessory.provider.model.AccessoryContract.ReportColumns;
import com.hihonor.android.tallavex.provider.NetworkStateChecker;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import util.DatabaseConfig;

import java.util.HashSet;

/**
 * 配件升级状态库的 ContentProvider,用于在不同进程之间共享配件升级信息。
 */
public final class AccessoryProvider extends ContentProvider {
    /**
     * {@code firmware} {@link Uri} 的匹配码
     */
    public static final int MATCH_FIRMWARE = 1;

    /**
     * {@code device} {@link Uri} 的匹配码
     */
    public static final int MATCH_DEVICE = 2;

    /**
     * {@code report} {@link Uri} 的匹配码
     */
    public static final int MATCH_REPORT = 3;

    /**
     * File name given to SQLiteOpenHelper, which resolves it in the app's default database
     * directory.
     */
    private static final String DB_NAME = "accessory.db";

    /**
     * 数据库基础版本
     */
    private static final int BASE_VERSION = 100;

    /**
     * 最老的兼容版本号
     */
    private static final int MIN_VERSION = BASE_VERSION;
    /**
     * Version whose migration step adds first_pair_time to the device table; upgradeTables moves a
     * version-100 database to this version.
     */
    private static final int VERSION_ADD_FIRST_PAIR_TIME = 101;
    /**
     * Version whose step adds ota_mode to the firmware table; it is the current value of
     * DATABASE_VERSION, so any stored version below 102 triggers onUpgrade. A further schema
     * change needs a new constant, a new case in upgradeTables, the column in createTables and the
     * name in the matching column array.
     */
    private static final int VERSION_ADD_OTA_MODE = 102;
    /**
     * Table names, which are also the URI paths registered in URI_MATCHER.
     */
    private static final String TABLE_FIRMWARE = "firmware";
    private static final String TABLE_DEVICE = "device";
    private static final String TABLE_REPORT = "report";
    /**
     * 当前数据库版本
     */
    private static final int DATABASE_VERSION = VERSION_ADD_OTA_MODE;

    /**
     * Shared by every instance and filled once by the static block below with the three paths
     * under authority "accessory".
     */
    public static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Column names that the second static block copies into FIRMWARE_COLUMN_SET; keep this list in
     * step with the firmware CREATE TABLE statement.
     */
    private static final String[] FIRMWARE_COLUMNS = {
        FirmwareColumns.TASK_ID,
        FirmwareColumns.DEVICE_ID,
        FirmwareColumns.OTA_MODE,
        FirmwareColumns.DEVICE_MAC,
        FirmwareColumns.EXTENDS1,
        FirmwareColumns.EXTENDS2,
        FirmwareColumns.EXTENDS3,
        FirmwareColumns.EXTENDS4,
        FirmwareColumns.EXTENDS5,
        FirmwareColumns.EXTENDS6,
        FirmwareColumns.FW_CHANGELOG_HASH,
        FirmwareColumns.FW_CHANGELOG_SIZE,
        FirmwareColumns.FW_CHANGELOG_URL,
        FirmwareColumns.FW_CREATE_TIME,
        FirmwareColumns.FW_DESCRIPTION,
        FirmwareColumns.FW_DOWNLOAD_URL,
        FirmwareColumns.FW_DST_PATH,
        FirmwareColumns.FW_FEATURE,
        FirmwareColumns.FW_VERSION_TYPE,
        FirmwareColumns.AUTO_UPDATE,
        FirmwareColumns.FW_HASH,
        FirmwareColumns.FW_NAME,
        FirmwareColumns.FW_OPERATION,
        FirmwareColumns.FW_SIZE,
        FirmwareColumns.FW_SRC_PATH,
        FirmwareColumns.FW_STATE,
        FirmwareColumns.FW_DOWNLOAD_PROGRESS,
        FirmwareColumns.FW_INSTALL_PROGRESS,
        FirmwareColumns.FW_FILE_NAME,
        FirmwareColumns.FW_VERSION_TYPE,
        FirmwareColumns.FW_STORE_PATH,
        FirmwareColumns.FW_VERSION,
        FirmwareColumns.FW_VERSION_ID,
        FirmwareColumns.RECORD_ID
    };
    /**
     * Device table names for DEVICE_COLUMN_SET, listed in a different order from the CREATE TABLE
     * statement; the order has no effect once they are in the set.
     */
    private static final String[] DEVICE_COLUMNS = {
        DeviceColumns.DEVICE_CONNECT_STATE,
        DeviceColumns.DEVICE_ID,
        DeviceColumns.DEVICE_CATEGORY,
        DeviceColumns.DEVICE_MAC,
        DeviceColumns.DEVICE_NAME,
        DeviceColumns.DEVICE_GENERAL_NAME,
        DeviceColumns.DEVICE_POLLING_TIME,
        DeviceColumns.FIRST_PAIR_TIME,
        DeviceColumns.DEVICE_VERSION,
        DeviceColumns.DEVICE_VERSION_SIZE,
        DeviceColumns.FW_PACKAGE_TYPE,
        DeviceColumns.FW_AUTH_RESPONSE,
        DeviceColumns.DIALOG_REMIND_TIME,
        DeviceColumns.DIALOG_REMIND_TIMES,
        DeviceColumns.AUTO_UPDATE_SWITCH,
        DeviceColumns.AUTO_UPDATE_MODE,
        DeviceColumns.AUTO_UPDATE_CHOOSE,
        DeviceColumns.LAST_UPDATE_VERSION_LIST,
        DeviceColumns.RECORD_ID,
        DeviceColumns.EXTENDS1,
        DeviceColumns.EXTENDS2,
        DeviceColumns.EXTENDS3,
        DeviceColumns.EXTENDS4,
        DeviceColumns.EXTENDS5,
        DeviceColumns.EXTENDS6
    };
    /**
     * Report table names for REPORT_COLUMN_SET, with dl_form under its contract name.
     */
    private static final String[] REPORT_COLUMNS = {
        ReportColumns.RECORD_ID,
        ReportColumns.DEVICE_MAC,
        ReportColumns.OPERATE_TYPE,
        ReportColumns.DEVICE_ID,
        ReportColumns.UDID,
        ReportColumns.CLIENT_VERSION,
        ReportColumns.VERSION_ID,
        ReportColumns.DESC_INFO,
        ReportColumns.APP_ID,
        ReportColumns.DEVICE_NAME,
        ReportColumns.FIRMWARE_VERSION,
        ReportColumns.START_TIME,
        ReportColumns.END_TIME,
        ReportColumns.DL_SIZE,
        ReportColumns.IS_INTERRUPT,
        ReportColumns.HASH_CODE,
        ReportColumns.STATUS_CODE,
        ReportColumns.DL_FORM,
        ReportColumns.DL_DOMAIN,
        ReportColumns.DL_PATH,
        ReportColumns.PROTOCOL,
        ReportColumns.SERVER_IP,
        ReportColumns.TOTAL_TIME,
        ReportColumns.PACKAGE_NAME,
        ReportColumns.PACKAGE_VERSION_CODE,
        ReportColumns.EXTENDS1,
        ReportColumns.EXTENDS2,
        ReportColumns.EXTENDS3,
        ReportColumns.EXTENDS4,
        ReportColumns.EXTENDS5,
        ReportColumns.EXTENDS6
    };

    static {
        URI_MATCHER.addURI("accessory", TABLE_FIRMWARE, MATCH_FIRMWARE);
        URI_MATCHER.addURI("accessory", TABLE_DEVICE, MATCH_DEVICE);
        URI_MATCHER.addURI("accessory", TABLE_REPORT, MATCH_REPORT);
    }

    /**
     * Built from the arrays above by the next static block and only read afterwards, each one
     * passed to checkSelection for its own table.
     */
    private static HashSet<String> FIRMWARE_COLUMN_SET;
    private static HashSet<String> DEVICE_COLUMN_SET;
    private static HashSet<String> REPORT_COLUMN_SET;
    /**
     * Assigned in onCreate; every data method uses it without a null check, relying on the
     * framework calling onCreate first.
     */
    private SQLiteOpenHelper dbHelper = null;

    static {
        // Capacity 64 with the default 0.75 load factor gives a resize threshold of 48, above the
        // length of every array, so none of the sets rehashes while filling. This block must stay
        // below the array declarations, because Java rejects a simple-name reference to a static
        // field before its declaration.
        FIRMWARE_COLUMN_SET = new HashSet<>(64);
        for (int index = 0; index < FIRMWARE_COLUMNS.length; index++) {
            FIRMWARE_COLUMN_SET.add(FIRMWARE_COLUMNS[index]);
        }
        DEVICE_COLUMN_SET = new HashSet<>(64);
        for (int index = 0; index < DEVICE_COLUMNS.length; index++) {
            DEVICE_COLUMN_SET.add(DEVICE_COLUMNS[index]);
        }
        REPORT_COLUMN_SET = new HashSet<>(64);
        for (int index = 0; index < REPORT_COLUMNS.length; index++) {
            REPORT_COLUMN_SET.add(REPORT_COLUMNS[index]);
        }
    }

    /**
     * Runs ALTER TABLE ... ADD COLUMN with the names concatenated into the SQL, and SQLite fills
     * the new column with NULL in every existing row. Both callers pass a contract column constant
     * and a literal type.
     */
    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    /**
     * Creates all three tables at the current schema in one pass, already including
     * first_pair_time and ota_mode, so a fresh version-102 database never runs the migration
     * steps. Each migration step must therefore add a column with the same name and type as here,
     * or upgraded and fresh databases would differ. Any SQLException is logged and rethrown.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            // _id is INTEGER PRIMARY KEY AUTOINCREMENT, which makes SQLite keep its internal
            // sqlite_sequence table and never reuse the ids of deleted rows.
            String createSqlFirmware = "CREATE TABLE " + TABLE_FIRMWARE + "(" + FirmwareColumns.RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + FirmwareColumns.TASK_ID + " INTEGER, " + FirmwareColumns.DEVICE_ID + " TEXT, " + FirmwareColumns.DEVICE_MAC + " TEXT, " + FirmwareColumns.OTA_MODE + " BOOLEAN, " + FirmwareColumns.FW_CHANGELOG_HASH + " TEXT, " + FirmwareColumns.FW_CHANGELOG_SIZE + " BIGINT, " + FirmwareColumns.FW_CHANGELOG_URL + " TEXT, " + FirmwareColumns.FW_CREATE_TIME + " TEXT, " + FirmwareColumns.FW_DESCRIPTION + " TEXT, " + FirmwareColumns.FW_DOWNLOAD_URL + " TEXT, " + FirmwareColumns.FW_DST_PATH + " TEXT, " + FirmwareColumns.FW_FEATURE + " TEXT, " + FirmwareColumns.FW_VERSION_TYPE + " TEXT, " + FirmwareColumns.AUTO_UPDATE + " BOOLEAN, " + FirmwareColumns.FW_HASH + " TEXT, " + FirmwareColumns.FW_NAME + " TEXT, " + FirmwareColumns.FW_OPERATION + " TEXT, " + FirmwareColumns.FW_SIZE + " BIGINT, " + FirmwareColumns.FW_SRC_PATH + " TEXT, " + FirmwareColumns.FW_STATE + " INTEGER, " + FirmwareColumns.FW_DOWNLOAD_PROGRESS + " INTEGER, " + FirmwareColumns.FW_INSTALL_PROGRESS + " INTEGER, " + FirmwareColumns.FW_FILE_NAME + " TEXT, " + FirmwareColumns.FW_STORE_PATH + " TEXT, " + FirmwareColumns.FW_VERSION + " TEXT, " + FirmwareColumns.FW_VERSION_ID + " TEXT, " + FirmwareColumns.EXTENDS1 + " TEXT, " + FirmwareColumns.EXTENDS2 + " TEXT, " + FirmwareColumns.EXTENDS3 + " TEXT, " + FirmwareColumns.EXTENDS4 + " TEXT, " + FirmwareColumns.EXTENDS5 + " TEXT, " + FirmwareColumns.EXTENDS6 + " TEXT" + ");";
            db.execSQL(createSqlFirmware);
            OucLog.debug("ACC_OUC", "FIRMWARE_TABLE:" + TABLE_FIRMWARE + " created!!");
            // The time columns here are BIGINT and dialog_remind_times is INT; SQLite gives both
            // INTEGER affinity.
            String createSqlDevice = "CREATE TABLE " + TABLE_DEVICE + "(" + DeviceColumns.RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + DeviceColumns.DEVICE_CONNECT_STATE + " INTEGER," + DeviceColumns.DEVICE_POLLING_TIME + " BIGINT," + DeviceColumns.FIRST_PAIR_TIME + " BIGINT," + DeviceColumns.DEVICE_ID + " TEXT, " + DeviceColumns.DEVICE_CATEGORY + " TEXT, " + DeviceColumns.DEVICE_MAC + " TEXT, " + DeviceColumns.DEVICE_NAME + " TEXT, " + DeviceColumns.DEVICE_GENERAL_NAME + " TEXT, " + DeviceColumns.DEVICE_VERSION + " TEXT, " + DeviceColumns.DEVICE_VERSION_SIZE + " BIGINT, " + DeviceColumns.FW_PACKAGE_TYPE + " TEXT, " + DeviceColumns.FW_AUTH_RESPONSE + " TEXT, " + DeviceColumns.DIALOG_REMIND_TIME + " BIGINT, " + DeviceColumns.DIALOG_REMIND_TIMES + " INT, " + DeviceColumns.AUTO_UPDATE_MODE + " TEXT, " + DeviceColumns.AUTO_UPDATE_CHOOSE + " TEXT, " + DeviceColumns.LAST_UPDATE_VERSION_LIST + " TEXT, " + DeviceColumns.AUTO_UPDATE_SWITCH + " BOOLEAN, " + DeviceColumns.EXTENDS1 + " TEXT, " + DeviceColumns.EXTENDS2 + " TEXT, " + DeviceColumns.EXTENDS3 + " TEXT, " + DeviceColumns.EXTENDS4 + " TEXT, " + DeviceColumns.EXTENDS5 + " TEXT, " + DeviceColumns.EXTENDS6 + " TEXT" + ");";
            db.execSQL(createSqlDevice);
            OucLog.debug("ACC_OUC", "DEVICE_TABLE:" + TABLE_DEVICE + " created!!");
            // In the report table dl_size is TEXT, while total_time, status_code, is_interrupt and
            // operate_type are INTEGER.
            String createSqlReport = "CREATE TABLE " + TABLE_REPORT + "(" + ReportColumns.RECORD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + ReportColumns.OPERATE_TYPE + " INTEGER, " + ReportColumns.DEVICE_MAC + " TEXT, " + ReportColumns.DEVICE_ID + " TEXT, " + ReportColumns.UDID + " TEXT, " + ReportColumns.CLIENT_VERSION + " TEXT, " + ReportColumns.VERSION_ID + " TEXT, " + ReportColumns.DESC_INFO + " TEXT, " + ReportColumns.APP_ID + " TEXT, " + ReportColumns.DEVICE_NAME + " TEXT, " + ReportColumns.FIRMWARE_VERSION + " TEXT, " + ReportColumns.START_TIME + " TEXT, " + ReportColumns.END_TIME + " TEXT, " + ReportColumns.IS_INTERRUPT + " INTEGER, " + ReportColumns.HASH_CODE + " TEXT, " + ReportColumns.STATUS_CODE + " INTEGER, " + ReportColumns.DL_SIZE + " TEXT, " + ReportColumns.DL_FORM + " TEXT, " + ReportColumns.DL_DOMAIN + " TEXT, " + ReportColumns.DL_PATH + " TEXT, " + ReportColumns.PROTOCOL + " TEXT, " + ReportColumns.SERVER_IP + " TEXT, " + ReportColumns.TOTAL_TIME + " INTEGER, " + ReportColumns.PACKAGE_NAME + " TEXT, " + ReportColumns.PACKAGE_VERSION_CODE + " TEXT, " + ReportColumns.EXTENDS1 + " TEXT, " + ReportColumns.EXTENDS2 + " TEXT, " + ReportColumns.EXTENDS3 + " TEXT, " + ReportColumns.EXTENDS4 + " TEXT, " + ReportColumns.EXTENDS5 + " TEXT, " + ReportColumns.EXTENDS6 + " TEXT" + ");";
            db.execSQL(createSqlReport);
            OucLog.debug("ACC_OUC", "REPORT_TABLE:" + TABLE_REPORT + " created!!");
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "couldn't create table in accessory database");
            // Rethrown so the caller sees the failure. Within upgradeTables it reaches the
            // SQLiteException handler when the exception is of that subtype.
            throw e;
        }
    }

    /**
     * Runs on any downgrade: inside one transaction it drops every schema object whose name does
     * not start with sqlite_ and recreates the tables empty. Failures are logged, not rethrown.
     * When one occurs, setTransactionSuccessful is skipped and the finally block ends the
     * transaction without marking it successful.
     */
    private void downgradeTables(SQLiteDatabase db) {
        try {
            OucLog.info("ACC_OUC", "downgradeTables");
            db.beginTransaction();
            dropTables(db);
            OucLog.debug("ACC_OUC", "create new tables");
            createTables(db);
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            OucLog.error("ACC_OUC", "downgradeTables IllegalStateException is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "downgradeTables Exception");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads sqlite_master, which lists every table, index, view and trigger, and issues DROP
     * <type> IF EXISTS <name> for each. For example, a row of type table named device gives DROP
     * table IF EXISTS device.
     */
    private void dropTables(SQLiteDatabase db) {
        OucLog.info("ACC_OUC", "Clearing database");
        Cursor c = db.query("sqlite_master", new String[] { "type", "name" }, null, null, null, null, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                String name = c.getString(1);
                // Names starting with sqlite_ belong to SQLite itself, such as sqlite_sequence
                // created by the AUTOINCREMENT keys, and are skipped.
                if (name.startsWith("sqlite_")) {
                    continue;
                }
                // IF EXISTS keeps the statement from failing when an object listed in the cursor
                // is already gone, such as an index dropped together with its table.
                final String DROP_SQL = "DROP " + c.getString(0) + " IF EXISTS " + name;
                try {
                    // A failed drop is logged, and the loop moves on to the next object instead of
                    // aborting.
                    db.execSQL(DROP_SQL);
                } catch (SQLException ex) {
                    OucLog.error("ACC_OUC", "dropTables Error executing");
                }
            }
        } finally {
            // Runs even if the loop throws, so the cursor reaches CommonUtils.closeCursor on every
            // path once it has been obtained.
            CommonUtils.closeCursor(c, "dropTables");
        }
    }

    /**
     * Migrates from oldV to newV. Below MIN_VERSION (100) it rebuilds the schema empty; otherwise
     * it runs one case per version until it reaches newV. From 100 to 102: case 100 adds
     * first_pair_time and moves to 101, then case 101 adds ota_mode and moves to 102, and the loop
     * stops. From 101, only ota_mode is added. A version that matches no case jumps straight to
     * newV with no change.
     */
    private void upgradeTables(SQLiteDatabase db, int oldV, int newV) {
        OucLog.info("ACC_OUC", "upgradeTables from " + oldV + " to " + newV);
        try {
            db.beginTransaction();
            if (oldV < MIN_VERSION) {
                OucLog.info("ACC_OUC", "upgradeTables oldVersion is less than " + MIN_VERSION + ", drop and recreated");
                dropTables(db);
                createTables(db);
            } else {
                int upgradeVersion = oldV;
                while (upgradeVersion < newV) {
                    switch (upgradeVersion) {
                        case BASE_VERSION:
                            addFirstPairTimeColumn(db);
                            upgradeVersion = VERSION_ADD_FIRST_PAIR_TIME;
                            break;
                        case VERSION_ADD_FIRST_PAIR_TIME:
                            addOtaModeColumn(db);
                            upgradeVersion = DATABASE_VERSION;
                            break;
                        default:
                            upgradeVersion = newV;
                            break;
                    }
                }
            }
            // Marks the migration for commit only after every step has run without an exception.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            OucLog.error("ACC_OUC", "upgradeTables Exception");
            // A SQLite failure in any step is answered by dropping everything and rebuilding empty
            // tables in the same transaction, which is then marked successful. An exception thrown
            // by this rebuild propagates once the finally block has ended the transaction.
            dropTables(db);
            createTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Step from 100 to 101: adds first_pair_time to the device table as BIGINT, matching
     * createTables.
     */
    private void addFirstPairTimeColumn(SQLiteDatabase db) {
        addColumn(db, TABLE_DEVICE, DeviceColumns.FIRST_PAIR_TIME, "BIGINT");
    }

    /**
     * Step from 101 to 102: adds ota_mode to the firmware table as BOOLEAN, matching createTables.
     */
    private void addOtaModeColumn(SQLiteDatabase db) {
        addColumn(db, TABLE_FIRMWARE, FirmwareColumns.OTA_MODE, "BOOLEAN");
    }

    /**
     * Deletes rows of the matched table using the caller's selection and returns the count from
     * SQLiteDatabase.delete; a null selection deletes every row. An unmatched URI returns -1,
     * which callers can tell apart from a delete that matched zero rows.
     */
    @Override
    public int delete(Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        OucLog.info("ACC_OUC", "deleting URI: " + uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FIRMWARE: {
                return db.delete(TABLE_FIRMWARE, selection, selectionArgs);
            }
            case MATCH_DEVICE: {
                return db.delete(TABLE_DEVICE, selection, selectionArgs);
            }
            case MATCH_REPORT: {
                return db.delete(TABLE_REPORT, selection, selectionArgs);
            }
            default: {
                OucLog.error("ACC_OUC", "deleting unknown/invalid URI: " + uri);
                return -1;
            }
        }
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, @Nullable ContentValues values) {
        Uri insertedUri = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FIRMWARE: {
                rowId = db.insert(TABLE_FIRMWARE, null, values);
                if (rowId != -1) {
                    insertedUri = ContentUris.withAppendedId(FirmwareColumns.CONTENT_URI, rowId);
                }
                break;
            }
            case MATCH_DEVICE: {
                rowId = db.insert(TABLE_DEVICE, null, values);
                if (rowId != -1) {
                    insertedUri = ContentUris.withAppendedId(DeviceColumns.CONTENT_URI, rowId);
                }
                break;
            }
            case MATCH_REPORT: {
                rowId = db.insert(TABLE_REPORT, null, values);
                if (rowId != -1) {
                    insertedUri = ContentUris.withAppendedId(ReportColumns.CONTENT_URI, rowId);
                }
                break;
            }
            default: {
                OucLog.error("ACC_OUC", "insert Exception");
                break;
            }
        }
        return insertedUri;
    }

    /**
     * Only constructs the helper; no database file is opened or created until the first
     * getReadableDatabase or getWritableDatabase call. Returning true reports that the provider
     * loaded.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Returns a cursor over the matched table, passing through the projection, selection,
     * arguments and sort order with no grouping. Returns null for an unmatched URI. The caller
     * owns the cursor and must close it.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;
        // The first open runs the helper's create, upgrade or downgrade callback when needed, so
        // the first query can include the migration's work.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FIRMWARE: {
                // The selection and this table's column set go to
                // NetworkStateChecker.checkSelection before the query runs.
                NetworkStateChecker.checkSelection(selection, FIRMWARE_COLUMN_SET);
                cursor = db.query(TABLE_FIRMWARE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case MATCH_DEVICE: {
                NetworkStateChecker.checkSelection(selection, DEVICE_COLUMN_SET);
                cursor = db.query(TABLE_DEVICE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case MATCH_REPORT: {
                NetworkStateChecker.checkSelection(selection, REPORT_COLUMN_SET);
                cursor = db.query(TABLE_REPORT, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            default: {
                OucLog.error("ACC_OUC", "insert Exception");
                break;
            }
        }
        return cursor;
    }

    /**
     * Updates rows of the matched table after the same checkSelection call as query, and returns
     * the count from SQLiteDatabase.update. An unmatched URI returns -1.
     */
    @Override
    public int update(Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (URI_MATCHER.match(uri)) {
            case MATCH_FIRMWARE: {
                NetworkStateChecker.checkSelection(selection, FIRMWARE_COLUMN_SET);
                return db.update(TABLE_FIRMWARE, values, selection, selectionArgs);
            }
            case MATCH_DEVICE: {
                NetworkStateChecker.checkSelection(selection, DEVICE_COLUMN_SET);
                return db.update(TABLE_DEVICE, values, selection, selectionArgs);
            }
            case MATCH_REPORT: {
                NetworkStateChecker.checkSelection(selection, REPORT_COLUMN_SET);
                return db.update(TABLE_REPORT, values, selection, selectionArgs);
            }
            default: {
                OucLog.error("ACC_OUC", "updating unknown/invalid URI: " + uri);
                return -1;
            }
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI, including the three matched ones.
        return null;
    }

    /**
     * Non-static inner class, so its callbacks can call the provider's createTables, upgradeTables
     * and downgradeTables.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Opens accessory.db at DATABASE_VERSION with open parameters from
            // DatabaseConfig.createOpenParams. SQLiteOpenHelper compares the stored version with
            // DATABASE_VERSION to choose among onCreate, onUpgrade and onDowngrade.
            super(context, DB_NAME, DATABASE_VERSION, DatabaseConfig.createOpenParams());
        }

        /**
         * Called once, when the database file has no schema version yet.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Called when the stored version is above DATABASE_VERSION; every existing row in all
         * three tables is lost.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            OucLog.info("ACC_OUC", "Downgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            downgradeTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            OucLog.info("ACC_OUC", "Upgrading database from version " + oldVersion + " to " + newVersion);
            // Returns without touching the schema when the database handle is null.
            if (db == null) {
                OucLog.info("ACC_OUC", "Upgrading database db is null");
                return;
            }
            upgradeTables(db, oldVersion, newVersion);
        }
    }
}
