/*
 * Base for content-provider table helpers: subclasses supply the table URI through getContentUri.
 * Insert, delete, update and the id or value based variants all target that URI, while query takes
 * its URI from the caller. Deletes and updates go through DbHelper; inserts and queries go
 * straight through the Context's ContentResolver. buildWhereClause turns a ContentValues map into
 * an equality-only where clause for deleteByValues, updateByCondition and subclasses. closeCursor
 * closes cursors from query without letting close errors escape.
 */
package com.hihonor.android.tallavex.dbcache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.adapter.DbHelper;
import com.hihonor.android.tallavex.util.log.OucLog;

import util.TextUtil;

public abstract class BaseTableOperator implements CrudOperator {
    /**
     * Source of the ContentResolver used by insert and query, and the context handed to DbHelper;
     * it is stored as given.
     */
    protected Context context;

    public BaseTableOperator(Context context) {
        this.context = context;
    }

    /**
     * Target of delete, insert, update and the id-based helpers. query instead takes its URI as
     * an argument.
     */
    public abstract Uri getContentUri();

    @Override
    public int delete(String where, String[] selectionArgs) {
        return DbHelper.deleteRows(context, getContentUri(), where, selectionArgs);
    }

    @Override
    public void insert(ContentValues values) {
        // The URI the resolver returns for the new row is discarded, so callers cannot learn the
        // inserted id from this method.
        context.getContentResolver().insert(getContentUri(), values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        return DbHelper.updateRows(context, getContentUri(), values, whereClause, whereArgs);
    }

    /**
     * 关闭一个游标
     *
     * @param cursor 游标
     */
    public void closeCursor(Cursor cursor) {
        // A null cursor is ignored, so callers can pass whatever query returned.
        if (cursor != null) {
            // Close failures are logged rather than thrown, so this can run in a finally block
            // without replacing the exception already in flight.
            try {
                cursor.close();
            } catch (SQLException e) {
                OucLog.error("TallaVex", "closeCursor, error");
            } catch (Exception e) {
                OucLog.error("TallaVex", "closeCursor, Exception");
            }
        }
    }

    /**
     * 构建where条件
     *
     * @param values where条件值
     * @return where条件
     */
    @Nullable
    protected String buildWhereClause(ContentValues values) {
        if (values == null || values.size() == 0) {
            return null;
        } else {
            // Example: {fw_state=2, fw_name=O'K} builds fw_state='2' AND fw_name='O''K' AND, then
            // everything from the last AND on is cut, leaving a trailing space. Every value is
            // compared as quoted text, and a null value becomes the text 'null', not IS NULL. Keys
            // appear in the order keySet iterates them.
            StringBuffer whereClause = new StringBuffer();
            for (String key : values.keySet()) {
                String value = values.getAsString(key);
                // 转义单引号，避免值破坏SQL语句
                whereClause.append(key).append("='").append(value == null ? null : value.replace("'", "''"))
                        .append("' AND ");
            }
            String where = whereClause.toString();
            OucLog.debug("TallaVex", "where: " + where);
            return TextUtil.substring(where, 0, where.lastIndexOf("AND"), where);
        }
    }

    /**
     * 删除符合匹配条件的记录
     *
     * @param where 匹配条件
     * @return 返回删除的记录条数
     */
    public int deleteByValues(ContentValues where) {
        // The values are inlined in the clause, so no selection arguments are passed. A null or
        // empty map gives a null clause.
        return delete(buildWhereClause(where), null);
    }

    /**
     * 删除表记录
     *
     * @param id id
     * @return 删除记录条数
     */
    public int deleteById(int id) {
        // The id is appended to the table URI as its last path segment, and no where clause is
        // added.
        return DbHelper.deleteRows(context, ContentUris.withAppendedId(getContentUri(), id), null, null);
    }

    /**
     * 查询表记录条数
     *
     * @param selection     条件
     * @param selectionArgs 参数
     * @return 返回查询的记录条数
     */
    public int countByCondition(String selection, String[] selectionArgs) {
        // Kept outside the try so the finally block can close whatever query returned, including
        // null.
        Cursor cursor = null;
        try {
            cursor = query(getContentUri(), null, selection, selectionArgs, null);
            if (cursor != null) {
                // The count is read before the finally block closes the cursor. A null cursor or a
                // caught failure also returns 0, the same as no matches.
                return cursor.getCount();
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "query apks count exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "query apks count error");
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * 通过map条件更新表记录
     *
     * @param values 值
     * @param where  匹配条件
     * @return 更新记录条数
     */
    public int updateByCondition(ContentValues values, ContentValues where) {
        // The match values are inlined by buildWhereClause, so update gets no where arguments.
        return update(values, buildWhereClause(where), null);
    }

    /**
     * 通过指定id更新表记录
     *
     * @param id    id
     * @param value 当前最新的值
     * @return 更新记录条数
     */
    public int updateById(int id, ContentValues value) {
        return DbHelper.updateRows(context, ContentUris.withAppendedId(getContentUri(), id), value, null, null);
    }
}
