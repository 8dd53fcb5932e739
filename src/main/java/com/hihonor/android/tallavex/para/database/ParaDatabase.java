/*
 * Wraps the single parameter table of the database that ParaDbHelper opens, behind one lazily
 * created instance shared by the whole process. Each of delete, insert, query and update first
 * checks the helper. It then gets a readable or writable SQLiteDatabase wrapped in Optional and
 * makes one call against ParaDbHelper.TABLE_NAME. A missing database, or an
 * IllegalArgumentException, SecurityException or SQLException caught around that call, becomes -1
 * or an empty Optional for the caller.
 */
package com.hihonor.android.tallavex.para.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import appcontext.ContextHolder;

import com.hihonor.basemodule.log.LogUtil;

import java.util.Optional;

/**
 * parameter 数据库操作管理类
 */
public class ParaDatabase {
    /**
     * Marked volatile so a thread that sees a non-null value in the unlocked first check of
     * getInstance also sees the fully built object.
     */
    private static volatile ParaDatabase instance;

    /**
     * Built once in the constructor from the context that ContextHolder returns; each operation
     * returns its failure value when it is null.
     */
    private ParaDbHelper dbHelper;

    private ParaDatabase() {
        this.dbHelper = new ParaDbHelper(ContextHolder.getContext());
    }

    /**
     * 获取该实例
     *
     * @return 实例
     */
    public static ParaDatabase getInstance() {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // threads that both saw null from building two helpers.
        if (instance == null) {
            synchronized (ParaDatabase.class) {
                if (instance == null) {
                    instance = new ParaDatabase();
                }
            }
        }
        return instance;
    }

    private Optional<SQLiteDatabase> getReadableDb() {
        // Empty when dbHelper is null or when getReadableDatabase returns null.
        return Optional.ofNullable(Optional.ofNullable(dbHelper).map(ParaDbHelper::getReadableDatabase)
                .orElse(null));
    }

    private Optional<SQLiteDatabase> getWritableDb() {
        return Optional.ofNullable(Optional.ofNullable(dbHelper).map(ParaDbHelper::getWritableDatabase)
                .orElse(null));
    }

    /**
     * delete
     *
     * @param whereClause where语句
     * @param whereArgs   where语句参数值
     * @return 删除的行数，失败返回-1
     */
    public int delete(@Nullable String whereClause, @Nullable String[] whereArgs) {
        if (dbHelper == null) {
            return -1;
        }
        Optional<SQLiteDatabase> fileInfoDb = getWritableDb();
        int delete;
        if (fileInfoDb.isPresent()) {
            try {
                // Returns the number of deleted rows; a null whereClause makes SQLiteDatabase
                // delete every row of the table.
                delete = fileInfoDb.get().delete(ParaDbHelper.TABLE_NAME, whereClause, whereArgs);
            } catch (IllegalArgumentException | SecurityException | SQLException e) {
                LogUtil.logError("PARA_OUC", "delete exception");
                delete = -1;
            }
            return delete;
        } else {
            return -1;
        }
    }

    /**
     * insert
     *
     * @param values 字段名及值
     * @return 插入新数据行的id，失败返回-1
     */
    public long insert(@Nullable ContentValues values) {
        if (dbHelper == null) {
            return -1;
        }
        Optional<SQLiteDatabase> fileInfoDb = getWritableDb();
        long insert;
        if (fileInfoDb.isPresent()) {
            try {
                // ROW_ID is the null-column hack: if values is null or empty, SQLite still inserts
                // a row with _id NULL, which the AUTOINCREMENT key then fills in.
                insert = fileInfoDb.get().insert(ParaDbHelper.TABLE_NAME, ParaColumns.ROW_ID, values);
            } catch (IllegalArgumentException | SecurityException | SQLException e) {
                LogUtil.logError("PARA_OUC", "insert exception");
                insert = -1;
            }
            return insert;
        } else {
            return -1;
        }
    }

    /**
     * query
     *
     * @param columns       返回的字段名
     * @param selection     where
     * @param selectionArgs where参数
     * @param orderBy       orderBy
     * @return 返回的结果
     */
    public Optional<Cursor> query(
            @Nullable String[] columns, @Nullable String selection, @Nullable String[] selectionArgs,
            @Nullable String orderBy) {
        if (dbHelper == null) {
            return Optional.empty();
        }
        Optional<SQLiteDatabase> fileInfoDb = getReadableDb();
        Cursor query;
        if (fileInfoDb.isPresent()) {
            try {
                // No groupBy or having is applied, and null columns returns every column; the
                // caller owns the returned Cursor and must close it.
                query = fileInfoDb.get()
                        .query(ParaDbHelper.TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
                return Optional.of(query);
            } catch (IllegalArgumentException | SecurityException | SQLException e) {
                LogUtil.logError("PARA_OUC", "query exception");
                return Optional.empty();
            }
        } else {
            return Optional.empty();
        }
    }

    /**
     * 修改内容
     *
     * @param values      更新的数据
     * @param whereClause 更新的where语句
     * @param whereArgs   where语句参数值
     * @return 更新的行数，失败返回-1
     */
    public int update(
            @Nullable ContentValues values, @Nullable String whereClause, @Nullable String[] whereArgs) {
        if (dbHelper == null) {
            return -1;
        }
        Optional<SQLiteDatabase> fileInfoDb = getWritableDb();
        int update;
        if (fileInfoDb.isPresent()) {
            try {
                // Returns the number of changed rows; a null whereClause updates every row.
                update = fileInfoDb.get().update(ParaDbHelper.TABLE_NAME, values, whereClause, whereArgs);
            } catch (IllegalArgumentException | SecurityException | SQLException e) {
                LogUtil.logError("PARA_OUC", "delete exception");
                update = -1;
            }
            return update;
        } else {
            return -1;
        }
    }
}
