/*
 * Wraps one SQLite table, SqlHelper.TABLE_NAME, behind package-private delete, insert, query and
 * update calls reached through an eager singleton. Every call first goes through ensureDatabase,
 * which opens the writable database once and caches it in a shared field. If opening fails, the
 * field stays null, the call returns -1 (or null for query), and the next call tries again. Errors
 * from the SQLite calls are caught, logged and turned into the same -1 or null, so callers must
 * check results rather than catch exceptions.
 */
package com.hihonor.characterupdateservice.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.util.Arrays;

import ouc.update.UpdateServiceHelper;

class CharacterVersionDbManager {
    /**
     * Built during class initialization, so UpdateServiceHelper.getApplication() must already
     * return a usable context by the first getInstance() call; the constructor also tries to open
     * the database at once.
     */
    private static final CharacterVersionDbManager instance = new CharacterVersionDbManager();

    private SqlHelper dbHelper = new SqlHelper(UpdateServiceHelper.getApplication());

    private SQLiteDatabase database;

    private CharacterVersionDbManager() {
        ensureDatabase();
    }

    /**
     * 获取对象实例
     *
     * @return 对象实例
     */
    public static CharacterVersionDbManager getInstance() {
        return instance;
    }

    /**
     * Returns true only when a cached or newly opened handle exists; a failed open leaves database
     * null so a later call retries.
     */
    private boolean ensureDatabase() {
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
        if (!ensureDatabase()) {
            return -1;
        }
        try {
            LogUtil.logInfo("Character_OUC",

                    "delete selection:" + selection + "selectionArgs:" + Arrays.toString(selectionArgs));
            // A null selection removes every row, and the returned count then covers all of them.
            return database.delete(SqlHelper.TABLE_NAME, selection, selectionArgs);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "delete exception");
            return -1;
        }
    }

    long insert(ContentValues values) {
        if (!ensureDatabase()) {
            return -1;
        }
        try {
            // With CONFLICT_IGNORE, a row whose item_id primary key already exists is skipped
            // instead of throwing; that case also returns -1, the same value as a caught error.
            long id = database.insertWithOnConflict(SqlHelper.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            return id;
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "insert exception");
            return -1;
        }
    }

    @Nullable
    Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!ensureDatabase()) {
            return null;
        }
        try {
            // The caller owns the returned cursor and must close it; no grouping or having filter
            // is applied.
            return database.query(SqlHelper.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "query exception");
            return null;
        }
    }

    int update(ContentValues values, String selection, String[] selectionArgs) {
        if (!ensureDatabase()) {
            return -1;
        }
        try {
            // Rows whose new values would break a constraint, such as a duplicate item_id, are
            // skipped without an exception and are left out of the returned count.
            return database.updateWithOnConflict(SqlHelper.TABLE_NAME, values, selection, selectionArgs,
                    SQLiteDatabase.CONFLICT_IGNORE);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "update exception");
            return -1;
        }
    }
}
