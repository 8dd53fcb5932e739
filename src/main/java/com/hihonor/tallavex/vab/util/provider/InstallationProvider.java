/*
 * Serves one SQLite table of install-state rows through a ContentProvider, with a table URI and a
 * numeric single-row URI matched by URI_MATCHER. query, update and delete pass the selection to
 * NetworkStateChecker.checkSelection with the allowed column set, then use the database from the
 * DatabaseHelper that onCreate builds. insert, update and delete notify observers of the URI, and
 * query registers returned cursors for those notifications. Other processes may update only a
 * fixed column subset. Schema changes upgrade stepwise through ALTER TABLE; downgrades and failed
 * steps drop and recreate the table.
 */
package com.hihonor.tallavex.vab.util.provider;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.provider.NetworkStateChecker;
import com.hihonor.android.tallavex.util.IntentExtras;
import com.hihonor.android.tallavex.util.log.OucLog;

import util.DatabaseConfig;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 升级任务安装状态记录数据库
 */
public final class InstallationProvider extends ContentProvider {
    /*
     * 允许的数据列
     */
    private static final String[] ALL_COLUMNS = new String[]{InstallationContract.InstallationColumns._ID,
            InstallationContract.InstallationColumns._COUNT,
            InstallationContract.InstallationColumns.UPDATE_TYPE,
            InstallationContract.InstallationColumns.INSTALL_STATUS,
            InstallationContract.InstallationColumns.INSTALL_PROGRESS,
            InstallationContract.InstallationColumns.INSTALL_COMPLETION,
            InstallationContract.InstallationColumns.INSTALL_PRIORITY,
            InstallationContract.InstallationColumns.REMIND_PRIORITY,
            InstallationContract.InstallationColumns.NEED_REBOOT,
            InstallationContract.InstallationColumns.NEED_CLEANUP,
            InstallationContract.InstallationColumns.CLEANUP_STATUS,
            InstallationContract.InstallationColumns.RESULT_DESCRIPTION,
            InstallationContract.InstallationColumns.REPORT_INFO};
    /**
     * 参数触发常量 此处表示错误参数值
     */
    private static final long INVALID_ID = -1;
    // 数据库文件名
    private static final String DATABASE_NAME = "hnoucinstallation.db";
    /**
     * Version 2 adds cow_compress and version 3 adds dot_install_progress; DATABASE_VERSION is 3,
     * so a new database gets every column directly from createTable.
     */
    private static final int VERSION_1 = 1;
    /**
     * Lowest old version that upgradeTables steps forward from; anything older is dropped and
     * recreated.
     */
    private static final int VERSION_1_UPGRADE_BASE = VERSION_1;
    private static final int VERSION_1_DOWNGRADE_BASE = VERSION_1;
    private static final int VERSION_2 = 2;
    private static final int VERSION_3 = 3;
    /**
     * 常量 当前数据库版本号
     */
    private static final int DATABASE_VERSION = VERSION_3;
    private static final String TABLE_NAME = "installation";
    private static final String AUTHORITY = "tallavex_installation";
    /**
     * MIME types that getType returns for the table URI and for a single-row URI.
     */
    private static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/installation";
    private static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/installation";
    /**
     * 常量 数据库行为项 批量过程
     */
    private static final int MATCH_INSTALLATION = 1;
    /**
     * 常量 数据库行为项 批量过程中的子项
     */
    private static final int MATCH_INSTALLATION_ID = 2;
    /**
     * 用于存储所有指定的URI
     */
    private static final UriMatcher URI_MATCHER;
    /**
     * 此处相当于sqlite 预处理项,存储充许的结果数据列
     */
    private static HashSet<String> ALLOWED_COLUMNS;

    static {
        // Unmatched URIs give NO_MATCH (-1); the # pattern matches only a numeric last segment,
        // e.g. installation/42 gives MATCH_INSTALLATION_ID.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, MATCH_INSTALLATION);
        URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", MATCH_INSTALLATION_ID);
        // Built from ALL_COLUMNS, which lists _ID, _COUNT and eleven named columns but neither
        // cow_compress nor dot_install_progress.
        ALLOWED_COLUMNS = new HashSet<>();
        int len = ALL_COLUMNS.length;
        for (int i = 0; i < len; ++i) {
            ALLOWED_COLUMNS.add(ALL_COLUMNS[i]);
        }
    }

