/*
 * SQLiteOpenHelper opens pluginInfo.db and calls onCreate on a new file, and onUpgrade or
 * onDowngrade when the stored version differs from DATABASE_VERSION. Column names come from
 * PluginConstants.Columns values. Because CREATE TABLE IF NOT EXISTS leaves an existing table
 * alone, a changed column list reaches installed databases only when DATABASE_VERSION changes.
 */
package com.hihonor.pluginupdateservice.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.basemodule.constant.PluginConstants;
import com.hihonor.basemodule.log.LogUtil;

/**
 * Owns the single pluginInfo table; any schema version change drops and rebuilds it, so stored
 * plugin records never survive an upgrade or downgrade.
 */
public class PluginInfoSQLiteHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "pluginInfo.db";
    /**
     * Raising this number runs onUpgrade on the next open, which drops every stored plugin row.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Each type suffix ends in a comma and a space for the next column; the last column is written
     * with a bare TEXT, so no comma comes before the closing parenthesis.
     */
    private static final String TEXT_TYPE = " TEXT, ";
    private static final String INTEGER_TYPE = " INTEGER, ";
    private static final String BIGINT_TYPE = " BIGINT, ";

    public PluginInfoSQLiteHelper(Context context) {
        // FULL synchronous mode makes SQLite sync to disk on every commit, so status and path
        // writes survive a crash at the cost of slower writes.
        super(context, DB_NAME, DATABASE_VERSION, buildOpenParams());
        LogUtil.logInfo("Plugin_OUC", "VersionSQLiteHelper");
    }

    /**
     * Static because it runs as an argument to the super call, before the instance exists.
     */
    private static SQLiteDatabase.OpenParams buildOpenParams() {
        return new SQLiteDatabase.OpenParams.Builder()
                .setSynchronousMode("FULL")
                .build();
    }

    /**
     * Opens no transaction of its own; onUpgrade relies on the one SQLiteOpenHelper wraps around
     * it.
     */
    private void recreateTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug("Plugin_OUC", "createTable");
        if (db == null) {
            return;
        }

        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        if (db == null) {
            return;
        }

        // Upgrade keeps no data: the table is dropped and recreated with the current columns,
        // whatever the old version was.
        recreateTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.logInfo("Plugin_OUC", "downloads database from version " + oldVersion
                + " to " + newVersion + ", which will destroy all old data");
        // SQLiteOpenHelper runs onDowngrade inside its own transaction, so the one begun in
        // downgradeTables nests inside it.
        downgradeTables(db);
    }

    private void downgradeTables(SQLiteDatabase db) {
        try {
            LogUtil.logInfo("Plugin_OUC", "downgradeTables");
            // Drop and create run in one transaction so a failure mid-way leaves the old table in
            // place instead of no table.
            db.beginTransaction();
            dropTable(db);
            LogUtil.logDebug("Plugin_OUC", "create new tables");
            createTable(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // This catch also takes the SQLiteException that createTable rethrows, since it
            // extends SQLException, so onDowngrade returns normally after logging.
            LogUtil.logError("Plugin_OUC", "downgradeTables-----> *** Exception");
        } finally {
            // Runs on every path, so the begun transaction is always ended; without
            // setTransactionSuccessful it rolls back.
            db.endTransaction();
        }
    }


    private void dropTable(SQLiteDatabase db) {
        String dropSql = "DROP TABLE IF EXISTS pluginInfo";

        try {
            // A failed drop is logged and swallowed, so createTable still runs; with IF NOT EXISTS
            // it then keeps the old table shape.
            db.execSQL(dropSql);
        } catch (SQLException e) {
            LogUtil.logError("Plugin_OUC", "dropTable -----> *** Exception");
        }
    }

    private void createTable(SQLiteDatabase db) {
        // Columns follow the order written; the two size columns are BIGINT, the status, step,
        // flag and trigger-mode columns are INTEGER, and the times and all the rest are TEXT.
        try {
            // ITEM_ID is the primary key, so one row per item id; inserting a duplicate id fails
            // rather than adding a second row.
            db.execSQL("CREATE TABLE IF NOT EXISTS pluginInfo("
                    + PluginConstants.Columns.ITEM_ID.getValue() + " TEXT PRIMARY KEY, "
                    + PluginConstants.Columns.VERSION_ID.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.DATA_DOWNLOAD_URL.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.CREATE_TIME.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.FILE_NAME.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.HASH.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.STORE_PATH.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.BYTE_SIZE.getValue() + BIGINT_TYPE
                    + PluginConstants.Columns.HIGH_RULE_ATTR.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.LOW_RULE_ATTR.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.BL_ADDITIONAL_INFO.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.DOWNLOAD_SIZE.getValue() + BIGINT_TYPE
                    + PluginConstants.Columns.CHANG_LOG_URL.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.PACKAGE_NAME.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.PLUGIN_NAME.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.PLUGIN_VERSION_CODE.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.VERSION_STATUS.getValue() + INTEGER_TYPE
                    + PluginConstants.Columns.START_TIME.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.PACKAGE_TYPE.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.PLUGIN_INSTALL_PATH.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.INSTALL_STEP.getValue() + INTEGER_TYPE
                    + PluginConstants.Columns.INSTALL_FLAG.getValue() + INTEGER_TYPE
                    + PluginConstants.Columns.TRIGGER_MODE.getValue() + INTEGER_TYPE
                    + PluginConstants.Columns.UPDATE_COST_TIME.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.DATA_DISPATCH_DOWNLOAD_URL.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.WAIT_INSTALL_CONDITIONS_SESSION_ID.getValue() + TEXT_TYPE
                    + PluginConstants.Columns.EXTEND3.getValue() + " TEXT"
                    + ");");
            LogUtil.logInfo("Plugin_OUC", "DB_TABLE:pluginInfo created!!");
        } catch (SQLiteException e) {
            // From onUpgrade the rethrow leaves the helper's transaction to roll back; from
            // downgradeTables it is caught there.
            LogUtil.logError("Plugin_OUC", "couldn't create table in downloads database");
            // Rethrown so onCreate and onUpgrade fail loudly instead of leaving the helper open
            // without a table.
            throw e;
        }
    }
}
