/*
 * Exposes a versioned SQLite database to other components through content URIs under the
 * tallavex_download authority. The database holds firmware, application, APK, report,
 * version-blacklist and download-control rows. Each CRUD entry point maps the URI to an integer
 * code with URI_MATCHER and picks the table. For item URIs it puts an _id clause in front of the
 * caller's selection, then runs the SQLite call and notifies observers of that URI. The one
 * SQLiteOpenHelper built in onCreate opens the database lazily, and that first open runs the
 * create, upgrade or downgrade callback. Upgrades walk one version at a time from 100 to
 * DATABASE_VERSION; a failing step, an older database or any downgrade falls back to dropping
 * every table and rebuilding the current schema empty.
 */
package com.hihonor.android.tallavex.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.log.OucLog;

import util.DatabaseConfig;

/**
 * Content provider for the update database.
 */
public final class UpdateDbProvider extends ContentProvider {
    /**
     * 下载数据表
     */
    public static final int URI_DOWNLOAD = 1;

    /**
     * 下载记录
     */
    public static final int URI_DOWNLOAD_ID = 2;

    /**
     * 应用数据表
     */
    public static final int URI_APPLICATION = 3;

    /**
     * 应用下载记录
     */
    public static final int URI_APPLICATION_ID = 4;

    /**
     * 升级包数据表
     */
    public static final int URI_FIRMWARE = 5;

    /**
     * 升级包下载记录
     */
    public static final int URI_FIRMWARE_ID = 6;

    /**
     * 回调服务器接口数据表
     */
    public static final int URI_REPORT = 7;

    /**
     * 回调服务器接口内容记录
     */
    public static final int URI_REPORT_ID = 8;

    /**
     * 黑名单表
     */
    public static final int URI_VERSIONBLACK = 9;

    /**
     * 黑名单表中内容记录
     */
    public static final int URI_VERSIONBLACK_ID = 10;

    /**
     * 下载控制数据表
     */
    public static final int URI_DOWNLOADCONTROL = 11;

    /**
     * 下载控制表中内容记录
     */
    public static final int URI_DOWNLOADCONTROL_ID = 12;

    /**
     * APK 数据表
     */
    public static final int URI_APK = 13;

    /**
     * APK 下载记录
     */
    public static final int URI_APK_ID = 14;

    private static final String TAG = "TallaVex";

    /**
     * Passed to the UriMatcher constructor, so match() returns -1 for any URI not registered in
     * the static block. No URI_* constant equals -1, so such a URI always lands in each switch's
     * default branch.
     */
    private static final int NO_MATCH = -1;

    /**
     * 数据库名称
     */
    private static final String DATABASE_NAME = "tallavex.db";

    /**
     * 数据库版本
     */
    private static final int DATABASE_VERSION = 114;

    /**
     * 老数据库版本
     */
    private static final int OLD_DATABASE_VERSION = 31;

    /**
     * First version the stepwise upgrade loop handles. A database stored below it is rebuilt from
     * scratch, except version 31, which onUpgrade treats as already equal to this version.
     */
    private static final int BASE_VERSION = 100;

    /**
     * 数据表名称：applications
     */
    private static final String TABLE_APPLICATIONS = "applications";

    /**
     * 数据表名称：apks
     */
    private static final String TABLE_APKS = "apks";

    /**
     * 数据表名称：firmwares
     */
    private static final String TABLE_FIRMWARES = "firmwares";

    /**
     * 数据表名称：reports
     */
    private static final String TABLE_REPORTS = "reports";

    /**
     * 数据表名称：downloadcontrol
     */
    private static final String TABLE_DOWNLOADCONTROL = "downloadcontrol";

    /**
     * 数据表名称：versionblacks
     */
    private static final String TABLE_VERSIONBLACKS = "versionblacks";

    /**
     * MIME types returned by getType()
     */
    private static final String MIME_TYPE_DOWNLOAD_DIR = "vnd.android.cursor.dir/download";

    /**
     * Each URI code has a dir type for its table URI and an item type for its /# URI, and getType
     * pairs them one to one.
     */
    private static final String MIME_TYPE_DOWNLOAD_ITEM = "vnd.android.cursor.item/download";

    private static final String MIME_TYPE_APPLICATION_DIR = "vnd.android.cursor.dir/application";

    private static final String MIME_TYPE_APPLICATION_ITEM = "vnd.android.cursor.item/application";

    private static final String MIME_TYPE_APK_DIR = "vnd.android.cursor.dir/apk";

    private static final String MIME_TYPE_APK_ITEM = "vnd.android.cursor.item/apk";

    private static final String MIME_TYPE_FIRMWARE_DIR = "vnd.android.cursor.dir/firmware";

    private static final String MIME_TYPE_FIRMWARE_ITEM = "vnd.android.cursor.item/firmware";

    private static final String MIME_TYPE_REPORT_DIR = "vnd.android.cursor.dir/report";

    private static final String MIME_TYPE_REPORT_ITEM = "vnd.android.cursor.item/report";

    private static final String MIME_TYPE_VERSIONBLACK_DIR = "vnd.android.cursor.dir/versionblack";

    private static final String MIME_TYPE_VERSIONBLACK_ITEM = "vnd.android.cursor.item/versionblack";

    private static final String MIME_TYPE_DOWNLOADCONTROL_DIR = "vnd.android.cursor.dir/downloadcontrol";

    private static final String MIME_TYPE_DOWNLOADCONTROL_ITEM = "vnd.android.cursor.item/downloadcontrol";

    /**
     * Built once in the static initializer below, before any provider instance exists. Every CRUD
     * method and getType switches on the codes it returns.
     */
    public static final UriMatcher URI_MATCHER;

    /**
     * The database that lies underneath this content provider
     */
    private SQLiteOpenHelper dbHelper = null;

    static {
        // The # wildcard matches a path segment made only of digits. So firmware/12 yields
        // URI_FIRMWARE_ID, while firmware/abc matches nothing and yields NO_MATCH.
        URI_MATCHER = new UriMatcher(NO_MATCH);
        // The download paths are registered, but createAllTables builds no download table. The
        // CRUD methods answer these codes with null or 0 without touching the database.
        URI_MATCHER.addURI("tallavex_download", "download", URI_DOWNLOAD);
        URI_MATCHER.addURI("tallavex_download", "download/#", URI_DOWNLOAD_ID);
        URI_MATCHER.addURI("tallavex_download", "application", URI_APPLICATION);
        URI_MATCHER.addURI("tallavex_download", "application/#", URI_APPLICATION_ID);
        URI_MATCHER.addURI("tallavex_download", "firmware", URI_FIRMWARE);
        URI_MATCHER.addURI("tallavex_download", "firmware/#", URI_FIRMWARE_ID);
        URI_MATCHER.addURI("tallavex_download", "report", URI_REPORT);
        URI_MATCHER.addURI("tallavex_download", "report/#", URI_REPORT_ID);
        URI_MATCHER.addURI("tallavex_download", "versionblack", URI_VERSIONBLACK);
        URI_MATCHER.addURI("tallavex_download", "versionblack/#", URI_VERSIONBLACK_ID);
        URI_MATCHER.addURI("tallavex_download", "downloadcontrol", URI_DOWNLOADCONTROL);
        URI_MATCHER.addURI("tallavex_download", "downloadcontrol/#", URI_DOWNLOADCONTROL_ID);
        URI_MATCHER.addURI("tallavex_download", "apk", URI_APK);
        URI_MATCHER.addURI("tallavex_download", "apk/#", URI_APK_ID);
    }

