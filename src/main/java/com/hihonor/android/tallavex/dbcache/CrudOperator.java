package com.hihonor.android.tallavex.dbcache;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Basic CRUD contract. Only query takes an explicit URI.
 */
public interface CrudOperator {

    /**
     * insert
     *
     * @param values contentValue
     */
    void insert(ContentValues values);

    /**
     * query
     *
     * @param uri           uri
     * @param projection    projection
     * @param selection     selection
     * @param selectionArgs selectionArgs
     * @param sortOrder     sortOrder
     * @return Cursor
     */
    Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * delete
     *
     * @param where         where
     * @param selectionArgs selectionArgs
     * @return int
     */
    int delete(String where, String[] selectionArgs);

    /**
     * update
     *
     * @param values contentValues
     * @param where  where
     * @param args   where args
     * @return int
     */
    int update(ContentValues values, String where, String[] args);
}
