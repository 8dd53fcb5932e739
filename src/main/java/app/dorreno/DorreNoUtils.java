/*
 * Reads local update data for character versions and builds the intent that starts the automatic
 * update service. hasDependencies opens a fixed on-device SQLite file read-only and reports
 * whether its dependency table has rows. The two query methods load every version through
 * CharacterDbHelper and filter in memory: one by per-app install readiness, the other by a
 * caller's status list. NightUpdateHelper calls queryNeedInstallVersions(null) to collect ready
 * versions across all apps.
 */
package app.dorreno;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.characterupdateservice.db.CharacterDbHelper;

import mivalor.BetaVersionInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.plugin.policy.PluginUpdatePolicy;

public class DorreNoUtils extends PluginUpdatePolicy {
    public static final String LAST_AUTO_CHECK_TIME_KEY = "character_update_last_auto_check_time";
    private static final String TABLE_NAME = "DependencyInfo";
    private static final String DEPENDENCY_DB_PATH = "/data/update/TallaVex/character/dependencyInfo.db";

    /**
     * An explicit component plus an action sends the intent to that exact service class instead of
     * relying on intent resolution.
     */
    public static Intent createUpdateServiceIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.hihonor.ouc",
                "com.hihonor.characterupdateservice.DorreNoService"));
        intent.setAction("com.hihonor.dorreno.intent.action.CHARACTER_AUTO_UPDATE");
        return intent;
    }

    public static boolean hasDependencies() {
        LogUtil.logInfo("Character_OUC", "hasDependencies");
        // A missing file means no dependencies, and checking for it first avoids an open failure.
        if (!FileUtils.existsFile("/data/update/TallaVex/character/dependencyInfo.db")) {
            LogUtil.logWarn("Character_OUC", "dependencyInfo db not exist");
            return false;
        }
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // flags 1 = OPEN_READONLY
            database = SQLiteDatabase.openDatabase("/data/update/TallaVex/character/dependencyInfo.db", null, 1);
            if (database == null) {
                LogUtil.logWarn("Character_OUC", "dependencyInfo db is null");
                return false;
            }
            // COUNT(*) always yields one row, so the result is true exactly when the table has at
            // least one entry. For example, 3 rows give total 3, which returns true.
            cursor = database.rawQuery("SELECT COUNT(*) AS " + "total" + " FROM " + "DependencyInfo", null);
            if (!cursor.moveToFirst()) {
                return false;
            }
            return cursor.getInt(cursor.getColumnIndexOrThrow("total")) > 0;
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("Character_OUC", "dependencyInfo db exception", e);
            return false;
        } finally {
            IoUtils.closeCursor(cursor, "hasDependencies close cursor");
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * A version is ready when its status is in the inherited DONE_STATUSES collection.
     */
    private static boolean isNeedInstall(BetaVersionInfo item) {
        return DONE_STATUSES.contains(item.getStatus());
    }

    private static boolean isStatusInList(List statusList, BetaVersionInfo item) {
        return statusList.contains(item.getStatus());
    }

    /**
     * A null or empty appId selects every app. Versions are grouped by app id, and a group is
     * returned whole only when every member is ready. An app whose three versions all have done
     * statuses contributes all three, while a single non-done version excludes that app entirely.
     * groupingBy needs a non-null app id on each version.
     */
    public static List<BetaVersionInfo> queryNeedInstallVersions(String appId) {
        List<BetaVersionInfo> result = new ArrayList<>();
        List<BetaVersionInfo> allVersions = CharacterDbHelper.queryAllVersions();
        if (!IoUtils.isListNotEmpty(allVersions)) {
            return result;
        }
        Map<String, List<BetaVersionInfo>> versionsByApp =
                allVersions.stream().collect(Collectors.groupingBy(BetaVersionInfo::getAppId));
        for (Map.Entry<String, List<BetaVersionInfo>> entry : versionsByApp.entrySet()) {
            if (!TextUtils.isEmpty(appId) && !TextUtils.equals(appId, entry.getKey())) {
                continue;
            }
            List<BetaVersionInfo> versions = entry.getValue();
            if (versions.stream().allMatch(item -> isNeedInstall(item))) {
                result.addAll(versions);
            }
        }
        LogUtil.logInfo("Character_OUC", "queryNeedInstallVersions version size: " + result.size());
        return result;
    }

    /**
     * An empty statusList returns an empty list without touching the database. Matching versions
     * keep the order in which the database returned them.
     */
    public static List<BetaVersionInfo> queryVersionsByStatus(List<Integer> statusList) {
        List<BetaVersionInfo> result = new ArrayList<>();
        if (!IoUtils.isListNotEmpty(statusList)) {
            return result;
        }
        List<BetaVersionInfo> allVersions = CharacterDbHelper.queryAllVersions();
        if (!IoUtils.isListNotEmpty(allVersions)) {
            return result;
        }
        result.addAll(allVersions.stream().filter(item -> isStatusInList(statusList, item))
                .collect(Collectors.toList()));
        LogUtil.logInfo("Character_OUC", "queryVersionsByStatus version size: " + result.size());
        return result;
    }

    /**
     * NightUpdateHelper compares operate types against these same numbers (203 to 209) as plain
     * literals.
     */
    public static class Status {
        public static final int STATUS_UNKNOWN = -1;
        public static final int STATUS_202 = 202;
        public static final int STATUS_203 = 203;
        public static final int STATUS_204 = 204;
        public static final int STATUS_205 = 205;
        public static final int STATUS_206 = 206;
        public static final int STATUS_207 = 207;
        public static final int STATUS_208 = 208;
        public static final int STATUS_209 = 209;

        public Status() {
        }
    }
}
