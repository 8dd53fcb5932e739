/*
 * Reads and writes para component rows through the ParaDatabase singleton, maps each row to a
 * ParaComponent, and passes download start and cancel calls on to MelvaNexUtils. Read methods
 * build a selection string, run it through queryComponentList or queryComponent, and convert each
 * cursor row with readComponent. Update and delete methods build ContentValues and selections in
 * the same way. Calls on ParaDatabase sit in try/catch blocks that log and swallow errors, so
 * callers get an empty list, null, or a silent no-op instead of an exception. A separate static
 * path opens versionInfo.db read-only and lists item ids from it.
 */
package com.hihonor.android.tallavex.para.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.ui.DownloadProgressManager;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.basemodule.log.LogUtil;

import app.update.blverify.BlVerifyInfo;
import ouc.update.UpdateServiceHelper;
import melvanex.MelvaNexUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * 局部更新数据访问类：统一对局部更新数据库的增删查改等操作
 *
 */
public class ParaComponentDao {

    /**
     * Marks an unset id. updateDownloadState returns without writing anything when given this
     * value.
     */
    private static final int INVALID_ID = -1;

    /**
     * Closing quote used by buildIntSelection after the value.
     */
    private static final String QUOTE = "'";

    /**
     * Opening piece used by buildIntSelection. For example, field _id and value 7 give the
     * selection _id=='7'.
     */
    private static final String EQUALS_QUOTE = "=='";

    /**
     * 根据下载状态获取para文件清单列表
     *
     * @param context 上下文
     * @param downloadStatus 下载状态
     * @return ParaComponent列表
     */
    public List<ParaComponent> getComponentsByDownloadState(@NonNull Context context, int downloadStatus) {
        // The state is written into the selection text instead of being bound as an argument. An
        // empty list comes back when nothing matches or the query fails.
        LogUtil.logDebug("PARA_OUC", "getFileInfoListByDownloadStatusFromDb downloadStatus: " + downloadStatus);
        String selection = buildIntSelection("downloadState", downloadStatus);
        return queryComponentList(context, selection);
    }

    /**
     * 根据itemId获取para文件信息
     *
     * @param context 上下文
     * @param itemId   ID
     * @return ParaComponent
     */
    public ParaComponent getComponentByItemId(@NonNull Context context, String itemId) {
        // itemId is bound through the ? placeholder. String.valueOf turns a null itemId into the
        // text "null", which then becomes the bound value. The first matching row is returned, or
        // null when none matches.
        LogUtil.logDebug("PARA_OUC", "getFileInfoByFileIdFromDb selectFileId: " + itemId);
        String selection = buildArgSelection("itemId");
        return queryComponent(context, selection, new String[]{String.valueOf(itemId)});
    }

    /**
     * 根据id获取para文件信息
     *
     * @param context      上下文
     * @param downloadId   downloadID
     * @return ParaComponent
     */
    public ParaComponent getComponentById(@NonNull Context context, int downloadId) {
        LogUtil.logInfo("PARA_OUC", "getFileInfoByIdFromDb downloadInfoId: " + downloadId);
        // Looks up the row by its _id through the quoted int selection. The result is null when no
        // row has that id or the read fails.
        String selection = buildIntSelection("_id", downloadId);
        return queryComponent(context, selection);
    }

    /**
     * 从升级记录数据库中获取所有的para信息
     *
     * @param context 上下文
     * @return ParaComponent列表
     */
    public List<ParaComponent> getAllComponents(@NonNull Context context) {
        // A null selection applies no filter, so every row in the table is returned.
        return queryComponentList(context, null);
    }

    /**
     * 清除升级记录数据库中的升级信息
     *
     * @param context 上下文
     * @param fileInfo 库文件信息
     */
    public void deleteDownloadRecord(Context context, ParaComponent fileInfo) {
        // Null input is logged and ignored, so batch callers can pass lists that contain null
        // entries.
        if (context == null || fileInfo == null) {
            LogUtil.logWarn("PARA_OUC", "deleteParameterTable context or fileInfo is null");
            return;
        }

        try {
            String selection = buildArgSelection("itemId");
            // Deletes every row whose itemId matches, not just the first one.
            ParaDatabase.getInstance().delete(selection, new String[]{String.valueOf(fileInfo.getItemId())});
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.logError("PARA_OUC", "deleteDownloadTable exception is " + e.getMessage());
        } catch (SQLException messages) {
            LogUtil.logError("PARA_OUC", "deleteDownloadTable exception");
        } catch (Exception exception) {
            LogUtil.logError("PARA_OUC", "deleteParameterTable Exception");
        }
    }

