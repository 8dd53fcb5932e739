/*
 * Reads and writes dependency records that link a main package to its dependent packages, keyed by
 * main package name, package name and plugin name, through the shared DependencyInfoDbManager
 * instance. Rows travel as DownloadTask objects whose fields are reused for the table's columns,
 * with readResVersion and toContentValues as matching inverse mappings. Key lookups, updates and
 * deletes bind an empty plugin name as "" so they match stored rows, and most item updates pass
 * through updateByItem, which skips items of an optimized file type. Each row keeps a JSON map
 * from version id to HistoryFailInfo: recordFailHistory increments it, hasExceededFailCount
 * compares it with the limit of three, and updateNewVersionGroup uses that check to decide whether
 * a group is flagged as having a new version. PMS report rows are read separately, from a system
 * content provider.
 */
package com.hihonor.characterupdateservice.dependencyinfodb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.dorreno.common.DependencyInfoColumns;
import com.hihonor.characterupdateservice.bean.HistoryFailInfo;
import com.hihonor.characterupdateservice.report.PmsReportInfo;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;

import app.download.DownloadTask;
import mivalor.BetaVersionInfo;
import ouc.update.UpdateServiceHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 查询依赖信息的数据访问对象
 */
public class DependencyInfoDao {
    private static final String TAG = "Character_OUC";

    /**
     * Content provider read by queryPmsReportInfos; no projection, selection or sort order is
     * passed to it.
     */
    private static final String DEPEND_UPGRADE_CONTENT_PROVIDER_URI_STRING =
            "content://com.android.server.pm.DependUpgradeContentProvider";

    /**
     * Version name that marks an item as a full OTA in updateBaseApkPluginName.
     */
    private static final String PATCH_TYPE_FULL = "ota";

    private static final String PLUGIN_NAME_BASE_APK = "baseapk";

    private static final String PACKAGE_TYPE_BASE = "base";

    /**
     * The count is compared with >=, so a third recorded failure for the same version id is enough
     * for hasExceededFailCount to return true.
     */
    private static final int MAX_PATCH_DOWNLOAD_FAILED_COUNT = 3;

    /**
     * Column names of the PMS report cursor read by readPmsReportInfo; getColumnIndexOrThrow
     * raises IllegalArgumentException if one is absent, which queryPmsReportInfos catches and
     * logs.
     */
    private static final String COLUMN_REPORT_TYPE = "reportType";
    private static final String COLUMN_EVENT_ID = "eventId";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_MAIN_PACKAGE_NAME = "mainpackagename";
    private static final String COLUMN_MAIN_PACKAGE_VERSION_CODE = "mainpackageversioncode";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_IS_BLOCKED = "isBlocked";
    private static final String COLUMN_PLUGIN_NAME = "pluginname";
    private static final String COLUMN_COST = "cost";
    private static final String COLUMN_INSTALL_TYPE = "installType";

