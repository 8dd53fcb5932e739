/*
 * Maps rows of a multi-package table to MultiVersionComponent objects and back, and builds
 * parameterised selections for reading, updating and deleting those rows through the
 * MultiPackageDatabaseManager singleton. The main write path, insertOrUpdateMultiVersions, opens
 * its own VersionSQLiteHelper for each resource. Inside one transaction it updates or inserts the
 * item's row in versionInfo and replaces the item's rows in multi_package_Info. After that it
 * reads package rows back by version id through queryByVersionId to build the file name, size and
 * id it returns for each package. All methods are static and keep no state between calls.
 */
package com.hihonor.dataupdate.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.hihonor.basedata.bl.MultiResourceComponent;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.param.DataUpdateNewMultiVersionInfo;
import com.hihonor.dataupdate.param.NewMultiPackageInfo;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化组件管理类
 *
 */
public class MultiVersionDao {

    private static final String TAG = "MULTI_RES_OUC";

    /**
     * Reads the row the cursor is positioned on into a new component. getColumnIndexOrThrow throws
     * IllegalArgumentException if any of these columns is missing, so only cursors queried with
     * all columns (the null projection used below) can be mapped here.
     */
    private static MultiVersionComponent toMultiVersionComponent(Cursor cursor) {
        MultiVersionComponent component = new MultiVersionComponent();

        component.setId(cursor.getInt(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.ID.getValue())));