    /**
     * 批量清除升级记录数据库中的升级信息
     *
     * @param context 上下文
     * @param fileInfoList 库文件信息列表
     */
    public void deleteDownloadRecords(@NonNull Context context, List<ParaComponent> fileInfoList) {
        // A null list is ignored. Each element goes through deleteDownloadRecord, which skips null
        // entries on its own.
        if (fileInfoList == null) {
            return;
        }
        for (ParaComponent fileInfo : fileInfoList) {
            deleteDownloadRecord(context, fileInfo);
        }
    }

    /**
     * 根据id更新升级记录数据库中的下载状态
     *
     * @param id 标识码
     * @param downloadState 下载状态
     * @param context 上下文
     */
    public void updateDownloadState(int id, int downloadState, @NonNull Context context) {
        LogUtil.logDebug("PARA_OUC", "ParaBizImpl changeUpdateCotaParaState, id:" + id + " state:" + downloadState);
        // The value is embedded in the selection, so the whereArgs below are null. Every row with
        // this _id gets the new state.
        if (id == INVALID_ID) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("downloadState", downloadState);
        final String updateSelect = buildIntSelection("_id", id);
        try {
            ParaDatabase.getInstance().update(values, updateSelect, null);
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.logError("PARA_OUC", "updateByDownloadId exception is " + e.getMessage());
        } catch (SQLException e) {
            LogUtil.logError("PARA_OUC", "updateByDownloadId exception");
        } catch (Exception exception) {
            LogUtil.logError("PARA_OUC", "updateByDownloadId Exception");
        }
    }

    /**
     * 根据itemId更新下载状态
     *
     * @param fileId 文件ID
     * @param downloadState 下载状态
     * @param context 上下文
     */
    public void updateStateByItemId(String fileId, int downloadState, @NonNull Context context) {
        LogUtil.logDebug("PARA_OUC", "ParaBizImpl updateStateByFileId, fileId:" + fileId + " state:" + downloadState);
        ContentValues values = new ContentValues();
        values.put("downloadState", downloadState);
        String updAndSelect = buildArgSelection("itemId");
        try {
            // Every row with this itemId gets the new state. A failure is only logged, so the
            // caller is not told whether any row changed.
            ParaDatabase.getInstance().update(values, updAndSelect, new String[]{String.valueOf(fileId)});
        } catch (SecurityException | IllegalArgumentException e) {
            LogUtil.logError("PARA_OUC", "updateStateByFileId exception is " + e.getMessage());
        } catch (SQLException e) {
            LogUtil.logError("PARA_OUC", "updateStateByFileId exception");
        } catch (Exception exception) {
            LogUtil.logError("PARA_OUC", "updateStateByFileId Exception");
        }
    }

    /**
     * 删除已下载的组件
     *
     * @param fileInfo 库文件信息
     */
    public void deleteDownloadedComponent(ParaComponent fileInfo) {
        LogUtil.logDebug("PARA_OUC", " ParaBizImpl deleteUpdateCotaParaDownloaded according to fileInfo");
        // Only hands the component to MelvaNexUtils.cancelDownload. No database row is touched
        // here.
        MelvaNexUtils.cancelDownload(fileInfo);
    }

    /**
     * 删除下载记录
     *
     * @param fileInfoList 下载文件信息列表
     */
    public void deleteDownloadedComponents(List<ParaComponent> fileInfoList) {
        LogUtil.logDebug("PARA_OUC", " ParaBizImpl deleteUpdateCotaParaDownloaded according to fileInfoList");
        // Cancels the components one by one in list order.
        for (ParaComponent fileInfo : fileInfoList) {
            deleteDownloadedComponent(fileInfo);
        }
    }

    /**
     * 对未下载的组件逐个调用下载接口
     *
     * @param fileInfoList 下载文件信息列表
     */
    public void downloadFromServer(List<ParaComponent> fileInfoList) {
        if (fileInfoList == null) {
            LogUtil.logWarn("PARA_OUC", " downloadFromServer fileInfoList is null");
            return;
        }
        // The whole list is registered with DownloadProgressManager before any download starts,
        // including null entries and entries whose state is not 0.
        DownloadProgressManager.getInstance().setNeedDownloadList(fileInfoList);
        LogUtil.logInfo("PARA_OUC", " ParaBizImpl downloadFromServer, fileInfoList.size():" + fileInfoList.size());

        for (ParaComponent fileInfo : fileInfoList) {
            if (fileInfo == null) {
                LogUtil.logWarn("PARA_OUC", "downloadFromServer fileInfo is null");
                continue;
            }
            // Only components whose downloadState is 0 are started. Any other state is skipped, so
            // calling this again does not restart downloads already past that state.
            if (fileInfo.getDownloadState() != 0) {
                continue;
            }
            MelvaNexUtils.startDownload(fileInfo);
        }
    }

