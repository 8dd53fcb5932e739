/*
 * Persists download jobs in SQLite through the DownloadDataDao singleton, using two tables:
 * "downloadModule" holds file rows keyed by task name and version id, and "downloadFragment" holds
 * chunk rows keyed by version id and chunk index. insertDownloadData creates a file row in its
 * initial state and rebuilds that version's fragment rows. The setters and updateFragmentData then
 * change those rows as the download runs. The static queries read them back as lists, summed
 * progress, an overall status or a fragment-completion check. Static methods take the task name as
 * an argument, while instance methods use the name fixed at construction. Every query closes its
 * cursor through IoUtils.closeCursor.
 */
package com.hihonor.downloadmodule.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.downloadmodule.Constants.DownloadStatus;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 操作下载表的类
 */
public class TaskDownloadDao {
    /**
     * Log tag for most progress, warning and error messages in this class.
     */
    private static final String TAG = "HnUpdateService";

    /**
     * Tag passed to IoUtils.closeCursor on every query, and used for the clear and insert logs.
     */
    private static final String DOWNLOAD_TASK_TAG = "DownloadTask";

    /**
     * Task name fixed for this instance; every instance method binds it as the task-name argument,
     * so one instance reads and writes only that task's file rows.
     */
    private String taskName;

    /**
     * 构造函数
     *
     * @param taskName 任务名
     */
    public TaskDownloadDao(String taskName) {
        // Stored as given and later bound as the first selection argument of each instance query
        // and update.
        this.taskName = taskName;
    }

    /**
     * 清除应用任务表的数据
     *
     * @param context 上下文
     * @param taskName 任务名
     */
    public static void clearDownloadItems(Context context, String taskName) {
        // Deletes every file row whose task-name column equals the argument; the "?" placeholder
        // binds the name as an argument rather than splicing it into the SQL text.
        String condition = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?";
        String[] conditionArgs = {taskName};
        // The number of deleted rows is only logged; callers get nothing back.
        long deleteCount = DownloadDataDao.getInstance().deleteDownloadData(condition, conditionArgs);
        LogUtil.logInfo(DOWNLOAD_TASK_TAG, "clearDownloadItems is " + deleteCount);
    }

