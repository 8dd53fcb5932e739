/*
 * Exposes one SQLite table, romsurvey, through a ContentProvider whose only accepted address is
 * the tallavex_romsurvey authority with the romsurvey path. delete, insert, query and update each
 * check the calling package against one fixed package name first, and return 0 or null to any
 * other caller. Allowed calls map the URI to the table and forward to the database from the helper
 * created in onCreate. delete and insert notify observers of the URI after a change; query and
 * update do not.
 */
package com.hihonor.android.tallavex.romsurvey.datasource;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * ROM升级调查问卷数据库类
 *
 */
public class RomSurveyProvider extends ContentProvider {
    private static final String SURV_OUC_TAG = "SURV_OUC";

    private static final String UNKNOWN_URI_MSG = "Unknown Uri:";

    // 0没有匹配到
    private static final int MATCH_NONE = 0;

    // 系统状态对应UriMatchCode
    private static final int ROMSURVEY_MATCH_CODE = 1;

    // 没有对应的行数id
    private static final long INVALID_ROW_ID = -1;

    private RomSurveyDbHelper dbHelper = null;

    /**
     * Filled once in the static block; any URI that does not match the single pattern yields
     * NO_MATCH, which none of the branches accept.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The package is read on every request, so the check applies per call; a null package fails
     * the equals and is refused.
     */
    private boolean isCallerAllowed() {
        String callPgn = getCallingPackage();
        boolean isAllowed = "com.hihonor.ouc".equals(callPgn);
        OucLog.debug(SURV_OUC_TAG, "is allow access : " + isAllowed);
        return isAllowed;
    }

    static {
        URI_MATCHER.addURI("tallavex_romsurvey", "romsurvey",
                ROMSURVEY_MATCH_CODE);
    }

    /**
     * Unlike insert, query and update, this method throws for an unmatched URI inside its own try
     * block and catches it, so delete returns 0 instead of propagating an exception.
     */
    @Override
    public int delete(Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // 判断调用者身份
        if (!isCallerAllowed()) {
            return 0;
        }
        int matchCode;
        String tableName;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            matchCode = URI_MATCHER.match(uri);
            if (matchCode == ROMSURVEY_MATCH_CODE) {
                tableName = "romsurvey";
            } else {
                OucLog.info(SURV_OUC_TAG, "deleting unknown/invalid URI: " + uri);
                throw new UnsupportedOperationException("Cannot delete URI: " + uri);
            }
            // With a null selection every row of the table is removed; count is the number of rows
            // deleted.
            int count = db.delete(tableName, selection, selectionArgs);
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        } catch (UnsupportedOperationException e) {
            OucLog.error(SURV_OUC_TAG, "RomSurveyProvider delete error:" + e.getMessage());
            return 0;
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, @Nullable ContentValues values) {
        // 判断调用者身份
        if (!isCallerAllowed()) {
            return null;
        }
        OucLog.info(SURV_OUC_TAG, "insert");
        String tableName;
        int matchCode;
        long rowId;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final Context context = getContext();
        matchCode = URI_MATCHER.match(uri);

        if (matchCode == ROMSURVEY_MATCH_CODE) {
            tableName = "romsurvey";
        } else {
            throw new IllegalArgumentException(UNKNOWN_URI_MSG + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is why the result
        // is compared with INVALID_ROW_ID and a failure is turned into an SQLException.
        rowId = db.insert(tableName, null, values);
        if (rowId != INVALID_ROW_ID) {
            // The returned URI is the helper's CONTENT_URI with the new row id appended (row 7
            // gives CONTENT_URI/7), while the change notification uses the URI the caller passed
            // in.
            Uri pkgUri = ContentUris.withAppendedId(RomSurveyDbHelper.RomSurveyColumns.CONTENT_URI, rowId);
            if (context != null) {
                context.getContentResolver().notifyChange(uri, null);
            }
            return pkgUri;
        }
        throw new SQLException("failed to insert row into " + uri);

    }

    /**
     * Only constructs the helper; the database is opened by the first getReadableDatabase or
     * getWritableDatabase call, and the other methods rely on dbHelper having been set here.
     */
    @Override
    public boolean onCreate() {
        OucLog.debug(SURV_OUC_TAG, "onCreate");
        dbHelper = new RomSurveyDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, @Nullable String[] projection, @Nullable String selection,
                        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // 判断调用者身份
        if (!isCallerAllowed()) {
            return null;
        }
        String tableName;
        Cursor cursor;
        int matchCode;
        final SQLiteDatabase db = dbHelper.getReadableDatabase();

        matchCode = URI_MATCHER.match(uri);

        if (matchCode == ROMSURVEY_MATCH_CODE) {
            tableName = "romsurvey";
        } else {
            throw new IllegalArgumentException(UNKNOWN_URI_MSG + uri);
        }
        // The cursor is returned open and the caller must close it; no GROUP BY or HAVING clause
        // is applied.
        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;

    }

    @Override
    public int update(Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        // 判断调用者身份
        if (!isCallerAllowed()) {
            return 0;
        }
        String tableName;
        int rowID;
        int matchCode;
        final SQLiteDatabase db = dbHelper.getWritableDatabase();

        matchCode = URI_MATCHER.match(uri);

        if (matchCode == ROMSURVEY_MATCH_CODE) {
            tableName = "romsurvey";
        } else {
            throw new IllegalArgumentException(UNKNOWN_URI_MSG + uri);
        }
        // Returns the number of rows changed, which is 0 when no row matches; no change
        // notification is sent.
        final int count = db.update(tableName, values, selection, selectionArgs);
        rowID = count;
        return rowID;

    }

}