    /**
     * 从cursor当前行读取组件信息
     *
     * @param cursor cursor
     * @return ParaComponent 下载文件信息
     * @throws IllegalArgumentException IllegalArgumentException
     */
    private ParaComponent readComponent(@NonNull Cursor cursor) throws IllegalArgumentException {
        // Column names differ from the setters in places: md5 feeds the hash, extends2 the
        // dispatch URL, dSize the download size, and extends1 the battery threshold. A missing
        // column makes getColumnIndexOrThrow throw IllegalArgumentException, which the query
        // methods catch.
        ParaComponent fileInfo = new ParaComponent();
        fileInfo.setVersionNumber(getStringColumn(cursor, "versionNumber"));
        fileInfo.setHash(getStringColumn(cursor, "md5"));
        fileInfo.setByteSize(getIntColumn(cursor, "byte_size"));
        fileInfo.setFileSize(getStringColumn(cursor, "size"));
        fileInfo.setDataDownloadUrl(getStringColumn(cursor, "dataDownloadUrl"));
        fileInfo.setDownloadState(getIntColumn(cursor, "downloadState"));
        fileInfo.setId(getIntColumn(cursor, "_id"));
        fileInfo.setFileName(getStringColumn(cursor, "fileName"));
        fileInfo.setStorePath(getStringColumn(cursor, "storePath"));
        fileInfo.setItemId(getStringColumn(cursor, "itemId"));
        fileInfo.setUpdateMode(getIntColumn(cursor, "update_mode"));
        fileInfo.setUpdatePriority(getIntColumn(cursor, "update_priority"));
        fileInfo.setConditionType(getIntColumn(cursor, "conditionType"));
        fileInfo.setVersionId(getStringColumn(cursor, "versionId"));
        fileInfo.setDisplayVersionNumber(getStringColumn(cursor, "displayVersion"));
        fileInfo.setClassify(getStringColumn(cursor, "classify"));
        fileInfo.setDownloadSize(getIntColumn(cursor, "dSize"));
        fileInfo.setDataDispatchDownloadUrl(getStringColumn(cursor, "extends2"));

        // extends1 stores the threshold as text. For example, "25" gives 25, while a null, empty
        // or non-numeric value makes parseInt throw NumberFormatException and leaves -1.
        int conditionType = -1;
        try {
            String conditionVal = getStringColumn(cursor, "extends1");
            conditionType = Integer.parseInt(conditionVal);
        } catch (NumberFormatException err) {
            LogUtil.logError("PARA_OUC", err.getMessage());
        }
        fileInfo.setBatteryDownloadThreshold(conditionType);
        // blv验签信息
        String additionalInfo = getStringColumn(cursor, "additionalInfo");
        // The verification info is attached only when the JSON parses to a non-null object and
        // isFieldsLegal passes. Otherwise the component keeps no verification info.
        if (!TextUtils.isEmpty(additionalInfo)) {
            JsonHelper jsonHelper = new JsonHelper();
            BlVerifyInfo blVerifyInfo = jsonHelper.fromJson(additionalInfo, BlVerifyInfo.class);
            if (blVerifyInfo != null && blVerifyInfo.isFieldsLegal()) {
                fileInfo.setBlAdditionalInfo(blVerifyInfo);
            }
        }

        return fileInfo;
    }

