/*
 * Builds SQLiteDatabase.OpenParams with synchronous mode FULL, so SQLite syncs to storage at each
 * commit before the write returns.
 */
package util;

import android.database.sqlite.SQLiteDatabase;

/**
 * How the app's own databases are opened: every write is synced before it returns.
 */
public final class DatabaseConfig {
    private static final String SYNCHRONOUS_MODE = "FULL";

    private DatabaseConfig() {
    }

    public static SQLiteDatabase.OpenParams createOpenParams() {
        return new SQLiteDatabase.OpenParams.Builder().setSynchronousMode(SYNCHRONOUS_MODE).build();
    }
}
