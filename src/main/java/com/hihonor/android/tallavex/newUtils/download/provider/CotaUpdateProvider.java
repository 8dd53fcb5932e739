/*
 * Exposes a SQLite database through a content provider whose URIs under one authority map to
 * tables for full-package (atl) records, combined lite or APK records, a virtual table and a
 * downloads table. onCreate builds the open helper. Each query, insert, update and delete gets the
 * database from it, matches the URI with a static UriMatcher, runs the statement on the matching
 * table and, in most branches, notifies observers of the same URI. Atl ID URIs add an _id
 * condition to the caller's selection. The helper creates only the atl table on a fresh database,
 * steps the schema forward from version 100, treats version 31 as 100, and rebuilds the tables for
 * older versions, failed upgrades and any downgrade.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.log.OucLog;

import util.DatabaseConfig;

import java.util.Arrays;

/**
 * @ Description: 升级服务数据Provider类
 */
public final class CotaUpdateProvider extends ContentProvider {
    /** 数据库版本号, 每次有变动时，需要递增 */
    private static final int DATABASE_VERSION = 107;

    /** 包含没有升级所有过程的数据库版本号 */
    private static final int OLD_VERSION = 31;

    /** 可逐版本升级的最低数据库版本号 */
    private static final int MIN_VERSION = 100;

    /** 表名 下载表 */
    private static final String TABLE_DOWNLOADS = "downloads";

    /** 表名 全量升级表 */
    private static final String TABLE_ATL = "atl";

    /** 表名 Lite或apk */
    private static final String TABLE_COMB = "cota_download_comb";

    /** 表名 虚拟表 */
    private static final String TABLE_VIRTUAL = "cota_virtual";

    /** 表名 参数表 */
    private static final String TABLE_PARAMETER = "parameter";

    /** uri 匹配项返回错误 */
    private static final int NO_MATCH = -1;

    /** 默认ID */
    private static final long INVALID_ID = -1;

    /** URI 关键字 */
    private static final String AUTHORITY = "hwcota_download";

    /** URI 路径 */
    private static final int MATCH_DOWNLOAD = 1;

    /** URI 路径和 ID */
    private static final int MATCH_DOWNLOAD_ID = 2;

    /** URI 路径 */
    private static final int MATCH_ATL = 3;

    /** URI 路径和 ID */
    private static final int MATCH_ATL_ID = 4;

    /** URI 路径 */
    private static final int MATCH_COMB = 7;

    /** URI 路径和 ID */
    private static final int MATCH_COMB_ID = 8;

    /** URI 路径 */
    private static final int MATCH_VIRTUAL = 9;

    /**
     * The file DatabaseHelper opens; a different name would open a separate, empty database file.
     */
    private static final String DATABASE_NAME = "hncota.db";

    /** 匹配类型为下载的目录 */
    private static final String MIME_DIR_DOWNLOAD = "vnd.android.cursor.dir/download";

    /** 匹配类型为下载的单项 */
    private static final String MIME_ITEM_DOWNLOAD = "vnd.android.cursor.item/download";

    /** 匹配类型为ATL的目录 */
    private static final String MIME_DIR_ATL = "vnd.android.cursor.dir/atl";

    /** 匹配类型为ATL的单项 */
    private static final String MIME_ITEM_ATL = "vnd.android.cursor.item/atl";

    /** 匹配类型为LITE的单项 */
    private static final String MIME_ITEM_COMB = "vnd.android.cursor.item/COTA_DOWNLOAD_COMB";

    /** 匹配类型为LITE的目录 */
    private static final String MIME_DIR_COMB = "vnd.android.cursor.DIR/COTA_DOWNLOAD_COMB";

    /** 匹配类型为虚拟表的目录 */
    private static final String MIME_DIR_VIRTUAL = "vnd.android.cursor.DIR/COTA_DOWNLOAD_COMB";

    /**
     * URIs that match no pattern return NO_MATCH (-1), which lands in each switch's default
     * branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(NO_MATCH);

    /**
     * Set in onCreate, which the platform calls before the other provider methods; every data
     * method dereferences it.
     */
    private SQLiteOpenHelper dbHelper = null;