    /**
     * 数据库操作帮助类
     */
    private SQLiteOpenHelper dbHelper = null;

    /**
     * 增加某一列
     *
     * @param db     db
     * @param table  表名称
     * @param column 列名称
     * @param arg    列参数
     */
    private void addColumn(final SQLiteDatabase db, final String table, final String column,
                           final String arg) {
        // Column name and type are concatenated into the SQL; callers pass only schema constants,
        // and adding a column that already exists makes execSQL throw.
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + arg);
    }

    /**
     * 复制数值类型数据
     *
     * @param column    列名
     * @param from      原值
     * @param to        目标值
     */
    private static void copyInteger(String column, final ContentValues from, ContentValues to) {
        // getAsInteger yields null for an absent key or a value it cannot convert, and such keys
        // are left out of the target so the column keeps its stored value.
        Integer val = from.getAsInteger(column);
        if (val != null) {
            to.put(column, val);
        }
    }

    /**
     * 复制字符类型文本
     *
     * @param column    列名
     * @param from      原值
     * @param to        目标值
     */
    private static void copyString(String column, final ContentValues from, ContentValues to) {
        // An absent key or null value is skipped, so an update from another process cannot set
        // these columns to null.
        String val = from.getAsString(column);
        if (val != null) {
            to.put(column, val);
        }
    }

    /**
     * 创建数据库表
     *
     * @param db     数据库对象
     */
    private void createTable(final SQLiteDatabase db) {
        // Set up the database schema
        try {
            // Lays out the full current schema, including the columns later versions add, so a new
            // or rebuilt table needs no upgrade steps; AUTOINCREMENT makes SQLite track the last
            // id in sqlite_sequence, which clearTable resets.
            db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + InstallationContract.InstallationColumns._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," + InstallationContract.InstallationColumns._COUNT
                    + " INTEGER, " + InstallationContract.InstallationColumns.UPDATE_TYPE + " INTEGER, " +
                    InstallationContract.InstallationColumns.INSTALL_STATUS + " INTEGER, " +
                    InstallationContract.InstallationColumns.INSTALL_PROGRESS + " INTEGER, " +
                    InstallationContract.InstallationColumns.INSTALL_COMPLETION + " INTEGER, " +
                    InstallationContract.InstallationColumns.INSTALL_PRIORITY + " INTEGER, " +
                    InstallationContract.InstallationColumns.REMIND_PRIORITY + " INTEGER, " +
                    InstallationContract.InstallationColumns.NEED_REBOOT + " INTEGER, " +
                    InstallationContract.InstallationColumns.NEED_CLEANUP + " INTEGER, " +
                    InstallationContract.InstallationColumns.CLEANUP_STATUS + " INTEGER, " +
                    InstallationContract.InstallationColumns.RESULT_DESCRIPTION + " TEXT, " +
                    InstallationContract.InstallationColumns.REPORT_INFO + " TEXT, " +
                    InstallationContract.InstallationColumns.COW_COMPRESS + " INTEGER, " +
                    InstallationContract.InstallationColumns.DOT_INSTALL_PROGRESS + " INTEGER" + ");");
            OucLog.i("TallaVex", "DB_TABLE:" + TABLE_NAME + " created!!");
        } catch (SQLException ex) {
            OucLog.e("TallaVex", "createTable Exception");
            // Rethrown so callers see the failure; recreateTables then skips
            // setTransactionSuccessful and the preceding drop is rolled back.
            throw ex;
        }
    }

    /**
     * 内部重建所有数据表
     *
     * @param db       db
     */
    private void recreateTables(final SQLiteDatabase db) {
        try {
            // Delete the table.
            OucLog.i("TallaVex", "update tables");
            // Drop and create share one transaction: if either throws, setTransactionSuccessful is
            // skipped and endTransaction rolls both back, leaving the old table in place.
            db.beginTransaction();
            dropTable(db);
            // Create a new empty version of the table.
            OucLog.d("TallaVex", "create new tables");
            createTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            OucLog.e("TallaVex", "downgradeTables Exception");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除 表 操作
     *
     * @param db db
     */
    private void dropTable(final SQLiteDatabase db) {
        try {
            // IF EXISTS lets a missing table pass without error.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLException ex) {
            OucLog.e("TallaVex", "dropTable exception");
            throw ex;
        }
    }

    /**
     * 文本确认处理 删除多余的空格之后,如果长度不为零,则表示文本存在
     *
     * @param data data
     * @return 数据库文本类型存在与否
     */
    private boolean hasText(final String data) {
        // null, empty and all-blank strings count as no text; e.g. "  " trims to "" and returns
        // false.
        return (data != null) && ("".equals(data.trim()) == false);
    }

    /**
     * 删除数据
     *
     * @param uri            uri
     * @param where          条件
     * @param whereArgs    条件参数组
     * @param match         匹配
     * @param db            db
     * @return 已删除的条数
     */
    private int deleteRows(final Uri uri, final String where, final String[] whereArgs,
                           final int match, final SQLiteDatabase db) {
        // The caller's condition is wrapped in parentheses and, for an item URI, joined with AND
        // to an id test. Example: where "need_reboot=?" on installation/5 gives "( need_reboot=? )
        // AND  ( _id = 5 ) ".
        String myWhere = "";
        if (where != null) {
            // With no caller condition on the table URI the clause stays empty, and
            // SQLiteDatabase.delete then removes every row.
            if (match == 1) {
                myWhere = "( " + where + " )";
            } else {
                myWhere = "( " + where + " ) AND ";
            }
        }
        if (match == MATCH_INSTALLATION_ID) {
            // Index 1 is the segment after the table name, which the # pattern has already limited
            // to digits.
            String segment = uri.getPathSegments().get(1);
            long id = INVALID_ID;
            try {
                // Digits too long for a long throw here, leaving -1 as the id in the clause.
                id = Long.parseLong(segment);
                OucLog.d("TallaVex", " parseUri segment:" + id);
            } catch (NumberFormatException e) {
                OucLog.e("TallaVex", "processDeleteDownloadId NumberFormatException " + e.getMessage());
            }
            myWhere += " ( " + InstallationContract.InstallationColumns._ID + " = " + id + " ) ";
        }

        return db.delete(TABLE_NAME, myWhere, whereArgs);
    }

    /**
     * 包装游标并设置通知uri
     *
     * @param cursor    cursor
     * @param uri       uri
     * @return 游标
     */
    private Cursor wrapCursor(Cursor cursor, Uri uri) {
        // Wrapping exposes the inner cursor's window methods across processes; the notification
        // URI ties the cursor to the notifyChange calls that insert, update and delete make on the
        // same URI.
        if (cursor != null) {
            cursor = new CrossProcessCursorWrapper(cursor);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * 追加数据查询条件
     *
     * @param selection        配置条件
     * @param selectionExtras    扩展的配置条件
     * @return 增加后的条件
     */
    private String appendSelection(final String selection, final String selectionExtras) {
        // A blank extra leaves the selection unchanged; otherwise it is ANDed on in parentheses,
        // e.g. "_id=4" and "need_reboot=1" give "_id=4 and (need_reboot=1)".
        String newSelection = selection;
        if (hasText(selectionExtras)) {
            newSelection += " and (" + selectionExtras + ")";
        }

        return newSelection;
    }

    private void upgradeTables(final SQLiteDatabase db, final int oldVersion,
                               final int newVersion) {
        // Steps the version forward one schema change at a time inside one transaction. Example:
        // from 1 to 3 the loop runs upgradeToVersion2, then upgradeToVersion3, then exits; from 2
        // only the second step runs.
        int version = oldVersion;
        try {
            OucLog.i("TallaVex", "update tables from " + oldVersion + " to " + newVersion);
            db.beginTransaction();
            if (version >= VERSION_1_UPGRADE_BASE) {
                while (version < newVersion) {
                    switch (version) {
                        case VERSION_1 : {
                            upgradeToVersion2(db);
                            version = VERSION_2;
                        } break;
                        case VERSION_2 : {
                            upgradeToVersion3(db);
                            version = VERSION_3;
                        } break;
                        // A version with no known step jumps straight to newVersion so the loop
                        // ends.
                        default : {
                            // no need to fix the schema
                            version = newVersion;
                        } break;
                    }
                }
                db.setTransactionSuccessful();
            } else {
                OucLog.i("TallaVex", "upgradeTables oldVersion is less than 100, drop old databases and recreated");
                // Versions below the base cannot be stepped, so the table is rebuilt and its rows
                // are lost.
                dropTable(db);
                createTable(db);
                db.setTransactionSuccessful();
            }
        } catch (SQLiteException e) {
            // The drop and recreate are marked successful so endTransaction commits them.
            OucLog.e("TallaVex", "onUpgrade: SQLiteException, recreating db");
            // Any SQLiteException escaping the steps rebuilds the table inside the still-open
            // transaction.
            dropTable(db);
            createTable(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * On failure the table is rebuilt with the full schema, losing its rows; the exception is not
     * rethrown, so upgradeTables goes on to the next step.
     */
    private void upgradeToVersion2(final SQLiteDatabase db) {
        try {
            OucLog.i("TallaVex", "upgradeToVersion2");
            addColumn(db, TABLE_NAME, InstallationContract.InstallationColumns.COW_COMPRESS, "INTEGER");
        } catch (SQLException e) {
            OucLog.e("TallaVex", "upgradeToVersion2 error");
            dropTable(db);
            createTable(db);
        } finally {
            OucLog.d("TallaVex", "upgradeTables");
        }
    }

    /**
     * Same pattern for dot_install_progress; after a rebuild in the version-2 step this column
     * already exists, so the ALTER fails here and the table is rebuilt again.
     */
    private void upgradeToVersion3(final SQLiteDatabase db) {
        try {
            OucLog.i("TallaVex", "upgradeToVersion3");
            addColumn(db, TABLE_NAME, InstallationContract.InstallationColumns.DOT_INSTALL_PROGRESS, "INTEGER");
        } catch (SQLException e) {
            OucLog.e("TallaVex", "upgradeToVersion3 error");
            dropTable(db);
            createTable(db);
        } finally {
            OucLog.d("TallaVex", "upgradeTables");
        }
    }

    /**
     * 删除数据
     *
     * @param uri uri
     * @param selection 配置条件
     * @param selectionArgs 配置条件的参数
     * @return 删除的数据条数
     */
    @Override
    public int delete(@NonNull final Uri uri, @Nullable final String selection,
                      @Nullable final String[] selectionArgs) {
        // Runs before the database is opened and before the URI is matched, so every delete
        // request goes through this check.
        NetworkStateChecker.checkSelection(selection, ALLOWED_COLUMNS);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        final int match = URI_MATCHER.match(uri);

        // getType throws IllegalArgumentException for an unmatched URI, so an unknown URI fails
        // here before reaching the branch below.
        OucLog.d("TallaVex", "delete, match type is " + getType(uri));
        if (match == MATCH_INSTALLATION || match == MATCH_INSTALLATION_ID) {
            count = deleteRows(uri, selection, selectionArgs, match, db);
        } else {
            OucLog.d("TallaVex", "deleting unknown/invalid URI: " + uri);
            throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * 清空所有数据表
     *
     * @param context 应用信息
     */
    public void clearTable(final Context context) {
        // Works without onCreate having set the helper; the finally block closes it, and the next
        // getWritableDatabase call on this helper opens the database again.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            if (db != null) {
                db.execSQL("DELETE FROM " + TABLE_NAME);
                // Resetting the sequence makes the next AUTOINCREMENT insert get _id 1 instead of
                // continuing after the deleted rows.
                db.execSQL("update sqlite_sequence set seq=0 where name='" + TABLE_NAME + "'");
            } else {
                OucLog.e("TallaVex", "clearTable db is null!");
            }
        } catch (SQLException ex) {
            OucLog.e("TallaVex", "clearTable SQLException: " + ex, ex);
        } finally {
            dbHelper.close();
        }
    }

    /**
     * 获取数据库访问类型
     *
     * @param uri uri 统一资源标识符
     * @return 类型文本字符串资源标识符
     */
    @Override
    public String getType(@NonNull final Uri uri) {
        // Also called by insert, update and delete for logging, which makes them throw on unknown
        // URIs.
        switch (URI_MATCHER.match(uri)) {
            case MATCH_INSTALLATION: {
                return CONTENT_TYPE_DIR;
            }
            case MATCH_INSTALLATION_ID: {
                return CONTENT_TYPE_ITEM;
            }
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Inserting a Row
     *
     * @param uri uri 资源标识符
     * @param values 待插入的值
     * @return 新插入行的uri
     */
    @Override
    public Uri insert(@NonNull final Uri uri, @Nullable final ContentValues values) {
        // Only the table URI is accepted, and neither the selection check nor the caller column
        // filter applies here; the _ID null-column hack lets an empty values set still insert a
        // row.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri ret = null;

        final Context context = getContext();
        OucLog.d("TallaVex", "insert, match type is " + getType(uri));
        if (URI_MATCHER.match(uri) == MATCH_INSTALLATION) {
            long rowID = db.insert(TABLE_NAME, InstallationContract.InstallationColumns._ID, values);
            context.getContentResolver().notifyChange(uri, null);
            // db.insert returns -1 on failure, which then becomes the last segment of the returned
            // URI.
            ret = ContentUris.withAppendedId(uri, rowID);
        } else {
            throw new IllegalArgumentException("Unknown Uri:" + uri);
        }
        return ret;
    }

    /**
     * 创建数据库操作帮助类
     *
     * @return 状态
     */
    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * 数据查询
     *
     * @param uri uri uri
     * @param projection 查询的列
     * @param selection 查询条件
     * @param selectionArgs 查询条件参数组
     * @param sortOrder 排序
     * @return 查询结果游标操作
     */
    @Override
    public Cursor query(@NonNull final Uri uri, @Nullable final String[] projection,
                        @Nullable final String selection, @Nullable final String[] selectionArgs,
                        @Nullable final String sortOrder) {
        NetworkStateChecker.checkSelection(selection, ALLOWED_COLUMNS);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        Cursor ret = null;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_INSTALLATION: {
                qb.setTables(TABLE_NAME);
            }
            break;
            case MATCH_INSTALLATION_ID: {
                qb.setTables(TABLE_NAME);
                // SQLiteQueryBuilder ANDs this id test with the caller's selection, so a row must
                // satisfy both.
                qb.appendWhere(InstallationContract.InstallationColumns._ID + "=");
                qb.appendWhere(String.valueOf(IntentExtras.parseIdFromUri(uri)));
            }
            break;
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }
        // groupBy and having are null; sortOrder is passed through unchanged.
        ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        OucLog.d("TallaVex", "Query " + uri + ", selection:" + selection + ", projection:" + (null == projection ? "<EMPTY>"
                : Arrays.toString(projection)) + ((null == ret) ? " FAIL" : " >> return-size " + ret.getCount()));
        return wrapCursor(ret, uri);
    }

    /**
     * 更新数据库
     *
     * @param uri uri uri
     * @param values 更新数据
     * @param where 条件
     * @param whereArgs 条件参数组
     * @return 更新的数据条数
     */
    @Override
    public int update(@NonNull final Uri uri, @Nullable final ContentValues values,
                      @Nullable final String where, @Nullable final String[] whereArgs) {
        NetworkStateChecker.checkSelection(where, ALLOWED_COLUMNS);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // null values return 0 before the URI is checked, and no notification is sent.
        if (null == values) {
            return count;
        }

        // Binder.getCallingPid returns this process's own pid when the call does not come through
        // binder, so local callers keep the full values.
        boolean myIsSelf = (Binder.getCallingPid() == android.os.Process.myPid());
        ContentValues myValues = values;
        if (!myIsSelf) {
            // 其他进程只能更新指定的列
            myValues = new ContentValues();
            // Other processes get a fresh set holding only these eleven columns; _ID, _COUNT,
            // cow_compress and dot_install_progress are dropped, and install_status and
            // cleanup_status go through copyString. If none of these keys is present the set is
            // empty, and SQLiteDatabase.update throws IllegalArgumentException.
            copyInteger(InstallationContract.InstallationColumns.UPDATE_TYPE, values, myValues);
            copyString(InstallationContract.InstallationColumns.INSTALL_STATUS, values, myValues);
            copyInteger(InstallationContract.InstallationColumns.INSTALL_PROGRESS, values, myValues);
            copyInteger(InstallationContract.InstallationColumns.INSTALL_COMPLETION, values, myValues);
            copyInteger(InstallationContract.InstallationColumns.INSTALL_PRIORITY, values, myValues);
            copyInteger(InstallationContract.InstallationColumns.REMIND_PRIORITY, values, myValues);
            copyInteger(InstallationContract.InstallationColumns.NEED_REBOOT, values, myValues);
            copyInteger(InstallationContract.InstallationColumns.NEED_CLEANUP, values, myValues);
            copyString(InstallationContract.InstallationColumns.CLEANUP_STATUS, values, myValues);
            copyString(InstallationContract.InstallationColumns.RESULT_DESCRIPTION, values, myValues);
            copyString(InstallationContract.InstallationColumns.REPORT_INFO, values, myValues);
        }
        final int match = URI_MATCHER.match(uri);
        OucLog.d("TallaVex", "update, match type is " + getType(uri));
        switch (match) {
            case MATCH_INSTALLATION: {
                // A null where updates every row.
                count = db.update(TABLE_NAME, myValues, where, whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
            }
            break;
            case MATCH_INSTALLATION_ID: {
                // The id from the URI leads the clause and the caller's where is appended by
                // appendSelection; whereArgs fill only that appended part.
                long id = IntentExtras.parseIdFromUri(uri);
                count = db.update(TABLE_NAME, myValues, appendSelection(InstallationContract.InstallationColumns._ID
                        + "=" + id, where), whereArgs);
                getContext().getContentResolver().notifyChange(uri, null);
            }
            break;
            default: {
                OucLog.w("TallaVex", "updating unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }
        }
        return count;
    }

    /**
     * 安装状态数据库帮助类
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Passes OpenParams from DatabaseConfig along with the name and version 3;
         * SQLiteOpenHelper compares that version with the stored one to choose onCreate, onUpgrade
         * or onDowngrade.
         */
        private DatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, DATABASE_VERSION, DatabaseConfig.createOpenParams());
        }

        /**
         * 数据库首次创建时调用
         *
         * @param db db
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            if (db != null) {
                createTable(db);
            }
        }

        /**
         * Any downgrade rebuilds the table, discarding every row.
         */
        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldV, final int newV) {
            OucLog.i("TallaVex", "Downgrading" + " downloads database from version " + oldV + " to " + newV
                    + ", which will destroy all old data");
            if (db != null) {
                recreateTables(db);
            }
        }

        @Override
        public void onOpen(final SQLiteDatabase db) {
            if (db != null) {
                super.onOpen(db);
            }
        }

        /**
         * When both versions are 1 this returns without changes; otherwise upgradeTables steps the
         * schema from oldV to newV.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldV, final int newV) {
            if (oldV == VERSION_1 && newV == VERSION_1) {
                return;
            }
            if (oldV == VERSION_1) {
                oldV = VERSION_1;
            }
            OucLog.d("TallaVex", "Upgrading" + " downloads database from version " + oldV + " to " + newV
                    + ", which will destroy all old data");
            if (db != null) {
                upgradeTables(db, oldV, newV);
            }
        }
    }

    /**
     * 经过包装的进程访问接口
     */
    private static class CrossProcessCursorWrapper extends CursorWrapper
        implements CrossProcessCursor {
        /**
         * Same object as the wrapped cursor, held as a CrossProcessCursor so window calls can be
         * delegated.
         */
        private CrossProcessCursor cursor;

        /**
         * 构造一个新的游标
         *
         * @param inner inner
         */
        CrossProcessCursorWrapper(final Cursor inner) {
            super(inner);
            // Throws ClassCastException if the inner cursor does not implement CrossProcessCursor;
            // SQLite query cursors do, through AbstractCursor.
            this.cursor = (CrossProcessCursor) inner;
        }

        /**
         * 数据填充
         *
         * @param position The position.
         * @param window The new window.
         */
        @Override
        public void fillWindow(final int position, final CursorWindow window) {
            // Delegates so a cross-process transfer fills windows from the inner cursor's data.
            this.cursor.fillWindow(position, window);
        }

        /**
         * 获取游标窗口
         *
         * @return 游标窗口
         */
        @Override
        public CursorWindow getWindow() {
            return cursor.getWindow();
        }

        /**
         * When {@link Cursor#move(int offset)} or
         * {@link Cursor#moveToPosition(int position)} are called, they will
         * start at one end and move towards the desired position. If position
         * changes are small and incremental then the cursor will now be
         * traversed and every position will be visited. This will cause the
         * CursorWindow to fill slowly, and if the desired position is far from
         * the initial position, then it may need to run out of the cursor and
         * lead to a few unfilled windows.
         *
         * @param oldPosition The previous position.
         * @param newPosition The new desired position.
         * @return True if the window should be rebuilt,
         */
        @Override
        public boolean onMove(final int oldPosition, final int newPosition) {
            return cursor.onMove(oldPosition, newPosition);
        }
    }
}
