/*
 * Keeps one shared writable SQLite connection for the "pluginInfo" table, opened through
 * PluginInfoSQLiteHelper, and exposes delete, insert, query and update on it. Each operation first
 * calls initWritableDatabase, which opens the connection again if an earlier attempt failed. An
 * open failure or a caught exception gives -1 or null instead of an exception, so callers must
 * check the return value. Insert and update both use CONFLICT_IGNORE. The singleton is built when
 * the class is first loaded, so UpdateServiceHelper.getApplication() must be ready by then.
 */
package com.hihonor.pluginupdateservice.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import ouc.update.UpdateServiceHelper;

import java.util.Arrays;

class PluginDatabase {
    /**
     * Instance
     */
    private static final PluginDatabase instance = new PluginDatabase();
    /**
     * 数据库帮助类
     */
    private PluginInfoSQLiteHelper dbHelper;
    /**
     * 版本数据库
     */
    private SQLiteDatabase database;

    /**
     * Runs once, through the static instance field. Opening the database here is only a first try;
     * every operation tries again if it is still closed.
     */
    private PluginDatabase() {
        dbHelper = new PluginInfoSQLiteHelper(UpdateServiceHelper.getApplication());
        initWritableDatabase();
    }

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static PluginDatabase getInstance() {
        return instance;
    }

    /**
     * Returns true once a connection is held. After a failed open, database stays null, so the
     * next call tries getWritableDatabase again. An SQLException is logged and reported as false
     * rather than thrown.
     */
    private boolean initWritableDatabase() {
        if (database != null) {
            return true;
        }
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.logError("Character_OUC", "initWritableDatabase exception", e);
        }

        return database != null;
    }

    int delete(String selection, String[] selectionArgs) {
        if (!initWritableDatabase()) {
            return -1;
        }
        int result = -1;
        try {
            LogUtil.logInfo("Plugin_OUC", "delete selection:"
                    + selection + "selectionArgs:" + Arrays.toString(selectionArgs));
            // Returns the number of deleted rows. A null selection deletes every row in the table.
            result =
                    database.delete("pluginInfo", selection, selectionArgs);
        } catch (IllegalArgumentException | SecurityException | SQLException ignored) {
            LogUtil.logError("Plugin_OUC", "delete exception");
        }
        return result;
    }

    long insert(ContentValues values) {
        if (!initWritableDatabase()) {
            return -1;
        }
        long result = -1;
        try {
            //CONFLICT_IGNORE---不插入冲突的数据
            result = database.insertWithOnConflict(
                    "pluginInfo",
                    null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (IllegalArgumentException | SecurityException | SQLException ignored) {
            LogUtil.logError("Plugin_OUC", "insert exception");
        }
        return result;
    }

    /**
     * query database
     */
    @Nullable
    Cursor query(String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        if (!initWritableDatabase()) {
            return null;
        }
        Cursor cursor = null;
        try {
            // The caller owns the returned cursor and must close it; null means the database could
            // not be opened or the query threw.
            cursor =
                    database.query("pluginInfo", columns, selection,
                            selectionArgs, null, null, sortOrder);
        } catch (IllegalArgumentException | SecurityException | SQLException ignored) {
            LogUtil.logError("Plugin_OUC", "query exception");
        }
        return cursor;
    }

    int update(ContentValues values, String selection, String[] selectionArgs) {
        if (!initWritableDatabase()) {
            return -1;
        }
        int result = -1;
        try {
            // Returns the count of changed rows; rows that would break a constraint are skipped
            // rather than aborting the statement.
            result = database.updateWithOnConflict(
                    "pluginInfo", values, selection,
                    selectionArgs, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (IllegalArgumentException | SecurityException | SQLException ignored) {
            LogUtil.logError("Plugin_OUC", "update exception");
        }
        return result;
    }
}
