/*
 * Defines the schema of the single characterVersionInfo table in characterVersionInfo.db and
 * manages its lifecycle through SQLiteOpenHelper callbacks. CharacterInfoColumns maps each
 * constant to its column name, and createTable builds the CREATE TABLE statement from those names
 * and the type suffix constants. onCreate builds the table. Any version change in either direction
 * drops and rebuilds it, so stored rows never survive a schema version change. The constructor
 * passes open parameters that make SQLite sync fully to disk on commit.
 */
package com.hihonor.characterupdateservice.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.basemodule.log.LogUtil;

/**
 * 升级数据库的DbHelper
 *
 */
public class SqlHelper extends SQLiteOpenHelper {
    /**
     * 数据表名
     */
    public static final String TABLE_NAME = "characterVersionInfo";

    /**
     * File name of the database inside the app's database directory; changing it starts a new
     * empty database and leaves the old file behind.
     */
    private static final String DATABASE_NAME = "characterVersionInfo.db";

    /**
     * Raising this value, for example from 1 to 2, makes SQLiteOpenHelper call onUpgrade(db, 1,
     * 2), which drops the table and recreates it empty, because no migration step exists.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Each type suffix carries the trailing comma and space that separate it from the next column,
     * so "main_package_name" + TEXT_TYPE yields "main_package_name TEXT, ".
     */
    private static final String TEXT_TYPE = " TEXT, ";

    private static final String INTEGER_TYPE = " INTEGER, ";

    /**
     * SQLite gives a BIGINT column INTEGER affinity because the type name contains "INT", so these
     * columns store the same 64-bit integers as INTEGER ones.
     */
    private static final String BIGINT_TYPE = " BIGINT, ";

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public SqlHelper(Context context) {
        // The OpenParams overload of the SQLiteOpenHelper constructor requires Android API 28 or
        // later.
        super(context, DATABASE_NAME, DATABASE_VERSION, buildOpenParams());
        LogUtil.logInfo("Character_OUC", "SqlHelper");
    }

    private static SQLiteDatabase.OpenParams buildOpenParams() {
        // Synchronous mode FULL makes SQLite sync to storage at each commit, trading write speed
        // for durability across power loss.
        return new SQLiteDatabase.OpenParams.Builder().setSynchronousMode("FULL").build();
    }

    /**
     * DBcolumns
     *
     */
    public enum CharacterInfoColumns {
        /**
         * 升级包ITEM_ID
         */
        ITEM_ID("item_id"),

        /**
         * MAIN_PACKAGE_NAME
         */
        MAIN_PACKAGE_NAME("main_package_name"),

        /**
         * SEARCH_TYPE
         */
        SEARCH_TYPE("search_type"),

        /**
         * DEPENDENCY_TYPE
         */
        DEPENDENCY_TYPE("dependency_type"),

        /**
         * REQUIRED
         */
        REQUIRED("required"),

        /**
         * TYPE
         */
        TYPE("type"),

        /**
         * TIME_OUT
         */
        TIME_OUT("time_out"),

        /**
         * PACKAGE_NAME
         */
        PACKAGE_NAME("package_name"),

        /**
         * MIN_VERSION_CODE
         */
        MIN_VERSION_CODE("min_version_code"),

        /**
         * MIN_VERSION_NAME
         */
        MIN_VERSION_NAME("min_version_name"),

        /**
         * SOURCE
         */
        SOURCE("source"),

        /**
         * VERSION_CODE
         */
        VERSION_CODE("version_code"),

        /**
         * PLUGIN_NAME
         */
        PLUGIN_NAME("plugin_name"),

        /**
         * DATA_DOWNLOAD_URL
         */
        DATA_DOWNLOAD_URL("data_download_url"),

        /**
         * CREATE_TIME
         */
        CREATE_TIME("create_time"),

        /**
         * ADDITIONAL_INFO
         */
        BL_ADDITIONAL_INFO("additional_info"),

        /**
         * FILE_NAME
         */
        FILE_NAME("file_name"),

        /**
         * STORE_PATH
         */
        STORE_PATH("store_path"),

        /**
         * BYTE_SIZE
         */
        BYTE_SIZE("byte_size"),

        /**
         * HIGH RULE ATTR
         */
        HIGH_RULE_ATTR("high_rule_attr"),

        /**
         * LOW RULE ATTR
         */
        LOW_RULE_ATTR("low_rule_attr"),

        /**
         * CHANGE LOG URL
         */
        CHANG_LOG_URL("chang_log_url"),

        /**
         * DOWNLOAD SIZE
         */
        DOWNLOAD_SIZE("download_size"),

        /**
         * MD5
         */
        MD5("md5"),

        /**
         * APK_SIGN_MULTIPLE
         */
        APK_SIGN_MULTIPLE("apk_sign_multiple"),

        /**
         * APK_UPDATE_DESCRIPTION
         */
        APK_UPDATE_DESCRIPTION("apk_update_description"),

        /**
         * FILE TYPE
         */
        FILE_TYPE("file_type"),

        /**
         * 升级包VERSION ID
         */
        VERSION_ID("version_id"),

        /**
         * 升级包VERSION STATUS
         */
        VERSION_STATUS("version_status"),

        /**
         * 升级启动时间
         */
        START_TIME("start_time"),

        /**
         * 升级包类型
         */
        PACKAGE_TYPE("package_type"),

        /**
         * plugin_install_path
         */
        PLUGIN_INSTALL_PATH("plugin_install_path"),

