/*
 * SQLite storage for the upgrade configuration (force-upgrade flags and package type) that the
 * content provider reads. The two static save methods each build a fresh helper on the application
 * instance, fill ContentValues and pass them to upsertConfig. upsertConfig updates when exactly
 * one row matches and inserts otherwise. Both upsertConfig and deleteConfig log and swallow
 * security, argument and SQL errors, then close the helper, so every call reopens the database. A
 * higher schema version makes onUpgrade drop and recreate the table, losing its rows.
 */
package app.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.enterprise.EnterpriseUpdateHelper;
import bean.UpgradeRecord;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.dbcache.FirmwaresTableOperator;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.autoinstall.AutoInstallUtils;
import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Update database helper
 *
 */
public class UpdateConfigDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "HnUpdateService";

    /**
     * Constructor method
     *
     * @param context context
     */
    public UpdateConfigDbHelper(Context context) {
        // The database is opened with no cursor factory. Raising the version above 1 routes the
        // next open through onUpgrade.
        super(context, DbConstants.databaseName, null, DbConstants.databaseVersion);
    }

    /**
     * Save or update force upgrade flag.
     *
     * @param supportForceUpgrade Value need to be update,support force upgrade or not.
     */
    public static void saveForceUpgradeFlag(int supportForceUpgrade) {
        UpdateConfigDbHelper helper = new UpdateConfigDbHelper((TallaVexApplication.getInstance()));
        ContentValues values = new ContentValues();
        // forceUpgrade is 1 when the enterprise policy forces updates, and 0 otherwise.
        if (EnterpriseUpdateHelper.isForceUpdate()) {
            values.put(DbConstants.forceUpgradeColumn, 1);
        } else {
            values.put(DbConstants.forceUpgradeColumn, 0);
        }
        values.put(DbConstants.supportForceUpgradeColumn, supportForceUpgrade);
        // Package type is written as the fixed value 16 here, whereas saveFirmwareConfig copies it
        // from the first cached firmware record.
        values.put(DbConstants.packageTypeColumn, 16);
        // With a null selection the upsert counts all rows. It therefore updates them when the
        // table holds exactly one row and inserts in every other case.
        helper.upsertConfig(values, null, null);
    }

    /**
     * Save or update hota version upgrade type flag.
     */
    public static void saveFirmwareConfig() {
        // query the firmware update cache content
        FirmwaresTableOperator operator = new FirmwaresTableOperator(TallaVexApplication.getInstance());
        List<UpgradeRecord> firmwareCacheContents = operator.queryAll();
        // With no cached firmware, nothing is written and the stored config stays as it was.
        if (firmwareCacheContents.isEmpty()) {
            LogUtil.logError(TAG, "updateHotaSystemUiData firmwareCacheContents is null");
            return;
        }
        List<String> contentList = new ArrayList<>();
        // Collects each record's operation string; AutoInstallUtils decides from the whole list
        // whether the upgrade is forced.
        for (int i = 0; i < firmwareCacheContents.size(); i++) {
            contentList.add(firmwareCacheContents.get(i).getOperation());
        }
        UpdateConfigDbHelper helper = new UpdateConfigDbHelper(TallaVexApplication.getInstance());
        ContentValues values = new ContentValues();
        if (AutoInstallUtils.isForceUpgrade(contentList)) {
            values.put(DbConstants.forceUpgradeColumn, 1);
        } else {
            values.put(DbConstants.forceUpgradeColumn, 0);
        }
        // supportForceUpgrade is always 1 on this path.
        values.put(DbConstants.supportForceUpgradeColumn, 1);
        UpgradeRecord content = firmwareCacheContents.get(0);
        // Only the first record's package type is stored. If that entry is null, the column is
        // left out, so an update keeps the old value and an insert leaves it null.
        if (content != null) {
            values.put(DbConstants.packageTypeColumn, content.getPackageType());
        }
        helper.upsertConfig(values, null, null);
    }

    /**
     * Delete config
     */
    public void deleteConfig(String selection, String[] whereClause) {
        // A null selection deletes every row. Any SecurityException, IllegalArgumentException or
        // SQLException is logged and not rethrown, so callers cannot tell whether rows were
        // removed.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                db.delete(DbConstants.tableName, selection, whereClause);
            }
        } catch (SecurityException e) {
            LogUtil.logError(TAG, "ConfigDb update SecurityException");
        } catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "ConfigDb update IllegalArgumentException");
        } catch (SQLException e) {
            LogUtil.logError(TAG, "ConfigDb update error");
        } finally {
            close();
        }
    }

    /**
     * Update config
     */
    public void upsertConfig(ContentValues contentValues, String selection, String[] selectionArgs) {
        // Declared outside the try so the finally block can close it even when the query throws.
        Cursor updateCursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            if (db != null) {
                updateCursor = db.query(DbConstants.tableName, null, selection,
                        selectionArgs, null, null, null);
                // Example: 0 matching rows inserts a new row and 1 matching row is updated in
                // place. With 2 or more matching rows, another row is inserted instead of an
                // update.
                int updateCount = updateCursor.getCount();
                if (updateCount == 1) {
                    int rowCount = db.update(DbConstants.tableName, contentValues, selection,
                            selectionArgs);
                    LogUtil.logInfo(TAG, "Update data " + rowCount);
                } else {
                    db.insert(DbConstants.tableName, null, contentValues);
                    LogUtil.logInfo(TAG, "Insert value done.");
                }
            }
        } catch (SecurityException e) {
            // Errors are logged and dropped; the caller gets neither a result nor an exception.
            LogUtil.logError(TAG, "ConfigDb update SecurityException");
        } catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "ConfigDb update IllegalArgumentException");
        } catch (SQLException e) {
            LogUtil.logError(TAG, "ConfigDb update error");
        } finally {
            // The cursor is closed before close() shuts the helper's database.
            CommonUtils.closeCursor(updateCursor, "update");
            close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase == null) {
            LogUtil.logError(TAG, "onCreate, database is null");
            return;
        }
        // createSqlCapacity only presizes the builder; the builder grows if the statement is
        // longer.
        StringBuilder sql = new StringBuilder(DbConstants.createSqlCapacity);
        // IF NOT EXISTS lets this run again from onUpgrade. The table has an autoincrement id and
        // four INTEGER columns; one of them, autoUpdateFlag, is written by no method here.
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(DbConstants.tableName)
                .append(" (")
                .append(DbConstants.idColumn)
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(DbConstants.autoUpdateFlagColumn)
                .append(" INTEGER,")
                .append(DbConstants.forceUpgradeColumn)
                .append(" INTEGER,")
                .append(DbConstants.packageTypeColumn)
                .append(" INTEGER,")
                .append(DbConstants.supportForceUpgradeColumn)
                .append(" INTEGER)");
        try {
            sqLiteDatabase.execSQL(sql.toString());
        } catch (SQLException e) {
            // A failed CREATE is only logged; no exception reaches the caller of onCreate.
            LogUtil.logError(TAG, "Create the database done.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        LogUtil.logInfo(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + " , which will destroy all old data");
        if (sqLiteDatabase == null) {
            LogUtil.logError(TAG, "onUpgrade, database is null");
            return;
        }
        StringBuilder sql = new StringBuilder(DbConstants.dropSqlCapacity);
        sql.append("DROP TABLE IF EXISTS ").append(DbConstants.tableName);
        try {
            // A failed DROP is logged but onCreate still runs, and CREATE TABLE IF NOT EXISTS then
            // keeps the old table.
            sqLiteDatabase.execSQL(sql.toString());
        } catch (SQLException e) {
            LogUtil.logError(TAG, "Drop " + DbConstants.tableName + " fail.");
        }
        onCreate(sqLiteDatabase);
    }
}
