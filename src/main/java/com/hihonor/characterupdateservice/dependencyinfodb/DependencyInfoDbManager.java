/*
 * Gives package-private delete, insert, query and update access to the "DependencyInfo" table
 * through an eager singleton that lazily opens and caches the writable database from
 * DependencyInfoDbHelper. Each call first runs ensureDatabase, and failures become -1 (or null for
 * query) after logging. After any write that actually changes rows, the code resets the mode of
 * the database file at a fixed path, so the file's permissions are restored after each change.
 * Reads never touch the file mode.
 */
package com.hihonor.characterupdateservice.dependencyinfodb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

import ouc.update.UpdateServiceHelper;

class DependencyInfoDbManager {
    /**
     * Created during class initialization, so the application context from UpdateServiceHelper
     * must exist by then; the constructor tries to open the database immediately.
     */
    private static final DependencyInfoDbManager instance = new DependencyInfoDbManager();

    private DependencyInfoDbHelper dbHelper = new DependencyInfoDbHelper(UpdateServiceHelper.getApplication());

    private SQLiteDatabase database;

    private DependencyInfoDbManager() {
        ensureDatabase();
    }

    /**
     * 获取对象实例
     *
     * @return 对象实例
     */
    public static DependencyInfoDbManager getInstance() {
        return instance;
    }

    /**
     * Opens the writable database at most once and caches it; if opening fails, database stays
     * null and the next call retries.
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
            LogUtil.logInfo("Character_OUC", "delete selection:" + selection + "selectionArgs:"
                    + Arrays.toString(selectionArgs));
            // A null selection deletes every row; the permission reset runs only when the count is
            // above zero.
            int count = database.delete("DependencyInfo", selection, selectionArgs);
            // 数据库有变更时将数据库文件权限重设为0664
            if (count > 0) {
                // 436 in decimal equals octal 0664, which is why the mode is written as 436 here
                // and at the other two call sites.
                FileUtils.setModeOwnerAndGroupRecursive(
                        new File("/data/update/TallaVex/character/dependencyInfo.db"), 0,
                        436, -1, -1);
            }
            return count;
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "delete exception", e);
            return -1;
        }
    }

    long insert(ContentValues values) {
        if (!ensureDatabase()) {
            return -1;
        }
        try {
            // CONFLICT_IGNORE skips a row that breaks a uniqueness constraint and returns -1
            // instead of throwing, so the id > 0 check below runs the permission reset only when a
            // row was really inserted.
            long id =
                    database.insertWithOnConflict("DependencyInfo", null, values,
                            SQLiteDatabase.CONFLICT_IGNORE);
            // 数据库有变更时将数据库文件权限重设为0664
            if (id > 0) {
                FileUtils.setModeOwnerAndGroupRecursive(
                        new File("/data/update/TallaVex/character/dependencyInfo.db"), 0,
                        436, -1, -1);
            }
            return id;
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "insert exception", e);
            return -1;
        }
    }

    @Nullable
    Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!ensureDatabase()) {
            return null;
        }
        try {
            // The caller must close the returned cursor; no grouping or having filter is applied,
            // and the file mode is not touched.
            return database.query("DependencyInfo", projection, selection, selectionArgs, null,
                    null, sortOrder);
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "query exception", e);
            return null;
        }
    }

    int update(ContentValues values, String selection, String[] selectionArgs) {
        if (!ensureDatabase()) {
            return -1;
        }
        try {
            // Rows whose update would break a constraint are skipped and not counted, so a call
            // that changes nothing returns 0 and leaves the file mode alone.
            int count =
                    database.updateWithOnConflict("DependencyInfo", values, selection, selectionArgs,
                            SQLiteDatabase.CONFLICT_IGNORE);
            // 数据库有变更时将数据库文件权限重设为0664
            if (count > 0) {
                FileUtils.setModeOwnerAndGroupRecursive(
                        new File("/data/update/TallaVex/character/dependencyInfo.db"), 0,
                        436, -1, -1);
            }
            return count;
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "update exception", e);
            return -1;
        }
    }
}