    private int getIntColumn(@NonNull Cursor cursor, String columnName) {
        // Throws IllegalArgumentException when the column is absent, rather than reading index -1.
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    private String getStringColumn(@NonNull Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Returns an empty list when the query yields no cursor. If a row fails partway through, the
     * error is logged and the rows read before it are still returned.
     */
    private List<ParaComponent> queryComponentList(@NonNull Context context, String selection) {
        List<ParaComponent> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            Optional<Cursor> cursorOptional = ParaDatabase.getInstance().query(null, selection, null, null);
            if (!cursorOptional.isPresent()) {
                return list;
            }
            cursor = cursorOptional.get();
            // Rows are read from the first to the last. An empty cursor skips the loop and leaves
            // the list empty.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ParaComponent fileInfo = readComponent(cursor);
                    list.add(fileInfo);
                    cursor.moveToNext();
                }
            }
        } catch (SecurityException | IllegalArgumentException err) {
            LogUtil.logError("PARA_OUC", "getAllFileInfoListFromDb error: " + err.getMessage());
        } catch (SQLException e) {
            LogUtil.logError("PARA_OUC", "getAllFileInfoListFromDb error");
        } catch (Exception exception) {
            LogUtil.logError("PARA_OUC", "getAllFileInfoListFromDb Exception");
        } finally {
            // The cursor is closed on every path, including the early return and the error
            // branches.
            CommonUtils.closeCursor(cursor, "getAllFileInfoListFromDb close cursor");
        }
        return list;
    }

    /**
     * Wraps the int in quotes after ==. For example, downloadState and 2 give downloadState=='2'.
     */
    private static String buildIntSelection(String fieldName, int value) {
        StringBuilder selectionBuilder = new StringBuilder();
        return selectionBuilder.append(fieldName)
                .append(EQUALS_QUOTE)
                .append(value)
                .append(QUOTE)
                .toString();
    }

    private static String buildArgSelection(String fieldName) {
        // The value is supplied separately through selectionArgs, so it is not written into the
        // SQL text.
        return fieldName + "=?";
    }

    private static List<String> doQueryItemIdList(SQLiteDatabase db) {
        Cursor cursor = null;
        List<String> itemIds = new ArrayList<>();
        try {
            // The type value 15 is bound as a string argument rather than written into the SQL.
            cursor = db.rawQuery(
                    "SELECT item_id FROM versionInfo WHERE version_package_type =?",
                    new String[]{String.valueOf(15)});
            // hasFirst guards the first add. An empty cursor reports isAfterLast right away, so
            // nothing is added, and the loop then advances one row per pass.
            boolean hasFirst = cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                if (hasFirst) {
                    itemIds.add(cursor.getString(0));
                }
                hasFirst = cursor.moveToNext();
            }
        } catch (IllegalArgumentException | SecurityException | SQLException e) {
            LogUtil.logError("PARA_OUC", "queryAllItemList Exception:" + e.getMessage());
            // On a query error, an empty list is returned instead of the ids read so far.
            return Collections.emptyList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database passed in is closed here, so each queryAllItemIds call opens its own
            // handle and cannot reuse it afterwards.
            db.close();

        }
        return itemIds;
    }

    private static Optional<SQLiteDatabase> openVersionDb() {
        SQLiteDatabase db = null;
        try {
            // The path comes from the application held by UpdateServiceHelper, not from a caller's
            // Context. A missing file returns empty without trying to open it.
            File file = UpdateServiceHelper.getApplication().getDatabasePath("versionInfo.db");
            if (!file.exists()) {
                return Optional.empty();
            }
            db = SQLiteDatabase.openDatabase(
                    file.getCanonicalPath(),
                    null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLException | IOException e) {
            LogUtil.logError("PARA_OUC", "getDb error " + e.getMessage());
        }
        // An SQLException or IOException leaves db null, so callers see an empty Optional just as
        // when the file is missing.
        return Optional.ofNullable(db);
    }

    @Nullable
    private ParaComponent queryComponent(@NonNull Context context, String selection) {
        // Used for selections that already hold their value, such as the quoted int form, so no
        // arguments are bound.
        return queryComponent(context, selection, null);
    }

    @Nullable
    private ParaComponent queryComponent(@NonNull Context context, String selection, String[] selectionArgs) {
        LogUtil.logDebug("PARA_OUC", "getFileInfoByFileIdFromDb selectFileId:" + selection);
        Cursor cursor = null;
        ParaComponent fileInfo = null;
        try {
            Optional<Cursor> cursorOptional = ParaDatabase.getInstance().query(null, selection, selectionArgs, null);
            if (!cursorOptional.isPresent()) {
                return null;
            }
            cursor = cursorOptional.get();
            // Only the first matching row is read, even when the selection matches several.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                fileInfo = readComponent(cursor);
                LogUtil.logInfo("PARA_OUC", "UpdatePara fileId:" + fileInfo.getItemId() + ";updateMode:"
                        + fileInfo.getUpdateMode() + ";updatePriority:" + fileInfo.getUpdatePriority() + ";fileSize:"
                        + fileInfo.getFileSize() + ";sha256:" + fileInfo.getHash());
            }
        } catch (IllegalArgumentException err) {
            LogUtil.logError("PARA_OUC", "getFileInfoFromDb error:" + err.getMessage());
        } catch (Exception exception) {
            LogUtil.logError("PARA_OUC", "getFileInfoFromDb Exception");
        } finally {
            CommonUtils.closeCursor(cursor, "getFileInfoFromDb close cursor");
        }
        return fileInfo;
    }

    /**
     * 从versionInfo库中查询version_package_type为15的item Id
     * @return item Id列表
     */
    public static List<String> queryAllItemIds() {
        // An absent or unopenable versionInfo.db gives an empty list. Otherwise the opened
        // database is queried and then closed by doQueryItemIdList.
        Optional<SQLiteDatabase> optionalDb = openVersionDb();
        if (!optionalDb.isPresent()) {
            return Collections.emptyList();
        }
        SQLiteDatabase versionInfDb = optionalDb.get();
        return doQueryItemIdList(versionInfDb);
    }
}