    /**
     * This class encapsulates the SQL statements needed to create/update the
     * database.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The constructor only records the name, version and open parameters. The callbacks below
         * run on the first getReadableDatabase or getWritableDatabase call made by one of the
         * provider methods.
         */
        DatabaseHelper(final Context context) {
            // DATABASE_VERSION is the value the helper compares with the version stored in the
            // file to choose onCreate, onUpgrade or onDowngrade.
            super(context, DATABASE_NAME, DATABASE_VERSION, DatabaseConfig.createOpenParams());
        }

        /**
         * Creates database the first time we try to open it.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            // A fresh install builds every table at the newest schema directly, so none of the
            // stepwise upgrade code runs for a new database.
            if (null != db) {
                createAllTables(db);
            }
        }

        /**
         * Updates the database format when a content provider is used with a
         * database that was created with a different format.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldV, final int newV) {
            // The local copy lets version 31 be rewritten to BASE_VERSION while oldV stays intact
            // for the log line.
            int oldVersion = oldV;
            OucLog.i(TAG, "Upgrading downloads database from version " + oldV + "," + newV);
            // Version 31 is treated as having the same schema as 100. A move from 31 straight to
            // 100 needs no work. Any other target resumes the step loop at 100 instead of reaching
            // the rebuild branch used below 100. Example: 31 to 114 runs the steps 100→101 through
            // 113→114.
            if (oldV == OLD_DATABASE_VERSION) {
                if (newV == BASE_VERSION) {
                    return;
                }

                oldVersion = BASE_VERSION;
            }

            if (null != db) {
                upgradeTables(db, oldVersion, newV);
            }
        }

        /**
         * 数据表降级
         *
         * @param db Database
         * @param oldV old version
         * @param newV new version
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
            OucLog.i(TAG, "Downgrading downloads database from version " + oldV + " to " + newV
                    + ", which will destroy all old data");
            if (null != db) {
                // Every downgrade, whatever the two versions, discards all rows and rebuilds the
                // current schema; there is no per-version downgrade path.
                downgradeTables(db);
            }
        }
    }

    /**
     * Step 104→105 adds the apks table without the extends1..6 columns, which step 106 adds
     * afterwards. createApksTable declares those columns up front for fresh installs.
     */
    private void upgradeToVersion105(SQLiteDatabase db) {
        try {
            OucLog.i(TAG, "upgradeToVersion105");
            // 新增 apks 表
            String sql = "CREATE TABLE " + TABLE_APKS + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "name TEXT, pkgname TEXT, "
                    + "versioncode TEXT, versionname TEXT, "
                    + "md5 TEXT, size BIGINT, "
                    + "signature TEXT, is_auto_update INTEGER, "
                    + "is_patch_app INTEGER, state INTEGER, "
                    + "new_md5 TEXT, new_size BIGINT, "
                    + "changelog TEXT, path TEXT, "
                    + "download_url TEXT, fieldid TEXT" + ");";
            // This is a plain CREATE TABLE without IF NOT EXISTS. If apks already exists, it
            // throws, and the catch below rebuilds the whole database.
            db.execSQL(sql);
        } catch (SQLException e) {
            OucLog.e(TAG, "upgradeToVersion105 error");
            // The recovery drops every table and rebuilds at the newest schema, so all rows are
            // lost. The loop in upgradeTables still runs the later steps afterwards. Their ALTER
            // statements then meet columns that already exist, fail, and take the same rebuild
            // path, so the database ends at the current schema. If createAllTables itself throws,
            // the exception leaves this method.
            dropAllTables(db);
            createAllTables(db);
        } finally {
            // The finally block only logs; it does not run the recovery.
            OucLog.d(TAG, "upgradeTables");
        }
    }

    /**
     * Step 105→106. Each addColumn is a separate ALTER TABLE, so a failure midway leaves the
     * earlier columns in place. The catch then drops everything and rebuilds rather than trying to
     * resume.
     */
    private void upgradeToVersion106(SQLiteDatabase db) {
        try {
            OucLog.i(TAG, "upgradeToVersion106");
            /**
             * 新增 firmwares 表字段
             */
            addColumn(db, TABLE_FIRMWARES, "package_name", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "package", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "package_version", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "package_signature", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "sha_info", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "sub_path", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "file_type", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "sub_package_type", "INTEGER");
            addColumn(db, TABLE_FIRMWARES, "sha_src_info", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "sha_dst_info", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "dst_size", "BIGINT");
            addColumn(db, TABLE_FIRMWARES, "unzip_size", "BIGINT");
            addColumn(db, TABLE_FIRMWARES, "extends1", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "extends2", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "extends3", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "extends4", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "extends5", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "extends6", "TEXT");
            // Backfills the new package column from fw_spath on every existing firmware row. It
            // must come after the ALTER that adds package, or the UPDATE fails on an unknown
            // column and triggers the rebuild.
            String sql = "UPDATE " + TABLE_FIRMWARES + " SET " + "package" + " = "
                    + "fw_spath";
            db.execSQL(sql);

            /**
             * 新增 apks 表字段
             */
            addColumn(db, TABLE_APKS, "extends1", "TEXT");
            addColumn(db, TABLE_APKS, "extends2", "TEXT");
            addColumn(db, TABLE_APKS, "extends3", "TEXT");
            addColumn(db, TABLE_APKS, "extends4", "TEXT");
            addColumn(db, TABLE_APKS, "extends5", "TEXT");
            addColumn(db, TABLE_APKS, "extends6", "TEXT");

            /**
             * 新增 downloadcontrol 表字段
             */
            addColumn(db, TABLE_DOWNLOADCONTROL, "extends1", "TEXT");
            addColumn(db, TABLE_DOWNLOADCONTROL, "extends2", "TEXT");
            addColumn(db, TABLE_DOWNLOADCONTROL, "extends3", "TEXT");
            addColumn(db, TABLE_DOWNLOADCONTROL, "extends4", "TEXT");
            addColumn(db, TABLE_DOWNLOADCONTROL, "extends5", "TEXT");
            addColumn(db, TABLE_DOWNLOADCONTROL, "extends6", "TEXT");

            /**
             * 新增 reports 表字段
             */
            addColumn(db, TABLE_REPORTS, "rp_version_info", "TEXT");
            addColumn(db, TABLE_REPORTS, "extends1", "TEXT");
            addColumn(db, TABLE_REPORTS, "extends2", "TEXT");
            addColumn(db, TABLE_REPORTS, "extends3", "TEXT");
            addColumn(db, TABLE_REPORTS, "extends4", "TEXT");
            addColumn(db, TABLE_REPORTS, "extends5", "TEXT");
            addColumn(db, TABLE_REPORTS, "extends6", "TEXT");
        } catch (SQLException e) {
            OucLog.e(TAG, "upgradeToVersion106 error");
            dropAllTables(db);
            createAllTables(db);
        }
    }