        /**
         * 升级包安装步骤
         */
        INSTALL_STEP("install_step"),

        /**
         * 升级耗时
         */
        UPDATE_COST_TIME("update_cost_time"),

        /**
         * DATA_DISPATCH_DOWNLOAD_URL
         */
        DATA_DISPATCH_DOWNLOAD_URL("data_dispath_download_url"),

        /**
         * merged_hash
         */
        MERGED_HASH("merged_hash"),

        /**
         * EXTEND1
         */
        EXTEND1("extend1"),

        /**
         * EXTEND2
         */
        EXTEND2("extend2"),

        /**
         * EXTEND3
         */
        EXTEND3("extend3"),

        /**
         * EXTEND4
         */
        EXTEND4("extend4"),

        /**
         * EXTEND5
         */
        EXTEND5("extend5");

        private final String value;

        /**
         * Each constant keeps its literal column name; callers use getValue() for ContentValues
         * keys and selections, so the constant name and the column name may differ, as with
         * BL_ADDITIONAL_INFO and "additional_info".
         */
        CharacterInfoColumns(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Creates every column listed in CharacterInfoColumns, all 41, with item_id as a TEXT primary
     * key. The column order here differs from the enum order, which matters only for code that
     * reads cursor columns by position. IF NOT EXISTS makes a repeat call on an existing table do
     * nothing.
     */
    private void createTable(SQLiteDatabase db) {
        try {
            // The last column uses " TEXT" without the comma suffix so the list closes cleanly
            // with ");"; any new column must go before it with its own type suffix.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + '(' + CharacterInfoColumns.ITEM_ID.getValue() + " TEXT "
                            + "PRIMARY KEY, " + CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.SEARCH_TYPE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.DEPENDENCY_TYPE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.REQUIRED.getValue() + INTEGER_TYPE
                            + CharacterInfoColumns.TYPE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.TIME_OUT.getValue() + BIGINT_TYPE
                            + CharacterInfoColumns.PACKAGE_NAME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.MIN_VERSION_CODE.getValue() + BIGINT_TYPE
                            + CharacterInfoColumns.MIN_VERSION_NAME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.SOURCE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.VERSION_CODE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.PLUGIN_NAME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.DATA_DOWNLOAD_URL.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.CREATE_TIME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.BL_ADDITIONAL_INFO.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.FILE_NAME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.STORE_PATH.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.BYTE_SIZE.getValue() + BIGINT_TYPE
                            + CharacterInfoColumns.APK_SIGN_MULTIPLE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.APK_UPDATE_DESCRIPTION.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.HIGH_RULE_ATTR.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.FILE_TYPE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.LOW_RULE_ATTR.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.CHANG_LOG_URL.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.DOWNLOAD_SIZE.getValue() + BIGINT_TYPE
                            + CharacterInfoColumns.MD5.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.VERSION_ID.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.VERSION_STATUS.getValue() + INTEGER_TYPE
                            + CharacterInfoColumns.START_TIME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.PACKAGE_TYPE.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.PLUGIN_INSTALL_PATH.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.INSTALL_STEP.getValue() + INTEGER_TYPE
                            + CharacterInfoColumns.UPDATE_COST_TIME.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.DATA_DISPATCH_DOWNLOAD_URL.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.MERGED_HASH.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.EXTEND1.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.EXTEND2.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.EXTEND3.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.EXTEND4.getValue() + TEXT_TYPE
                            + CharacterInfoColumns.EXTEND5.getValue() + " TEXT" + ");");
            LogUtil.logInfo("Character_OUC", "DB_TABLE:" + TABLE_NAME + " created!!");
        } catch (SQLiteException e) {
            // A failed create is only logged, so the helper can finish opening with no table, and
            // later queries then fail inside the manager's catch blocks.
            LogUtil.logError("Character_OUC", "couldn't create table in downloads database");
        }
    }

    /**
     * Drops and recreates the table inside one explicit transaction, so the drop and the create
     * are committed together. dropTable and createTable log their own errors, and this catch
     * handles failures raised by the transaction calls.
     */
    private void recreateTables(SQLiteDatabase db) {
        try {
            LogUtil.logInfo("Character_OUC", TABLE_NAME);
            db.beginTransaction();

            dropTable(db);
            LogUtil.logDebug("Character_OUC", "create new tables");

            createTable(db);
            // Marking success before endTransaction is what commits the work; an exception before
            // this line makes endTransaction roll back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            LogUtil.logError("Character_OUC", TABLE_NAME + "-----> *** Exception");
        } finally {
            // endTransaction runs in finally so the transaction started above is always closed,
            // even after an exception.
            db.endTransaction();
        }
    }

    /**
     * IF EXISTS lets the drop succeed on a fresh or already dropped database.
     */
    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLException e) {
            LogUtil.logError("Character_OUC", "dropTable -----> *** Exception");
        }
    }

    /**
     * Same drop and create as recreateTables but with no transaction of its own; it relies on the
     * transaction SQLiteOpenHelper already opens around onUpgrade.
     */
    private void resetTable(SQLiteDatabase db) {
        dropTable(db);
        createTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtil.logDebug("Character_OUC", "createTable");
        // A null database is ignored, leaving the file with no table.
        if (db == null) {
            return;
        }
        createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldV, int newV) {
        LogUtil.logInfo("Character_OUC", "characterVersionInfo database from version " + oldV + " to " + newV
                + ", which will destroy all old data");
        recreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        if (db == null) {
            return;
        }
        resetTable(db);
    }
}