    static {
        // Download paths use the literal "download" while the others use the table names. "#"
        // matches only a numeric segment, so "atl/5" gives MATCH_ATL_ID and "atl/abc" gives no
        // match. MATCH_COMB_ID is resolved by getType; the data methods handle it in their default
        // branches.
        uriMatcher.addURI(AUTHORITY, "download", MATCH_DOWNLOAD);
        uriMatcher.addURI(AUTHORITY, "download/#", MATCH_DOWNLOAD_ID);
        uriMatcher.addURI(AUTHORITY, TABLE_ATL, MATCH_ATL);
        uriMatcher.addURI(AUTHORITY, TABLE_ATL + "/#", MATCH_ATL_ID);
        uriMatcher.addURI(AUTHORITY, TABLE_COMB, MATCH_COMB);
        uriMatcher.addURI(AUTHORITY, TABLE_COMB + "/#", MATCH_COMB_ID);
        uriMatcher.addURI(AUTHORITY, TABLE_VIRTUAL, MATCH_VIRTUAL);
    }

    /**
     * True only when both strings are non-null; an empty string counts as present.
     */
    private boolean bothNotNull(String a, String b) {
        return a != null && b != null;
    }

    /**
     * The statement is built by concatenation, so all three arguments must be fixed identifiers
     * from this class. A failing ALTER is not caught here and propagates to the caller.
     */
    private void addColumn(SQLiteDatabase db, String tableName, String columnName,
                           String type) {
        db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + type);
    }

    /**
     * Creates atl with an autoincrement _id and the six extends columns already present, so a
     * fresh database starts with the full atl schema without running upgrade steps. A failure,
     * such as the table already existing, is logged and swallowed, and callers carry on as if it
     * succeeded.
     */
    private void createAtlTable(SQLiteDatabase db) {
        // 针对全量包升级使用
        String atlTableStr = "CREATE TABLE " + TABLE_ATL + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "name TEXT, version TEXT, version_id TEXT, description TEXT, createTime TEXT, "
            + "spath TEXT, dpath TEXT, operation TEXT, md5 TEXT, size TEXT, byte_size INTEGER, "
            + "state INTEGER, download_url TEXT, url TEXT, storePath TEXT, feature TEXT, "
            + "extends1 TEXT, extends2 TEXT, extends3 TEXT, extends4 TEXT, extends5 TEXT, "
            + "extends6 TEXT" + ");";

        try {
            db.execSQL(atlTableStr);
            OucLog.debug("COTA_OUC", "ATL_TABLE:" + TABLE_ATL + " created!!");
        } catch (SQLException e) {
            OucLog.error("COTA_OUC", "createTable Exception");
        }
    }

    /**
     * Null, empty and whitespace-only selections count as absent, so the ID helpers never append
     * an empty " and ()" clause.
     */
    private boolean hasSelection(String selection) {
        return selection != null && !"".equals(selection.trim());
    }

    /**
     * Wraps the cursor so it also implements CrossProcessCursor, then registers the notification
     * URI on the wrapper. A null cursor is returned as null.
     */
    private Cursor wrapCursor(Cursor cursor, Uri uri) {
        if (cursor != null) {
            cursor = new CrossProcessCursorWrapper(cursor);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Runs a plain table query with no grouping or having clause and registers the URI for change
     * notifications. The cursor comes back unwrapped, unlike on the builder path in query.
     */
    private Cursor queryTable(String table, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder, SQLiteDatabase db, Uri uri) {
        Cursor cursor = db
            .query(table, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Returns the number of atl rows deleted, which is 0 when the ID row is missing or excluded by
     * the selection. Observers are notified either way.
     */
    private int deleteAtlById(Uri uri, String selection, String[] selectionArgs,
                              SQLiteDatabase db) {
        String id = String.valueOf(IntentExtras.parseIdFromUri(uri));

        // The id from the URI is always ANDed with any caller selection, so a selection can only
        // narrow to that row. Example: id 5 with "state=2" gives "_id=5 and (state=2)".
        String where = "_id=" + id;

        if (hasSelection(selection)) {
            where = where + " and (" + selection + ")";
        }

        // selectionArgs bind only to "?" placeholders in the caller's selection, because the _id
        // part contains none.
        int count = db.delete(TABLE_ATL, where, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Builds its where clause the same way as deleteAtlById. Example: ID 7 with selection
     * "state=?" and argument "3" updates row 7 only if its state is 3. Returns the update count
     * and notifies observers even when that count is 0.
     */
    private int updateAtlById(Uri uri, String selection, ContentValues values,
                              String[] selectionArgs, SQLiteDatabase db) {
        String id = String.valueOf(IntentExtras.parseIdFromUri(uri));

        String where = "_id=" + id;

        if (hasSelection(selection)) {
            where = where + " and (" + selection + ")";
        }

        int count = db.update(TABLE_ATL, values, where, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Drops every table and recreates only atl inside one transaction. dropTables and
     * createAtlTable log and swallow their own SQLExceptions, so the transaction is normally
     * committed even if one statement failed.
     */
    private void downgradeTables(SQLiteDatabase db) {
        try {
            OucLog.info("COTA_OUC", "update tables");
            db.beginTransaction();
            dropTables(db);
            // recreate new tables
            OucLog.debug("COTA_OUC", "create new tables");
            createAtlTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            OucLog.error("COTA_OUC", "downgradeTables Exception");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Applies one version step per loop pass inside a single transaction. Example: 105 to 107 runs
     * the 105 no-op and then addExtendColumns. A version without a case jumps straight to
     * newVersion, so 100 to 107 changes nothing. Versions below 100 are rebuilt from scratch, and
     * so is the database when an SQLiteException escapes.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        OucLog.info("COTA_OUC", "update tables from " + oldVersion + " to " + newVersion);
        try {
            db.beginTransaction();
            // Upgrade step by step when version is larger or equal to 100
            if (oldVersion >= MIN_VERSION) {
                // Each case must raise oldVersion, or the loop never ends; the default branch ends
                // it by jumping to newVersion.
                while (oldVersion < newVersion) {
                    switch (oldVersion) {
                        case 105:
                            upgradeToVersion105(db);
                            oldVersion = 106;
                            break;
                        case 106:
                            addExtendColumns(db);
                            oldVersion = 107;
                            break;
                        case 107:
                            upgradeToVersion108(db);
                            oldVersion = 108;
                            break;
                        default:
                            // 版本越来越多，每加一个版本需要加一个case
                            // if next version is the end,
                            // just go with newest
                            oldVersion = newVersion;
                            break;
                    }
                }
                db.setTransactionSuccessful();
            } else {
                // just drop tables and create new database,
                // the old data can not be retrieved because old tables difference too large
                OucLog.info("COTA_OUC",
                    "upgradeTables oldVersion is less than 100, drop old databases and recreated");
                dropTables(db);
                createAtlTable(db);
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException e) {
            // just drop tables and create new database,
            // the old data can not be retrieved because old db damaged
            OucLog.error("COTA_OUC", "onUpgrade: SQLiteException, recreating db");
            // After an SQLiteException the drops and creates are marked successful so
            // endTransaction commits them.
            dropTables(db);
            // The rebuilt atl table is empty, so all stored rows are lost on this path.
            createAtlTable(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * A no-op step that exists so the loop can advance from 105 to 106.
     */
    private void upgradeToVersion105(SQLiteDatabase db) {
        // no thing to do, just for version upgrade
    }

    /**
     * Must run only on an atl table that lacks these columns, since SQLite rejects adding a column
     * that already exists. The exception would reach upgradeTables, whose catch block rebuilds the
     * tables.
     */
    private void addExtendColumns(SQLiteDatabase db) {
        // add new column 1-6
        addColumn(db, TABLE_ATL, "extends1", "TEXT");
        addColumn(db, TABLE_ATL, "extends2", "TEXT");
        addColumn(db, TABLE_ATL, "extends3", "TEXT");
        addColumn(db, TABLE_ATL, "extends4", "TEXT");
        addColumn(db, TABLE_ATL, "extends5", "TEXT");
        addColumn(db, TABLE_ATL, "extends6", "TEXT");
    }

    /**
     * Drops the downloads, virtual and comb tables and keeps atl with its rows. If a drop throws,
     * every table is dropped and atl is recreated empty.
     */
    private void upgradeToVersion108(SQLiteDatabase db) {
        OucLog.info("TallaVex", "upgradeToVersion108");
        try {
            // drop tables which will not be used in future
            final String dropDownloads = "DROP TABLE IF EXISTS " + TABLE_DOWNLOADS;
            db.execSQL(dropDownloads);
            final String dropVirtual = "DROP TABLE IF EXISTS " + TABLE_VIRTUAL;
            db.execSQL(dropVirtual);
            final String dropLiteOrApk = "DROP TABLE IF EXISTS " + TABLE_COMB;
            db.execSQL(dropLiteOrApk);
        } catch (SQLException e) {
            OucLog.error("TallaVex", "upgradeToVersion114: SQLException");
            dropTables(db);
            createAtlTable(db);
        }
    }

    /**
     * IF EXISTS makes missing tables harmless. An SQLException stops the remaining drops and is
     * only logged, so later tables can survive.
     */
    private void dropTables(SQLiteDatabase db) {
        try {
            final String dropDownloads = "DROP TABLE IF EXISTS " + TABLE_DOWNLOADS;
            db.execSQL(dropDownloads);

            final String dropATL = "DROP TABLE IF EXISTS " + TABLE_ATL;
            db.execSQL(dropATL);

            final String dropLiteOrApk = "DROP TABLE IF EXISTS " + TABLE_COMB;
            db.execSQL(dropLiteOrApk);

            final String dropVirtual = "DROP TABLE IF EXISTS " + TABLE_VIRTUAL;
            db.execSQL(dropVirtual);

            final String dropParameter = "DROP TABLE IF EXISTS " + TABLE_PARAMETER;
            db.execSQL(dropParameter);

        } catch (SQLException e) {
            OucLog.error("COTA_OUC", "dropTable exception");
        }
    }

    /**
     * Returns the number of deleted rows. Download URIs delete nothing but still notify observers,
     * unknown URIs return 0 without notifying, and every other branch notifies after deleting.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        final int match = uriMatcher.match(uri);
        // getType matches the URI a second time only for this log line, and for an unknown URI it
        // logs an error as well.
        OucLog.debug("COTA_OUC", "delete, match type is " + getType(uri));

        switch (match) {
            case MATCH_DOWNLOAD:
            case MATCH_DOWNLOAD_ID:
                OucLog.info("COTA_OUC", "delete do nothing");
                getContext().getContentResolver().notifyChange(uri, null);
                count = 0;
                break;

            case MATCH_ATL:
                // A null selection deletes every row in the table, as SQLiteDatabase.delete does
                // with a null where clause.
                count = db.delete(TABLE_ATL, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case MATCH_ATL_ID:
                count = deleteAtlById(uri, selection, selectionArgs, db);
                break;
            case MATCH_COMB:
                count = db.delete(TABLE_COMB, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case MATCH_VIRTUAL:
                count = db.delete(TABLE_VIRTUAL, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                OucLog.debug("COTA_OUC", "deleting unknown/invalid URI: " + uri);
                count = 0;
                break;
        }
        return count;
    }

    /**
     * Maps each matched URI to a directory or item MIME type; unknown URIs give an empty string
     * rather than null.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        int match = uriMatcher.match(uri);
        String type;
        switch (match) {
            case MATCH_DOWNLOAD:
                type = MIME_DIR_DOWNLOAD;
                break;

            case MATCH_DOWNLOAD_ID:
                type = MIME_ITEM_DOWNLOAD;
                break;

            case MATCH_ATL:
                type = MIME_DIR_ATL;
                break;

            case MATCH_ATL_ID:
                type = MIME_ITEM_ATL;
                break;

            case MATCH_COMB:
                type = MIME_DIR_COMB;
                break;

            case MATCH_COMB_ID:
                type = MIME_ITEM_COMB;
                break;

            case MATCH_VIRTUAL:
                type = MIME_DIR_VIRTUAL;
                break;
            default:
                OucLog.error("COTA_OUC", "Unknown URI: " + uri);
                type = "";
                break;
        }
        return type;
    }

    /**
     * Returns the URI with the new row ID appended, or null for download and unknown URIs.
     * SQLiteDatabase.insert returns -1 on failure, so a failed insert still notifies observers and
     * returns a URI ending in -1.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Context context = getContext();
        Uri result;
        OucLog.debug("COTA_OUC", "insert, match type is " + getType(uri));
        switch (uriMatcher.match(uri)) {
            case MATCH_DOWNLOAD:
                result = null;
                break;

            case MATCH_ATL:
                // "_id" is the null-column hack: an empty ContentValues still inserts a row, with
                // a null _id that the autoincrement key then fills.
                long atlId = db.insert(TABLE_ATL, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, atlId);
                break;

            case MATCH_COMB:
                long liteId = db.insert(TABLE_COMB, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, liteId);
                break;

            case MATCH_VIRTUAL:
                long virId = db.insert(TABLE_VIRTUAL, "_id", values);
                context.getContentResolver().notifyChange(uri, null);
                result = ContentUris.withAppendedId(uri, virId);
                break;

            default:
                OucLog.error("COTA_OUC", "Unknown URI: " + uri);
                result = null;
                break;
        }
        return result;
    }

    /**
     * Only constructs the helper. The database file is opened, created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());

        return true;
    }

    /**
     * Atl, comb and virtual URIs return a plain cursor directly from queryTable. Download URIs,
     * and the default branch after it logs, fall through to the SQLiteQueryBuilder query below,
     * which logs the row count and wraps the cursor.
     */
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case MATCH_DOWNLOAD:
                qb.setTables(TABLE_DOWNLOADS);
                break;

            // The ID segment is not added to the selection here, so this returns the same rows as
            // the directory URI.
            case MATCH_DOWNLOAD_ID:
                qb.setTables(TABLE_DOWNLOADS);
                break;

            case MATCH_ATL:
                cursor = queryTable(TABLE_ATL, projection, selection, selectionArgs, sortOrder, db,
                    uri);
                return cursor;

            case MATCH_ATL_ID:
                // Example: ".../atl/12" with selection "state=1" queries "_id=12 and (state=1)".
                String id = String.valueOf(IntentExtras.parseIdFromUri(uri));
                String atlSelection = "_id=" + id;

                if (hasSelection(selection)) {
                    atlSelection = atlSelection + " and (" + selection + ")";
                }
                cursor = queryTable(TABLE_ATL, projection, atlSelection, selectionArgs, sortOrder,
                    db, uri);
                return cursor;

            case MATCH_COMB:
                cursor = queryTable(TABLE_COMB, projection, selection, selectionArgs, sortOrder, db,
                    uri);
                return cursor;

            case MATCH_VIRTUAL:
                cursor = queryTable(TABLE_VIRTUAL, projection, selection, selectionArgs, sortOrder,
                    db, uri);
                return cursor;

            default:
                OucLog.error("COTA_OUC", "Unknown URI: " + uri);
                break;
        }

        cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        OucLog.debug("COTA_OUC",
            "Query " + uri + ", selection:" + selection + ", projection:" + (projection == null
                ? "<EMPTY>"
                : Arrays.toString(projection)) + (cursor == null ? " FAIL"
                : " >> return-size " + cursor.getCount()));
        return wrapCursor(cursor, uri);
    }

    /**
     * Returns the number of updated rows. Null values return 0 before any matching or
     * notification, although the writable database has already been opened. Download and unknown
     * URIs change nothing but still notify observers.
     */
    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (values == null) {
            return 0;
        }

        final int match = uriMatcher.match(uri);
        int count;
        OucLog.debug("COTA_OUC", "update, match type is " + getType(uri));

        switch (match) {
            case MATCH_DOWNLOAD:
            case MATCH_DOWNLOAD_ID:
                getContext().getContentResolver().notifyChange(uri, null);
                count = 0;
                break;

            case MATCH_ATL:
                count = db.update(TABLE_ATL, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case MATCH_ATL_ID:
                count = updateAtlById(uri, selection, values, selectionArgs, db);
                break;

            case MATCH_COMB:
                count = db.update(TABLE_COMB, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            case MATCH_VIRTUAL:
                count = db.update(TABLE_VIRTUAL, values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            default:
                OucLog.debug("COTA_OUC", "updating unknown/invalid URI: " + uri);
                getContext().getContentResolver().notifyChange(uri, null);
                count = 0;
                break;
        }
        return count;
    }

    /**
     * Forwards the three CrossProcessCursor methods to the wrapped cursor and everything else
     * through CursorWrapper. The constructor's cast throws ClassCastException for a cursor that is
     * not a CrossProcessCursor; cursors from SQLiteDatabase queries are.
     */
    private static class CrossProcessCursorWrapper extends CursorWrapper
        implements CrossProcessCursor {
        private CrossProcessCursor cursor;

        CrossProcessCursorWrapper(Cursor cursor) {
            super(cursor);
            this.cursor = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            cursor.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return cursor.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return cursor.onMove(oldPosition, newPosition);
        }
    }

    /**
     * Non-static so its callbacks can use the provider's table helpers. It opens hncota.db at
     * DATABASE_VERSION with the open parameters from DatabaseConfig.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, DATABASE_VERSION, DatabaseConfig.createOpenParams());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (db != null) {
                createAtlTable(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Moving from 31 straight to 100 leaves the database as it is.
            if ((oldVersion == OLD_VERSION) && (newVersion == MIN_VERSION)) {
                return;
            }
            // If oldVersion is OLD_VERSION,
            // upgrade oldVersion to MIN_VERSION
            int formOldVersion = oldVersion;
            // Version 31 enters the step loop as 100. Example: 31 to 107 becomes 100 to 107, which
            // goes through the default case and changes nothing.
            if (oldVersion == OLD_VERSION) {
                formOldVersion = MIN_VERSION;
            }
            OucLog.debug("COTA_OUC",
                "Upgrading downloads database from version " + formOldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            if (db != null) {
                upgradeTables(db, formOldVersion, newVersion);
            }
        }

        /**
         * Any downgrade drops all tables and recreates only an empty atl table.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            OucLog.info("COTA_OUC",
                "Downgrading downloads database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            if (db != null) {
                downgradeTables(db);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            if (db != null) {
                super.onOpen(db);
            }
        }
    }
}
