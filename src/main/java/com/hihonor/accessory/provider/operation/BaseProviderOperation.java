package com.hihonor.accessory.provider.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.adapter.DbHelper;
import com.hihonor.android.tallavex.util.log.OucLog;

import com.hihonor.basemodule.utils.StringUtils;

/**
 * Shared content-provider access for one table chosen by getUri; subclasses supply the Uri and
 * inherit query, update and delete helpers.
 */
public abstract class BaseProviderOperation implements ProviderOperation {
    /**
     * Context.
     */
    protected Context context;

    /**
     * Gets database table's Uri.
     *
     * @return Uri of database table
     */
    public abstract Uri getUri();

    /**
     * BaseProviderOperation.
     *
     * @param context Context
     */
    public BaseProviderOperation(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int delete(String where, String[] whereArgs) {
        // Uses getUri on every call, so a subclass changes the target table by overriding it
        // alone.
        return DbHelper.delete(context, getUri(), where, whereArgs);
    }

    /**
     * Insert the given ContentValues into database.
     *
     * @param data The map contains the initial column values for the row. The keys should be the
     *     column names and the values the column values
     */
    @Override
    public void insert(@NonNull ContentValues data) {
        // Failures are only logged, so callers cannot tell whether the row was written.
        try {
            context.getContentResolver().insert(getUri(), data);
        } catch (SecurityException | IllegalArgumentException e) {
            OucLog.error("TallaVex", "insert exception");
        } catch (SQLException e) {
            OucLog.error("TallaVex", "insert error");
        }
    }

    /**
     * Query database by given conditions.
     *
     * @param uri query Uri
     * @param projection A list of which columns to return. Passing null will return all columns
     * @param where A filter declaring which rows to return, formatted as an SQL WHERE clause
     * @param whereArgs You may include ?s in selection, which will be replaced by the values, in
     *     order that they appear in the selection. The values will be bound as Strings
     * @param sortOrder How to order the rows, formatted as an SQL ORDER BY clause
     * @return Cursor object
     */
    @Override
    public Cursor query(
            @NonNull Uri uri,
            String[] projection,
            String where,
            String[] whereArgs,
            String sortOrder) {
        // Passes exceptions straight through and may return null; callers must catch and close the
        // cursor.
        return context
                .getContentResolver()
                .query(uri, projection, where, whereArgs, sortOrder);
    }

    /**
     * Update the given data in the database with the given conditions.
     *
     * @param data data to be updated
     * @param where filter condition
     * @param whereArgs filter condition args
     * @return int
     */
    @Override
    public int update(@NonNull ContentValues data, String where, String[] whereArgs) {
        return DbHelper.update(context, getUri(), data, where, whereArgs);
    }

    /**
     * closeCursor. Close a cursor object.
     *
     * @param cursor Cursor object
     */
    public void closeCursor(Cursor cursor) {
        // Null is allowed so finally blocks can call this even when the query never produced a
        // cursor.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLException e) {
                OucLog.error("ACC_OUC", "closeCursor, error");
            }
        }
    }

    /**
     * Build where condition.
     *
     * @param values input value
     * @return Where Clause
     */
    @Nullable
    protected String buildWhereClause(@NonNull ContentValues values) {
        // Null or empty values yield null, which a provider reads as no filter, so delete or
        // update by empty values touches every row.
        if (values == null || values.size() == 0) {
            return null;
        }
        // Builds key='value' pairs joined by AND, with keys used as-is. Example: {a=1, b=x} gives
        // "a='1' AND b='x' AND ", trimmed to "a='1' AND b='x' ".
        StringBuffer cause = new StringBuffer(256);
        for (String key : values.keySet()) {
            cause.append(key);
            cause.append("='");
            String value = values.getAsString(key);
            // Double single quotes so a value cannot break out of the SQL literal
            cause.append(value == null ? null : value.replace("'", "''"));
            cause.append("' AND ");
        }
        String result = cause.toString();
        // Cuts at the last "AND", leaving a trailing space; the final argument is the fallback
        // from safeSubstring.
        return StringUtils.safeSubstring(result, 0, result.lastIndexOf("AND"), result);
    }

    /**
     * Delete data by the given conditions.
     *
     * @param data delete data
     * @return int
     */
    public int deleteByValues(@NonNull ContentValues data) {
        return delete(buildWhereClause(data), null);
    }

    /**
     * Query counts of data from database by given conditions.
     *
     * @param where filter condition
     * @param whereArgs filter condition args
     * @return int
     */
    public int queryCount(String where, String[] whereArgs) {
        // Zero is returned on a null cursor or any caught error, so it is not a reliable sign of
        // an empty table.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = query(getUri(), null, where, whereArgs, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (SecurityException e) {
            OucLog.error("ACC_OUC", "query count exception is " + e.getMessage());
            count = 0;
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "query count error");
            count = 0;
        } finally {
            // Runs on every path so the cursor is closed even when getCount throws.
            closeCursor(cursor);
        }
        return count;
    }

    /**
     * Update data by the given conditions.
     *
     * @param data updated data
     * @param conditionData update conditions
     * @return int
     */
    public int updateByValues(@NonNull ContentValues data, @NonNull ContentValues conditionData) {
        // conditionData becomes a literal WHERE clause with no bound args; an empty map updates
        // every row.
        return update(data, buildWhereClause(conditionData), null);
    }
}
