/*
 * Keeps one process-wide connection to the SQLite database opened by VersionSQLiteHelper and
 * offers insert, bulk insert, query, update and delete on its multi-package info table. Each
 * operation first checks that the database is still open, then calls SQLiteDatabase. Argument,
 * security and SQL errors are caught, logged and turned into a failure value instead of being
 * thrown. After close the same instance stays cached, and every operation returns its failure
 * value without touching the database.
 */
package com.hihonor.dataupdate.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.util.Arrays;

import ouc.update.UpdateServiceHelper;

public class MultiPackageDatabaseManager {
    private SQLiteDatabase database;
    private VersionSQLiteHelper helper;
    /**
     * volatile, so a thread that reads the field outside the lock in getInstance sees a fully
     * built manager.
     */
    private static volatile MultiPackageDatabaseManager instance;

    /**
     * Opens the writable database at construction, on whichever thread first calls getInstance;
     * the helper gets the application Context from UpdateServiceHelper.
     */
    private MultiPackageDatabaseManager() {
        helper = new VersionSQLiteHelper(UpdateServiceHelper.getApplication());
        database = helper.getWritableDatabase();
    }

    public static MultiPackageDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (MultiPackageDatabaseManager.class) {
                if (instance == null) {
                    instance = new MultiPackageDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * All rows go into one transaction, and CONFLICT_IGNORE skips conflicting rows instead of
     * failing the batch. If a caught exception occurs before setTransactionSuccessful,
     * endTransaction rolls back every row inserted so far.
     */
    void bulkInsert(@NonNull final ContentValues[] values) {
        if (database == null) {
            return;
        }
        try {
            database.beginTransaction();
            for (final ContentValues value : values) {
                database.insertWithOnConflict(VersionSQLiteHelper.TABLE_MULTI_PACKAGE_INFO, null,
                        value,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("MULTI_RES_OUC", "bulkInsert exception");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Nulls the field after closing, so the other methods see a closed manager and return early.
     */
    public void close() {
        try {
            if (database != null) {
                database.close();
                database = null;
            }
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("MULTI_RES_OUC", "close exception");
        }
    }


    /**
     * Returns the number of rows deleted, or -1 when the database is closed or the delete fails.
     */
    int delete(final String selection, final String[] selectionArgs) {
        if (database == null) {
            return -1;
        }
        int rowsUpdated = -1;
        try {
            LogUtil.logInfo("MULTI_RES_OUC", "delete selection:" + selection + "selectionArgs:"
                    + Arrays.toString(selectionArgs));
            rowsUpdated = database.delete(VersionSQLiteHelper.TABLE_MULTI_PACKAGE_INFO, selection, selectionArgs);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("MULTI_RES_OUC", "delete exception");
        }
        return rowsUpdated;
    }

    /**
     * Returns the new row id, or -1 when the database is closed, the insert fails, or
     * CONFLICT_IGNORE skips a conflicting row.
     */
    long insert(final ContentValues values) {
        long id = -1;
        if (database == null) {
            return id;
        }
        try {
            id = database.insertWithOnConflict(VersionSQLiteHelper.TABLE_MULTI_PACKAGE_INFO, null,
                    values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("MULTI_RES_OUC", "insert exception");
        }
        return id;
    }

    /**
     * Returns null when the database is closed or a caught error occurs; a non-null Cursor belongs
     * to the caller, who must close it.
     */
    @Nullable
    Cursor query(final String[] projection, final String selection, final String[] selectionArgs,
            final String sortOrder) {
        if (database == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = database.query(VersionSQLiteHelper.TABLE_MULTI_PACKAGE_INFO, projection, selection,
                    selectionArgs, null, null, sortOrder);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("MULTI_RES_OUC", "query exception");
        }
        return cursor;
    }

    /**
     * Returns the number of rows changed, or -1 when the database is closed or on error; zero
     * means no row matched the selection.
     */
    int update(final ContentValues values, final String selection, final String[] selectionArgs) {
        if (database == null) {
            return -1;
        }
        int count = -1;
        try {
            count = database.update(VersionSQLiteHelper.TABLE_MULTI_PACKAGE_INFO, values, selection, selectionArgs);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("MULTI_RES_OUC", "update exception");
        }
        return count;
    }
}
