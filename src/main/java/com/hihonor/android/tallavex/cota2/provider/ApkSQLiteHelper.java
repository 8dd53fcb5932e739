/*
 * Owns the SQLite file behind the COTA app table. A single process-wide helper is built lazily on
 * the application context. It creates the table on first open and rebuilds it empty whenever the
 * schema version changes.
 */
package com.hihonor.android.tallavex.cota2.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.hihonor.android.tallavex.TallaVexApplication;

/**
 * The COTA app table (cota2): one row per app of the last check answer with its download and
 * verify state. Writers notify CONTENT_URI so the download service refreshes its notification.
 */
public class ApkSQLiteHelper extends SQLiteOpenHelper {
    /** Notification uri of the app table. */
    public static final Uri CONTENT_URI = Uri.parse("content://hwcota_download/cota_apk");

    static final String TABLE = "cota_apk";

    private static final String DATABASE_NAME = "hncota_apk.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Created on the first getInstance call and kept for the life of the process, so every caller
     * shares one database connection.
     */
    private static ApkSQLiteHelper instance;

    private ApkSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    static synchronized ApkSQLiteHelper getInstance() {
        if (instance == null) {
            instance = new ApkSQLiteHelper(TallaVexApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // status defaults to 0 (idle), so a newly inserted app row starts idle without setting it.
        db.execSQL("CREATE TABLE " + TABLE + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, "
            + "package_name TEXT, app_name TEXT, version_code TEXT, version_name TEXT, download_url TEXT, "
            + "size INTEGER, sha256 TEXT, select_rule INTEGER, select_result INTEGER, status INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops every stored app row and its state instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
