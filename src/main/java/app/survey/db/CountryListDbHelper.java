/*
 * Owns the SQLite database file that holds the country list table. openDatabase builds a helper
 * and asks for a writable database; the first time the file is made, this runs onCreate to create
 * the table. deleteTableIfExists instead opens the same file directly through Context. It empties
 * the table's rows when sqlite_master lists that table.
 */
package app.survey.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import util.DatabaseConfig;

/**
 * 国家列表数据库操作类
 */

public class CountryListDbHelper extends SQLiteOpenHelper {
    public static final String COUNTRY_TABLE = "countrylist_tab";

    //数据库名
    private static final String DB_NAME = "phoneservice_countrylist.db";

    //数据库当前的新版本
    private static final int DB_VERSION = 1;

    //创建国家列表表语句
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + COUNTRY_TABLE + "("
            + "_id INTEGER,name text not null,"
            + "countryCode text not null,langShow text not null,"
            + "language text not null,continent text,"
            + "retention0 text,retention1 text);";

    /**
     * construction
     *
     * @param context context
     */
    public CountryListDbHelper(Context context) {
        super(context, DB_NAME, DB_VERSION, DatabaseConfig.createOpenParams());
    }

    /**
     * 根据表名判断表是否存在并清空此表数据
     *
     * @param context   上下文
     * @param tableName 表名
     * @return boolean
     */
    public static boolean deleteTableIfExists(Context context, String tableName) {
        // Returns false only for null arguments or a null database; it returns true whether or not
        // the table existed.
        if (context == null || tableName == null) {
            return false;
        }

        // Opens the file without the helper, so a missing file is created empty, with no table and
        // no onCreate call.
        SQLiteDatabase setdb = openOrCreateDatabase(context, DB_NAME);

        if (setdb == null) {
            return false;
        }

        if (tableExists(setdb, tableName)) {
            // A null where clause deletes every row; the table and its schema stay in place.
            setdb.delete(tableName, null, null);
            OucLog.debug("SURV_OUC", "had deleted table");
        }

        setdb.close();

        return true;
    }

    /**
     * Opens the country list database, creating it if it does not exist.
     *
     * @param context context
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase openDatabase(Context context) {
        // Each call makes a new helper; getWritableDatabase creates the file and runs onCreate
        // when the file is missing.
        CountryListDbHelper me = new CountryListDbHelper(context);
        return me.getWritableDatabase();
    }

    private static SQLiteDatabase openOrCreateDatabase(Context context, String dbName) {
        return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        // Stays false on any query error, which is only logged.
        boolean tableExists = false;
        Cursor cursor = null;
        try {
            // Counts sqlite_master rows of type table with the trimmed name, bound as a parameter;
            // a count above 0 means the table exists.
            cursor = db.rawQuery("select count(*) as count from sqlite_master where type ='table' and name =?",
                    new String[]{table.trim(),});
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    if (cursor.getInt(0) > 0) {
                        tableExists = true;
                    }
                }
            }
        } catch (SecurityException e) {
            OucLog.error("SURV_OUC", "tabIsExist SecurityException is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("SURV_OUC", "tabIsExist error");
        } catch (Exception e) {
            OucLog.error("SURV_OUC", "tabIsExist Exception");
        } finally {
            CommonUtils.closeCursor(cursor, "tabIsExist ");
        }
        return tableExists;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        OucLog.info("SURV_OUC", "DataBase onCreate, the database path is: " + db.getPath());
        try {
            // IF NOT EXISTS makes this a no-op when the table is already there; a failure is only
            // logged.
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException e) {
            OucLog.error("SURV_OUC", "create manual db error -----> *** Exception");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DB_VERSION would lead here and leave the table as it is, since this only logs.
        OucLog.info("SURV_OUC",
                "DataBase onUpgrade oldVersion=" + oldVersion + "newVersion=" + newVersion + " the database path is : "
                        + db.getPath());
    }
}
