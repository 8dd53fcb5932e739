/*
 * Static pass-throughs to ContentResolver delete, update and insert and to SQLiteDatabase.insert.
 * delete and update are also reachable under shorter alias names, and results are returned exactly
 * as the platform gives them.
 */
package com.hihonor.android.tallavex.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Row writes through a content provider or straight into an open database.
 */
public final class DbHelper {
    private DbHelper() {
    }

    public static int deleteRows(Context context, Uri uri, String where, String[] whereArgs) {
        // Returns the number of rows the provider reports as deleted.
        return context.getContentResolver().delete(uri, where, whereArgs);
    }

    public static int delete(Context context, Uri uri, String where, String[] whereArgs) {
        return deleteRows(context, uri, where, whereArgs);
    }

    public static int updateRows(Context context, Uri uri, ContentValues values, String where,
            String[] whereArgs) {
        return context.getContentResolver().update(uri, values, where, whereArgs);
    }

    public static int update(Context context, Uri uri, ContentValues values, String where, String[] whereArgs) {
        return updateRows(context, uri, values, where, whereArgs);
    }

    /**
     * Returns the new row's Uri from the provider, or null when the provider inserts nothing.
     */
    public static Uri insertUri(Context context, Uri uri, ContentValues values) {
        return context.getContentResolver().insert(uri, values);
    }

    public static long insertRecord(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails; nullColumnHack names the column set
        // to NULL when values is empty.
        return db.insert(table, nullColumnHack, values);
    }
}