    /**
     * Step 106→107 adds the fw_vab_* columns. createFirmwaresTable declares the same names and
     * types, and the two must stay in step so that a rebuilt database and an upgraded one end up
     * with the same columns.
     */
    private void upgradeToVersion107(SQLiteDatabase db) {
        try {
            OucLog.i(TAG, "upgradeToVersion107");
            /**
             * 新增 firmwares 表字段
             */
            addColumn(db, TABLE_FIRMWARES, "fw_vab_cow_size", "BIGINT");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_payload_offset", "BIGINT");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_file_hash", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_file_size", "BIGINT");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_metadata_hash", "TEXT");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_metadata_size", "INTEGER");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_power_wash", "INTEGER");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_switch_slot_on_reboot", "INTEGER");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_run_post_install", "INTEGER");
        } catch (SQLException e) {
            OucLog.e(TAG, "upgradeToVersion107 error");
            dropAllTables(db);
            createAllTables(db);
        } finally {
            OucLog.d(TAG, "upgradeTables");
        }
    }

    /**
     * Step 107→108 adds one firmware column; the recovery on failure is the same full drop and
     * rebuild.
     */
    private void upgradeToVersion108(SQLiteDatabase db) {
        try {
            OucLog.i(TAG, "upgradeToVersion108");
            /**
             * 新增 firmwares 表字段
             */
            addColumn(db, TABLE_FIRMWARES, "fw_update_progress", "INTEGER");
        } catch (SQLException e) {
            OucLog.e(TAG, "upgradeToVersion108 error");
            dropAllTables(db);
            createAllTables(db);
        } finally {
            OucLog.d(TAG, "upgradeTables");
        }
    }

    /**
     * Step 108→109 adds the two VAB compression columns that createFirmwaresTable places next to
     * fw_vab_cow_size.
     */
    private void upgradeToVersion109(SQLiteDatabase db) {
        try {
            OucLog.i(TAG, "upgradeToVersion109");
            /**
             * 新增 firmwares 表字段
             */
            addColumn(db, TABLE_FIRMWARES, "fw_vab_compress_cow_size", "BIGINT");
            addColumn(db, TABLE_FIRMWARES, "fw_vab_cow_compress_expect_type", "INTEGER");
        } catch (SQLException e) {
            OucLog.e(TAG, "upgradeToVersion109 error");
            dropAllTables(db);
            createAllTables(db);
        } finally {
            OucLog.d(TAG, "upgradeTables");
        }
    }

    /**
     * Step 109→110 adds the delay flag and the download battery threshold. The install threshold
     * follows separately in step 114.
     */
    private void upgradeToVersion110(SQLiteDatabase db) {
        try {
            OucLog.i(TAG, "upgradeToVersion110");
            /**
             * 新增 firmwares 表字段
             */
            addColumn(db, TABLE_FIRMWARES, "ota_demo_always_delay", "INTEGER");
            addColumn(db, TABLE_FIRMWARES, "batteryDownloadThreshold", "INTEGER");
        } catch (SQLException e) {
            OucLog.e(TAG, "upgradeToVersion110 error");
            dropAllTables(db);
            createAllTables(db);
        } finally {
            OucLog.d(TAG, "upgradeTables");
        }
    }

    /**
     * Step 110→111 makes no schema change and only logs, so version 111 has the same tables as
     * 110.
     */
    private void upgradeToVersion111(SQLiteDatabase db) {
        OucLog.i(TAG, "upgradeToVersion111");
    }

    /**
     * Step 113→114. IF EXISTS turns the drop into a no-op on databases that never had a downloads
     * table. Unlike the other steps, this one logs nothing on entry and has no finally block.
     */
    private void upgradeToVersion114(SQLiteDatabase db) {
        try {
            // 删除 downloads 表
            String dropTableDownloads = "DROP TABLE IF EXISTS downloads";
            db.execSQL(dropTableDownloads);
            /**
             * 新增 firmwares 表字段
             */
            addColumn(db, TABLE_FIRMWARES, "batteryInstallThreshold", "INTEGER");
        } catch (SQLException e) {
            OucLog.e(TAG, "upgradeToVersion114: SQLException");
            dropAllTables(db);
            createAllTables(db);
        }
    }

    /**
     * Builds the ALTER statement by string concatenation, and every caller passes literals.
     * Example: (firmwares, sha_info, TEXT) gives "ALTER TABLE firmwares ADD COLUMN sha_info TEXT".
     * Adding a column that already exists makes execSQL throw, which the callers treat as the
     * signal to rebuild.
     */
    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        String sql = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type;
        db.execSQL(sql);
    }

    /**
     * Copies the key only when src holds a value ContentValues can read as a Boolean. A missing
     * key or a null entry leaves dest without the key instead of writing a null.
     */
    private static void copyBooleanValue(final String key, final ContentValues src, final ContentValues dest) {
        final Boolean value = src.getAsBoolean(key);
        if (null != value) {
            dest.put(key, value);
        }
    }

    /**
     * getAsInteger also yields null for a value it cannot convert, such as a non-numeric string,
     * so that key is skipped as well.
     */
    private static void copyIntegerValue(final String key, final ContentValues src, final ContentValues dest) {
        final Integer value = src.getAsInteger(key);
        if (null != value) {
            dest.put(key, value);
        }
    }

    /**
     * The same rule for Long: the key reaches dest only when the value converts.
     */
    private static void copyLongValue(final String key, final ContentValues src, final ContentValues dest) {
        final Long value = src.getAsLong(key);
        if (null != value) {
            dest.put(key, value);
        }
    }

    /**
     * getAsString converts non-string values to their text form, so only a missing key or a null
     * entry is skipped.
     */
    private static void copyStringValue(final String key, final ContentValues src, final ContentValues dest) {
        final String value = src.getAsString(key);
        if (null != value) {
            dest.put(key, value);
        }
    }

    /**
     * Handles only firmware URIs; every other URI, including unknown ones, returns 0 with nothing
     * written. All rows go into one transaction. numValues counts each value set passed to insert.
     * insert signals a failed row by returning -1 instead of throwing, so such a row still counts
     * and the batch still commits.
     */
    @Override
    public int bulkInsert(@NonNull final Uri uri, @NonNull final ContentValues[] values) {
        // Opening the writable database comes before URI matching, so even an unsupported URI can
        // trigger the helper's create or upgrade callbacks.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Context context = getContext();

        int numValues = 0;
        final int match = URI_MATCHER.match(uri);

        switch (match) {
            case URI_FIRMWARE:
                try {
                    db.beginTransaction();
                    final int numValuesLength = values.length;
                    for (int i = 0; i < numValuesLength; i++) {
                        db.insert(TABLE_FIRMWARES, "_id", values[i]);
                        numValues++;
                    }
                    db.setTransactionSuccessful();
                    // Observers are notified once per batch, after the transaction is marked
                    // successful but before endTransaction commits it.
                    context.getContentResolver().notifyChange(uri, null);
                } catch (IllegalStateException e) {
                    OucLog.e(TAG, "firmwares bulkInsert: IllegalStateException is " + e.getMessage());
                    // A thrown failure means setTransactionSuccessful was never reached, so
                    // endTransaction rolls the whole batch back and the count is reset to 0.
                    numValues = 0;
                } catch (SQLException e1) {
                    OucLog.e(TAG, "firmwares bulkInsert: error");
                    numValues = 0;
                } finally {
                    try {
                        // endTransaction commits only if setTransactionSuccessful ran; a failure
                        // while committing also reports 0.
                        db.endTransaction();
                    } catch (SQLException e) {
                        OucLog.e(TAG, "firmwares bulkInsert: endTransaction error");
                        numValues = 0;
                    }
                }

                OucLog.d(TAG, "firmwares bulkInsert: count = " + numValues);
                break;

            default:
                OucLog.d(TAG, "firmwares bulkInsert: Other table need to adapt");
                break;
        }

        return numValues;
    }

    /**
     * Whole-table URIs pass the caller's where clause through unchanged; item URIs combine it with
     * the parsed id. Every exception is caught by the handlers at the end and logged, including
     * the UnsupportedOperationException thrown for unknown URIs, so callers always get a count and
     * never an exception.
     */
    @Override
    public int delete(final Uri uri, @Nullable final String where, @Nullable final String[] whereArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            switch (URI_MATCHER.match(uri)) {
                // The download URIs break out of the switch and reach the final return 0.
                case URI_DOWNLOAD:
                    break;

                case URI_DOWNLOAD_ID:
                    break;

                case URI_APPLICATION: {
                    int count = db.delete(TABLE_APPLICATIONS, where, whereArgs);
                    // notifyChange fires even when no row matched and count is 0.
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_APPLICATION_ID: {
                    // ContentUris.parseId reads the last path segment as a long, and URI_MATCHER
                    // accepts only digits there. Example: application/42 with where
                    // "app_update_state=?" deletes with "_id=42 and (app_update_state=?)", and
                    // whereArgs still bind the caller's placeholders.
                    long id = ContentUris.parseId(uri);
                    int count = db.delete(TABLE_APPLICATIONS, appendSelection("_id=" + id, where), whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_FIRMWARE: {
                    int count = db.delete(TABLE_FIRMWARES, where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_FIRMWARE_ID: {
                    long id = ContentUris.parseId(uri);
                    int count = db.delete(TABLE_FIRMWARES, appendSelection("_id=" + id, where), whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_REPORT: {
                    int count = db.delete(TABLE_REPORTS, where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_REPORT_ID: {
                    long id = ContentUris.parseId(uri);
                    int count = db.delete(TABLE_REPORTS, appendSelection("_id=" + id, where), whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }
                case URI_VERSIONBLACK: {
                    int count = db.delete(TABLE_VERSIONBLACKS, where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_VERSIONBLACK_ID: {
                    long id = ContentUris.parseId(uri);
                    int count = db.delete(TABLE_VERSIONBLACKS, appendSelection("_id=" + id, where), whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_DOWNLOADCONTROL: {
                    int count = db.delete(TABLE_DOWNLOADCONTROL, where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_DOWNLOADCONTROL_ID: {
                    long id = ContentUris.parseId(uri);
                    int count = db.delete(TABLE_DOWNLOADCONTROL, appendSelection("_id=" + id, where), whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_APK: {
                    int count = db.delete(TABLE_APKS, where, whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                case URI_APK_ID: {
                    long id = ContentUris.parseId(uri);
                    int count = db.delete(TABLE_APKS, appendSelection("_id=" + id, where), whereArgs);
                    getContext().getContentResolver().notifyChange(uri, null);
                    return count;
                }

                default: {
                    OucLog.d(TAG, "deleting unknown/invalid URI: " + uri);
                    // Thrown inside the try, so the catch (Exception) below swallows it and delete
                    // returns 0.
                    throw new UnsupportedOperationException("Cannot delete URI: " + uri);
                }
            }
        } catch (SecurityException e) {
            OucLog.e(TAG, "UpdateDbProvider delete SecurityException is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.e(TAG, "UpdateDbProvider delete error");
        } catch (Exception e) {
            OucLog.e(TAG, "UpdateDbProvider delete Exception");
        }
        // Reached by the two download codes and by every caught exception.
        return 0;
    }

    /**
     * Unlike delete, an unknown URI here sends IllegalArgumentException to the caller. The
     * download codes still get MIME types, although no table backs them.
     */
    @Override
    public String getType(final Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case URI_DOWNLOAD:
                return MIME_TYPE_DOWNLOAD_DIR;

            case URI_DOWNLOAD_ID:
                return MIME_TYPE_DOWNLOAD_ITEM;

            case URI_APPLICATION:
                return MIME_TYPE_APPLICATION_DIR;

            case URI_APPLICATION_ID:
                return MIME_TYPE_APPLICATION_ITEM;

            case URI_FIRMWARE:
                return MIME_TYPE_FIRMWARE_DIR;

            case URI_FIRMWARE_ID:
                return MIME_TYPE_FIRMWARE_ITEM;

            case URI_REPORT:
                return MIME_TYPE_REPORT_DIR;

            case URI_REPORT_ID:
                return MIME_TYPE_REPORT_ITEM;

            case URI_VERSIONBLACK:
                return MIME_TYPE_VERSIONBLACK_DIR;

            case URI_VERSIONBLACK_ID:
                return MIME_TYPE_VERSIONBLACK_ITEM;

            case URI_DOWNLOADCONTROL:
                return MIME_TYPE_DOWNLOADCONTROL_DIR;

            case URI_DOWNLOADCONTROL_ID:
                return MIME_TYPE_DOWNLOADCONTROL_ITEM;

            case URI_APK:
                return MIME_TYPE_APK_DIR;

            case URI_APK_ID:
                return MIME_TYPE_APK_ITEM;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Only whole-table URIs accept inserts. Item URIs and unknown URIs hit default and throw
     * IllegalArgumentException, while the download URI returns null. The result is the request URI
     * with the new row id appended, e.g. .../firmware plus id 9 gives .../firmware/9. A failed
     * insert returns -1, and that value is appended the same way.
     */
    @Override
    @Nullable
    public Uri insert(final Uri uri, @Nullable final ContentValues values) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Context context = getContext();

        final int match = URI_MATCHER.match(uri);

        long rowId = 0;
        switch (match) {
            case URI_DOWNLOAD:
                return null;

            case URI_APPLICATION:
                // "_id" is the null-column hack. When values is null or empty, SQLite inserts a
                // row with a NULL _id, and AUTOINCREMENT fills it in.
                rowId = db.insert(TABLE_APPLICATIONS, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, rowId);

            case URI_FIRMWARE:
                rowId = db.insert(TABLE_FIRMWARES, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, rowId);

            case URI_REPORT:
                rowId = db.insert(TABLE_REPORTS, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, rowId);

            case URI_VERSIONBLACK:
                rowId = db.insert(TABLE_VERSIONBLACKS, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, rowId);

            case URI_DOWNLOADCONTROL:
                rowId = db.insert(TABLE_DOWNLOADCONTROL, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, rowId);

            case URI_APK:
                rowId = db.insert(TABLE_APKS, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, rowId);

            default:
                throw new IllegalArgumentException("Unknown Uri:" + uri);
        }
    }

    @Override
    public boolean onCreate() {
        // Returns true before any database I/O. Schema errors surface later, from the first CRUD
        // call that opens the database.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Unlike delete, query catches nothing, so SQL errors and the IllegalArgumentException for
     * unknown URIs reach the caller. The download codes return null.
     */
    @Override
    @Nullable
    public Cursor query(final Uri uri, @Nullable String[] projection, @Nullable String selection,
        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        new SQLiteQueryBuilder();
        Cursor ret = null;

        final String tableName;

        final int match = URI_MATCHER.match(uri);

        switch (match) {
            case URI_DOWNLOAD:
                return null;

            case URI_DOWNLOAD_ID:
                return null;

            case URI_APPLICATION:
                ret = db.query(TABLE_APPLICATIONS, projection, selection, selectionArgs, null, null, sortOrder);
                // Registers the cursor on the request URI so notifyChange calls from insert,
                // update and delete tell it to requery. A null cursor is skipped.
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_APPLICATION_ID:
                tableName = TABLE_APPLICATIONS;

                // The id comes from IntentExtras.parseIdFromUri and is concatenated into the
                // clause. A null or blank selection leaves just "_id=<id>". Example: firmware/3
                // with selection "fw_state=?" queries "_id=3 and (fw_state=?)".
                final String appendIdOfTableAPP = appendSelectionIfNotBlank("_id=" + IntentExtras.parseIdFromUri(uri),
                    selection);

                ret = db.query(tableName, projection, appendIdOfTableAPP, selectionArgs, null, null, sortOrder);

                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_FIRMWARE:
                ret = db.query(TABLE_FIRMWARES, projection, selection, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_FIRMWARE_ID:
                tableName = TABLE_FIRMWARES;
                final String appendIdOfTableFW = appendSelectionIfNotBlank("_id=" + IntentExtras.parseIdFromUri(uri),
                    selection);
                ret = db.query(tableName, projection, appendIdOfTableFW, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_REPORT:
                ret = db.query(TABLE_REPORTS, projection, selection, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_REPORT_ID:
                tableName = TABLE_REPORTS;

                final String appendIdOfTableRP = appendSelectionIfNotBlank("_id=" + IntentExtras.parseIdFromUri(uri),
                    selection);
                ret = db.query(tableName, projection, appendIdOfTableRP, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;
            case URI_VERSIONBLACK:
                ret = db.query(TABLE_VERSIONBLACKS, projection, selection, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_VERSIONBLACK_ID:
                tableName = TABLE_VERSIONBLACKS;

                final String appendIdOfTableVersionBlack = appendSelectionIfNotBlank("_id=" + IntentExtras.parseIdFromUri(uri), selection);
                ret = db.query(tableName, projection, appendIdOfTableVersionBlack, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_DOWNLOADCONTROL:
                ret = db.query(TABLE_DOWNLOADCONTROL, projection, selection, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_DOWNLOADCONTROL_ID:
                tableName = TABLE_DOWNLOADCONTROL;

                final String appendIdOfTableDownloadControl = appendSelectionIfNotBlank("_id="
                    + IntentExtras.parseIdFromUri(uri), selection);
                ret = db.query(tableName, projection, appendIdOfTableDownloadControl, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_APK:
                ret = db.query(TABLE_APKS, projection, selection, selectionArgs, null, null, sortOrder);
                setCursorNotificationUri(ret, uri);
                return ret;

            case URI_APK_ID:
                tableName = TABLE_APKS;

                final String appendIdOfTableAPK = appendSelectionIfNotBlank("_id=" + IntentExtras.parseIdFromUri(uri), selection);

                ret = db.query(tableName, projection, appendIdOfTableAPK, selectionArgs, null, null, sortOrder);

                setCursorNotificationUri(ret, uri);
                return ret;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * URI handling mirrors delete, but nothing is caught, so SQL errors and the
     * UnsupportedOperationException for unknown URIs propagate. The download codes return 0
     * without touching a table.
     */
    @Override
    public int update(final Uri uri, @Nullable final ContentValues values, @Nullable final String where,
        @Nullable final String[] whereArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        sanitizeValues(values);

        switch (URI_MATCHER.match(uri)) {
            case URI_DOWNLOAD:
                return 0;

            case URI_DOWNLOAD_ID:
                return 0;

            case URI_APPLICATION: {
                final int count = db.update(TABLE_APPLICATIONS, values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_APPLICATION_ID: {
                // The caller's where is placed inside parentheses after the id clause, so
                // whereArgs keep binding to its placeholders in order.
                final String appendIdOfTableApp = appendSelectionIfNotBlank("_id="
                    + IntentExtras.parseIdFromUri(uri), where);

                final int count = db.update(TABLE_APPLICATIONS, values, appendIdOfTableApp, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_FIRMWARE: {
                final int count = db.update(TABLE_FIRMWARES, values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_FIRMWARE_ID: {
                final String appendIdOfTableFW = appendSelectionIfNotBlank("_id="
                    + IntentExtras.parseIdFromUri(uri), where);
                final int count = db.update(TABLE_FIRMWARES, values, appendIdOfTableFW, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_REPORT: {
                final int count = db.update(TABLE_REPORTS, values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_REPORT_ID: {
                final String appendIdOfTableRP = appendSelectionIfNotBlank("_id="
                    + IntentExtras.parseIdFromUri(uri), where);

                final int count = db.update(TABLE_REPORTS, values, appendIdOfTableRP, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_VERSIONBLACK: {
                final int count = db.update(TABLE_VERSIONBLACKS, values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_VERSIONBLACK_ID: {
                final String appendIdOfTableVersionBlack = appendSelectionIfNotBlank("_id="
                    + IntentExtras.parseIdFromUri(uri), where);

                final int count = db.update(TABLE_VERSIONBLACKS, values, appendIdOfTableVersionBlack, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
            }

            case URI_DOWNLOADCONTROL:
                // The cases from here on have no braces, so their locals share the whole switch
                // scope. That is why count, counter, countOfAPK and counterOfAPK must all have
                // different names.
                final int count = db.update(TABLE_DOWNLOADCONTROL, values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return count;

            case URI_DOWNLOADCONTROL_ID:
                final String appendIdOfTableDownloadControl = appendSelectionIfNotBlank("_id="
                    + IntentExtras.parseIdFromUri(uri), where);
                final int counter = db.update(TABLE_DOWNLOADCONTROL, values, appendIdOfTableDownloadControl, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return counter;

            case URI_APK:
                final int countOfAPK = db.update(TABLE_APKS, values, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return countOfAPK;

            case URI_APK_ID:
                final String appendIdOfTableAPK = appendSelectionIfNotBlank("_id="
                    + IntentExtras.parseIdFromUri(uri), where);
                final int counterOfAPK = db.update(TABLE_APKS, values, appendIdOfTableAPK, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                return counterOfAPK;

            default: {
                OucLog.d(TAG, "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
        }
    }

    /**
     * Creates the table that'll hold the application information.
     */
    private void createApplicationsTable(final SQLiteDatabase db) {
        // The fresh-install schema includes app_current_size, app_new_md5 and new_app_byte_size,
        // the columns the 100 and 101 steps add to older databases.
        final String sql = "CREATE TABLE "
            + TABLE_APPLICATIONS
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "p_name"
            + " TEXT, " + "app_name"
            + " TEXT, " + "app_version_id"
            + " TEXT, " + "p_version_name"
            + " TEXT, " + "p_version_code"
            + " TEXT, " + "app_description"
            + " TEXT, " + "app_create_time"
            + " TEXT, " + "app_md5"
            + " TEXT, " + "app_new_md5"
            + " TEXT, " + "app_operation"
            + " TEXT, " + "app_dpath"
            + " TEXT, " + "app_spath"
            + " TEXT, " + "new_app_byte_size"
            + " BIGINT, " + "app_size"
            + " TEXT, " + "app_byte_size"
            + " BIGINT, " + "app_current_size"
            + " BIGINT," + "app_update_state"
            + " INTEGER, " + "app_url"
            + " TEXT, " + "app_path"
            + " TEXT);";
        db.execSQL(sql);
        OucLog.d(TAG, "APP_TABLE:" + TABLE_APPLICATIONS + " created!!");
    }

    private void createDownloadControlTable(final SQLiteDatabase db) {
        // Already includes extends1..6, which step 106 adds to older databases. auto_check_flag is
        // declared BOOLEAN, which SQLite stores with NUMERIC affinity.
        final String sql = "CREATE TABLE "
            + TABLE_DOWNLOADCONTROL
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "related_id"
            + " INTEGER, " + "version_id" + " TEXT, "
            + "package_type" + " INTEGER, "
            + "sub_path" + " TEXT, "
            + "log_file" + " TEXT, "
            + "package_list" + " TEXT, "
            + "md5" + " TEXT, "
            + "size" + " TEXT, "
            + "auto_check_flag" + " BOOLEAN, "
            + "extends1" + " TEXT, "
            + "extends2" + " TEXT, "
            + "extends3" + " TEXT, "
            + "extends4" + " TEXT, "
            + "extends5" + " TEXT, "
            + "extends6" + " TEXT);";
        db.execSQL(sql);
        OucLog.d(TAG, "DOWNLOAD_CONTROL_TABLE:" + TABLE_DOWNLOADCONTROL + " created!!");
    }

    /**
     * Creates the table that'll hold the firmware information.
     */
    private void createFirmwaresTable(final SQLiteDatabase db) {
        // The current firmware schema must list every column the upgrade steps add. That means the
        // package and sha columns from 106, the fw_vab columns from 107 and 109,
        // fw_update_progress from 108, the two columns from 110 and batteryInstallThreshold from
        // 114. A new step must be mirrored here too, or fresh installs will lack its column.
        final String sql = "CREATE TABLE " + TABLE_FIRMWARES + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "fw_name TEXT, fw_version TEXT, "
            + "fw_version_id TEXT, fw_description TEXT, "
            + "fw_createTime TEXT, fw_spath TEXT, "
            + "fw_dpath TEXT, fw_operation TEXT, "
            + "fw_md5 TEXT, fw_size TEXT, "
            + "fw_vab_cow_size BIGINT, "
            + "fw_vab_compress_cow_size BIGINT, "
            + "fw_vab_cow_compress_expect_type INTEGER, "
            + "fw_vab_payload_offset BIGINT, "
            + "fw_vab_file_hash TEXT, "
            + "fw_vab_file_size BIGINT, "
            + "fw_vab_metadata_hash TEXT, "
            + "fw_vab_metadata_size INTEGER, "
            + "fw_vab_power_wash INTEGER, "
            + "fw_vab_switch_slot_on_reboot INTEGER, "
            + "fw_vab_run_post_install INTEGER, "
            + "fw_byte_size BIGINT, fw_state INTEGER, "
            + "fw_update_progress INTEGER, "
            + "fw_download_url TEXT, fw_url TEXT, "
            + "fw_storePath TEXT, fw_feature TEXT, "
            + "fw_package_type INTEGER, package_name TEXT, "
            + "package TEXT, package_version TEXT, "
            + "package_signature TEXT, sha_info TEXT, "
            + "sub_path TEXT, file_type TEXT, "
            + "sub_package_type INTEGER, sha_src_info"
            + " TEXT, " + "sha_dst_info TEXT, dst_size"
            + " BIGINT, " + "unzip_size BIGINT, extends1"
            + " TEXT, " + "extends2 TEXT, ota_demo_always_delay"
            + " INTEGER, " + "batteryDownloadThreshold INTEGER, "
            + "batteryInstallThreshold INTEGER, "
            + "extends3 TEXT, extends4 TEXT, "
            + "extends5"
            + " TEXT, " + "extends6 TEXT);";
        db.execSQL(sql);
        OucLog.d(TAG, "FIRMWARE_TABLE:" + TABLE_FIRMWARES + " created!!");
    }

    /**
     * Creates the table that'll hold the report information.
     */
    private void createReportsTable(final SQLiteDatabase db) {
        // Includes rp_client_version and rp_desc_info from step 102 and rp_version_info plus
        // extends1..6 from step 106.
        final String sql = "CREATE TABLE " + TABLE_REPORTS + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "rp_url TEXT, rp_operate_type INTEGER, "
            + "rp_version_id TEXT, rp_version_info TEXT, "
            + "rp_client_version TEXT, rp_desc_info TEXT, "
            + "extends1 TEXT, extends2 TEXT, "
            + "extends3"
            + " TEXT, " + "extends4 TEXT, extends5 TEXT, "
            + "extends6 TEXT);";
        db.execSQL(sql);
        OucLog.d(TAG, "REPORT_TABLE:" + TABLE_REPORTS + " created!!");
    }

    /**
     * Builds the six tables in a fixed order. None uses IF NOT EXISTS, so it needs a database
     * without these tables, which is why every recovery path calls dropAllTables first. A failure
     * is logged and rethrown, so a rebuild that fails inside an upgrade step's catch escapes that
     * step.
     */
    private void createAllTables(final SQLiteDatabase db) {
        try {
            createFirmwaresTable(db);
            createApplicationsTable(db);
            createReportsTable(db);
            createVersionBlacksTable(db);
            createDownloadControlTable(db);
            createApksTable(db);
        } catch (SQLException e) {
            OucLog.e(TAG, "couldn't create table in downloads database error");
            throw e;
        }
    }

    private void dropAllTables(final SQLiteDatabase db) {
        OucLog.i(TAG, "Clearing database");
        // Lists everything in sqlite_master, not only the six known tables, so leftover tables,
        // indexes, views and triggers are all removed.
        final Cursor cursor = db.query("sqlite_master", new String[] { "type", "name" }, null, null, null,
            null, null);
        if (null == cursor) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                final String type = cursor.getString(0);
                final String name = cursor.getString(1);
                // Names starting with sqlite_ are SQLite's internal objects, such as the
                // sqlite_sequence table kept for AUTOINCREMENT, and cannot be dropped.
                if (!name.startsWith("sqlite_")) {
                    // The type column supplies the DROP keyword. Example: the row (table,
                    // firmwares) gives "DROP table IF EXISTS firmwares". IF EXISTS covers an index
                    // that disappeared along with its table earlier in the loop.
                    String sql = "DROP " + type + " IF EXISTS " + name;
                    try {
                        // One failed drop is logged and skipped, so the remaining objects are
                        // still dropped.
                        db.execSQL(sql);
                    } catch (SQLException e) {
                        OucLog.e(TAG, "Error executing");
                    }
                }
            }
        } finally {
            // The cursor is closed even if something throws past the inner catch.
            CommonUtils.closeCursor(cursor, "dropTables");
        }
    }

    private void createApksTable(final SQLiteDatabase db) {
        // Same columns as step 105 plus the extends1..6 columns from step 106, so fresh and
        // upgraded apks tables match.
        String sql = "CREATE TABLE " + TABLE_APKS + "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT, pkgname TEXT, "
                + "versioncode TEXT, versionname TEXT, "
                + "md5 TEXT, size BIGINT, "
                + "signature TEXT, is_auto_update INTEGER, "
                + "is_patch_app INTEGER, state INTEGER, "
                + "new_md5 TEXT, new_size BIGINT, "
                + "changelog TEXT, path TEXT, "
                + "download_url TEXT, fieldid TEXT, "
                + "extends1 TEXT, extends2 TEXT, "
                + "extends3 TEXT, extends4 TEXT, "
                + "extends5 TEXT, extends6 TEXT);";
        db.execSQL(sql);
        OucLog.d(TAG, "APK_TABLE:" + TABLE_APKS + " created!!");
    }

    @Nullable
    private String getColumnNames(SQLiteDatabase mDatabase, String tableName) {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            if (cursor != null) {
                int nameColumn = cursor.getColumnIndex("name");
                if (nameColumn != -1) {
                    boolean first = cursor.moveToFirst();
                    if (first) {
                        sb.append(cursor.getString(nameColumn));
                        while (!cursor.isAfterLast()) {
                            sb.append(",");
                            sb.append(cursor.getString(nameColumn));
                            cursor.moveToNext();
                        }
                    }
                } else {
                    return null;
                }
            }
        } catch (SecurityException e) {
            OucLog.e(TAG, "getColumnNames SecurityException is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.e(TAG, "getColumnNames error");
        } catch (Exception e) {
            OucLog.e(TAG, "getColumnNames Exception");
        } finally {
            CommonUtils.closeCursor(cursor, "getColumnNames");
        }

        return sb.toString();
    }

    private ContentValues sanitizeValues(final ContentValues values) {
        // Binder.getCallingPid returns this process's own pid when no incoming binder call is
        // being handled. In-process calls therefore get the given values back, while a call from
        // another process gets a new, empty ContentValues. The argument itself is not modified.
        final int callerPid = Binder.getCallingPid();
        final int myPid = Process.myPid();
        final ContentValues rv;
        if (callerPid != myPid) {
            rv = new ContentValues();
        } else {
            rv = values;
        }

        return rv;
    }

    private boolean isNonBlank(final String value) {
        // Returns false for null, empty and whitespace-only strings; "  " trims to "" and counts
        // as blank.
        return null != value && !"".equals(value.trim());
    }

    private void setCursorNotificationUri(final Cursor ret, final Uri uri) {
        // Skips a null cursor, which the framework returns only in unusual cases; the provider's
        // own download branches return null before reaching this.
        if (null != ret) {
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }
    }

    /**
     * Wraps a non-null cursor in CrossProcessCursorWrapper and registers it for change
     * notifications on uri; null is returned unchanged. The cursor must implement
     * CrossProcessCursor, as SQLite query cursors do, or the wrapper's cast throws
     * ClassCastException.
     */
    private Cursor wrapCursor(Cursor ret, final Uri uri) {
        if (null != ret) {
            ret = new CrossProcessCursorWrapper(ret);
        }
        if (null != ret) {
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    private String appendSelectionIfNotBlank(final String where1, final String where2) {
        // Item URIs AND the id clause with the caller's selection inside parentheses, so an OR in
        // it cannot widen the match. Example: "_id=5" and "a=1 or b=2" give "_id=5 and (a=1 or
        // b=2)".
        return isNonBlank(where2) ? where1 + " and (" + where2 + ")" : where1;
    }

    private String appendSelection(final String where1, final String where2) {
        // Same test and result as appendSelectionIfNotBlank, written out inline; delete uses this
        // one.
        if (null != where2 && !"".equals(where2.trim())) {
            return where1 + " and (" + where2 + ")";
        }
        return where1;
    }

    private String[] applyProjection(final SQLiteQueryBuilder qb, final String[] projection, final boolean strict) {
        // Returns projection as given; qb and strict have no effect on the result.
        return projection;
    }

    /**
     * This class takes the responsibility for exchange cursor data between
     * processes
     *
     */
    private static class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {

        /**
         * Cursor
         */
        private CrossProcessCursor crossProcessCursor;

        /**
         * A CursorWrapper that exposes a {@link CrossProcessCursor}.
         */
        private CrossProcessCursorWrapper(final Cursor cursor) {
            // super keeps the cursor for all ordinary Cursor calls, while the cast reference
            // serves the three window methods below.
            super(cursor);
            // The cast throws ClassCastException unless the cursor implements CrossProcessCursor.
            crossProcessCursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(final int position, final CursorWindow window) {
            // fillWindow, getWindow and onMove are forwarded unchanged, so the wrapped cursor
            // keeps control of its own window and position.
            crossProcessCursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return crossProcessCursor.getWindow();
        }

        @Override
        public boolean onMove(final int oldPosition, final int newPosition) {
            return crossProcessCursor.onMove(oldPosition, newPosition);
        }
    }

    /**
     * 升级数据表
     *
     * @param db database
     * @param oldV start
     * @param newV end
     */
    private void upgradeTables(final SQLiteDatabase db, final int oldV, final int newV) {
        OucLog.i(TAG, "upgradeTables from " + oldV + " to " + newV);
        // The try covers the whole loop. Any SQLiteException not already handled inside a step
        // abandons the remaining steps and rebuilds the database empty at the current schema.
        try {
            int oldVersion = oldV;
            // 低于 100 的旧版本直接删表重建
            if (oldVersion >= BASE_VERSION) {
                // Each pass handles exactly one version and sets oldVersion to the next one.
                // Example: stored 108 with newV 114 runs 108→109, 109→110 and 110→111; 111 and 112
                // advance with no change; then 113→114 runs. To add version 115, bump
                // DATABASE_VERSION, add case 114 here and add the column to the matching create
                // method.
                while (oldVersion < newV) {
                    switch (oldVersion) {
                        case BASE_VERSION:
                            // Steps 100 to 102 have no catch of their own; a failure here reaches
                            // the outer SQLiteException handler.
                            addColumn(db, TABLE_APPLICATIONS, "app_current_size", "INTEGER");
                            String sqlVersionBlacks = "CREATE TABLE " + TABLE_VERSIONBLACKS + "("
                                + "vb_version_id" + " TEXT);";
                            // Creates the same single-column table as createVersionBlacksTable, so
                            // upgraded and fresh databases agree.
                            db.execSQL(sqlVersionBlacks);

                            oldVersion = 101;
                            break;

                        case 101:
                            addColumn(db, TABLE_APPLICATIONS, "app_new_md5", "TEXT");
                            addColumn(db, TABLE_APPLICATIONS, "new_app_byte_size", "TEXT");
                            oldVersion = 102;
                            break;

                        case 102:
                            addColumn(db, TABLE_REPORTS, "rp_client_version", "TEXT");
                            addColumn(db, TABLE_REPORTS, "rp_desc_info", "TEXT");
                            oldVersion = 103;
                            break;

                        // Versions 103, 111 and 112 bring no schema change; their cases only
                        // advance the version.
                        case 103:
                            oldVersion = 104;
                            break;

                        case 104:
                            upgradeToVersion105(db);
                            oldVersion = 105;
                            break;

                        case 105:
                            upgradeToVersion106(db);
                            oldVersion = 106;
                            break;

                        case 106:
                            upgradeToVersion107(db);
                            oldVersion = 107;
                            break;

                        case 107:
                            upgradeToVersion108(db);
                            oldVersion = 108;
                            break;

                        case 108:
                            upgradeToVersion109(db);
                            oldVersion = 109;
                            break;

                        case 109:
                            upgradeToVersion110(db);
                            oldVersion = 110;
                            break;
                        case 110:
                            upgradeToVersion111(db);
                            oldVersion = 111;
                            break;
                        case 111:
                            oldVersion = 112;
                            break;
                        case 112:
                            oldVersion = 113;
                            break;
                        case 113:
                            upgradeToVersion114(db);
                            oldVersion = 114;
                            break;
                        default:
                            // Any version not listed, such as one above 114, ends the loop by
                            // jumping straight to newV with no changes.
                            oldVersion = newV;
                            break;
                    }
                }
            } else {
                // Below BASE_VERSION, apart from 31, which onUpgrade rewrites, no migration exists
                // and all rows are lost.
                OucLog.i(TAG, "upgradeTables oldVersion is less than 100, drop old databases and recreated");
                dropAllTables(db);
                createAllTables(db);
            }

        } catch (SQLiteException e) {
            OucLog.e(TAG, "onUpgrade: SQLiteException, recreating Exception");
            dropAllTables(db);
            createAllTables(db);
        }
    }

    /**
     * 删除所有数据表并按最新结构重建
     */
    private void downgradeTables(SQLiteDatabase db) {
        try {
            OucLog.i(TAG, "downgradeTables");

            // Dropping and rebuilding share one transaction, so a failed createAllTables rolls the
            // drops back instead of leaving a schema without tables. Errors are logged and not
            // rethrown.
            db.beginTransaction();
            dropAllTables(db);
            OucLog.d(TAG, "create new tables");
            createAllTables(db);
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            OucLog.e(TAG, "downgradeTables IllegalStateException is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.e(TAG, "downgradeTables error");
        } finally {
            // Commits only if setTransactionSuccessful was reached; otherwise every drop and
            // create in this method is rolled back.
            db.endTransaction();
        }
    }

    private void createVersionBlacksTable(final SQLiteDatabase db) {
        // A single-column table, identical to the one the 100→101 upgrade step creates for older
        // databases.
        String sql = "CREATE TABLE " + TABLE_VERSIONBLACKS + "("
            + "vb_version_id" + " TEXT);";
        db.execSQL(sql);
        OucLog.d(TAG, "VERSIONBLOCK_TABLE:" + TABLE_VERSIONBLACKS + " created!!");
    }
}
