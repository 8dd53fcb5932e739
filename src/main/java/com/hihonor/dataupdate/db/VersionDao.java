/*
 * Maps version components to and from rows of a versions table and runs that table's queries,
 * updates and deletes through the VersionDatabaseManager singleton. toContentValues turns a
 * NewVersionComponent into a row, and readComponent rebuilds a component from the cursor's current
 * row. Most readers walk a cursor from first row to last and close it in a finally block through
 * SystemInfoUtils.closeCursor. Lookups by version id, local version id or item id build a
 * parameterized "IN (?,?,...)" clause with one placeholder per list element. Rows owned by the
 * hard-coded caller process name are treated separately in the upsert, status, item-id and summary
 * queries.
 */
package com.hihonor.dataupdate.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.param.DataUpdateNewVersionInfo;
import app.version3.VersionInfo;
import app.version3.VersionSummary;
import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 下载的Item版本表的操作类.
 */
public class VersionDao {

    /**
     * Builds the full column set for one row, using the given callProcessName rather than the
     * component's own. The download URL is the base URL plus "full/" plus the file name, so a base
     * "base/" and file "a.zip" give "base/full/a.zip"; the base must already end with its
     * separator. Store path, download size and temp file path are not written here. On an update,
     * those columns keep their stored values.
     */
    @NonNull
    public static ContentValues toContentValues(String callProcessName, NewVersionComponent data) {
        LogUtil.logDebug("HnUpdateService", "insert download item =" + data.getItemId());
        ContentValues values = new ContentValues();
        values.put(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue(), data.getVersionId());
        values.put(VersionSQLiteHelper.CourseColumn.LOCAL_VERSION_ID.getValue(), data.getLocalVersionId());
        values.put(VersionSQLiteHelper.CourseColumn.VERSION_NUMBER.getValue(), data.getVersionNumber());
        values.put(VersionSQLiteHelper.CourseColumn.DISPLAY_VERSION.getValue(), data.getDisplayVersionNumber());
        values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), data.getStatus());
        values.put(VersionSQLiteHelper.CourseColumn.TYPE.getValue(), data.getType());
        values.put(VersionSQLiteHelper.CourseColumn.SUB_TYPE.getValue(), data.getSubType());
        values.put(VersionSQLiteHelper.CourseColumn.BRANCH.getValue(), data.getBranch());
        values.put(VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue(), data.getItemId());
        String downloadUrl = data.getUrl() + "full/" + data.getFileName();
        values.put(VersionSQLiteHelper.CourseColumn.DATA_DOWNLOAD_URL.getValue(), downloadUrl);
        // The dispatch URL is put only when its base is non-empty. When it is skipped on an
        // update, the stored dispatch URL stays as it was instead of being cleared.
        if (!TextUtils.isEmpty(data.getDispatchUrl())) {
            String dispatchDownloadUrl = data.getDispatchUrl() + "full/"
                    + data.getFileName();
            values.put(VersionSQLiteHelper.CourseColumn.DATA_DISPATCH_DOWNLOAD_URL.getValue(), dispatchDownloadUrl);
        }
        // The creation time is reset to now on every call, so an update through
        // insertOrUpdateComponents also refreshes it.
        values.put(VersionSQLiteHelper.CourseColumn.CREATE_TIME.getValue(), System.currentTimeMillis());
        values.put(VersionSQLiteHelper.CourseColumn.HASH.getValue(), data.getHash());
        values.put(VersionSQLiteHelper.CourseColumn.BYTE_SIZE.getValue(), data.getByteSize());
        values.put(VersionSQLiteHelper.CourseColumn.FILE_NAME.getValue(), data.getFileName());
        values.put(VersionSQLiteHelper.CourseColumn.UPDATE_MODE.getValue(), data.getUpdateMode());
        values.put(VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue(), data.getVersionPackageType());
        values.put(VersionSQLiteHelper.CourseColumn.AUTO_UPDATE_TYPE.getValue(), data.getAutoUpdateType());
        // Stored as JSON text. readComponent parses it back and keeps it only when the parsed
        // object is non-null and reports isLegal.
        values.put(VersionSQLiteHelper.CourseColumn.BL_ADDITIONAL_INFO.getValue(),
            JsonUtils.toJson(data.getBlAdditionalInfo()));
        values.put(VersionSQLiteHelper.CourseColumn.CLASSIFY.getValue(), data.getClassify());
        values.put(VersionSQLiteHelper.CourseColumn.BATTERY_THRESHOLD.getValue(), data.getBatteryThreshold());
        values.put(VersionSQLiteHelper.CourseColumn.TEMPERATURE_THRESHOLD.getValue(),
            data.getTemperatureThreshold());
        values.put(VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME.getValue(), callProcessName);
        values.put(VersionSQLiteHelper.CourseColumn.INSTALL_TIME_OUT.getValue(), data.getInstallTimeOut());
        values.put(VersionSQLiteHelper.CourseColumn.NEED_RESTART.getValue(), data.getNeedRestart());
        values.put(VersionSQLiteHelper.CourseColumn.CFG_DIR.getValue(), data.getCfgDir());
        values.put(VersionSQLiteHelper.CourseColumn.INSTALL_LOCATION.getValue(), data.getInstallLocation());
        values.put(VersionSQLiteHelper.CourseColumn.PRESET_DIR.getValue(), data.getPresetDir());
        values.put(VersionSQLiteHelper.CourseColumn.COMPATIBLE_VERSION.getValue(), data.getCompatibleVersion());
        // The changelog URL is stored only for a non-empty base, as the base plus "changelog.xml".
        // insertOrUpdateComponents uses the same emptiness test to set hasChangeLog.
        if (!TextUtils.isEmpty(data.getChangelogUrl())) {
            String changelogFileUrl = data.getChangelogUrl() + "changelog.xml";
            values.put(VersionSQLiteHelper.CourseColumn.CHANG_LOG_URL.getValue(), changelogFileUrl);
        }
        values.put(VersionSQLiteHelper.CourseColumn.CURRENT_VERSION.getValue(), data.getCurrentVersion());
        values.put(VersionSQLiteHelper.CourseColumn.INSTALL_SPACE.getValue(), data.getInstallSpace());
        values.put(VersionSQLiteHelper.CourseColumn.APK_PACKAGE_NAME.getValue(), data.getApkPackageName());
        values.put(VersionSQLiteHelper.CourseColumn.INSTALL_STEP.getValue(), data.getInstallStep());
        values.put(VersionSQLiteHelper.CourseColumn.PACKAGE_CLASSIFY.getValue(), data.getPackageClassify());
        values.put(VersionSQLiteHelper.CourseColumn.REMIND_POLICY.getValue(), data.getRemindPolicy());
        // The dialog switch is stored as its string form. readComponent restores the value 1 only
        // when the stored text equals "1".
        values.put(VersionSQLiteHelper.CourseColumn.DIALOG_SWITCH.getValue(),
            String.valueOf(data.getDialogSwitch()));
        values.put(VersionSQLiteHelper.CourseColumn.SHOW_NOTIFICATION.getValue(), data.getShowNotification());
        return values;
    }

    /**
     * Requires a cursor positioned on a row whose projection has every column read below.
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so callers pass
     * a null projection (all columns). Narrower projections are read with VersionInfo or
     * VersionSummary instead.
     */
    private static NewVersionComponent readComponent(Cursor cursor) {
        NewVersionComponent data = new NewVersionComponent();
        data.setVersionId(
            cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue())));
        data.setLocalVersionId(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.LOCAL_VERSION_ID.getValue())));
        data.setVersionNumber(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_NUMBER.getValue())));
        data.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue())));
        data.setDisplayVersionNumber(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.DISPLAY_VERSION.getValue())));
        data.setDataDownloadUrl(cursor.getString(
                cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.DATA_DOWNLOAD_URL.getValue())));
        data.setDataDownloadDispatchUrl(
                cursor.getString(cursor.getColumnIndexOrThrow(
                        VersionSQLiteHelper.CourseColumn.DATA_DISPATCH_DOWNLOAD_URL.getValue())));
        data.setHash(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.HASH.getValue())));
        data.setItemId(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue())));
        data.setStorePath(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.STORE_PATH.getValue())));
        data.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.FILE_NAME.getValue())));
        data.setUpdateMode(cursor.getInt(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.UPDATE_MODE.getValue())));
        data.setVersionPackageType(cursor.getInt(
                cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue())));
        data.setAutoUpdateType(cursor.getInt(
                cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.AUTO_UPDATE_TYPE.getValue())));
        data.setDownloadSize(cursor.getLong(
                cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue())));
        data.setClassify(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.CLASSIFY.getValue())));
        data.setBatteryThreshold(cursor.getInt(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.BATTERY_THRESHOLD.getValue())));
        data.setTemperatureThreshold(cursor.getInt(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.TEMPERATURE_THRESHOLD.getValue())));
        data.setChangelogUrl(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.CHANG_LOG_URL.getValue())));
        data.setCallProcessName(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME.getValue())));
        data.setInstallTimeOut(cursor.getInt(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.INSTALL_TIME_OUT.getValue())));
        data.setNeedRestart(cursor.getInt(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.NEED_RESTART.getValue())));
        data.setCfgDir(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.CFG_DIR.getValue())));
        data.setInstallLocation(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.INSTALL_LOCATION.getValue())));
        data.setPresetDir(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.PRESET_DIR.getValue())));
        data.setCompatibleVersion(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.COMPATIBLE_VERSION.getValue())));
        data.setType(
                cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.TYPE.getValue())));
        data.setSubType(cursor.getString(
                cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.SUB_TYPE.getValue())));
        data.setBranch(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.BRANCH.getValue())));
        // The raw byte count is kept as a long in byteSize. A readable string is formatted from it
        // with the application context for display in fileSize.
        long byteSize = cursor.getLong(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.BYTE_SIZE.getValue()));
        data.setFileSize(Formatter.formatFileSize(UpdateServiceHelper.getApplication(), byteSize));
        data.setByteSize(byteSize);
        String additionalInfoJson = cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.BL_ADDITIONAL_INFO.getValue()));
        // A null or empty JSON value, a failed parse, or an object that is not legal all leave the
        // component's additional info unset.
        if (!TextUtils.isEmpty(additionalInfoJson)) {
            BlAdditionalInfo info = JsonUtils.fromJson(additionalInfoJson, BlAdditionalInfo.class);
            if (info != null && info.isLegal()) {
                data.setBlAdditionalInfo(info);
            }
        }
        data.setCurrentVersion(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.CURRENT_VERSION.getValue())));
        data.setInstallSpace(cursor.getLong(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.INSTALL_SPACE.getValue())));
        data.setApkPackageName(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.APK_PACKAGE_NAME.getValue())));
        data.setInstallStep(cursor.getInt(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.INSTALL_STEP.getValue())));
        data.setPackageClassify(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.PACKAGE_CLASSIFY.getValue())));
        data.setRemindPolicy(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.REMIND_POLICY.getValue())));
        data.setInstallTempFilePath(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.SPACE_OCCUPY_FILE_PATH.getValue())));
        // 弹窗开关以String类型的“1”存储
        String verString = cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.DIALOG_SWITCH.getValue()));
        // Only the exact text "1" sets the switch. Null, "0" or any other text leave the value the
        // new component already holds.
        if (TextUtils.equals(verString, String.valueOf(1))) {
            data.setDialogSwitch(1);
        }
        data.setShowNotification(cursor.getString(
            cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.SHOW_NOTIFICATION.getValue())));
        return data;
    }

    /**
     * Upserts each component. It first updates the status-0 row with the same item id, and inserts
     * a new row only when no row was updated. It returns one summary for each component that was
     * updated or inserted, in input order. Null elements and components whose update and insert
     * both fail are left out. A null or empty list gives an empty list without touching the
     * database.
     */
    public static List<DataUpdateNewVersionInfo> insertOrUpdateComponents(List<NewVersionComponent> dataList) {
        List<DataUpdateNewVersionInfo> infoList = new ArrayList<>();
        if (!SystemInfoUtils.isListNotEmpty(dataList)) {
            LogUtil.logWarn("DataUpdateService", "dataList is null");
            return infoList;
        }
        for (NewVersionComponent data : dataList) {
            if (data == null) {
                LogUtil.logWarn("DataUpdateService", "data is null");
                continue;
            }
            // The component's own caller name is passed, so the row keeps the caller that asked
            // for the update.
            ContentValues values = toContentValues(data.getCallProcessName(), data);
            String where;
            String[] args;
            // For the hard-coded caller, the match also requires the same caller name, so a
            // status-0 row of another caller with the same item id is not overwritten. For any
            // other caller, a status-0 row with that item id is overwritten whichever caller wrote
            // it.
            if ("com.hihonor.ouc".equals(data.getCallProcessName())) {
                where = VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue() + "=? AND "
                    + VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue() + "=? AND "
                    + VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME.getValue() + "=?";
                // Only rows still in status 0 are replaced. If the item's row has moved to another
                // status, the update matches nothing and a second row is inserted beside it.
                args = new String[]{
                    data.getItemId(),
                    String.valueOf(0),
                    "com.hihonor.ouc",
                };
            } else {
                where = VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue() + "=? AND "
                    + VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue() + "=?";
                args = new String[]{
                    data.getItemId(),
                    String.valueOf(0),
                };
            }
            // If several rows match, all of them get the new values, and result is their count.
            int result = VersionDatabaseManager.getInstance()
                .update(values, where, args);
            // id stays -1 when the update succeeded, so the log below then shows an insert result
            // of -1.
            long id = -1L;
            if (result <= 0) {
                id = VersionDatabaseManager.getInstance().insert(values);
                if (id <= 0L) {
                    LogUtil.logInfo("DataUpdateService", "insertOrUpdateInitComponent error");
                }
            }
            // Example: result 0 with insert id 5 goes on and adds a summary. Result 0 with id -1
            // skips the component.
            if (result <= 0 && id <= 0L) {
                continue;
            }
            LogUtil.logInfo("DataUpdateService",
                "result update result=" + result + " insert result:" + id
                    + "itemId" + data.getItemId()
                    + " versionNumber:" + data.getVersionNumber());
            // The summary is built from the input component, not read back from the table. Its
            // versionId holds the local version id.
            DataUpdateNewVersionInfo info = new DataUpdateNewVersionInfo();
            info.versionId = data.getLocalVersionId();
            info.newVersionCode = data.getVersionNumber();
            info.newVersionName = data.getDisplayVersionNumber();
            info.packageSize = data.getByteSize();
            info.hasChangeLog = !TextUtils.isEmpty(data.getChangelogUrl());
            infoList.add(info);
        }
        return infoList;
    }

    /**
     * 获取组件状态
     *
     * @param dataList 组件列表
     * @param data     当前组件
     * @return 状态,参数无效时返回-1
     */
    public static int getComponentStatus(List<NewVersionComponent> dataList, NewVersionComponent data) {
        // For any caller other than the hard-coded one, it returns the component's own status
        // without a database read. For the hard-coded caller, it sums up the stored statuses of
        // every version id in dataList. In both cases a null component or an empty list gives -1.
        if (SystemInfoUtils.isListNotEmpty(dataList) && data != null) {
            if (!"com.hihonor.ouc".equals(data.getCallProcessName())) {
                return data.getStatus();
            }
            // The version ids are collected in list order. Ids with no row simply add nothing to
            // the cursor.
            return queryDownloadResultStatus(
                dataList.stream().map(BaseComponent::getVersionId).collect(Collectors.toList()));
        }
        return -1;
    }

    /**
     * 所有版本状态都属于202/211/212时返回汇总状态(有212时为212,否则为211),其余情况返回200
     *
     * @param versionIds versionIds
     * @return 汇总状态
     */
    private static int queryDownloadResultStatus(List<String> versionIds) {
        // An empty id list makes the cursor null, and the method falls through to 200.
        Cursor cursor = queryCursorByVersionIds(versionIds,
            new String[]{VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue()});
        // These are the statuses counted as finished. Example: stored statuses [202, 211] give
        // 211, [202, 212] give 212, and [202, 0] give 200.
        List<Integer> finishedStatuses = new ArrayList<>();
        finishedStatuses.add(202);
        finishedStatuses.add(212);
        finishedStatuses.add(211);
        try {
            // An empty result also leads to 200, so an all-finished answer needs at least one
            // matching row.
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("RES_OUC", "isDownloadSuccess getCount:" + cursor.getCount());
                int finishedCount = 0;
                int status212Count = 0;
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(
                        VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue()));
                    if (finishedStatuses.contains(status)) {
                        finishedCount++;
                        if (status == 212) {
                            status212Count++;
                        }
                    }
                    cursor.moveToNext();
                }
                // The comparison is against the number of rows found, not the number of ids asked
                // for. Ids without a row do not stop the 211 or 212 result.
                if (cursor.getCount() == finishedCount) {
                    return status212Count > 0 ? 212 : 211;
                }
            }
            return 200;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryResVersionByItemId close cursor");
        }
    }

    /**
     * 按localVersionId查询
     *
     * @param localVersionIds localVersionIds
     * @param columns         columns
     * @return Cursor
     */
    @Nullable
    private static Cursor queryCursorByLocalVersionIds(List<String> localVersionIds, String[] columns) {
        // Returns null for a null or empty list, so every caller has to check for null before
        // reading the cursor.
        if (localVersionIds == null || localVersionIds.size() == 0) {
            return null;
        }
        String[] itemIdArray = new String[localVersionIds.size()];
        StringBuilder sql = new StringBuilder();
        // Example: three ids give "<local version id column> IN (?,?,?)". The ids are bound as
        // arguments in the same order, not written into the SQL text.
        sql.append(VersionSQLiteHelper.CourseColumn.LOCAL_VERSION_ID.getValue()).append(" IN (");
        for (int i = 0; i < localVersionIds.size(); i++) {
            itemIdArray[i] = localVersionIds.get(i);
            sql.append("?");
            // A comma follows every placeholder but the last, so the list never ends with a
            // trailing comma.
            if (i != localVersionIds.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        String whereClause = sql.toString();
        return VersionDatabaseManager.getInstance()
            .query(columns, whereClause, itemIdArray, null);
    }

    /**
     * 按localVersionId查询versionId
     *
     * @param localVersionIds localVersionIds
     * @return versionId列表
     */
    public static List<String> queryVersionIds(List<String> localVersionIds) {
        // Returns the version id of each row whose local version id is in the list, in the order
        // the database returns them. Duplicates are kept if several rows share a local id. A null
        // or empty input gives an empty list.
        List<String> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryCursorByLocalVersionIds(localVersionIds,
                new String[]{VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue()});
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("DataUpdateService", "getNewVersionId getCount:"
                    + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String versionId = cursor.getString(cursor.getColumnIndexOrThrow(
                        VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue()));
                    dataList.add(versionId);
                    cursor.moveToNext();
                }
            }
            return dataList;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "getNewVersionId close cursor");
        }
    }

    /**
     * 按versionId查询
     *
     * @param versionIds versionIds
     * @param columns    columns
     * @return Cursor
     */
    @Nullable
    private static Cursor queryCursorByVersionIds(List<String> versionIds, String[] columns) {
        // Same clause building as the local-id variant, matched on the version id column instead.
        // Returns null for a null or empty list.
        if (versionIds == null || versionIds.size() == 0) {
            return null;
        }
        String[] itemIdArray = new String[versionIds.size()];
        StringBuilder sql = new StringBuilder();
        sql.append(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue()).append(" IN (");
        for (int i = 0; i < versionIds.size(); i++) {
            itemIdArray[i] = versionIds.get(i);
            sql.append("?");
            if (i != versionIds.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        String whereClause = sql.toString();
        return VersionDatabaseManager.getInstance()
            .query(columns, whereClause, itemIdArray, null);
    }

    /**
     * 按versionId查询
     *
     * @param versionIds versionIds
     * @return 组件列表
     */
    public static List<NewVersionComponent> queryByVersionIds(List<String> versionIds) {
        // Reads full rows for the given version ids. The null projection selects every column,
        // which readComponent needs. A null or empty input gives an empty list.
        List<NewVersionComponent> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryCursorByVersionIds(versionIds, null);
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("DataUpdateService", "getNewVersionComponent getCount:"
                    + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    dataList.add(readComponent(cursor));
                    cursor.moveToNext();
                }
            }
            return dataList;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "getNewVersionComponent close cursor");
        }
    }

    /**
     * 按localVersionId查询
     *
     * @param localVersionIds localVersionIds
     * @return 组件列表
     */
    public static List<NewVersionComponent> queryByLocalVersionIds(List<String> localVersionIds) {
        // Reads full rows for the given local version ids, with all columns as readComponent
        // needs. A null or empty input gives an empty list.
        List<NewVersionComponent> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryCursorByLocalVersionIds(localVersionIds, null);
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("DataUpdateService", "getNewVersionId getCount:"
                    + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NewVersionComponent data = readComponent(cursor);
                    dataList.add(data);
                    cursor.moveToNext();
                }
            }
            return dataList;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "getNewVersionId close cursor");
        }
    }

    /**
     * 查询变更记录的数据
     *
     * @param versionIds versionIds
     * @return 变更记录列表
     */
    public static List<VersionInfo> queryChangeLogs(List<String> versionIds) {
        // Selects only VersionInfo.COLUMN_NAMES for the given version ids. VersionInfo.fromCursor
        // then builds each entry from the current row.
        Cursor cursor = null;
        List<VersionInfo> list = new ArrayList<>();
        try {
            cursor = queryCursorByVersionIds(versionIds, VersionInfo.COLUMN_NAMES);
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("DataUpdateService", "getNewVersionComponent getCount:"
                    + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VersionInfo data = VersionInfo.fromCursor(cursor);
                    list.add(data);
                    cursor.moveToNext();
                }
            }
            return list;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "getChangeLogData close cursor");
        }
    }

    /**
     * 按itemId查询
     *
     * @param itemIds itemIds
     * @return 组件列表
     */
    public static List<NewVersionComponent> queryAllVersions(List<String> itemIds) {
        // Reads every row for the given item ids, whatever its status or caller, as full
        // components. A null or empty input gives an empty list.
        List<NewVersionComponent> queryList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryCursorByItemIds(itemIds, null);
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("MULTI_RES_OUC", "queryALlVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NewVersionComponent oucVersionData = readComponent(cursor);
                    queryList.add(oucVersionData);
                    cursor.moveToNext();
                }
            }
            return queryList;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryALlVersion close cursor");
        }
    }

    /**
     * 按包类型查询
     *
     * @param versionPackageType 包类型
     * @return 组件列表
     */
    @SuppressWarnings("PMD.ShortVariable")
    public static List<NewVersionComponent> queryByPackageType(int versionPackageType) {
        // Matches on the package type alone, across all callers and statuses. The cursor is
        // obtained before the try block, so the finally block closes only a cursor that was
        // actually returned.
        String whereClause =
            VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue()
                + "=?";
        String[] whereArgs = new String[]{String.valueOf(versionPackageType)};
        Cursor cursor = VersionDatabaseManager.getInstance()
            .query(null, whereClause, whereArgs, null);
        List<NewVersionComponent> dataList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("DataUpdateService", "queryALlVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NewVersionComponent data = readComponent(cursor);
                    dataList.add(data);
                    cursor.moveToNext();
                }
            }
            return dataList;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryALlVersion close cursor");
        }
    }

    /**
     * 按包类型、type和状态查询
     *
     * @param versionPackageType 包类型
     * @param type               type
     * @param status             status
     * @return 组件列表
     */
    @SuppressWarnings("PMD.ShortVariable")
    public static List<NewVersionComponent> queryVersionsByTypeAndStatus(
        int versionPackageType, String type, int status) {
        // All three conditions must hold. The argument array lists package type, type and status
        // in the same order as the placeholders.
        String whereClause =
            VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue() + "=? AND "
                + VersionSQLiteHelper.CourseColumn.TYPE + "=? AND "
                + VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue() + "=?";
        String[] whereArgs = new String[]{
            String.valueOf(versionPackageType), type, String.valueOf(status)
        };
        Cursor cursor = VersionDatabaseManager.getInstance()
            .query(null, whereClause, whereArgs, null);
        List<NewVersionComponent> dataList = new ArrayList<>();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("DataUpdateService", "getNewVersionComponent type: " + type
                    + ", status: " + status + ", getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    NewVersionComponent data = readComponent(cursor);
                    dataList.add(data);
                    cursor.moveToNext();
                }
            }
            return dataList;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "getNewVersionComponent close cursor");
        }
    }

    /**
     * 按调用进程和包类型查询
     *
     * @param callProcessName callProcessName
     * @param packageType     包类型
     * @return 版本列表
     */
    public static List<VersionSummary> queryResVersions(String callProcessName, int packageType) {
        List<VersionSummary> summaries = new ArrayList<>();
        // The hard-coded caller always gets an empty list, and no query is run.
        if (TextUtils.equals(callProcessName, "com.hihonor.ouc")) {
            return summaries;
        }
        // Rows are limited to the given package type and to rows written for this caller. Only the
        // VersionSummary columns are read.
        String whereClause =
            VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue() + "=? AND "
                + VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME.getValue() + "=?";
        String[] whereArgs = new String[]{
            String.valueOf(packageType), callProcessName
        };
        Cursor cursor = VersionDatabaseManager.getInstance()
            .query(VersionSummary.COLUMN_NAMES, whereClause, whereArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("RES_OUC", "queryAllResVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VersionSummary summary = VersionSummary.fromCursor(cursor);
                    summaries.add(summary);
                    cursor.moveToNext();
                }
            }
            return summaries;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryResVersionByItemId close cursor");
        }
    }

    /**
     * 查询itemId
     *
     * @param versionPackageType 包类型
     * @param callProcessName    callProcessName
     * @return itemId列表
     */
    @SuppressWarnings("PMD.ShortVariable")
    public static List<String> queryItemIds(int versionPackageType, String callProcessName) {
        // Returns item ids, duplicates included, for rows of the given package type. For the
        // hard-coded caller, a row counts when its status is above 0 and it belongs to that
        // caller, or when it belongs to any other caller in any status. For other callers, any row
        // with a status above 0 counts, whatever its caller.
        List<String> dataList = new ArrayList<>();
        String whereClause;
        String[] whereArgs;
        if ("com.hihonor.ouc".equals(callProcessName)) {
            // A row whose caller column is NULL matches neither branch, because SQL comparisons
            // with NULL are never true.
            whereClause =
                VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue()
                    + "=? AND ("
                    + "(" + VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue() + ">? AND "
                    + VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME
                    + "=?)" + " OR " +
                    VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME + "!=?)";
            // The arguments follow the placeholder order: package type, status 0, then the caller
            // name twice.
            whereArgs = new String[]{String.valueOf(versionPackageType),
                String.valueOf(0), "com.hihonor.ouc", "com.hihonor.ouc"};
        } else {
            whereClause =
                VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue()
                    + "=? AND " + VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue() + ">?";
            whereArgs = new String[] {
                String.valueOf(versionPackageType),
                String.valueOf(0)
            };
        }
        Cursor cursor = VersionDatabaseManager.getInstance()
            .query(new String[]{
                VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue()
            }, whereClause, whereArgs, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                LogUtil.logInfo("RES_OUC", "queryAllResVersion getCount:" + cursor.getCount());
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Index 0 is safe here because the projection holds only the item id column.
                    String itemId = cursor.getString(0);
                    dataList.add(itemId);
                    cursor.moveToNext();
                }
            }
            return dataList;
        } finally {
            SystemInfoUtils.closeCursor(cursor, "queryResVersionByItemId close cursor");
        }
    }

    /**
     * Applies the values to every row whose local version id is in the list and returns the count
     * reported by the manager. A null or empty list returns -1 without running an update.
     */
    public static int updateByLocalVersionIds(ContentValues values, List<String> localVersionIds) {
        if (!SystemInfoUtils.isListNotEmpty(localVersionIds)) {
            return -1;
        }
        String[] itemIdArray = new String[localVersionIds.size()];
        StringBuilder sql = new StringBuilder();
        sql.append(VersionSQLiteHelper.CourseColumn.LOCAL_VERSION_ID.getValue()).append(" IN (");
        for (int i = 0; i < localVersionIds.size(); i++) {
            itemIdArray[i] = localVersionIds.get(i);
            sql.append("?");
            if (i != localVersionIds.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        String whereClause = sql.toString();
        return VersionDatabaseManager.getInstance().update(values, whereClause, itemIdArray);
    }

    /**
     * Same as updateByLocalVersionIds but matched on the version id column. Also returns -1 for a
     * null or empty list.
     */
    @SuppressWarnings("PMD.ShortVariable")
    public static int updateByVersionIds(ContentValues values, List<String> versionIds) {
        if (!SystemInfoUtils.isListNotEmpty(versionIds)) {
            return -1;
        }
        String[] versionIdArray = new String[versionIds.size()];
        StringBuilder sql = new StringBuilder();
        sql.append(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue()).append(" IN (");
        for (int i = 0; i < versionIds.size(); i++) {
            versionIdArray[i] = versionIds.get(i);
            sql.append("?");
            if (i != versionIds.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        String whereClause = sql.toString();
        return VersionDatabaseManager.getInstance().update(values, whereClause, versionIdArray);
    }

    /**
     * Updates the rows with exactly this version id. The updated-row count is dropped.
     */
    public static void updateByVersionId(ContentValues values, String versionId) {
        String whereClause = VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue() + "=?";
        String[] whereArgs = new String[]{versionId};
        VersionDatabaseManager.getInstance().update(values, whereClause, whereArgs);
    }

    /**
     * Puts the rows back to status 0 and install step 0, zeroes the downloaded size, and clears
     * the store path and temp file path. Returns the updated count, or -1 for an empty list. Rows
     * in status 0 are the ones insertOrUpdateComponents overwrites on its next call for that item.
     */
    public static int resetVersions(List<String> versionIds) {
        ContentValues values = new ContentValues();
        values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), 0);
        values.put(VersionSQLiteHelper.CourseColumn.INSTALL_STEP.getValue(), 0);
        values.put(VersionSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue(), 0);
        values.put(VersionSQLiteHelper.CourseColumn.STORE_PATH.getValue(), "");
        values.put(VersionSQLiteHelper.CourseColumn.SPACE_OCCUPY_FILE_PATH.getValue(), "");
        return updateByVersionIds(values, versionIds);
    }

    /**
     * 删除数据
     *
     * @param itemIds versionIds
     * @return 删除结果,列表为空时返回-1
     */
    public static int deleteByVersionIds(List<String> itemIds) {
        // Deletes every row whose version id column matches one of the list values. The
        // placeholders are built the same way as in the query helpers.
        if (!SystemInfoUtils.isListNotEmpty(itemIds)) {
            return -1;
        }
        String[] itemIdArray = new String[itemIds.size()];
        StringBuilder sql = new StringBuilder();
        sql.append(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue()).append(" IN (");
        for (int i = 0; i < itemIds.size(); i++) {
            itemIdArray[i] = itemIds.get(i);
            sql.append("?");
            if (i != itemIds.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        String whereClause = sql.toString();
        return VersionDatabaseManager.getInstance().delete(whereClause, itemIdArray);
    }

    /**
     * 删除数据
     *
     * @param itemIds versionId
     */
    public static void deleteByVersionId(String itemIds) {
        // Wraps the single id in a one-element list, so it goes through the same IN clause.
        deleteByVersionIds(Collections.singletonList(itemIds));
    }

    /**
     * 删除数据
     *
     * @param callProcessName callProcessName
     * @param packageType     包类型
     * @param status          状态列表
     */
    public static void deleteByStatuses(String callProcessName, int packageType,
        String[] status) {
        // A null or empty status array returns before any delete is run.
        if (status == null || status.length == 0) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        sql.append(VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue()).append("=? AND ")
                .append(VersionSQLiteHelper.CourseColumn.CALL_PROCESS_NAME.getValue()).append("=? AND ")
                .append(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue()).append(" IN (");
        // The arguments must follow the placeholder order: package type, caller name, then each
        // status. Example: statuses {"202","211"} give "... IN (?,?)" with the arguments [type,
        // caller, "202", "211"].
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(packageType));
        args.add(callProcessName);
        for (int i = 0; i < status.length; i++) {
            sql.append("?");
            args.add(status[i]);
            if (i != status.length - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        String whereClause = sql.toString();
        VersionDatabaseManager.getInstance().delete(whereClause, args.toArray(new String[0]));
    }

    /**
     * 按itemId查询
     *
     * @param itemIds itemIds
     * @param columns columns
     * @return Cursor
     */
    @Nullable
    private static Cursor queryCursorByItemIds(List<String> itemIds, String[] columns) {
        // Returns null for a null or empty list. Otherwise it builds the item-id IN clause with
        // one bound placeholder per id.
        if (!SystemInfoUtils.isListNotEmpty(itemIds)) {
            return null;
        }
        String[] itemIdArray = new String[itemIds.size()];
        StringBuilder sql = new StringBuilder();
        sql.append(VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue()).append(" IN (");
        for (int i = 0; i < itemIds.size(); i++) {
            itemIdArray[i] = itemIds.get(i);
            sql.append("?");
            if (i != itemIds.size() - 1) {
                sql.append(",");
            }
        }
        sql.append(")");
        String whereClause = sql.toString();
        return VersionDatabaseManager.getInstance().query(columns, whereClause, itemIdArray, null);
    }
}
