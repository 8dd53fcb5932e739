/*
 * Exposes the version-info table to other processes through a read-only content provider. Each
 * query is gated on the caller's process name, which is looked up from the Binder calling pid.
 * Only the single URI registered in onCreate reaches the VersionDatabaseManager singleton. Insert,
 * update and getType change nothing, and delete returns -1.
 */
package com.hihonor.dataupdate.db;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.app.ActivityManagerEx;
import com.hihonor.basemodule.log.LogUtil;

import app.version3.VersionDetail;

public class VersionDatabaseProvider extends ContentProvider {

    public static final String AUTHORITY = "versioninfodb";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + "versionInfo");
    private static final int MATCH_VERSION_INFO = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private VersionDatabaseManager database;

    @Override
    public boolean onCreate() {
        database = VersionDatabaseManager.getInstance();
        // The registered path is the table name, so CONTENT_URI, which is built from the same
        // authority and the same name, is the URI that matches here.
        URI_MATCHER.addURI(AUTHORITY, VersionSQLiteHelper.TABLE_VERSION_INFO, MATCH_VERSION_INFO);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
        @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // If no running process is found for the calling pid, the name stays empty and the check
        // below rejects the query.
        ActivityManager.RunningAppProcessInfo callingApp =
                ActivityManagerEx.getAppRunningProcessByPid(Binder.getCallingPid());
        String callingProcessName = "";
        if (callingApp != null) {
            callingProcessName = callingApp.processName;
        }
        LogUtil.logInfo("RES_OUC", "VersionDatabaseProvider " + " callingProcessName:"
                + callingProcessName);
        // Only the OUC and data update service processes may read version info
        if (!"com.hihonor.ouc".equals(callingProcessName) &&
                !"com.hihonor.dataupdateservice".equals(callingProcessName)) {
            return null;
        }
        if (URI_MATCHER.match(uri) == MATCH_VERSION_INFO) {
            // The projection is ignored, so every result has VersionDetail's fixed column set;
            // only the caller's selection, its arguments and the sort order are passed through.
            return database.query(VersionDetail.COLUMN_NAMES, selection, selectionArgs, sortOrder);
        }
        // Any unrecognised URI returns null rather than an empty cursor, so callers must check for
        // null.
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return -1;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
        @Nullable String[] selectionArgs) {
        return 0;
    }
}
