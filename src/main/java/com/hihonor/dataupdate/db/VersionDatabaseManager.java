/*
 * Keeps one lazily created, shared writable handle to the versionInfo table and wraps insert, bulk
 * insert, query, update and delete on it. Each data operation first calls ensureDatabaseOpen.
 * Errors from opening or from the SQL call are logged and turned into a sentinel value (-1, null,
 * or an early return) instead of being thrown. close drops the handle so that the next operation
 * opens it again.
 */
package com.hihonor.dataupdate.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import ouc.update.UpdateServiceHelper;

import java.util.Arrays;

public class VersionDatabaseManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile VersionDatabaseManager instance;
    private VersionSQLiteHelper sqliteHelper;
    /**
     * Null means not open: before the first successful open, after a failed open, or after close.
     */
    private SQLiteDatabase database;

    private VersionDatabaseManager() {
        sqliteHelper = new VersionSQLiteHelper(UpdateServiceHelper.getApplication());
        // A failed open here is not fatal; the handle stays null and the next operation retries
        // the open.
        ensureDatabaseOpen();
    }

    public static VersionDatabaseManager getInstance() {
        if (instance == null) {
            synchronized (VersionDatabaseManager.class) {
                if (instance == null) {
                    instance = new VersionDatabaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * The database is opened lazily and retried on every call after a failed open. Once it has
     * opened, the same handle is reused until close is called.
     */
    private boolean ensureDatabaseOpen() {
        if (database != null) {
            return true;
        }
        try {
            database = sqliteHelper.getWritableDatabase();
        } catch (SQLException e) {
            LogUtil.logError("DataUpdateModule", "initWritableDatabase exception", e);
        }
        return database != null;
    }

    void bulkInsert(@NonNull ContentValues[] values) {
        if (!ensureDatabaseOpen()) {
            return;
        }
        try {
            // All rows go in one transaction. A caught error skips setTransactionSuccessful, so
            // the endTransaction in finally rolls back the whole batch. Rows that clash with a
            // constraint are ignored one by one and do not abort the batch.
            database.beginTransaction();
            for (ContentValues contentValue : values) {
                database.insertWithOnConflict("versionInfo", null, contentValue, SQLiteDatabase.CONFLICT_IGNORE);
            }
            database.setTransactionSuccessful();
        } catch (IllegalArgumentException | SecurityException | SQLException exception) {
            LogUtil.logError("DataUpdateModule", "bulkInsert exception");
        } finally {
            database.endTransaction();
        }
    }

    public void close() {
        try {
            if (database != null) {
                database.close();
                // Clearing the field makes ensureDatabaseOpen open the database again on the next
                // operation.
                database = null;
            }
        } catch (IllegalArgumentException | SecurityException | SQLException exception) {
            LogUtil.logError("DataUpdateModule", "close exception");
        }
    }

    /**
     * Returns the number of deleted rows, or -1 when the database cannot be opened or the delete
     * fails.
     */
    int delete(String selection, String[] selectionArgs) {
        if (!ensureDatabaseOpen()) {
            return -1;
        }
        try {
            LogUtil.logInfo("DataUpdateModule", "delete selection:" + selection
                    + "selectionArgs:" + Arrays.toString(selectionArgs));
            return database.delete("versionInfo", selection, selectionArgs);
        } catch (IllegalArgumentException | SecurityException | SQLException exception) {
            LogUtil.logError("DataUpdateModule", "delete exception");
        }
        return -1;
    }

    long insert(ContentValues values) {
        if (!ensureDatabaseOpen()) {
            return -1;
        }
        try {
            // With CONFLICT_IGNORE a clashing row also returns -1, the same value as the error
            // path, so callers cannot tell the two apart.
            return database.insertWithOnConflict("versionInfo", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (IllegalArgumentException | SecurityException | SQLException exception) {
            LogUtil.logError("DataUpdateModule", "insert exception");
        }
        return -1;
    }

    @Nullable
    Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!ensureDatabaseOpen()) {
            return null;
        }
        try {
            return database.query("versionInfo", projection, selection, selectionArgs, null, null, sortOrder);
        } catch (IllegalArgumentException | SecurityException | SQLException exception) {
            LogUtil.logError("DataUpdateModule", "query exception");
        }
        return null;
    }

    /**
     * Returns the number of rows changed, or -1 when the database cannot be opened or the update
     * fails.
     */
    int update(final ContentValues values, String selection, String[] selectionArgs) {
        if (!ensureDatabaseOpen()) {
            return -1;
        }
        try {
            return database.update("versionInfo", values, selection, selectionArgs);
        } catch (IllegalArgumentException | SecurityException | SQLException exception) {
            LogUtil.logError("DataUpdateModule", "update exception");
        }
        return -1;
    }
}