        component.setItemId(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue())));

        component.setVersionId(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue())));

        component.setVersionNumber(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_NUMBER.getValue())));

        component.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue())));

        component.setDataDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.DATA_DOWNLOAD_URL.getValue())));

        component.setDataDownloadDispatchUrl(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.DATA_DISPATCH_DOWNLOAD_URL.getValue())));

        component.setHash(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.HASH.getValue())));

        // The install temp path lives in the SPACE_OCCUPY_FILE_PATH column, and toContentValues
        // writes it back to that same column, so the two mappings must stay paired.
        component.setInstallTempPath(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.SPACE_OCCUPY_FILE_PATH.getValue())));
        component.setStorePath(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.STORE_PATH.getValue())));

        component.setByteSize(cursor.getLong(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.BYTE_SIZE.getValue())));

        component.setFileName(cursor.getString(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.FILE_NAME.getValue())));

        component.setVersionPackageType(cursor.getInt(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue())));

        component.setDownloadSize(cursor.getLong(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue())));
        component.setInstallSpace(cursor.getLong(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.INSTALL_SPACE.getValue())));
        component.setInstallStep(cursor.getInt(cursor.getColumnIndexOrThrow(VersionSQLiteHelper.CourseColumn.INSTALL_STEP.getValue())));
        return component;
    }


    /**
     * @param idList {@link MultiVersionComponent#getVersionId()}
     */
    public static void deleteByVersionIds(List<String> idList) {
        // A null or empty list returns without touching the database, which also avoids building
        // an invalid "IN ()" clause.
        if (!SystemInfoUtils.isListNotEmpty(idList)) {
            return;
        }
        // One placeholder per id keeps the values out of the SQL text. For ids ["a","b","c"] the
        // selection becomes the version-id column followed by " IN (?,?,?)", with selectionArgs
        // {"a","b","c"}.
        String[] selectionArgs = new String[idList.size()];
        StringBuilder sb = new StringBuilder();
        sb.append(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue()).append(" IN (");
        for (int i = 0; i < idList.size(); i++) {
            selectionArgs[i] = String.valueOf(idList.get(i));
            sb.append("?");
            if (i != idList.size() - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        MultiPackageDatabaseManager.getInstance().delete(sb.toString(), selectionArgs);
    }


    /**
     * Returns every row whose version id equals versionId, in cursor order. An empty or null
     * versionId yields a null cursor and so an empty list, never null.
     */
    public static List<MultiVersionComponent> queryByVersionId(String versionId) {
        Cursor cursor = queryVersionCursor(versionId);
        List<MultiVersionComponent> list = new ArrayList<>();
        if (cursor != null) {
            try {
                // moveToFirst is only called when rows exist, and the loop stops once the cursor
                // moves past the last row.
                if (cursor.getCount() > 0) {
                    LogUtil.logInfo(TAG, "queryALlVersion getCount:" + cursor.getCount());
                    cursor.moveToFirst();
                    for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                        list.add(toMultiVersionComponent(cursor));
                    }
                }
            } catch (Throwable e) {
                SystemInfoUtils.closeCursor(cursor, "getNewVersionByItemIdList close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "getNewVersionByItemIdList close cursor");
        return list;
    }


    /**
     * Same read loop as queryByVersionId, but limited to rows whose id is in idList and whose
     * version id equals versionId. An empty versionId or an empty id list gives an empty list.
     */
    public static List<MultiVersionComponent> queryByIdsAndVersionId(String versionId, List<Integer> idList) {
        Cursor cursor = queryCursorByIds(versionId, idList);
        List<MultiVersionComponent> list = new ArrayList<>();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    LogUtil.logInfo(TAG, "queryALlVersion getCount:" + cursor.getCount());
                    cursor.moveToFirst();
                    for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                        list.add(toMultiVersionComponent(cursor));
                    }
                }
            } catch (Throwable e) {
                SystemInfoUtils.closeCursor(cursor, "getNewVersionByItemIdList close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "getNewVersionByItemIdList close cursor");
        return list;
    }

    /**
     * Builds one ContentValues per component, in list order. CREATE_TIME is stamped with the
     * current time on each call rather than read from the component, and the ID column is not set
     * here.
     */
    private static List<ContentValues> toContentValues(List<MultiVersionComponent> list) {
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (MultiVersionComponent component : list) {
            ContentValues values = new ContentValues();
            values.put(VersionSQLiteHelper.CourseColumn.CREATE_TIME.getValue(), System.currentTimeMillis());
            values.put(VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue(), component.getItemId());
            values.put(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue(), component.getVersionId());
            values.put(VersionSQLiteHelper.CourseColumn.VERSION_NUMBER.getValue(), component.getVersionNumber());
            values.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), component.getStatus());
            values.put(VersionSQLiteHelper.CourseColumn.DATA_DOWNLOAD_URL.getValue(), component.getDataDownloadUrl());
            values.put(VersionSQLiteHelper.CourseColumn.DATA_DISPATCH_DOWNLOAD_URL.getValue(), component.getDataDownloadDispatchUrl());
            values.put(VersionSQLiteHelper.CourseColumn.HASH.getValue(), component.getHash());
            values.put(VersionSQLiteHelper.CourseColumn.SPACE_OCCUPY_FILE_PATH.getValue(), component.getInstallTempPath());
            values.put(VersionSQLiteHelper.CourseColumn.STORE_PATH.getValue(), component.getStorePath());
            values.put(VersionSQLiteHelper.CourseColumn.BYTE_SIZE.getValue(), component.getByteSize());
            values.put(VersionSQLiteHelper.CourseColumn.FILE_NAME.getValue(), component.getFileName());
            values.put(VersionSQLiteHelper.CourseColumn.VERSION_PACKAGE_TYPE.getValue(), component.getVersionPackageType());

            values.put(VersionSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue(), component.getDownloadSize());
            values.put(VersionSQLiteHelper.CourseColumn.INSTALL_SPACE.getValue(), component.getInstallSpace());
            values.put(VersionSQLiteHelper.CourseColumn.INSTALL_STEP.getValue(), component.getInstallStep());
            contentValuesList.add(values);
        }
        return contentValuesList;
    }

    /**
     * Returns one DataUpdateNewMultiVersionInfo per resource that was written. Resources are
     * skipped if they are null, lack a NewVersionComponent, have no package list, fail both update
     * and insert, or hit one of the caught exceptions, so the result can be shorter than dataList
     * or empty.
     */
    public static List<DataUpdateNewMultiVersionInfo> insertOrUpdateMultiVersions(List<MultiResourceComponent> dataList) {
        List<DataUpdateNewMultiVersionInfo> infoList = new ArrayList<>();
        if (!SystemInfoUtils.isListNotEmpty(dataList)) {
            LogUtil.logWarn(TAG, "dataList is null");
            return infoList;
        }
        for (MultiResourceComponent bean : dataList) {
            if (bean == null) {
                continue;
            }
            NewVersionComponent newVersionComponent = bean.getNewVersionComponent();
            if (newVersionComponent == null) {
                continue;
            }
            List<MultiVersionComponent> multiVersionComponentList = bean.getMultiVersionComponentList();
            if (!SystemInfoUtils.isListNotEmpty(multiVersionComponentList)) {
                continue;
            }
            // The versionInfo row is matched by item id together with a status value of 0, so rows
            // for the same item with any other status are not changed by the update.
            ContentValues values = VersionDao.toContentValues("", newVersionComponent);
            String whereClause = VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue() + "=? AND " + VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue() + "=?";
            String[] whereArgs = new String[]{newVersionComponent.getItemId(), String.valueOf(0)};
            // Each resource gets its own helper and transaction, so a failure on one resource
            // rolls back only that resource's writes and the loop moves on to the next.
            try (VersionSQLiteHelper sqliteHelper = new VersionSQLiteHelper(UpdateServiceHelper.getApplication())) {
                // 开启事务
                int updateCount = 0;
                long row = -1;
                SQLiteDatabase sqLiteDatabase = sqliteHelper.getWritableDatabase();
                // The versionInfo write and the package-row replacement share this transaction, so
                // they take effect together or not at all.
                sqLiteDatabase.beginTransaction();
                try {
                    // 调用update()方法修改数据,返回值为受影响的行数，若返回值为0则说明无相同数据，需插入而非修改数据
                    updateCount = sqLiteDatabase.update("versionInfo", values, whereClause, whereArgs);
                    if (updateCount <= 0) {
                        // The insert only runs when no row matched the update. With
                        // CONFLICT_IGNORE a constraint clash returns -1 instead of throwing, and
                        // that is treated as a failed insert below.
                        row = sqLiteDatabase.insertWithOnConflict("versionInfo", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                        if (row <= 0) {
                            LogUtil.logInfo("DataUpdateService", "insertOrUpdateInitComponent error");
                        }
                    }
                    // If neither write succeeded, ending the transaction without
                    // setTransactionSuccessful rolls it back. The continue then leaves the
                    // try-with-resources, which closes the helper before the next resource.
                    if (updateCount <= 0 && row <= 0) {
                        sqLiteDatabase.endTransaction();
                        continue;
                    }
                    LogUtil.logInfo("DataUpdateService", "result update result=" + updateCount + " insert result:" + row + "itemId" + newVersionComponent.getItemId() + " versionNumber:" + newVersionComponent.getVersionNumber());

                    // The item's old package rows are deleted before the new list is inserted, so
                    // the item ends up with only the supplied packages, minus any the
                    // ignore-on-conflict insert skipped.
                    sqLiteDatabase.delete("multi_package_Info", VersionSQLiteHelper.CourseColumn.ITEM_ID.getValue() + "=?", new String[]{newVersionComponent.getItemId()});
                    List<ContentValues> contentValuesList = toContentValues(multiVersionComponentList);

                    for (ContentValues multiContentValues : contentValuesList) {
                        sqLiteDatabase.insertWithOnConflict("multi_package_Info", null, multiContentValues, SQLiteDatabase.CONFLICT_IGNORE);
                    }
                    sqLiteDatabase.setTransactionSuccessful();
                    // 结束事务
                    sqLiteDatabase.endTransaction();
                } catch (RuntimeException e) {
                    if (sqLiteDatabase.inTransaction()) {
                        sqLiteDatabase.endTransaction();
                    }
                    throw e;
                }
                // The returned entry carries getLocalVersionId, while the package rows are looked
                // up by getVersionId.
                DataUpdateNewMultiVersionInfo info = new DataUpdateNewMultiVersionInfo();
                info.versionId = newVersionComponent.getLocalVersionId();
                List<NewMultiPackageInfo> list = new ArrayList<>();
                // This runs after the transaction has ended. An empty or null version id yields an
                // empty package list rather than a skipped entry.
                List<MultiVersionComponent> multiQueryList = queryByVersionId(newVersionComponent.getVersionId());
                for (MultiVersionComponent multiVersionComponent : multiQueryList) {
                    if (multiVersionComponent == null) {
                        continue;
                    }
                    NewMultiPackageInfo multiPackageInfo = new NewMultiPackageInfo();
                    multiPackageInfo.packageFileName = multiVersionComponent.getFileName();
                    multiPackageInfo.packageSize = multiVersionComponent.getByteSize();
                    multiPackageInfo.id = multiVersionComponent.getId();
                    list.add(multiPackageInfo);
                }
                info.infoList = list;
                infoList.add(info);
            } catch (IllegalArgumentException | SecurityException | SQLException ex) {
                LogUtil.logInfo(TAG, "insertOrUpdateInitMultiVersionComponent error:" + ex.getMessage());
            }
        }
        return infoList;
    }

    /**
     * When versionId is empty this returns null instead of querying, and callers treat null as no
     * rows. The null projection selects all columns, which toMultiVersionComponent needs.
     */
    private static Cursor queryVersionCursor(String versionId) {
        if (TextUtils.isEmpty(versionId)) {
            return null;
        }
        String selection = VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue() + "=?";
        String[] selectionArgs = {versionId};
        return MultiPackageDatabaseManager.getInstance().query(null, selection, selectionArgs, null);
    }

    /**
     * Id placeholders come first and the version id fills the last slot of the n+1 argument array,
     * matching the order of the "?" marks. For ids [5,7] and version "v1" the args are
     * {"5","7","v1"} for "... IN (?,?) AND ...=?".
     */
    private static Cursor queryCursorByIds(String versionId, List<Integer> idList) {
        if (TextUtils.isEmpty(versionId) || !SystemInfoUtils.isListNotEmpty(idList)) {
            return null;
        }
        String[] selectionArgs = new String[idList.size() + 1];
        StringBuilder sb = new StringBuilder();
        sb.append(VersionSQLiteHelper.CourseColumn.ID.getValue()).append(" IN (");
        for (int i = 0; i < idList.size(); i++) {
            selectionArgs[i] = String.valueOf(idList.get(i));
            sb.append("?");
            if (i != idList.size() - 1) {
                sb.append(",");
            }
        }
        sb.append(")").append(" AND ").append(VersionSQLiteHelper.CourseColumn.VERSION_ID.getValue()).append("=?");
        selectionArgs[idList.size()] = versionId;
        return MultiPackageDatabaseManager.getInstance().query(null, sb.toString(), selectionArgs, null);
    }

    /**
     * Updates rows whose ID column equals id, with id passed as a bound argument rather than
     * placed in the SQL text.
     */
    public static void updateById(ContentValues values, String id) {
        String selection = VersionSQLiteHelper.CourseColumn.ID.getValue() + "=?";
        String[] selectionArgs = {id};
        MultiPackageDatabaseManager.getInstance().update(values, selection, selectionArgs);
    }

    /**
     * Builds the same IN clause as deleteByVersionIds, but on the ID column; an empty or null list
     * makes no update.
     */
    public static void updateByIds(ContentValues values, List<Integer> idList) {
        if (!SystemInfoUtils.isListNotEmpty(idList)) {
            return;
        }
        String[] selectionArgs = new String[idList.size()];
        StringBuilder sb = new StringBuilder();
        sb.append(VersionSQLiteHelper.CourseColumn.ID.getValue()).append(" IN (");
        for (int i = 0; i < idList.size(); i++) {
            selectionArgs[i] = String.valueOf(idList.get(i));
            sb.append("?");
            if (i != idList.size() - 1) {
                sb.append(",");
            }
        }
        sb.append(")");

        MultiPackageDatabaseManager.getInstance().update(values, sb.toString(), selectionArgs);
    }

}
