/*
 * Maps plugin version records between BetaVersionInfo objects and rows of a table reached through
 * CharacterVersionDbManager, and keeps related dependency records in step through
 * DependencyInfoDao. Writes go through toContentValues and reads through fromCursor, which pair
 * each column with one field, so the two must change together. Selections are built as text with
 * one ? per value, and the values are passed separately as arguments, with the main package name
 * (the record's app id) as the usual first key. Most reads drop rows whose status is 400. Status 0
 * marks an initial row that insertOrUpdateInitComponents may delete and rewrite, while any other
 * status blocks that rewrite.
 */
package com.hihonor.characterupdateservice.db;

import mivalor.BetaVersionInfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.dependencyinfodb.DependencyInfoDao;

import model.UpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CharacterDbHelper {
    private static final String TAG = "Character_OUC";

    /**
     * Sets the given column values on the rows of one main package whose version id is in the
     * list. It returns early, with no write, when isListNotEmpty reports the list empty.
     */
    public static void updateVersionsByIds(String mainPackageName, ContentValues values,
        List<String> versionIdList) {
        if (!SystemInfoUtils.isListNotEmpty(versionIdList)) {
            return;
        }
        // Slot 0 holds the main package name and slots 1..n hold the version ids, in the same
        // order as the ? marks built below. For example, ids [a, b] yield the selection <main> =?
        // AND <versionId> IN (?,?) with args [pkg, a, b].
        String[] args = new String[versionIdList.size() + 1];
        StringBuilder sql = new StringBuilder();
        sql.append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue()).append(" =? AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_ID.getValue()).append(" IN (");
        // i starts at 0 to fill args[0], and the loop then reuses it, so version id i lands at i +
        // 1.
        int i = 0;
        args[i] =  mainPackageName;
        for (; i < versionIdList.size(); i++) {
            args[i + 1] = versionIdList.get(i);
            sql.append("?");
            // A comma follows every mark except the last.
            if (i != versionIdList.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        // The count returned by update is ignored, so matching no rows goes unreported.
        CharacterVersionDbManager.getInstance().update(values, sql.toString(), args);
    }

    // 修改人物所有符合条件的版本状态
    public static void updateVersionState(List<BetaVersionInfo> componentList, int state) {
        // Always asks for the dependency status to be updated as well.
        updateVersionStateAndNotify(componentList, state, true);
    }

    // 修改人物所有符合条件的版本状态，isShouldNotify 为 true 时同步更新依赖信息状态
    public static void updateVersionStateAndNotify(List<BetaVersionInfo> componentList, int state,
        boolean isShouldNotify) {
        // An empty list returns before any write, which also keeps the get(0) below from failing.
        if (!SystemInfoUtils.isListNotEmpty(componentList)) {
            LogUtil.logInfo(TAG, "updateVersionState: componentList is empty");
            return;
        }
        // The mapping step sets each component's in-memory status to state as a side effect, so
        // the caller's objects carry the new status as well as the rows.
        List<String> versionIds = componentList.stream()
            .map(component -> setStatusAndGetVersionId(state, component))
            .collect(Collectors.toList());
        LogUtil.logInfo(TAG, "updateVersionState versionIds: " + versionIds + ", state: " + state);
        ContentValues values = new ContentValues();
        values.put(SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue(), state);
        // All ids are matched under the first component's app id. A component under any other app
        // id gets its in-memory status changed, but its row is not selected.
        updateVersionsByIds(componentList.get(0).getAppId(), values, versionIds);
        if (isShouldNotify) {
            // DependencyInfoDao is updated only when the flag is set, and only after the version
            // rows are written.
            DependencyInfoDao.updateBatchStatus(componentList, state);
        }
    }

    /**
     * A null or empty string yields a fresh BlAdditionalInfo without parsing. The JSON path's
     * result is checked for null by fromCursor.
     */
    private static BlAdditionalInfo parseAdditionalInfo(String blAdditionalInfoString) {
        return TextUtils.isEmpty(blAdditionalInfoString) ? new BlAdditionalInfo()
            : JsonUtils.fromJson(blAdditionalInfoString, BlAdditionalInfo.class);
    }

    /**
     * Builds one object from the cursor's current row without moving the cursor. Several columns
     * feed fields with unrelated names, such as SEARCH_TYPE to build number, REQUIRED to beta and
     * MIN_VERSION_CODE to check time. These pairs mirror toContentValues and must stay in step
     * with it. getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from
     * the result.
     */
    private static BetaVersionInfo fromCursor(Cursor cursor) {
        BetaVersionInfo betaVersionInfo = new BetaVersionInfo();
        betaVersionInfo.setBuildNumber(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.SEARCH_TYPE.getValue())));
        betaVersionInfo.setPackageUrl(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.DEPENDENCY_TYPE.getValue())));
        // REQUIRED is stored as 1 or 0, and only 1 reads back as beta.
        betaVersionInfo.setBeta(cursor.getInt(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.REQUIRED.getValue())) == 1);
        betaVersionInfo.setReleaseNote(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.TYPE.getValue())));
        betaVersionInfo.setFileSize(cursor.getLong(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.TIME_OUT.getValue())));
        betaVersionInfo.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.PACKAGE_NAME.getValue())));
        betaVersionInfo.setCheckTime(cursor.getLong(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.MIN_VERSION_CODE.getValue())));
        betaVersionInfo.setPackageName2(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.MIN_VERSION_NAME.getValue())));
        betaVersionInfo.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.SOURCE.getValue())));
        betaVersionInfo.setChecksum(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.VERSION_CODE.getValue())));
        betaVersionInfo.setPluginName(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.PLUGIN_NAME.getValue())));
        betaVersionInfo.setDataDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.DATA_DOWNLOAD_URL.getValue())));
        betaVersionInfo.setAppId(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue())));
        betaVersionInfo.setVersionId(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.VERSION_ID.getValue())));
        betaVersionInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue())));
        betaVersionInfo.setDataDispatchDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.DATA_DISPATCH_DOWNLOAD_URL.getValue())));
        betaVersionInfo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.FILE_NAME.getValue())));
        betaVersionInfo.setHash(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.MD5.getValue())));
        betaVersionInfo.setStorePath(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.STORE_PATH.getValue())));
        betaVersionInfo.setHighRuleAttr(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.HIGH_RULE_ATTR.getValue())));
        betaVersionInfo.setLowRuleAttr(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.LOW_RULE_ATTR.getValue())));
        betaVersionInfo.setDownloadSize(cursor.getLong(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.DOWNLOAD_SIZE.getValue())));
        betaVersionInfo.setChangelogUrl(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.CHANG_LOG_URL.getValue())));
        betaVersionInfo.setByteSize(cursor.getLong(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.BYTE_SIZE.getValue())));
        String blAdditionalInfoString = cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.BL_ADDITIONAL_INFO.getValue()));
        // Additional info is attached only when it is non-null and isLegal() holds; otherwise the
        // field keeps whatever the new object was constructed with.
        BlAdditionalInfo blAdditionalInfo = parseAdditionalInfo(blAdditionalInfoString);
        if (blAdditionalInfo != null && blAdditionalInfo.isLegal()) {
            betaVersionInfo.setBlAdditionalInfo(blAdditionalInfo);
        }
        betaVersionInfo.setOldVersion(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.APK_SIGN_MULTIPLE.getValue())));
        betaVersionInfo.setNewVersion(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.APK_UPDATE_DESCRIPTION.getValue())));
        betaVersionInfo.setChannel(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.FILE_TYPE.getValue())));
        betaVersionInfo.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.START_TIME.getValue())));
        betaVersionInfo.setPackageType(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.PACKAGE_TYPE.getValue())));
        betaVersionInfo.setPluginInstallPath(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.PLUGIN_INSTALL_PATH.getValue())));
        betaVersionInfo.setInstallStep(cursor.getInt(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.INSTALL_STEP.getValue())));
        betaVersionInfo.setUpdateCostTime(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.UPDATE_COST_TIME.getValue())));
        betaVersionInfo.setRegion(cursor.getString(cursor.getColumnIndexOrThrow(
            SqlHelper.CharacterInfoColumns.MERGED_HASH.getValue())));
        // CREATE_TIME is written as a long by toContentValues but read here as a string and
        // parsed, falling back to parseLongOrDefault's default when the text does not parse.
        long dbSetTime = StringUtils.parseLongOrDefault(
            cursor.getString(cursor.getColumnIndexOrThrow(
                SqlHelper.CharacterInfoColumns.CREATE_TIME.getValue())));
        betaVersionInfo.setCreateTime(dbSetTime);
        return betaVersionInfo;
    }

    /**
     * Deletes every row of one plugin under a main package, whatever its version id or status.
     */
    public static void deleteByPluginKey(String mainPackageName, String pluginPackageName, String pluginName) {
        String selection = new StringBuilder()
            .append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue())
            .append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.PACKAGE_NAME.getValue())
            .append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.PLUGIN_NAME.getValue())
            .append("= ?").toString();
        // A null or empty plugin name is matched as "", the value toContentValues stores for it.
        // This lets such rows be found and keeps null out of the bound arguments.
        String[] selectionArgs = {mainPackageName,
            pluginPackageName,
            TextUtils.isEmpty(pluginName) ? "" : pluginName};
        CharacterVersionDbManager.getInstance().delete(selection, selectionArgs);
    }

    /**
     * Uses the same selection shape as updateVersionsByIds but collects the arguments in a list.
     * It returns early on an empty list.
     */
    private static void deleteByVersionIds(String mainPackageName, List<String> versionIdList) {
        if (!SystemInfoUtils.isListNotEmpty(versionIdList)) {
            return;
        }
        StringBuilder sql = new StringBuilder()
            .append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue()).append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_ID.getValue()).append(" IN (");
        List<String> args = new ArrayList<>();
        args.add(mainPackageName);
        for (int i = 0; i < versionIdList.size(); i++) {
            sql.append("?");
            args.add(versionIdList.get(i));
            if (i != versionIdList.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        CharacterVersionDbManager.getInstance().delete(sql.toString(), args.toArray(new String[0]));
    }

    /**
     * 删除列表中的版本信息，同时同步修改安装的相关信息
     * @param betaVersionInfoList 删除列表
     * @param isSuccess 插件安装失败需要更新状态
     */
    public static void deleteComponents(List<BetaVersionInfo> betaVersionInfoList, boolean isSuccess) {
        // Each delete drops every stored version of that plugin, not only the version named in the
        // list.
        for (BetaVersionInfo component : betaVersionInfoList) {
            deleteByPluginKey(component.getAppId(), component.getPackageName(), component.getPluginName());
        }
        // isSuccess chooses the dependency step for the same list: on success its records are
        // deleted, otherwise a failure history is recorded.
        if (isSuccess) {
            DependencyInfoDao.deleteBatchInfo(betaVersionInfoList);
        } else {
            DependencyInfoDao.recordFailHistory(betaVersionInfoList);
        }
    }

    /**
     * For each main package, removes the rows still at status 0 and keeps rows at any other
     * status. Empty names are skipped. Because queryByMainPackageName leaves out status 400 rows,
     * those rows are never deleted here. If a name appears twice, the second pass finds no
     * status-0 rows left, so deleteByVersionIds returns early.
     */
    private static void deleteInitNewVersionCharacters(List<String> mainPackageNameList) {
        for (String mainPackageName : mainPackageNameList) {
            LogUtil.logInfo(TAG, "deleteInitNewVersionCharacter mainPackageName" + mainPackageName);
            if (TextUtils.isEmpty(mainPackageName)) {
                continue;
            }
            List<BetaVersionInfo> newVersionPluginList =
                queryByMainPackageName(mainPackageName);
            if (!SystemInfoUtils.isListNotEmpty(newVersionPluginList)) {
                LogUtil.logInfo(TAG, "deleteInitNewVersionCharacter list is null");
                continue;
            }
            // For example, rows with statuses 0, 3 and 0 give the version ids of the first and
            // third rows only.
            List<String> versionIdList = newVersionPluginList.stream()
                .filter(CharacterDbHelper::isInitStatus)
                .map(NewVersionPlugin::getVersionId)
                .collect(Collectors.toList());
            LogUtil.logInfo(TAG, "deleteInitNewVersionCharacter versionIdList: " + versionIdList
                + "; mainPackageName: " + mainPackageName);
            deleteByVersionIds(mainPackageName, versionIdList);
        }
    }

    /**
     * Deletes every row of the main package at any status, 400 included.
     */
    public static void deleteByMainPackageName(String mainPackageName) {
        String selection =
            SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue() + " = ?";
        String[] selectionArgs = {mainPackageName};
        CharacterVersionDbManager.getInstance().delete(selection, selectionArgs);
    }

    /**
     * Deletes the listed versions of one main package, taking the package name from the update
     * info's title.
     */
    public static void deleteVersionList(UpdateInfo updateInfo) {
        List<BetaVersionInfo> versionsList = updateInfo.getItems();
        if (!SystemInfoUtils.isListNotEmpty(versionsList)) {
            return;
        }

        String[] args = new String[versionsList.size() + 1];
        StringBuilder sql = new StringBuilder();
        sql.append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue()).append(" = ?")
            .append(" AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_ID.getValue());
        // The title fills slot 0 to match the main-package ? that comes before the IN list.
        args[0] = updateInfo.getTitle();
        sql.append(" IN (");
        for (int i = 0; i < versionsList.size(); i++) {
            args[i + 1] = versionsList.get(i).getVersionId();
            sql.append("?");
            if (i != versionsList.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        CharacterVersionDbManager.getInstance().delete(sql.toString(), args);
    }

    /**
     * Builds the column values for one row. CREATE_TIME gets the current time on every call, so an
     * update through insertOrUpdateInitComponents refreshes it. The dispatch and changelog URLs
     * are put only when their base is non-empty. When they are left out, an update keeps the
     * column's stored value, because ContentValues writes only the keys it holds.
     */
    private static ContentValues toContentValues(BetaVersionInfo betaVersionInfo) {
        ContentValues values = new ContentValues();
        values.put(SqlHelper.CharacterInfoColumns.ITEM_ID.getValue(), betaVersionInfo.getItemId());
        values.put(SqlHelper.CharacterInfoColumns.VERSION_ID.getValue(), betaVersionInfo.getVersionId());
        values.put(SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue(), betaVersionInfo.getStatus());
        values.put(SqlHelper.CharacterInfoColumns.DATA_DOWNLOAD_URL.getValue(), betaVersionInfo.getDataDownloadUrl());
        if (!TextUtils.isEmpty(betaVersionInfo.getDispatchUrl())) {
            // For example, base/ with file name a.zip gives base/full/a.zip. No separator is added
            // before full/, so a base without a trailing slash runs straight into it.
            String dispatchUrl = betaVersionInfo.getDispatchUrl() + "full/"
                + betaVersionInfo.getFileName();
            values.put(SqlHelper.CharacterInfoColumns.DATA_DISPATCH_DOWNLOAD_URL.getValue(), dispatchUrl);
        }
        values.put(SqlHelper.CharacterInfoColumns.CREATE_TIME.getValue(), System.currentTimeMillis());
        values.put(SqlHelper.CharacterInfoColumns.FILE_NAME.getValue(), betaVersionInfo.getFileName());
        values.put(SqlHelper.CharacterInfoColumns.MD5.getValue(), betaVersionInfo.getHash());
        values.put(SqlHelper.CharacterInfoColumns.BYTE_SIZE.getValue(), betaVersionInfo.getByteSize());
        values.put(SqlHelper.CharacterInfoColumns.HIGH_RULE_ATTR.getValue(), betaVersionInfo.getHighRuleAttr());
        values.put(SqlHelper.CharacterInfoColumns.LOW_RULE_ATTR.getValue(), betaVersionInfo.getLowRuleAttr());
        values.put(SqlHelper.CharacterInfoColumns.BL_ADDITIONAL_INFO.getValue(),
            JsonUtils.toJson(betaVersionInfo.getBlAdditionalInfo()));
        values.put(SqlHelper.CharacterInfoColumns.APK_SIGN_MULTIPLE.getValue(), betaVersionInfo.getOldVersion());
        values.put(SqlHelper.CharacterInfoColumns.APK_UPDATE_DESCRIPTION.getValue(),
            betaVersionInfo.getNewVersion());
        values.put(SqlHelper.CharacterInfoColumns.FILE_TYPE.getValue(), betaVersionInfo.getChannel());
        values.put(SqlHelper.CharacterInfoColumns.PACKAGE_NAME.getValue(), betaVersionInfo.getPackageName());
        // A null or empty plugin name is stored as "", and deleteByPluginKey and
        // queryCharacterVersions match against that value.
        values.put(SqlHelper.CharacterInfoColumns.PLUGIN_NAME.getValue(),
            TextUtils.isEmpty(betaVersionInfo.getPluginName()) ? "" : betaVersionInfo.getPluginName());
        values.put(SqlHelper.CharacterInfoColumns.VERSION_CODE.getValue(), betaVersionInfo.getChecksum());
        if (!TextUtils.isEmpty(betaVersionInfo.getChangelogUrl())) {
            // For example, base/ becomes base/changelog.xml, again with no separator added.
            String changeLogUrl = betaVersionInfo.getChangelogUrl()
                + "changelog.xml";
            values.put(SqlHelper.CharacterInfoColumns.CHANG_LOG_URL.getValue(), changeLogUrl);
        }
        values.put(SqlHelper.CharacterInfoColumns.START_TIME.getValue(), betaVersionInfo.getStartTime());
        values.put(SqlHelper.CharacterInfoColumns.PACKAGE_TYPE.getValue(), betaVersionInfo.getPackageType());
        values.put(SqlHelper.CharacterInfoColumns.PLUGIN_INSTALL_PATH.getValue(),
            betaVersionInfo.getPluginInstallPath());
        values.put(SqlHelper.CharacterInfoColumns.INSTALL_STEP.getValue(), betaVersionInfo.getInstallStep());
        values.put(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue(), betaVersionInfo.getAppId());
        values.put(SqlHelper.CharacterInfoColumns.MIN_VERSION_CODE.getValue(), betaVersionInfo.getCheckTime());
        values.put(SqlHelper.CharacterInfoColumns.MIN_VERSION_NAME.getValue(), betaVersionInfo.getPackageName2());
        values.put(SqlHelper.CharacterInfoColumns.TIME_OUT.getValue(), betaVersionInfo.getFileSize());
        // The boolean is stored as 1 or 0, which fromCursor reads back by comparing with 1.
        values.put(SqlHelper.CharacterInfoColumns.REQUIRED.getValue(), betaVersionInfo.isBeta() ? 1 : 0);
        values.put(SqlHelper.CharacterInfoColumns.DEPENDENCY_TYPE.getValue(), betaVersionInfo.getPackageUrl());
        values.put(SqlHelper.CharacterInfoColumns.SEARCH_TYPE.getValue(), betaVersionInfo.getBuildNumber());
        values.put(SqlHelper.CharacterInfoColumns.SOURCE.getValue(), betaVersionInfo.getVersionName());
        values.put(SqlHelper.CharacterInfoColumns.TYPE.getValue(), betaVersionInfo.getReleaseNote());
        values.put(SqlHelper.CharacterInfoColumns.MERGED_HASH.getValue(), betaVersionInfo.getRegion());
        return values;
    }

    /**
     * Merges an incoming list into the table. It first clears the initial rows of each app id,
     * then updates or inserts each record keyed by item id, skipping records whose stored row has
     * a non-zero status. It returns the stored rows for all non-null input item ids, skipped ones
     * included, leaving out status 400 rows. An empty input returns an empty list without touching
     * the table.
     */
    public static List<BetaVersionInfo> insertOrUpdateInitComponents(List<BetaVersionInfo> dataList) {
        List<BetaVersionInfo> componentList = new ArrayList<>();
        if (!SystemInfoUtils.isListNotEmpty(dataList)) {
            LogUtil.logWarn(TAG, "dataList is null");
            return componentList;
        }
        // 先删除初始状态的版本数据
        List<String> mainPackageNameList = dataList.stream()
            .filter(data -> data != null)
            .map(BetaVersionInfo::getAppId)
            .collect(Collectors.toList());
        // This must run before the loop. A record whose old row was still at status 0 under the
        // same app id then finds no row to update and is inserted fresh.
        deleteInitNewVersionCharacters(mainPackageNameList);
        for (BetaVersionInfo data : dataList) {
            if (data == null) {
                LogUtil.logWarn(TAG, "data is null");
                continue;
            }
            // 在升级中的组件不插入库
            if (isUpdating(data)) {
                LogUtil.logWarn(TAG, "insertOrUpdateInitComponent:Plugin In update not update db");
                continue;
            }
            // The row is matched by item id alone. The update is tried first, and an insert
            // happens only when the update changes no row.
            ContentValues values = toContentValues(data);
            String whereClause = SqlHelper.CharacterInfoColumns.ITEM_ID.getValue() + "=?";
            String[] whereArgs = { data.getItemId() };
            int updatedRow = CharacterVersionDbManager.getInstance().update(values, whereClause, whereArgs);
            // -1 means no insert was tried, and it stays -1 when the update matched a row.
            long insertRes = -1;
            if (updatedRow <= 0) {
                insertRes = CharacterVersionDbManager.getInstance().insert(values);
                if (insertRes < 0) {
                    LogUtil.logInfo(TAG, "insertOrUpdateInitComponent error");
                }
            }
            if (updatedRow >= 0 || insertRes >= 0) {
                LogUtil.logInfo(TAG, "update result=" + updatedRow + ", insert result=" + insertRes
                    + ", itemId=" + data.getItemId() + ", versionCode=" + data.getChecksum());
            }

            // 同步依赖信息
            DependencyInfoDao.updateBaseApkPluginName(data);
            // A record joins componentList even if its insert failed, so the dependency step below
            // still sees it.
            componentList.add(data);
        }
        // Runs once for every record accepted in the loop, after all row writes have been made.
        DependencyInfoDao.updateNewVersionState(componentList);
        // Re-reads from the table, so callers get stored values rather than the input objects.
        // This includes the status and create time of rows that were skipped as updating.
        return queryVersionsByItemIds(dataList.stream().filter(data -> data != null)
            .map(BetaVersionInfo::getItemId).collect(Collectors.toList()));
    }

    /**
     * Returns true when a row with the same item id exists and its status is not 0. queryByItemId
     * does not filter status 400, so such a row also counts. A missing row or a null record gives
     * false.
     */
    private static boolean isUpdating(BetaVersionInfo data) {
        if (data == null) {
            return false;
        }
        Optional<BetaVersionInfo> versionInfo = queryByItemId(data.getItemId());
        if (versionInfo.isPresent()) {
            return versionInfo.map(CharacterDbHelper::isNotInitStatus).get();
        }
        return false;
    }

    // 状态 0 为初始状态
    private static boolean isInitStatus(BetaVersionInfo betaVersionInfo) {
        return (betaVersionInfo.getStatus() == 0);
    }

    /**
     * Negation of isInitStatus, used as the mapper in isUpdating.
     */
    private static Boolean isNotInitStatus(BetaVersionInfo betaVersionInfo) {
        return (betaVersionInfo.getStatus() != 0);
    }

    /**
     * Mutates the component, then returns its version id for the update selection.
     */
    private static String setStatusAndGetVersionId(int state, BetaVersionInfo component) {
        component.setStatus(state);
        return component.getVersionId();
    }

    /**
     * Returns every row whose status is not 400. An empty result or a null cursor gives an empty
     * list.
     */
    public static List<BetaVersionInfo> queryAllVersions() {
        List<BetaVersionInfo> betaVersionInfoList = new ArrayList<>();
        String selection =
            SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue() + "!=?";
        String[] selectionArgs = { String.valueOf(400) };
        Cursor cursor = CharacterVersionDbManager.getInstance().query(null, selection, selectionArgs, null);
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                LogUtil.logInfo(TAG, "queryALlVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    betaVersionInfoList.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            // Closing in finally releases the cursor even when fromCursor throws on a missing
            // column.
            SystemInfoUtils.closeCursor(cursor, "queryAllNewVersion close cursor");
        }
        return betaVersionInfoList;
    }

    /**
     * Reads the rows for the given item ids, leaving out status 400 rows. For a null or empty
     * list, queryByColumnIn returns null, so the result is an empty list.
     */
    public static List<BetaVersionInfo> queryVersionsByItemIds(List<String> itemIdList) {
        List<BetaVersionInfo> betaVersionInfoList = new ArrayList<>();
        Cursor cursor = queryByColumnIn(SqlHelper.CharacterInfoColumns.ITEM_ID, itemIdList);
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                LogUtil.logInfo(TAG, "queryAllResVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    betaVersionInfoList.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryResVersionByItemId close cursor");
        }

        return betaVersionInfoList;
    }

    /**
     * Reads the versions of one plugin under a main package, leaving out status 400 rows. Database
     * errors and missing-column errors are logged and swallowed, and whatever rows were read
     * before the failure are returned.
     */
    public static List<BetaVersionInfo> queryCharacterVersions(String mainPackageName, String packageName, String pluginName) {
        StringBuilder sql = new StringBuilder()
            .append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue()).append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.PACKAGE_NAME.getValue()).append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.PLUGIN_NAME.getValue()).append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue())
            .append("!= ?");
        String selection = sql.toString();
        // The pluginName rule matches toContentValues, and the excluded status fills the last ?.
        String[] selectionArgs = {mainPackageName,
            packageName,
            TextUtils.isEmpty(pluginName) ? "" : pluginName,
            String.valueOf(400)};
        Cursor cursor = CharacterVersionDbManager.getInstance().query(null, selection, selectionArgs, null);
        List<BetaVersionInfo> betaVersionInfoList = new ArrayList<>();
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                LogUtil.logInfo(TAG, "queryCharacterNewVersions getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    betaVersionInfoList.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (SQLException | IllegalArgumentException e) {
            LogUtil.logError(TAG, "queryCharacterNewVersions Exception", e);
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryCharacterNewVersions close cursor");
        }
        return betaVersionInfoList;
    }

    /**
     * Reads the listed versions of one main package, leaving out status 400 rows. Unlike the
     * update and delete helpers, it has no empty-list guard, and a null list throws at size().
     */
    public static List<BetaVersionInfo> queryVersionsByIds(String mainPackageName, List<String> versionIdList) {
        StringBuilder sql = new StringBuilder()
            .append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue()).append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_ID.getValue()).append(" IN (");
        List<String> args = new ArrayList<>();
        args.add(mainPackageName);
        for (int i = 0; i < versionIdList.size(); i++) {
            sql.append("?");
            args.add(versionIdList.get(i));
            if (i != versionIdList.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")")
            .append(" AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue())
            .append("!=?");
        // The status argument goes last, after the version ids, to line up with the final ? of the
        // selection.
        args.add(String.valueOf(400));
        Cursor cursor = CharacterVersionDbManager.getInstance().query(null, sql.toString(), args.toArray(new String[0]), null);
        List<BetaVersionInfo> betaVersionInfoList = new ArrayList<>();
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                LogUtil.logInfo(TAG, "queryNewVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    betaVersionInfoList.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryNewVersion close cursor");
        }
        return betaVersionInfoList;
    }

    /**
     * Returns the first row with this item id at any status, 400 included. When several rows
     * match, only the first is read.
     */
    public static Optional<BetaVersionInfo> queryByItemId(String itemId) {
        String selection = SqlHelper.CharacterInfoColumns.ITEM_ID.getValue() + "=?";
        String[] selectionArgs = { itemId };
        Cursor cursor = CharacterVersionDbManager.getInstance().query(null, selection, selectionArgs, null);
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                LogUtil.logInfo(TAG, "queryNewVersionCharacterByItemId getCount:" + cursor.getCount());
                cursor.moveToFirst();
                return Optional.of(fromCursor(cursor));
            }
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryNewVersionCharacterByItemId close cursor");
        }

        return Optional.empty();
    }

    /**
     * Builds <column> IN (?,...) AND <status> !=? and runs it. It returns null for a null or empty
     * list, which callers treat as no rows. For example, values [x, y] give args [x, y, "400"].
     */
    private static Cursor queryByColumnIn(SqlHelper.CharacterInfoColumns columns, List<String> values) {
        if (values == null || values.size() == 0) {
            return null;
        }
        String[] args = new String[values.size() + 1];
        StringBuilder sql = new StringBuilder();
        sql.append(columns.getValue()).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            args[i] = values.get(i);
            sql.append("?");
            if (i != values.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")").append(" AND ").append(SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue());
        sql.append("!=?");
        // The loop leaves the last slot free, and it holds the excluded status.
        args[values.size()] = String.valueOf(400);
        return CharacterVersionDbManager.getInstance().query(null, sql.toString(), args, null);
    }

    /**
     * Reads every row of the main package except status 400 rows. deleteInitNewVersionCharacters
     * relies on this to find the rows it deletes.
     */
    public static List<BetaVersionInfo> queryByMainPackageName(String mainPackageName) {
        StringBuilder builders = new StringBuilder()
            .append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue())
            .append("= ? AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue())
            .append("!=?");
        String selection = builders.toString();
        String[] selectionArgs = {mainPackageName, String.valueOf(400)};
        Cursor cursor = CharacterVersionDbManager.getInstance().query(null, selection, selectionArgs, null);
        List<BetaVersionInfo> betaVersionInfoList = new ArrayList<>();
        try {
            if ((cursor != null) && (cursor.getCount() > 0)) {
                LogUtil.logInfo(TAG, "queryNewVersionToMainPackageName getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    betaVersionInfoList.add(fromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryNewVersionToMainPackageName close cursor");
        }

        return betaVersionInfoList;
    }

    /**
     * Changes the status in three places, in this order: the passed object, its row matched by app
     * id and version id, and then the dependency record.
     */
    public static void updateStatus(BetaVersionInfo data, int status) {
        // 更新缓存数据
        data.setStatus(status);
        // 更新数据信息
        ContentValues values = new ContentValues();
        values.put(SqlHelper.CharacterInfoColumns.VERSION_STATUS.getValue(), status);
        updateByMainPackageAndVersion(data.getAppId(), values, data.getVersionId());
        // 更新安装的数据
        DependencyInfoDao.updateItemStatus(data, status);
    }

    /**
     * Updates only the version row under this main package. Rows with the same version id under
     * other main packages are left alone.
     */
    public static void updateByMainPackageAndVersion(String mainPackageName, ContentValues values,
                                                 String versionId) {
        StringBuilder sql = new StringBuilder();
        sql.append(SqlHelper.CharacterInfoColumns.MAIN_PACKAGE_NAME.getValue()).append(" =? AND ")
            .append(SqlHelper.CharacterInfoColumns.VERSION_ID.getValue()).append(" =? ");
        String[] args = new String[]{ mainPackageName, versionId };
        CharacterVersionDbManager.getInstance().update(values, sql.toString(), args);
    }
}
