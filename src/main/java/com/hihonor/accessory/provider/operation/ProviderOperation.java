package com.hihonor.accessory.provider.operation;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Minimal CRUD contract over a content provider; the where/whereArgs pairs follow ContentResolver
 * semantics.
 */
public interface ProviderOperation {
    /**
     * delete operation.
     *
     * @param where filter condition
     * @param whereArgs filter condition args
     * @return int
     */
    public int delete(String where, String[] whereArgs);

    /**
     * Insert operation.
     *
     * @param data inserting data
     */
    public void insert(ContentValues data);

    /**
     * query operation.
     *
     * @param uri uri
     * @param projection what columns you want
     * @param selection filter condition
     * @param selectionArgs filter condition args
     * @param sortOrder columns order
     * @return Cursor
     */
    public Cursor query(
            Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    /**
     * update operation.
     *
     * @param data updated data
     * @param where filter condition
     * @param whereArgs filter condition arg
     * @return int
     */
    public int update(ContentValues data, String where, String[] whereArgs);
}