    /**
     * 从数据库查询下载数据
     *
     * @param context 上下文
     * @param taskName 任务名
     * @return 下载表的数据
     */
    public static List<DownloadData> queryDownloadData(Context context, String taskName) {
        // Result is never null: an unknown task or an empty table yields an empty, mutable list.
        List<DownloadData> expectationItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = queryTaskCursor(context, taskName);
            // moveToFirst returns false on an empty result, so this covers both "no cursor" and
            // "no rows"; the finally block still runs for this early return.
            if (cursor == null || !cursor.moveToFirst()) {
                return expectationItems;
            }
            // do-while because moveToFirst has already placed the cursor on the first row; one
            // DownloadData is built per row, in cursor order.
            do {
                DownloadData downloadData = new DownloadData();
                // The task name is read only for this log line and is not stored on the result.
                LogUtil.logInfo(DOWNLOAD_TASK_TAG, "taskName ="
                        + cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.TASK_NAME.
                                        getValue())));
                downloadData.setVersionId(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.VERSION_ID
                                        .getValue())));
                downloadData.setFullfileName(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.FULL_FILE_NAME
                                        .getValue())));
                downloadData.setCheckSum(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn
                                        .PACKAGE_CHECK_SUM.getValue())));
                downloadData.setDownloadUrl(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_URL
                                        .getValue())));
                downloadData.setSpareDownloadUrl(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn
                                        .SPARE_DOWNLOAD_URL.getValue())));
                // Size is read as a long and retry count as an int; downloaded size, status and
                // the pause and fail reasons are not copied into DownloadData here.
                downloadData.setSize(
                        cursor.getLong(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.SIZE.
                                getValue())));
                downloadData.setBetaPostEntity(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn
                                        .BETA_POST_ENTITY.getValue())));
                downloadData.setBetaBlHeader(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.BETA_BL_HEADER
                                        .getValue())));
                downloadData.setRetryCount(
                        cursor.getInt(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.RETRY_COUNT.
                                getValue())));
                downloadData.setVersionType(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.VERSION_TYPE
                                        .getValue())));
                // The flag is stored as text, so parseBoolean turns it back: "true" in any letter
                // case gives true, while null or any other text gives false.
                downloadData.setNeedWifiToMobilePaused(Boolean.parseBoolean(
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn
                                        .WIFI_TO_MOBILE_PAUSED.getValue()))));
                expectationItems.add(downloadData);
            } while (cursor.moveToNext());
        } finally {
            // The cursor is closed even when getColumnIndexOrThrow throws for a missing column;
            // that exception is not caught and reaches the caller.
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
        return expectationItems;
    }

    /**
     * 从数据库查询分片下载数据
     *
     * @param downloadData 下载数据类
     * @return 分片下载数据列表
     */
    public static List<DownloadDataInfo> queryDownloadFragments(DownloadData downloadData) {
        // A null argument yields an immutable empty list instead of a query.
        if (downloadData == null) {
            return Collections.emptyList();
        }
        // Starts as the shared immutable empty list so the early returns allocate nothing; it is
        // swapped for an ArrayList below before any add, because the empty list rejects additions.
        List<DownloadDataInfo> dataInfoList = Collections.emptyList();
        Cursor cursor = null;
        try {
            // Fragments are matched by version id alone, without a task-name condition, so chunks
            // stored under this version id are returned whichever task wrote them.
            String selection = DownloadSQLiteHelper.FragmentCourseColumn.VERSION_ID.getValue() + "=? ";
            String[] selectionArgs = new String[]{downloadData.getVersionId()};
            // Queries the fragment table with a null column list and no sort order, so fragments
            // come back in the order the DAO returns them.
            cursor = DownloadDataDao.getInstance()
                    .queryTable("downloadFragment", null, selection, selectionArgs,
                            null);
            if (cursor == null || !cursor.moveToFirst()) {
                return dataInfoList;
            }
            dataInfoList = new ArrayList<>();
            // Walks the cursor until it moves past the last row; moveToNext at the bottom of the
            // loop advances it.
            while (!cursor.isAfterLast()) {
                DownloadDataInfo dataInfo = new DownloadDataInfo();
                // Each fragment gets its own start, end, downloaded size, status, dispatch URL and
                // chunk index from the row, and the primary URL from the parent DownloadData.
                dataInfo.setDownloadUrl(downloadData.getDownloadUrl());
                dataInfo.setDownloadedSize(cursor.getLong(
                        cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.FragmentCourseColumn
                                .FRAGMENT_DOWNLOADED_SIZE.getValue())));
                dataInfo.setDownloadEnd(cursor.getLong(
                        cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_END
                                .getValue())));
                dataInfo.setDownloadStart(cursor.getLong(
                        cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_START
                                .getValue())));
                dataInfo.setDownloadStatus(cursor.getInt(
                        cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_STATUS
                                .getValue())));
                dataInfo.setDispatchDownloadUrl(cursor.getString(
                        cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.FragmentCourseColumn.DISPATCH_DOWNLOAD_URL
                                .getValue())));
                dataInfo.setChunkIndex(cursor.getString(
                        cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_CHUNK_INDEX
                                .getValue())));
                // The remaining fields are copied from the parent, so each DownloadDataInfo
                // carries everything needed to fetch its chunk by itself.
                dataInfo.setVersionId(downloadData.getVersionId());
                dataInfo.setBetaBlHeader(downloadData.getBetaBlHeader());
                dataInfo.setBetaPostEntity(downloadData.getBetaPostEntity());
                dataInfo.setFullfileName(downloadData.getFullfileName());
                dataInfo.setRetryCount(downloadData.getRetryCount());
                dataInfo.setNeedWifiToMobilePaused(downloadData.isNeedWifiToMobilePaused());
                dataInfo.setDownloadType(downloadData.getDownloadType());
                dataInfoList.add(dataInfo);
                cursor.moveToNext();
            }
        } catch (SecurityException | SQLException e) {
            LogUtil.logError(TAG, "queryByCondition error");
            return Collections.emptyList();
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
        return dataInfoList;
    }

    /**
     * 获取当前下载任务进度
     *
     * @param context 上下文
     * @param taskName 任务名
     * @return 进度信息downloadSize、totalSize
     */
    public static long[] getDownloadProgress(Context context, String taskName) {
        // Missing context or empty task name reports no progress as {0, 0}, the same as a task
        // with no rows.
        if (context == null || TextUtils.isEmpty(taskName)) {
            LogUtil.logInfo(TAG, "getDownloadProgress taskName is empty");
            return new long[]{0, 0};
        }

        // Both counters are summed over every file row of the task, so progress covers all files
        // of the task together.
        long totalDownloadSize = 0L;
        long currentDownloadSize = 0L;
        Cursor cursor = null;
        try {
            cursor = queryTaskCursor(context, taskName);
            if (cursor == null || !cursor.moveToFirst()) {
                LogUtil.logInfo(TAG, "getDownloadProgress cursor is null");
                return new long[]{0, 0};
            }
            do {
                long downloadSize =
                        cursor.getLong(cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_SIZE
                                .getValue()));
                currentDownloadSize += downloadSize;
                long totalSize =
                        cursor.getLong(
                                cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.SIZE.getValue()));
                totalDownloadSize += totalSize;
            } while (cursor.moveToNext());
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
        LogUtil.logInfo(TAG, "getDownloadProgress currentDownloadSize = "
                + currentDownloadSize + " totalDownloadSize =" + totalDownloadSize);
        // Downloaded bytes are capped at the total; for example, rows (downloaded 60, size 50) and
        // (30, 100) give 90 and 150 and return {90, 150}, while sums of 160 and 150 would return
        // {150, 150}. Index 0 is downloaded and index 1 is total.
        return new long[]{currentDownloadSize > totalDownloadSize ? totalDownloadSize : currentDownloadSize,
                totalDownloadSize};
    }

    /**
     * 获取当前下载任务状态
     *
     * @param context 上下文
     * @param taskName 任务名
     * @return 状态downloadStatus
     */
    public static int getDownloadStatus(Context context, String taskName) {
        // Missing context or empty task name is reported as INIT, the same as a task with no rows.
        if (context == null || TextUtils.isEmpty(taskName)) {
            return DownloadStatus.INIT.getValue();
        }
        // The cursor is fetched before the try block, but every return after it passes through the
        // finally block, which closes it.
        Cursor cursor = queryTaskCursor(context, taskName);
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                return DownloadStatus.INIT.getValue();
            }
            int downloadStatus =
                    cursor.getInt(
                            cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_STATUS.
                                    getValue()));
            // If the first row is still INIT, the whole task counts as INIT and no other row is
            // examined.
            if (downloadStatus == DownloadStatus.INIT.getValue()) {
                return downloadStatus;
            }
            // Starts again from the first row and returns the first status that is not SUCCESS, in
            // cursor order. For example, statuses SUCCESS, s, INIT give s. SUCCESS is returned
            // only when every row is SUCCESS.
            do {
                downloadStatus =
                        cursor.getInt(
                                cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_STATUS.
                                        getValue()));
                if (downloadStatus != DownloadStatus.SUCCESS.getValue()) {
                    return downloadStatus;
                }
            } while (cursor.moveToNext());
            return DownloadStatus.SUCCESS.getValue();
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
    }

    /**
     * 获取指定版本的下载状态
     *
     * @param versionId 当前文件唯一id和文件名是唯一绑定的
     * @param taskName 任务名
     * @param context 上下文
     * @return 版本状态
     */
    public static int getDownloadStatusOfVersion(Context context, String taskName, String versionId) {
        // INIT is returned when no row matches the task and version id.
        int downloadStatus = DownloadStatus.INIT.getValue();
        String selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?"
                + " AND "
                + DownloadSQLiteHelper.CourseColumn.VERSION_ID.getValue() + "=?";
        String[] selectionArgs = new String[]{taskName, versionId};
        // Queries the file table by name directly; only the first matching row is read.
        Cursor cursor = DownloadDataDao.getInstance()
                .queryTable("downloadModule", null, selection, selectionArgs, null);
        if (cursor == null || !cursor.moveToFirst()) {
            // Without a finally block, each exit path closes the cursor explicitly before
            // returning.
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
            return downloadStatus;
        }
        downloadStatus = cursor.getInt(
                cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_STATUS.getValue()));
        IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        return downloadStatus;
    }

    /**
     * 获取APP实际存储文件名
     *
     * @param versionId 当前文件唯一id和文件名是唯一绑定的
     * @param taskName 任务名
     * @param context 上下文
     * @return 安装包名
     */
    public static String getFullFileName(Context context, String taskName, String versionId) {
        // The empty string is returned when no row matches or a query exception is caught, so
        // callers cannot tell these cases apart.
        String fullfileName = "";
        String selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?"
                + " AND "
                + DownloadSQLiteHelper.CourseColumn.VERSION_ID.getValue() + "=?";
        String[] selectionArgs = new String[]{taskName, versionId};
        Cursor cursor = null;
        try {
            cursor = DownloadDataDao.getInstance().queryDownloadData(null, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return fullfileName;
            }
            // Only the first row matching the task and version id is read.
            fullfileName = cursor.getString(
                    cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.FULL_FILE_NAME.getValue()));
            return fullfileName;
        } catch (SecurityException e) {
            LogUtil.logError(TAG, "queryByCondition exception is " + e.getMessage());
            return fullfileName;
        } catch (SQLException e) {
            LogUtil.logError(TAG, "queryByCondition error");
            return fullfileName;
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
    }

    /**
     * 根据类型查询下载数据表，获取各个不同类型的下载数据
     *
     * @param context 上下文
     * @param taskName 任务名
     * @param type 版本类型
     * @return 已下载的字节数
     */
    public static long getTypeDownloadSize(Context context, String taskName, String type) {
        // Sums the downloaded-bytes column over the task's rows. A non-empty type adds a
        // version-type condition, while a null or empty type sums every row of the task.
        long sumSize = 0L;
        Cursor cursor = null;
        try {
            String selection;
            String[] selectionArgs;
            if (!TextUtils.isEmpty(type)) {
                selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?"
                        + " AND "
                        + DownloadSQLiteHelper.CourseColumn.VERSION_TYPE.getValue() + "=?";
                selectionArgs = new String[]{taskName, type};
            } else {
                selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?";
                selectionArgs = new String[]{taskName};
            }
            cursor = DownloadDataDao.getInstance().queryDownloadData(null, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                // Returns 0 for no rows; the finally block still runs and logs the 0.
                return 0L;
            }
            // Traversal ends when the cursor moves past the last row; each step adds that row's
            // downloaded size.
            while (!cursor.isAfterLast()) {
                long downloadSize = cursor.getLong(
                        cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue()));
                sumSize = sumSize + downloadSize;
                cursor.moveToNext();
            }
        } catch (SecurityException e) {
            LogUtil.logError(TAG, "queryByCondition exception is " + e.getMessage());
        } catch (SQLException e) {
            LogUtil.logError(TAG, "queryByCondition error");
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
            // Logging sits in the finally block, so it records the type and sum on every path,
            // including early and exceptional ones.
            LogUtil.logInfo(TAG, "getTypeDownloadSize versionType = " + type + " " + sumSize);
        }
        return sumSize;
    }

    /**
     * 查询当前是否有下载任务在执行
     *
     * @param context 上下文
     * @param taskName 任务名
     * @return 是否有下载任务
     */
    public static boolean hasDownloadData(Context context, String taskName) {
        // Missing context or empty task name counts as having no data.
        if (context == null || TextUtils.isEmpty(taskName)) {
            return false;
        }

        boolean hasDownloadData = false;
        Cursor cursor = null;
        try {
            cursor = queryTaskCursor(context, taskName);
            if (cursor == null) {
                return hasDownloadData;
            }
            // True when at least one row exists for the task, whatever its status; no row is read.
            hasDownloadData = cursor.getCount() > 0;
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
        return hasDownloadData;
    }

    /**
     * 检查分片下载是否都是成功状态
     *
     * @param versionId 文件Id
     * @return 是否成功
     */
    public static boolean isAllDownloadFragmentSuccess(String versionId) {
        // An empty or null version id is reported as not complete.
        if (TextUtils.isEmpty(versionId)) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Selects this version's fragments whose status differs from SUCCESS, with the SUCCESS
            // value bound in its text form.
            String selection = DownloadSQLiteHelper.FragmentCourseColumn.VERSION_ID.getValue() + "=?"
                    + " AND "
                    + DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_STATUS.getValue() + "!=?";
            String[] selectionArgs = new String[]{versionId, String.valueOf(DownloadStatus.SUCCESS.getValue())};
            cursor = DownloadDataDao.getInstance()
                    .queryTable("downloadFragment", null, selection, selectionArgs,
                            null);
            // No such row gives true; this also holds when the version has no fragment rows at
            // all.
            if (cursor == null || !cursor.moveToFirst()) {
                // 这里说明查询的分片都已经是成功状态，不存在非成功的状态
                return true;
            }
        } catch (SecurityException | SQLException e) {
            LogUtil.logError(TAG, "isAllDownloadFragmentSuccess error");
            return false;
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
        // Reached only when at least one fragment is not SUCCESS.
        return false;
    }

    /**
     * 根据当前任务查询Cursor
     *
     * @param context 上下文
     * @param taskName 任务名
     * @return 下载数据库查询的Cursor对象
     */
    private static Cursor queryTaskCursor(Context context, String taskName) {
        // Shared by queryDownloadData, getDownloadProgress, getDownloadStatus and hasDownloadData;
        // each caller owns the returned cursor and closes it.
        String selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?";
        String[] selectionArgs = {taskName};
        return DownloadDataDao.getInstance().queryDownloadData(null, selection, selectionArgs, null);
    }

    /**
     * 更新文件分片下载数据表信息
     *
     * @param downloadDataInfo 下载信息类
     */
    public static void updateFragmentData(DownloadDataInfo downloadDataInfo) {
        // Logs the chunk identity and its new state before the update, so a failed update still
        // leaves a trace.
        LogUtil.logInfo(TAG, "updateFragmentData：versionid = "
                + downloadDataInfo.getVersionId()
                + ", ChunkIndex = "
                + downloadDataInfo.getChunkIndex()
                + " ,FragmentStatus = "
                + downloadDataInfo.getDownloadStatus()
                + " ,fragmentDownloadedSize = "
                + downloadDataInfo.getDownloadedSize());
        // Only status and downloaded size change; both are put as text through String.valueOf, and
        // the fragment's range and URL stay as inserted.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_STATUS.getValue(),
                String.valueOf(downloadDataInfo.getDownloadStatus()));
        values.put(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_DOWNLOADED_SIZE.getValue(),
                String.valueOf(downloadDataInfo.getDownloadedSize()));

        // Version id plus chunk index is meant to identify one chunk row; the update applies to
        // every row matching both.
        String selection = DownloadSQLiteHelper.FragmentCourseColumn.VERSION_ID.getValue() + "=?"
                + " AND "
                + DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_CHUNK_INDEX.getValue() + "=?";

        // Exceptions are logged and swallowed, so the caller is not told whether a row was
        // changed.
        try {
            DownloadDataDao.getInstance()
                    .updateRows("downloadFragment", values, selection,
                            new String[]{downloadDataInfo.getVersionId(), downloadDataInfo.getChunkIndex()});
        } catch (SecurityException | SQLException e) {
            LogUtil.logError(TAG, "updateFragmentData error");
        }
    }

    /**
     * 更新指定下载表的数据信息
     *
     * @param versionId 版本id
     * @param values 插入的数据
     */
    private void updateDownloadRecord(String versionId, ContentValues values) {
        // Shared by the setters below: it limits the update to this instance's task and the given
        // version id, and any exception from updateRows is not caught here.
        String selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?"
                + " AND "
                + DownloadSQLiteHelper.CourseColumn.VERSION_ID.getValue() + "=?";

        DownloadDataDao.getInstance().updateRows("downloadModule", values, selection,
                new String[]{taskName, versionId});
    }

    /**
     * 查询下载表的版本id对应任务下载了多少字节
     *
     * @param versionId 版本id
     * @return 下载大小
     */
    public long getDownloadSize(String versionId) {
        // Only the first matching row is read; 0 is returned when the task has no row for this
        // version id.
        String selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?"
                + " AND "
                + DownloadSQLiteHelper.CourseColumn.VERSION_ID.getValue() + "=?";
        String[] selectionArgs = new String[]{taskName, versionId};
        Cursor cursor = null;
        try {
            cursor = DownloadDataDao.getInstance().queryDownloadData(null, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }
            long downloadedSize =
                    cursor.getLong(
                            cursor.getColumnIndexOrThrow(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.
                                    getValue()));
            return downloadedSize;
        } finally {
            IoUtils.closeCursor(cursor, DOWNLOAD_TASK_TAG);
        }
    }

    /**
     * 插入下载数据到数据库
     *
     * @param dataList 下载数据列表
     */
    public void insertDownloadData(List<DownloadData> dataList) {
        // A null list is logged and ignored; a null element within the list is skipped without
        // stopping the loop.
        if (dataList == null) {
            LogUtil.logWarn(DOWNLOAD_TASK_TAG, "dataList is null");
            return;
        }
        for (DownloadData data : dataList) {
            if (data == null) {
                LogUtil.logWarn(DOWNLOAD_TASK_TAG, "data is null");
                continue;
            }
            LogUtil.logDebug(TAG, "insertDownloadData：versionId =" + data.getVersionId());
            ContentValues values = new ContentValues();
            // Every row is written with this instance's task name, INIT status, empty pause and
            // fail reasons and zero downloaded bytes, so each inserted version starts from the
            // beginning.
            values.put(DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue(), taskName);
            values.put(DownloadSQLiteHelper.CourseColumn.VERSION_ID.getValue(), data.getVersionId());
            values.put(DownloadSQLiteHelper.CourseColumn.VERSION_TYPE.getValue(), data.getVersionType());
            values.put(
                    DownloadSQLiteHelper.CourseColumn.FULL_FILE_NAME.getValue(),
                    data.getFullfileName());
            values.put(DownloadSQLiteHelper.CourseColumn.PACKAGE_CHECK_SUM.getValue(), data.getCheckSum());
            values.put(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_URL.getValue(), data.getDownloadUrl());
            values.put(DownloadSQLiteHelper.CourseColumn.SPARE_DOWNLOAD_URL.getValue(), data.getSpareDownloadUrl());
            values.put(DownloadSQLiteHelper.CourseColumn.SIZE.getValue(), data.getSize());
            values.put(DownloadSQLiteHelper.CourseColumn.BETA_POST_ENTITY.getValue(), data.getBetaPostEntity());
            values.put(DownloadSQLiteHelper.CourseColumn.BETA_BL_HEADER.getValue(), data.getBetaBlHeader());
            values.put(DownloadSQLiteHelper.CourseColumn.RETRY_COUNT.getValue(), data.getRetryCount());
            values.put(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_STATUS.getValue(), DownloadStatus.INIT.getValue());
            values.put(DownloadSQLiteHelper.CourseColumn.PAUSE_REASON.getValue(), "");
            values.put(DownloadSQLiteHelper.CourseColumn.FAIL_REASON.getValue(), "");
            values.put(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue(), 0);
            // Like setWifiToMobilePaused, this puts the value as its text form, since
            // queryDownloadData reads the column back as a string.
            values.put(DownloadSQLiteHelper.CourseColumn.WIFI_TO_MOBILE_PAUSED.getValue(),
                    String.valueOf(data.isNeedWifiToMobilePaused()));
            // The DAO's returned value decides below whether fragment rows are created.
            long insertCount = DownloadDataDao.getInstance().insertDownloadData(values);
            // Existing fragments for this version id are deleted before new ones are written,
            // whatever the insert result, so chunks from an earlier attempt cannot mix with the
            // new split.
            String selection = DownloadSQLiteHelper.FragmentCourseColumn.VERSION_ID.getValue() + "=?";
            String[] selectionArgs = new String[]{data.getVersionId()};

            DownloadDataDao.getInstance().deleteRows("downloadFragment", selection,
                    selectionArgs);
            // Fragments are created only when the insert reported a positive value; otherwise a
            // warning records the size and segment flag, and the version is left with no fragment
            // rows.
            if (insertCount > 0) {
                DownloadDataDao.getInstance().insertFragmentData(data);
            } else {
                LogUtil.logWarn(TAG, "insertDownloadData：insertCount =" + insertCount
                        + " , totalSize = "
                        + data.getSize()
                        + " , isNeedSegmentsDownload = "
                        + data.isNeedSegmentsDownload());
            }
        }
    }

    /**
     * 设置当前下载的字节数
     *
     * @param downLoadId 版本id
     * @param downloadSize 已经下载的字节数
     */
    public void setDownloadSize(String downLoadId, long downloadSize) {
        // Stores an absolute byte count rather than adding to the old one; getDownloadProgress and
        // getTypeDownloadSize sum this column.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_SIZE.getValue(), downloadSize);
        updateDownloadRecord(downLoadId, values);
    }

    /**
     * 设置当前版本的下载状态
     *
     * @param versionId 版本id
     * @param downloadStatus 当前下载的状态
     */
    public void setDownloadStatus(String versionId, DownloadStatus downloadStatus) {
        // Stores the enum's int value, which getDownloadStatus and getDownloadStatusOfVersion
        // compare against.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_STATUS.getValue(), downloadStatus.getValue());
        updateDownloadRecord(versionId, values);
    }

    /**
     * 设置下载的主域名地址
     *
     * @param versionId 当前文件唯一id和文件名是唯一绑定的
     * @param url 主域名地址
     */
    public void setDownloadUrl(String versionId, String url) {
        // Replaces the primary URL on the file row; queryDownloadFragments copies this value into
        // each fragment at read time, while each fragment keeps its own dispatch URL.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.CourseColumn.DOWNLOAD_URL.getValue(), url);
        updateDownloadRecord(versionId, values);
    }

    /**
     * 设置当前文件的失败原因
     *
     * @param versionId 当前文件唯一id和文件名是唯一绑定的
     * @param failReason 失败原因
     */
    public void setFailReason(String versionId, String failReason) {
        // Overwrites the empty fail reason written at insert time for this task and version.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.CourseColumn.FAIL_REASON.getValue(), failReason);
        updateDownloadRecord(versionId, values);
    }

    /**
     * 设置当前文件的暂停原因
     *
     * @param versionId 当前文件唯一id和文件名是唯一绑定的
     * @param pauseReason 暂停原因
     */
    public void setPauseReason(String versionId, String pauseReason) {
        // Overwrites the empty pause reason written at insert time for this task and version.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.CourseColumn.PAUSE_REASON.getValue(), pauseReason);
        updateDownloadRecord(versionId, values);
    }

    /**
     * 设置下载的备份域名地址
     *
     * @param versionId 当前文件唯一id和文件名是唯一绑定的
     * @param spareDownloadUrl 备份域名地址
     */
    public void setSpareDownloadUrl(String versionId, String spareDownloadUrl) {
        // Replaces the backup URL, which queryDownloadData reads back as the spare URL.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.CourseColumn.SPARE_DOWNLOAD_URL.getValue(), spareDownloadUrl);
        updateDownloadRecord(versionId, values);
    }

    /**
     * 设置当前切流量之前的状态，方便后续恢复
     *
     * @param versionId 版本id
     * @param wifiToMobilePaused 切流量前的状态
     */
    public void setWifiToMobilePaused(String versionId, boolean wifiToMobilePaused) {
        // Stored as text so that queryDownloadData can parse it back with parseBoolean.
        ContentValues values = new ContentValues();
        values.put(DownloadSQLiteHelper.CourseColumn.WIFI_TO_MOBILE_PAUSED.getValue(),
                String.valueOf(wifiToMobilePaused));
        // Builds the same task-and-version filter as updateDownloadRecord inline, so only this
        // task's row for the version is changed.
        String selection = DownloadSQLiteHelper.CourseColumn.TASK_NAME.getValue() + "=?"
                + " AND "
                + DownloadSQLiteHelper.CourseColumn.VERSION_ID.getValue() + "=?";
        DownloadDataDao.getInstance().updateRows("downloadModule", values, selection,
                new String[]{taskName, versionId});
    }
}
