/*
 * Exposes the update config table for reading through a single URI made of the authority plus the
 * table name. Each query first asks AutoUpdateManager to refresh the config. It then opens a
 * readable database through the helper created in onCreate and returns every row and column.
 * Insert, update and delete change nothing.
 */
package app.update;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.tallavex.tv.manager.AutoUpdateManager;

/**
 * ContentProvider for Update database.
 *
 */
public class UpdateConfigProvider extends ContentProvider {
    private static final String TAG = "HnUpdateService";

    private static final int configMatchCode = 1;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the URI with this authority and the table name as its path maps to configMatchCode;
        // any other URI yields NO_MATCH.
        uriMatcher.addURI(DbConstants.authority, DbConstants.tableName, configMatchCode);
    }

    private UpdateConfigDbHelper dbHelper;
    /**
     * Reassigned on every query; it holds the most recently opened readable database.
     */
    private SQLiteDatabase database;

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // The provider is read-only: delete, insert and update return 0 or null and leave the
        // table untouched.
        LogUtil.logInfo(TAG, "This content provider does not support delete action.");
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Reports an empty MIME type for every URI.
        return "";
    }

    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        LogUtil.logInfo(TAG, "This content provider does not support insert action.");
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new UpdateConfigDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri,
                        @Nullable String[] ignoredProjection,
                        @Nullable String ignoredSelection,
                        @Nullable String[] ignoredSelectionArgs,
                        @Nullable String ignoredSortOrder) {
        // The refresh runs before the URI is checked, so it happens even when an unknown URI then
        // throws.
        refreshUpdateConfig();
        database = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case configMatchCode:
                // Projection, selection, arguments and sort order are all ignored. The caller owns
                // the returned cursor and must close it.
                return database.query(DbConstants.tableName, null, null, null, null, null, null, null);
            default:
                throw new IllegalArgumentException("This is a unknown uri.");
        }
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        LogUtil.logInfo(TAG, "This content provider does not support update action.");
        return 0;
    }

    private void refreshUpdateConfig() {
        AutoUpdateManager autoUpdateManager = AutoUpdateManager.getInstance();
        autoUpdateManager.refreshUpdateConfig();
    }
}
