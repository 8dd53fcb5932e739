/*
 * Gives every open of the app's databases the builder's default OpenParams, built fresh on each
 * call.
 */
package dbconfig;

import android.database.sqlite.SQLiteDatabase;

/**
 * Open parameters of the app's own databases.
 */
public final class OpenParamsFactory {
    private OpenParamsFactory() {
    }

    public static SQLiteDatabase.OpenParams createOpenParams() {
        return new SQLiteDatabase.OpenParams.Builder().build();
    }
}
