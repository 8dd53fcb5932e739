/*
 * Owns the SQLite file hn_para.db at schema version 100 and defines its single table, parameter,
 * whose columns are the ParaColumns names. SQLiteOpenHelper calls onCreate on first open to build
 * the table. It calls onUpgrade when the stored version is lower and onDowngrade when it is
 * higher; the downgrade path drops and rebuilds the table, so every stored row is lost. SQL
 * failures on the table are logged under the PARA_OUC tag and not rethrown.
 */
package com.hihonor.android.tallavex.para.database;

import static com.hihonor.android.tallavex.para.database.ParaColumns.ADDITIONAL_INFO;
import static com.hihonor.android.tallavex.para.database.ParaColumns.BYTE_SIZE;
import static com.hihonor.android.tallavex.para.database.ParaColumns.CLASSIFY;
import static com.hihonor.android.tallavex.para.database.ParaColumns.CONDITION_TYPE;
import static com.hihonor.android.tallavex.para.database.ParaColumns.CREATE_TIME;
import static com.hihonor.android.tallavex.para.database.ParaColumns.DATA_DOWNLOAD_URL;
import static com.hihonor.android.tallavex.para.database.ParaColumns.DISPLAY_VERSION;
import static com.hihonor.android.tallavex.para.database.ParaColumns.DOWNLOAD_STATE;
import static com.hihonor.android.tallavex.para.database.ParaColumns.D_SIZE;
import static com.hihonor.android.tallavex.para.database.ParaColumns.EXTENDS1;
import static com.hihonor.android.tallavex.para.database.ParaColumns.EXTENDS2;
import static com.hihonor.android.tallavex.para.database.ParaColumns.EXTENDS3;
import static com.hihonor.android.tallavex.para.database.ParaColumns.EXTENDS4;
import static com.hihonor.android.tallavex.para.database.ParaColumns.EXTENDS5;
import static com.hihonor.android.tallavex.para.database.ParaColumns.FILE_NAME;
import static com.hihonor.android.tallavex.para.database.ParaColumns.ITEM_ID;
import static com.hihonor.android.tallavex.para.database.ParaColumns.MD5;
import static com.hihonor.android.tallavex.para.database.ParaColumns.ROW_ID;
import static com.hihonor.android.tallavex.para.database.ParaColumns.SIZE;
import static com.hihonor.android.tallavex.para.database.ParaColumns.STORE_PATH;
import static com.hihonor.android.tallavex.para.database.ParaColumns.UPDATE_MODE;
import static com.hihonor.android.tallavex.para.database.ParaColumns.UPDATE_PRIORITY;
import static com.hihonor.android.tallavex.para.database.ParaColumns.VERSION_ID;
import static com.hihonor.android.tallavex.para.database.ParaColumns.VERSION_NUMBER;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.basemodule.log.LogUtil;

import dbconfig.OpenParamsFactory;

/**
 * parameter 数据库帮助类
 */
public class ParaDbHelper extends SQLiteOpenHelper {
    /** 表名 */
    public static final String TABLE_NAME = "parameter";

    /**
     * A file stored with a version above this value goes through onDowngrade and is wiped; one
     * stored below it goes through onUpgrade.
     */
    private static final int DB_VERSION = 100;

    private static final String DB_NAME = "hn_para.db";

    ParaDbHelper(Context context) {
        // Package-private, so only code in this package, such as ParaDatabase, can create the
        // helper; the open parameters come from OpenParamsFactory.
        super(context, DB_NAME, DB_VERSION, OpenParamsFactory.createOpenParams());
    }

    /**
     * 创建表
     *
     * @param sqLiteDatabase sqLite数据库
     */
    private void createTable(SQLiteDatabase sqLiteDatabase) {
        try {
            // The statement starts "CREATE TABLE parameter(_id INTEGER PRIMARY KEY
            // AUTOINCREMENT,versionNumber TEXT, ..." and has no IF NOT EXISTS, so it fails when
            // the table already exists. AUTOINCREMENT keeps _id values from being reused after
            // deletes. size is stored as TEXT, while byte_size is INTEGER and dSize is BIGINT,
            // which SQLite gives integer affinity.
            String sql = "CREATE TABLE " + TABLE_NAME + "(" +
                    ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    VERSION_NUMBER + " TEXT, " +
                    DATA_DOWNLOAD_URL + " TEXT, " +
                    CREATE_TIME + " TEXT, " +
                    MD5 + " TEXT, " +
                    ITEM_ID + " TEXT, " +
                    DOWNLOAD_STATE + " INTEGER, " +
                    STORE_PATH + " TEXT, " +
                    SIZE + " TEXT, " +
                    BYTE_SIZE + " INTEGER, " +
                    FILE_NAME + " TEXT, " +
                    UPDATE_MODE + " INTEGER, " +
                    UPDATE_PRIORITY + " INTEGER, " +
                    CONDITION_TYPE + " INTEGER, " +
                    ADDITIONAL_INFO + " TEXT, " +
                    VERSION_ID + " TEXT, " +
                    DISPLAY_VERSION + " TEXT, " +
                    D_SIZE + " BIGINT, " +
                    CLASSIFY + " TEXT, " +
                    EXTENDS1 + " TEXT, " +
                    EXTENDS2 + " TEXT, " +
                    EXTENDS3 + " TEXT, " +
                    EXTENDS4 + " TEXT, " +
                    EXTENDS5 + " TEXT" +
                    ");";
            sqLiteDatabase.execSQL(sql);
            LogUtil.logInfo("PARA_OUC", "PARAMETER_TABLE:" + TABLE_NAME + " created!!");
        } catch (android.database.SQLException e) {
            LogUtil.logError("PARA_OUC", "createTable Exception");
        }
    }

    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 删除并重建表
     *
     * @param sqLiteDatabase sqLite数据库
     */
    private void downgradeTables(SQLiteDatabase sqLiteDatabase) {
        try {
            LogUtil.logInfo("PARA_OUC", "update tables");
            // Dropping and recreating share one transaction; the finally block ends it on every
            // path, and it counts as successful only if setTransactionSuccessful was reached.
            sqLiteDatabase.beginTransaction();
            // dropTable and createTable each catch their own SQLException, so a failure in either
            // is logged there and never reaches the catch below.
            dropTable(sqLiteDatabase);
            LogUtil.logDebug("PARA_OUC", "create new tables");
            createTable(sqLiteDatabase);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (android.database.SQLException e) {
            LogUtil.logError("PARA_OUC", "downgradeTables Exception");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    private void dropTable(SQLiteDatabase sqLiteDatabase) {
        try {
            // IF EXISTS lets the drop run even when the table was never created, for example after
            // createTable failed.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (android.database.SQLException e) {
            LogUtil.logError("PARA_OUC", "dropTable exception");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A null database is skipped.
        if (sqLiteDatabase != null) {
            createTable(sqLiteDatabase);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            // Passes on both the stored version and the target version.
            upgradeTables(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is higher than DB_VERSION, for example 101 against 100, and
        // leaves the table rebuilt and empty.
        downgradeTables(db);
    }
}
