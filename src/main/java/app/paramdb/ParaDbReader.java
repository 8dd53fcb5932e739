/*
 * Reads the itemId column of every row in the parameter table of the app's hn_para.db database,
 * which it opens read-only. Each query opens its own connection and closes it together with its
 * cursor. A missing file or any caught error gives an empty list rather than an exception.
 */
package app.paramdb;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import ouc.update.UpdateServiceHelper;

import com.hihonor.basemodule.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParaDbReader {
    /**
     * Returns null both when the file is absent and when opening it or resolving its path fails,
     * so every caller must check for null before use.
     */
    @Nullable
    private static SQLiteDatabase openParamDb() {
        SQLiteDatabase db = null;
        try {
            File file = UpdateServiceHelper.getApplication().getDatabasePath("hn_para.db");
            if (!file.exists()) {
                return null;
            }
            db = SQLiteDatabase.openDatabase(file.getCanonicalPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException | IOException exception) {
            LogUtil.logError("PARA_OUC", "getDb error " + exception.getMessage());
        }
        return db;
    }

    /**
     * 查询数据库中所有配置项id
     *
     * @return 所有配置项id
     */
    public static List<String> queryAllItemIds() {
        SQLiteDatabase paramDb = openParamDb();
        Cursor cursor = null;
        if (paramDb == null) {
            return Collections.emptyList();
        }
        List<String> items = new ArrayList<>();
        try {
            cursor = paramDb.rawQuery("SELECT itemId FROM parameter", null);
            // The flag starts as the result of moveToFirst and is refreshed by each moveToNext.
            // The loop ends once the cursor passes the last row, so the first column of every row
            // is added, and an empty result set adds nothing.
            boolean isFirst = cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (isFirst) {
                    items.add(cursor.getString(0));
                }
                isFirst = cursor.moveToNext();
            }
            return items;
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("PARA_OUC", "queryAllItemList Exception:" + e.getMessage());
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on success and on error, so the connection opened above is released on every
            // path after the null check.
            paramDb.close();
        }
    }
}