    /**
     * 获取所有的版本
     *
     * @return 查询到的所有版本
     */
    public static List<DownloadTask> getAllResVersions() {
        // 32 is only an initial capacity; the list grows past it.
        List<DownloadTask> downloadTasks = new ArrayList<>(32);
        Cursor query = DependencyInfoDbManager.getInstance().query(null, null, null, null);
        // A null cursor yields an empty list rather than null, so callers can iterate the result
        // without a null check.
        if (query == null) {
            SystemInfoUtils.closeCursor(query, "queryResVersionByItemId close cursor");
            return downloadTasks;
        }
        try {
            // The result of moveToFirst is not checked: on an empty cursor isAfterLast is already
            // true, so the loop body never runs.
            query.moveToFirst();
            while (!query.isAfterLast()) {
                downloadTasks.add(readResVersion(query));
                query.moveToNext();
            }
        } finally {
            // The cursor is closed even when readResVersion throws on a missing column; here the
            // exception still reaches the caller, because there is no catch.
            SystemInfoUtils.closeCursor(query, "queryResVersionByItemId close cursor");
        }
        return downloadTasks;
    }
    /**
     * 查询依赖信息
     *
     * @param mainPackageName 主包名称
     * @param packageName 依赖的包
     * @param pluginName 依赖包作用仓
     * @return 查询到的所有资源依赖信息
     */
    public static List<DownloadTask> queryDependencyInfo(String mainPackageName, String packageName, String pluginName) {
        List<DownloadTask> downloadTaskList = new ArrayList<>(32);
        // Both the main package name and the package name are required; if either is empty, an
        // empty list is returned without querying.
        if (TextUtils.isEmpty(mainPackageName) || TextUtils.isEmpty(packageName)) {
            return downloadTaskList;
        }
        // All three key columns are matched with placeholders, so the values are bound as
        // arguments instead of being concatenated into the SQL.
        String selection = DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue()
                + "= ? AND " + DependencyInfoColumns.PACKAGE_NAME.getValue() + "= ? AND "
                + DependencyInfoColumns.PLUGIN_NAME.getValue() + "= ?";
        // A null or empty plugin name is bound as "", the same value toContentValues stores; e.g.
        // pluginName null gives the arguments {mainPackageName, packageName, ""}.
        Cursor cursor = DependencyInfoDbManager.getInstance().query(null, selection, new String[]{mainPackageName,
            packageName, TextUtils.isEmpty(pluginName) ? "" : pluginName}, null);
        if (cursor == null) {
            SystemInfoUtils.closeCursor(cursor, "queryDependencyInfo close cursor");
            return downloadTaskList;
        }
        try {
            // The boolean is true while the cursor sits on a row; it is refreshed by every
            // moveToNext, so a row is read only when the cursor is positioned on one.
            boolean isQueryResultNull = cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (isQueryResultNull) {
                    downloadTaskList.add(readResVersion(cursor));
                }
                isQueryResultNull = cursor.moveToNext();
            }
        } catch (SQLException | IllegalArgumentException e) {
            LogUtil.logError(TAG, "queryDependencyInfo Exception", e);
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryDependencyInfo close cursor");
        }
        return downloadTaskList;
    }

    /**
     * 查询主包下依赖的包
     *
     * @param mainPackageName 主包命
     * @return 查询到的所有资源依赖信息
     */
    public static List<DownloadTask> queryResVersionByMainPackage(String mainPackageName) {
        List<DownloadTask> downloadTasks = new ArrayList<>(32);
        // An empty main package name returns an empty list without querying.
        if (TextUtils.isEmpty(mainPackageName)) {
            return downloadTasks;
        }
        String selection = DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue() + "= ?";
        Cursor query = DependencyInfoDbManager.getInstance().query(null, selection,
                new String[]{mainPackageName}, null);
        if (query == null) {
            SystemInfoUtils.closeCursor(query, "queryResVersionByItemId close cursor");
            return downloadTasks;
        }
        try {
            query.moveToFirst();
            while (!query.isAfterLast()) {
                downloadTasks.add(readResVersion(query));
                query.moveToNext();
            }
        } finally {
            SystemInfoUtils.closeCursor(query, "queryResVersionByItemId close cursor");
        }
        return downloadTasks;
    }

    /**
     * 查询PMS上报信息
     *
     * @return PMS上报信息列表
     */
    public static List<PmsReportInfo> queryPmsReportInfos() {
        List<PmsReportInfo> pmsReportInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse(DEPEND_UPGRADE_CONTENT_PROVIDER_URI_STRING);
            // Reads through the application's ContentResolver; a missing permission surfaces as
            // SecurityException, and an unknown provider can fail with IllegalArgumentException.
            cursor = UpdateServiceHelper.getApplication().getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);
            if (cursor == null) {
                return pmsReportInfos;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                pmsReportInfos.add(readPmsReportInfo(cursor));
                cursor.moveToNext();
            }
            // Returning inside try still runs the finally block, so the cursor is closed on this
            // path as well.
            return pmsReportInfos;
        } catch (SecurityException | SQLException e) {
            LogUtil.logError(TAG, "queryPmsReportInfo: exception");
        } catch (IllegalArgumentException e) {
            LogUtil.logError(TAG, "queryPmsReportInfo: IllegalArgument");
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryPmsReportInfo close cursor");
        }
        return pmsReportInfos;
    }


    /**
     * 按批量更新数据
     *
     * @param values 更新数据
     * @param data 数据集
     */
    public static void updateBatchInfo(ContentValues values, List<BetaVersionInfo> data) {
        // A null list or null values only logs and returns; an empty list does nothing.
        if (data == null || values == null) {
            LogUtil.logInfo(TAG, "updateBatchInfo: data is null");
            return;
        }
        LogUtil.logInfo(TAG, "updateBatchInfo:run");
        // The same ContentValues instance is applied to each item's row, matched by that item's
        // own three-part key.
        data.forEach((item) -> applyItemUpdate(values, item));
    }

    /**
     * Writes values to every row whose main package name matches; an empty name or null values
     * returns without writing.
     */
    public static void updateByMainPackageName(ContentValues values, String mainPackageName) {
        List<DownloadTask> downloadTaskList = new ArrayList<>(32);
        if (TextUtils.isEmpty(mainPackageName) || values == null) {
            return;
        }

        String selection = DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue() + "= ?";
        DependencyInfoDbManager.getInstance().update(values, selection, new String[]{mainPackageName});
    }

    /**
     * 更新数据
     *
     * @param updateItem 更新项
     * @param value 更新数值
     */
    public static void updateItemStatus(BetaVersionInfo updateItem, int value) {
        // Sets only the status column of the one row keyed by the item; items of an optimized file
        // type are left unchanged by updateByItem.
        ContentValues values = new ContentValues();
        values.put(DependencyInfoColumns.STATUS.getValue(), value);
        updateByItem(values, updateItem);
    }

    /**
     * 更新基础包的插件
     *
     * @param updateItem 更新项
     */
    public static void updateBaseApkPluginName(BetaVersionInfo updateItem) {
        // 插件名称
        String name = updateItem.getPluginName();
        // 判断是否为OTA升级
        boolean isFullRom = TextUtils.equals(updateItem.getVersionName(), PATCH_TYPE_FULL);
        // 判断是否为基础包
        boolean isNameBaseApk = TextUtils.equals(name, PLUGIN_NAME_BASE_APK);
        // 判断包类型
        boolean isBase = TextUtils.equals(updateItem.getPackageType(), PACKAGE_TYPE_BASE);
        // Writes the plugin name of the base-type row only for a full OTA base item named
        // "baseapk", or for a non-OTA base item with an empty plugin name. E.g. versionName "ota",
        // packageType "base" and pluginName "baseapk" store "baseapk"; a non-OTA base item with a
        // null name stores "".
        if ((isFullRom && isBase && isNameBaseApk) ||
                (!isFullRom && isBase && TextUtils.isEmpty(name))) {
            LogUtil.logInfo(TAG, "updateDependencyBaseApkPluginName");
            ContentValues values = new ContentValues();
            values.put(DependencyInfoColumns.PLUGIN_NAME.getValue(), name == null ? "" : name);
            // The row is found by package type "base" instead of plugin name, because the plugin
            // name is the value being written.
            String selection = DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue() + "= ?"
                + " AND " + DependencyInfoColumns.PACKAGE_NAME.getValue() + "= ?"
                + " AND " + DependencyInfoColumns.PACKAGE_TYPE.getValue() + "= ?";
            // The item's app id serves as the main package name column value, as it does in the
            // other item-keyed methods.
            String[] selectionArgs = new String[]{updateItem.getAppId(), updateItem.getPackageName(),
                PACKAGE_TYPE_BASE};
            DependencyInfoDbManager.getInstance().update(values, selection, selectionArgs);
        }
    }

    /**
     * 更新新版本信息状态
     *
     * @param elements 版本更新数据
     */
    public static void updateNewVersionState(List<BetaVersionInfo> elements) {
        LogUtil.logInfo(TAG, "updateDependencyInfoNewVersionState");
        // Items are grouped by a key computed in DorreNoUtils, and each group then writes a single
        // row through updateNewVersionGroup.
        Map<String, List<BetaVersionInfo>> componentInfoMap = DorreNoUtils.groupComponentsByKey(elements);
        componentInfoMap.forEach((key, value) -> updateNewVersionGroup(key, value));
    }

    /**
     * 更新批处理的状态
     *
     * @param dataList 数据集
     * @param state 处理像
     */
    public static void updateBatchStatus(List<BetaVersionInfo> dataList, int state) {
        // Sets the same status value on every listed item's row through updateBatchInfo, including
        // its null checks.
        ContentValues valuesData = new ContentValues();
        valuesData.put(DependencyInfoColumns.STATUS.getValue(), state);
        updateBatchInfo(valuesData, dataList);
    }

    /**
     * 记录失败
     *
     * @param componentInfos 更新项
     */
    public static void recordFailHistory(List<BetaVersionInfo> componentInfos) {
        for (BetaVersionInfo item: componentInfos) {
            // Items of an optimized file type are skipped; later items still get a failure record.
            if (DorreNoUtils.isOptimizedFileType(item.getFileType())) {
                continue;
            }
            // Every row that matches the item's key gets its own failure count increased.
            List<DownloadTask> downloadTasks = queryDependencyInfo(item.getAppId(),
                    item.getPackageName(), item.getPluginName());
            downloadTasks.forEach((find) -> recordFailForItem(item, find));
        }
    }

    /**
     * 按更新项更新数据
     *
     * @param valuesUpdate 更新数据
     * @param item 更新项
     */
    public static void updateByItem(ContentValues valuesUpdate, BetaVersionInfo item) {
        if (valuesUpdate == null || item == null) {
            return;
        }
        // Items of an optimized file type are never written here, so every caller that goes
        // through updateByItem skips them.
        if (DorreNoUtils.isOptimizedFileType(item.getFileType())) {
            return;
        }
        updateSingleInfo(valuesUpdate, item.getAppId(), item.getPackageName(), item.getPluginName());
    }

    /**
     * 更新单条数据信息
     *
     * @param values 更新数据
     * @param mainPackageName 主包名
     * @param packageName 包名
     * @param pluginName 插件名
     */
    private static void updateSingleInfo(ContentValues values, String mainPackageName,
                                         String packageName, String pluginName) {
        // A missing main package name or package name logs and skips the write, so an update with
        // an empty key is never sent.
        if (TextUtils.isEmpty(mainPackageName) || TextUtils.isEmpty(packageName) || values == null) {
            LogUtil.logInfo(TAG, "updateSingleInfo: data is null");
            return;
        }
        LogUtil.logInfo(TAG, "updateSingleInfo: " + mainPackageName + "-" + packageName + "-"
            + pluginName + ":" + values);
        // Uses the same three-column key as queryDependencyInfo and deleteByKey, so the row an
        // update reaches is the one those methods find.
        String selection = DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue() + "= ?"
                + " AND " + DependencyInfoColumns.PACKAGE_NAME.getValue() + "= ?"
                + " AND " + DependencyInfoColumns.PLUGIN_NAME.getValue() + "= ?";

        String[] selectionArgs = new String[]{mainPackageName, packageName,
            TextUtils.isEmpty(pluginName) ? "" : pluginName};
        DependencyInfoDbManager.getInstance().update(values, selection, selectionArgs);
    }

    /**
     * 按项目删除数据集
     *
     * @param items 数据集
     */
    public static void deleteBatchInfo(List<BetaVersionInfo> items) {
        // Each item is deleted by its own key; unlike updates, items of an optimized file type are
        // deleted too.
        items.forEach((item)-> removeItem(item));
    }

    /**
     * Maps a row onto DownloadTask fields whose names differ from the columns: the main package
     * name goes to filePath, the plugin name to signature, the status to retryCount and the
     * failure-history JSON to errorMessage. toContentValues uses the same pairing in reverse, so
     * the two must change together.
     */
    private static DownloadTask readResVersion(Cursor cursor) {
        DownloadTask downloadTask = new DownloadTask();

        downloadTask.setFilePath(getStringColumn(cursor, DependencyInfoColumns.MAIN_PACKAGE_NAME));
        // Integer flag columns become booleans only when the stored value is exactly 1; any other
        // value reads as false.
        downloadTask.setPaused(getBooleanColumn(cursor, DependencyInfoColumns.REQUIRED));
        downloadTask.setUrl(getStringColumn(cursor, DependencyInfoColumns.PACKAGE_TYPE));
        downloadTask.setMd5(getStringColumn(cursor, DependencyInfoColumns.PACKAGE_NAME));
        downloadTask.setFileSize(getLongColumn(cursor, DependencyInfoColumns.MIN_VERSION_CODE));
        downloadTask.setSignature(getStringColumn(cursor, DependencyInfoColumns.PLUGIN_NAME));
        downloadTask.setVersionName(getStringColumn(cursor, DependencyInfoColumns.SOURCE));
        downloadTask.setStartTime(getLongColumn(cursor, DependencyInfoColumns.TIME_OUT));
        downloadTask.setForced(getBooleanColumn(cursor, DependencyInfoColumns.BLOCK_STRONG_DEP_INSTALL));
        downloadTask.setStatus(getIntColumn(cursor, DependencyInfoColumns.INSTALLATION_TYPE));
        downloadTask.setWifiOnly(getBooleanColumn(cursor, DependencyInfoColumns.RELATED_DEP_ENABLED));
        downloadTask.setDigest(getBlobColumn(cursor, DependencyInfoColumns.ICON));
        downloadTask.setDownloadedSize(getLongColumn(cursor, DependencyInfoColumns.BYTE_SIZE));
        downloadTask.setExpectedSize(getLongColumn(cursor, DependencyInfoColumns.INSTALL_SIZE));
        downloadTask.setRetryCount(getIntColumn(cursor, DependencyInfoColumns.STATUS));
        downloadTask.setResumable(getBooleanColumn(cursor, DependencyInfoColumns.NEW_VERSION));
        downloadTask.setPackageName(getStringColumn(cursor, DependencyInfoColumns.MAIN_PACKAGE_VERSION_CODE));
        downloadTask.setErrorMessage(getStringColumn(cursor, DependencyInfoColumns.HISTORY_FAIL_RECORD));

        return downloadTask;
    }

    private static PmsReportInfo readPmsReportInfo(Cursor cursor) {
        PmsReportInfo pmsReportInfo = new PmsReportInfo();
        pmsReportInfo.setReportType(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_REPORT_TYPE)));
        pmsReportInfo.setEventId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_EVENT_ID)));
        pmsReportInfo.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_TIME)));
        pmsReportInfo.setMainPackageName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_MAIN_PACKAGE_NAME)));
        pmsReportInfo.setMainPackageVersionCode(cursor.getLong(
            cursor.getColumnIndexOrThrow(COLUMN_MAIN_PACKAGE_VERSION_CODE)));
        pmsReportInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_STATUS)));
        // The blocked flag is true only for the value 1.
        pmsReportInfo.setBlocked(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_IS_BLOCKED)) == 1);
        pmsReportInfo.setPluginName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PLUGIN_NAME)));
        pmsReportInfo.setCostTime(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_COST)));
        pmsReportInfo.setInstallType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INSTALL_TYPE)));
        return pmsReportInfo;
    }
    /**
     * 按更新数据删除更新项目
     *
     * @param item 更新项数据
     */
    public static void deleteByItem(BetaVersionInfo item) {
        // A null item only logs an error; no delete runs.
        if (item == null) {
            LogUtil.logError(TAG, "delete： newVersionCharacter is null");
            return;
        }
        deleteByKey(item.getAppId(), item.getPackageName(), item.getPluginName());
    }

    /**
     * 按条目唯一码删除数据
     *
     * @param mainPackageName 主包名
     * @param packageName 包名
     * @param pluginName 附加包名
     */
    public static void deleteByKey(String mainPackageName, String packageName, String pluginName) {
        String selection = DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue() + "= ?"
                + " AND " + DependencyInfoColumns.PACKAGE_NAME.getValue() + "= ?"
                + " AND " + DependencyInfoColumns.PLUGIN_NAME.getValue() + "= ?";

        // The plugin name is bound as "" when empty, so a delete reaches rows stored with an empty
        // plugin name.
        String[] selectionArgs = new String[]{mainPackageName, packageName,
            TextUtils.isEmpty(pluginName) ? "" : pluginName};
        DependencyInfoDbManager.getInstance().delete(selection, selectionArgs);
    }

    /**
     * 按主包名删除数据
     *
     * @param mainPackageName 主包的名称
     */
    public static void deleteByMainPackageName(String mainPackageName) {
        String selection = DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue() + "= ?";
        // Removes every row under the main package; the name is bound as given, without an empty
        // check.
        DependencyInfoDbManager.getInstance().delete(selection, new String[]{mainPackageName});
    }

    /**
     * Like the other getXxxColumn helpers, this throws IllegalArgumentException if the column is
     * absent from the cursor.
     */
    private static byte[] getBlobColumn(Cursor cursor, DependencyInfoColumns columns) {
        return cursor.getBlob(cursor.getColumnIndexOrThrow(columns.getValue()));
    }

    private static boolean getBooleanColumn(Cursor cursor, DependencyInfoColumns columns) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columns.getValue())) == 1;
    }

    /**
     * Inverse of readResVersion: each DownloadTask field goes back to the column it was read from,
     * and booleans are stored as 1 or 0.
     */
    private static ContentValues toContentValues(DownloadTask downloadTask) {
        ContentValues values = new ContentValues();
        values.put(DependencyInfoColumns.MAIN_PACKAGE_NAME.getValue(), downloadTask.getFilePath());
        values.put(DependencyInfoColumns.REQUIRED.getValue(), downloadTask.isPaused() ? 1 : 0);
        values.put(DependencyInfoColumns.PACKAGE_TYPE.getValue(), downloadTask.getUrl());
        values.put(DependencyInfoColumns.PACKAGE_NAME.getValue(), downloadTask.getMd5());
        values.put(DependencyInfoColumns.MIN_VERSION_CODE.getValue(), downloadTask.getFileSize());
        // An empty or null plugin name is stored as "", which the key lookups bind in the same
        // case.
        values.put(DependencyInfoColumns.PLUGIN_NAME.getValue(), TextUtils.isEmpty(downloadTask.getSignature())
                ? "" : downloadTask.getSignature());
        values.put(DependencyInfoColumns.SOURCE.getValue(), downloadTask.getVersionName());
        values.put(DependencyInfoColumns.TIME_OUT.getValue(), downloadTask.getStartTime());
        values.put(DependencyInfoColumns.BLOCK_STRONG_DEP_INSTALL.getValue(), downloadTask.isForced() ? 1 : 0);
        values.put(DependencyInfoColumns.INSTALLATION_TYPE.getValue(), downloadTask.getStatus());
        values.put(DependencyInfoColumns.RELATED_DEP_ENABLED.getValue(), downloadTask.isWifiOnly() ? 1 : 0);
        values.put(DependencyInfoColumns.ICON.getValue(), downloadTask.getDigest());
        values.put(DependencyInfoColumns.BYTE_SIZE.getValue(), downloadTask.getDownloadedSize());
        values.put(DependencyInfoColumns.INSTALL_SIZE.getValue(), downloadTask.getExpectedSize());
        values.put(DependencyInfoColumns.STATUS.getValue(), downloadTask.getRetryCount());
        values.put(DependencyInfoColumns.NEW_VERSION.getValue(), downloadTask.isResumable() ? 1 : 0);
        values.put(DependencyInfoColumns.MAIN_PACKAGE_VERSION_CODE.getValue(), downloadTask.getPackageName());
        values.put(DependencyInfoColumns.HISTORY_FAIL_RECORD.getValue(), downloadTask.getErrorMessage());
        return values;
    }

    private static int getIntColumn(Cursor cursor, DependencyInfoColumns columns) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columns.getValue()));
    }

    private static long getLongColumn(Cursor cursor, DependencyInfoColumns columns) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(columns.getValue()));
    }

    /**
     * 獲取主包更新类型
     *
     * @param downloadTasks 列表
     * @return int
     */
    public static int getMainPackageInstallType(List<DownloadTask> downloadTasks) {
        // -1 stands for "no list or no first element".
        if (!SystemInfoUtils.isListNotEmpty(downloadTasks)) {
            LogUtil.logWarn(TAG, "getMainPackageInstallType: list is null");
            return -1;
        }
        // Only the first task is consulted; its status holds the installation type column, as set
        // by readResVersion.
        DownloadTask downloadTask = downloadTasks.get(0);
        return downloadTask != null ? downloadTask.getStatus() : -1;
    }

    /**
     * 从下载列表中获取主包的版本号.
     *
     * @param downloadTasks 列表
     * @return String
     */
    public static String getMainPackageVersionCode(List<DownloadTask> downloadTasks) {
        if (!SystemInfoUtils.isListNotEmpty(downloadTasks)) {
            LogUtil.logWarn(TAG, "getMainPackageInstallType: list is null");
            return "";
        }
        // The main package version code column is carried in packageName by readResVersion; only
        // the first task is read.
        return downloadTasks.get(0).getPackageName();
    }

    private static String getStringColumn(Cursor cursor, DependencyInfoColumns columns) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columns.getValue()));
    }

    /**
     * 按批量插入数据库内容
     *
     * @param dependencyInfoQuery 数据集
     */
    public static void insertBatch(List<DownloadTask> dependencyInfoQuery) {
        // A null or empty list only logs and inserts nothing.
        if (!SystemInfoUtils.isListNotEmpty(dependencyInfoQuery)) {
            LogUtil.logError(TAG, "insert： dependencyInfoQuery is null ");
            return;
        }
        // Each task is inserted as its own row; nothing here checks whether a row with the same
        // key already exists.
        dependencyInfoQuery.forEach((info)-> insertItem(info));
    }

    /**
     * 判断历史更新失败次数是否已达到3次
     *
     * @param item 更新项
     * @return 如果次数达到了3次,返回true
     */
    public static boolean hasExceededFailCount(BetaVersionInfo item) {
        // Scans every row matching the item's key, and returns true as soon as one of them has
        // reached the limit.
        List<DownloadTask> downloadTasks = queryDependencyInfo(item.getAppId(),
                    item.getPackageName(), item.getPluginName());
        for (DownloadTask find: downloadTasks) {
            // errorMessage carries the failure-history JSON read from the history-fail-record
            // column.
            String retentionHistoryData = find.getErrorMessage();
            if (TextUtils.isEmpty(retentionHistoryData)) {
                continue;
            }
            // The TypeToken keeps the generic map type, so JsonUtils can build HistoryFailInfo
            // values instead of plain maps.
            Type typeMap = new TypeToken<Map<String, HistoryFailInfo>>() {}.getType();
            Map<String, HistoryFailInfo> historyFailInfoMap = JsonUtils.fromJsonType(retentionHistoryData, typeMap);
            if (historyFailInfoMap == null) {
                continue;
            }
            // Counts are kept per version id, so failures recorded under other version ids do not
            // count here.
            HistoryFailInfo historyFailInfo = historyFailInfoMap.get(item.getVersionId());
            if (historyFailInfo == null) {
                continue;
            }
            // E.g. a stored count of 3 returns true; a count of 2 moves on to the next matching
            // row.
            if (historyFailInfo.getCount() >= MAX_PATCH_DOWNLOAD_FAILED_COUNT) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按内容项删除数据
     *
     * @param versionInfo 更新内容
     */
    private static void removeItem(BetaVersionInfo versionInfo) {
        deleteByItem(versionInfo);
    }

    /**
     * 插入单内容
     *
     * @param downloadTask 下载数据
     */
    private static void insertItem(DownloadTask downloadTask) {
        // All columns of toContentValues are written, including an empty plugin name stored as "".
        ContentValues values = toContentValues(downloadTask);
        DependencyInfoDbManager.getInstance().insert(values);
    }

    /**
     * 应用更新
     *
     * @param values 更新数据
     * @param element 更新项
     */
    private static void applyItemUpdate(ContentValues values, BetaVersionInfo element) {
        updateByItem(values, element);
    }

    // 组内任一项历史失败次数过多时，整组不标记新版本且大小清零
    private static void updateNewVersionGroup(String id, List group) {
        // A null or empty group writes nothing.
        if (!SystemInfoUtils.isListNotEmpty(group)) {
            return;
        }
        Iterator iterator = group.iterator();
        long byteSize = 0L;
        long requiredInstallSpace = 0L;
        boolean hasGoodEntry = false;

        while (iterator.hasNext()) {
            BetaVersionInfo item = (BetaVersionInfo) iterator.next();
            // Only items that are not of an optimized file type are checked; the first one over
            // the limit zeroes both sums, clears the flag and stops the loop.
            if (!DorreNoUtils.isOptimizedFileType(item.getFileType()) && hasExceededFailCount(item)) {
                requiredInstallSpace = byteSize = 0L;
                hasGoodEntry = false;
                break;
            }

            // E.g. two items of 100 and 50 bytes, with no failure limit reached, give byteSize 150
            // and set the new-version flag to 1.
            byteSize += item.getByteSize();
            requiredInstallSpace += DorreNoUtils.getRequiredInstallSpace(item);
            hasGoodEntry = true;
        }

        ContentValues values = new ContentValues();
        values.put(DependencyInfoColumns.STATUS.getValue(), 0);
        values.put(DependencyInfoColumns.NEW_VERSION.getValue(), hasGoodEntry ? 1 : 0);
        values.put(DependencyInfoColumns.BYTE_SIZE.getValue(), byteSize);
        values.put(DependencyInfoColumns.INSTALL_SIZE.getValue(), requiredInstallSpace);
        // The write goes to the first item's key; if that item is of an optimized file type,
        // updateByItem skips the write.
        updateByItem(values, (BetaVersionInfo) group.get(0));
    }

    private static void recordFailForItem(BetaVersionInfo item, DownloadTask find) {
        String retentionHistoryData = find.getErrorMessage();

        String id = item.getVersionId();
        Type typeMap = new TypeToken<Map<String, HistoryFailInfo>>() {}.getType();
        Map<String, HistoryFailInfo> historyFailInfoMap;

        // No stored history, or JSON that yields no map, starts a fresh map, so the first failure
        // produces a count of 1.
        if (TextUtils.isEmpty(retentionHistoryData)) {
            historyFailInfoMap = new HashMap<>();
        } else {
            historyFailInfoMap = JsonUtils.fromJsonType(retentionHistoryData, typeMap);
            if (historyFailInfoMap == null) {
                historyFailInfoMap = new HashMap<>();
            }
        }

        HistoryFailInfo historyFailInfo = historyFailInfoMap.get(id);

        // The first-failure time is set only when the entry is created; later failures keep it.
        if (historyFailInfo == null) {
            historyFailInfo = new HistoryFailInfo();
            historyFailInfo.setFirstTime(System.currentTimeMillis());
            historyFailInfoMap.put(id, historyFailInfo);
        }

        historyFailInfo.setVersionId(id);
        // E.g. a stored count of 2 for this version id becomes 3, after which hasExceededFailCount
        // returns true for the item.
        historyFailInfo.setCount(historyFailInfo.getCount() + 1);

        String historyFailInfoJson = JsonUtils.toJson(historyFailInfoMap);
        // Updating find keeps the in-memory row consistent with what is written below.
        find.setErrorMessage(historyFailInfoJson);

        ContentValues values = new ContentValues();
        values.put(DependencyInfoColumns.HISTORY_FAIL_RECORD.getValue(), historyFailInfoJson);
        // The write is keyed by the item, the same key queryDependencyInfo used to find this row,
        // so it goes through updateByItem's null and file-type checks.
        updateByItem(values, item);
    }
}
