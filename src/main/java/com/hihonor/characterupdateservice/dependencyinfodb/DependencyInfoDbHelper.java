/*
 * Opens the SQLite file at the fixed DB_PATH with FULL synchronous mode, and defines its single
 * DependencyInfo table with columns named by DependencyInfoColumns. onCreate creates the table and
 * then sets file mode, owner and group on the database file. Both an upgrade and a downgrade drop
 * and recreate the table, discarding every row, with the downgrade path doing so inside an
 * explicit transaction. Errors while creating or dropping the table are logged rather than thrown.
 */
package com.hihonor.characterupdateservice.dependencyinfodb;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dorreno.common.DependencyInfoColumns;

import java.io.File;

/**
 * 资源依赖表
 */
public class DependencyInfoDbHelper extends SQLiteOpenHelper {
    /**
     * 表名
     */
    public static final String TABLE_NAME = "DependencyInfo";

    /**
     * 路径
     */
    public static final String DB_PATH = "/data/update/TallaVex/character/dependencyInfo.db";

    private static final String TAG = "Character_OUC";

    /**
     * Schema version given to SQLiteOpenHelper; raising it makes onUpgrade run, which empties the
     * table.
     */
    private static final int DB_VERSION = 1;
    /**
     * Each type fragment ends in ", " so columns can be concatenated; the last column ends with "
     * TEXT);" instead.
     */
    private static final String COL_TEXT = " TEXT, ";
    private static final String COL_INTEGER = " INTEGER, ";
    private static final String COL_BIGINT = " BIGINT, ";
    private static final String COL_BLOB = " BLOB, ";

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public DependencyInfoDbHelper(Context context) {
        // Because DB_PATH is an absolute path, the database opens at that file instead of under
        // the app's own database directory.
        super(context, DB_PATH, DB_VERSION, buildOpenParams());
        LogUtil.logInfo(TAG, "SqlHelper");
    }

    /**
     * 创建数据库表格
     *
     * @param db 数据库
     */
    private void createTable(SQLiteDatabase db) {
        try {
            // IF NOT EXISTS makes the statement do nothing when the table already exists.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue() + COL_TEXT
                    + DependencyInfoColumns.REQUIRED.getValue() + COL_INTEGER
                    + DependencyInfoColumns.PACKAGE_TYPE.getValue() + COL_TEXT
                    + DependencyInfoColumns.PACKAGE_NAME.getValue() + COL_TEXT
                    + DependencyInfoColumns.MIN_VERSION_CODE.getValue() + COL_BIGINT
                    + DependencyInfoColumns.PLUGIN_NAME.getValue() + COL_TEXT
                    + DependencyInfoColumns.SOURCE.getValue() + COL_TEXT
                    + DependencyInfoColumns.TIME_OUT.getValue() + COL_BIGINT
                    + DependencyInfoColumns.BLOCK_STRONG_DEP_INSTALL.getValue() + COL_INTEGER
                    + DependencyInfoColumns.INSTALLATION_TYPE.getValue() + COL_INTEGER
                    + DependencyInfoColumns.RELATED_DEP_ENABLED.getValue() + COL_INTEGER
                    + DependencyInfoColumns.ICON.getValue() + COL_BLOB
                    + DependencyInfoColumns.BYTE_SIZE.getValue() + COL_BIGINT
                    + DependencyInfoColumns.INSTALL_SIZE.getValue() + COL_BIGINT
                    + DependencyInfoColumns.STATUS.getValue() + COL_INTEGER
                    + DependencyInfoColumns.NEW_VERSION.getValue() + COL_INTEGER
                    + DependencyInfoColumns.EXTRA_INFO.getValue() + COL_TEXT
                    + DependencyInfoColumns.MAIN_PACKAGE_VERSION_CODE.getValue() + COL_TEXT
                    + DependencyInfoColumns.HISTORY_FAIL_RECORD.getValue() + COL_TEXT
                    + DependencyInfoColumns.EXTEND2.getValue() + COL_TEXT
                    + DependencyInfoColumns.EXTEND3.getValue() + COL_TEXT
                    + DependencyInfoColumns.EXTEND4.getValue() + COL_TEXT
                    + DependencyInfoColumns.EXTEND5.getValue() + " TEXT);");
            LogUtil.logInfo(TAG, "DB_TABLE:" + TABLE_NAME + " created!!");
        } catch (SQLiteException ex) {
            LogUtil.logError(TAG, "couldn't create table in downloads database");
        }
    }

    private void rebuildTable(SQLiteDatabase db) {
        try {
            LogUtil.logInfo(TAG, "characterVersionInfo");
            // The drop and the re-create run in one transaction, which is committed only if
            // setTransactionSuccessful is reached.
            db.beginTransaction();
            dropTable(db);
            LogUtil.logDebug(TAG, "create new tables");
            createTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            LogUtil.logError(TAG, "characterVersionInfo-----> *** Exception");
        } finally {
            // endTransaction runs on every path, so a failure rolls the transaction back instead
            // of leaving it open.
            db.endTransaction();
        }
    }

    /**
     * 删除表
     *
     * @param db 数据库
     */
    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLException ex) {
            LogUtil.logError(TAG, "dropTable -----> *** Exception");
        }
    }

    private static SQLiteDatabase.OpenParams buildOpenParams() {
        // FULL synchronous mode makes SQLite sync to disk at more points during each commit, which
        // favours durability over write speed.
        return new SQLiteDatabase.OpenParams.Builder().setSynchronousMode(
                "FULL").build();
    }

    private void resetTable(SQLiteDatabase db) {
        // Same drop and re-create as rebuildTable, without a transaction of its own.
        dropTable(db);
        createTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug(TAG, "createTable");
        if (db == null) {
            return;
        }
        createTable(db);
        // Mode, owner and group are applied to the database file right after the table is created,
        // with the values passed exactly as shown.
        VendorFileUtils.setModeOwnerAndGroupRecursive(
                new File(DB_PATH), 0,
                436, -1, -1);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
        LogUtil.logInfo(TAG,
                "characterVersionInfo database from version " + oldV + " to "
                        + newV + ", which will destroy all old data");
        // Any downgrade discards every row, whatever the old and new version numbers are.
        rebuildTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        if (db == null) {
            return;
        }
        // Any upgrade also discards every row, since no migration keeps the existing data.
        resetTable(db);
    }
}
