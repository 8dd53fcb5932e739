/*
 * Static data-access helpers that map NewVersionPlugin objects to rows of the plugin table through
 * the PluginDatabase singleton. Writes are built by buildContentValues, which also derives the
 * download and changelog URLs; every read goes through readPlugin on the cursor's current row.
 * Lookups by several values build a "column IN (?,?,...)" selection with one bound placeholder per
 * value. insertOrUpdate tries an update by item id and falls back to an insert, skipping plugins
 * whose stored version has a non-zero status, then reads the rows back. Each query method closes
 * its cursor on both the normal and the exception path.
 */
package com.hihonor.pluginupdateservice.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.constant.PluginConstants.Columns;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class PluginRecordDao {

    /**
     * An empty or null column value gives a default object. Otherwise the JSON is parsed, and the
     * caller still checks the result for null.
     */
    private static BlAdditionalInfo parseAdditionalInfo(String value){
        if (TextUtils.isEmpty(value)) {
            return new BlAdditionalInfo();
        } else {
            return JsonUtils.fromJson(value, BlAdditionalInfo.class);
        }
    }

    /**
     * Fills a plugin from the cursor's current row without moving it. getColumnIndexOrThrow throws
     * if a column is absent, so the cursor must come from a query with a null projection (all
     * columns), as every caller here uses.
     */
    private static NewVersionPlugin readPlugin(Cursor cursor){
        NewVersionPlugin plugin = new NewVersionPlugin();
        plugin.setVersionId(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.VERSION_ID.getValue())));
        plugin.setStatus(cursor
                .getInt(cursor.getColumnIndexOrThrow(Columns.VERSION_STATUS.getValue())));
        plugin.setDataDownloadUrl(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.DATA_DOWNLOAD_URL.getValue())));

        plugin.setDataDispatchDownloadUrl(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.DATA_DISPATCH_DOWNLOAD_URL.getValue())));

        plugin.setFileName(cursor
                .getString(cursor.getColumnIndexOrThrow(Columns.FILE_NAME.getValue())));
        plugin.setHash(cursor
                .getString(cursor.getColumnIndexOrThrow(Columns.HASH.getValue())));
        plugin.setStorePath(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.STORE_PATH.getValue())));
        plugin.setHighRuleAttr(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.HIGH_RULE_ATTR.getValue())));
        plugin.setLowRuleAttr(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.LOW_RULE_ATTR.getValue())));
        plugin.setDownloadSize(cursor.getLong(
                cursor.getColumnIndexOrThrow(Columns.DOWNLOAD_SIZE.getValue())));
        plugin.setChangelogUrl(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.CHANG_LOG_URL.getValue())));

        plugin.setByteSize(cursor.getLong(
                cursor.getColumnIndexOrThrow(Columns.BYTE_SIZE.getValue())));
        plugin.setPackageName(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.PACKAGE_NAME.getValue())));
        plugin.setPluginName(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.PLUGIN_NAME.getValue())));
        plugin.setPluginVersionCode(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.PLUGIN_VERSION_CODE.getValue())));

        BlAdditionalInfo info = parseAdditionalInfo(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.BL_ADDITIONAL_INFO.getValue())));
        // Additional info is attached only when it parsed and isLegal() accepts it; otherwise the
        // plugin keeps whatever its constructor set.
        if (info != null && info.isLegal()){
            plugin.setBlAdditionalInfo(info);
        }

        plugin.setStartTime(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.START_TIME.getValue())));
        plugin.setPackageType(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.PACKAGE_TYPE.getValue())));
        plugin.setPluginInstallPath(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.PLUGIN_INSTALL_PATH.getValue())));
        plugin.setInstallStep(cursor.getInt(
                cursor.getColumnIndexOrThrow(Columns.INSTALL_STEP.getValue())));
        plugin.setUpdateCostTime(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.UPDATE_COST_TIME.getValue())));
        plugin.setWaitInstallConditionsSessionId(cursor.getString(
                cursor.getColumnIndexOrThrow(Columns.WAIT_INSTALL_CONDITIONS_SESSION_ID.getValue())));
        return plugin;
    }

    /**
     * 按列 IN 删除插件数据
     */
    private static void deleteByColumnIn(Columns column, List<String> values){
        // A null column or an empty or null list returns before any SQL is built, so an empty "IN
        // ()" is never sent.
        if (!SystemInfoUtils.isListNotEmpty(values) || column==null) {
            return;
        }
        String selection = column.getValue() + " IN (";
        StringBuilder sb = new StringBuilder(selection);
        List<String> itemIdList = new ArrayList<>();
        // Adds one placeholder per value and a comma between them, so a list of a, b and c becomes
        // "column IN (?,?,?)" with args [a, b, c].
        for (int index = 0; index < values.size(); index++) {
            sb.append("?");
            itemIdList.add(values.get(index));
            if ((index != values.size() - 1)) {
                sb.append(",");
            }
        }
        sb.append(")");
        // The delete result, including -1 on failure, is discarded.
        PluginDatabase.getInstance().delete(sb.toString(), itemIdList.toArray(new String[0]));
    }

    /**
     *按itemId删除插件数据
     */
    public static void deleteByItemIds(List<String> itemIds){
        // Empty or null input does nothing.
        if (!SystemInfoUtils.isListNotEmpty(itemIds)) {
            return;
        }
        deleteByColumnIn(Columns.ITEM_ID, itemIds);
    }

    public static void deleteByPackageNames(List<String> packageNames){
        if (!SystemInfoUtils.isListNotEmpty(packageNames)) {
            return;
        }
        deleteByColumnIn(Columns.PACKAGE_NAME, packageNames);
    }

    public static void deleteByVersionIds(List<String> versionIds){
        if (!SystemInfoUtils.isListNotEmpty(versionIds)) {
            return;
        }
        deleteByColumnIn(Columns.VERSION_ID, versionIds);
    }

    @NonNull
    private static ContentValues buildContentValues(NewVersionPlugin data) {
        // Builds the row for one plugin. Optional URL columns are left out of the values when
        // their source is empty. On update, a column that is left out keeps its stored value.
        ContentValues values = new ContentValues();
        values.put(Columns.ITEM_ID.getValue(),
                data.getItemId());
        values.put(Columns.VERSION_ID.getValue(),
                data.getVersionId());
        values.put(Columns.VERSION_STATUS.getValue(),
                data.getStatus());
        // Plain concatenation with no separator added: a base of "base/" and a file name of
        // "p.zip" give "base/full/p.zip", so the base supplies any trailing slash.
        String url = data.getUrl() + "full/" + data.getFileName();
        values.put(Columns.DATA_DOWNLOAD_URL.getValue(),
                url);

        // The dispatch URL is derived the same way, but only when a dispatch base exists.
        if (!TextUtils.isEmpty(data.getDispatchUrl())) {
            String dispatchUrl =
                    data.getDispatchUrl() + "full/" + data.getFileName();
            values.put(Columns.DATA_DISPATCH_DOWNLOAD_URL.getValue(),
                    dispatchUrl);
        }

        // The creation time is reset to now on every write, including updates of an existing row.
        values.put(Columns.CREATE_TIME.getValue(),
                System.currentTimeMillis());
        values.put(Columns.FILE_NAME.getValue(),
                data.getFileName());
        values.put(Columns.HASH.getValue(),
                data.getHash());

        values.put(Columns.BYTE_SIZE.getValue(),
                data.getByteSize());
        values.put(Columns.HIGH_RULE_ATTR.getValue(),
                data.getHighRuleAttr());
        values.put(Columns.LOW_RULE_ATTR.getValue(),
                data.getLowRuleAttr());

        // Stored as JSON text and parsed back by parseAdditionalInfo when read.
        values.put(Columns.BL_ADDITIONAL_INFO.getValue(),
                JsonUtils.toJson(data.getBlAdditionalInfo()));
        values.put(Columns.PACKAGE_NAME.getValue(),
                data.getPackageName());
        values.put(Columns.PLUGIN_NAME.getValue(),
                data.getPluginName());
        values.put(Columns.PLUGIN_VERSION_CODE.getValue(),
                data.getPluginVersionCode());

        // The changelog column is set to the base plus "changelog.xml" only when a changelog base
        // is present.
        if (!TextUtils.isEmpty(data.getChangelogUrl())) {
            String url2 = data.getChangelogUrl() + "changelog.xml";
            values.put(Columns.CHANG_LOG_URL.getValue(),
                    url2);
        }
        values.put(Columns.START_TIME.getValue(),
                data.getStartTime());
        values.put(Columns.PACKAGE_TYPE.getValue(),
                data.getPackageType());
        values.put(Columns.PLUGIN_INSTALL_PATH.getValue(),
                data.getPluginInstallPath());
        values.put(Columns.INSTALL_STEP.getValue(),
                data.getInstallStep());
        values.put(Columns.WAIT_INSTALL_CONDITIONS_SESSION_ID.getValue(),
                data.getWaitInstallConditionsSessionId());

        return values;
    }

    /**
     * 数据库插入数据
     *
     */
    public static List<NewVersionPlugin> insertOrUpdate(List<NewVersionPlugin> dataList) {
        // Null or empty input returns an empty list without touching the database. Otherwise the
        // result is a fresh read of the rows for the item ids of all non-null inputs, including
        // plugins skipped below.
        List<NewVersionPlugin> newVersionPlugins = new ArrayList<>();
        if (!SystemInfoUtils.isListNotEmpty(dataList)) {
            LogUtil.logWarn("Plugin_OUC", "dataList is null");
            return newVersionPlugins;
        }

        for (NewVersionPlugin data: dataList) {
            if (data == null) {
                LogUtil.logWarn("Plugin_OUC", "data is null");
                continue;
            }
            // A plugin whose stored row with the same version id has a non-zero status is left
            // unwritten, so its stored state is not overwritten.
            if (isInUpdate(data)) {
                LogUtil.logWarn("Plugin_OUC", "insertOrUpdateInitComponent:Plugin In update not update db");
                continue;
            }
            ContentValues value = buildContentValues(data);
            // Rows are matched by item id, so a plugin with a new version id replaces the row for
            // the same item.
            String whereClause = Columns.ITEM_ID.getValue() + "=?";
            String[] bindArgs = new String[]{
                    data.getItemId()
            };
            int update = -1;
            long insert = -1;
            update = PluginDatabase.getInstance().update(value, whereClause, bindArgs);
            // update gives 0 when no row has this item id and -1 when the database is unavailable
            // or the call threw; both cases fall back to an insert.
            if (update <= 0) {
                insert = PluginDatabase.getInstance().insert(value);
                if (insert < 0) {
                    LogUtil.logInfo("Plugin_OUC", "insertOrUpdateInitComponent error");
                }
            }
            // Logs whenever either step reached the database. For example, update=0 and insert=-1
            // still logs, after the error line above.
            if (update >= 0 || insert >= 0) {
                LogUtil.logInfo("Plugin_OUC", "update result=" + update
                        + ", insert result=" + insert + ", itemId=" + data.getItemId() +
                        ", versionCode=" + data.getPluginVersionCode());
            }
        }

        // The input list may contain nulls, which were skipped above and are filtered out here
        // before mapping.
        return queryByItemIds(dataList.stream()
                .filter(pluginInfo -> pluginInfo != null)
                .map(pluginInfo -> pluginInfo.getItemId())
                .collect(Collectors.toList()));
    }

    /**
     * Looks up the first stored row with the same version id. A missing row means not updating;
     * otherwise the answer is that row's status check.
     */
    private static boolean isInUpdate(NewVersionPlugin data) {
        if (data == null) {
            return false;
        }
        Optional<NewVersionPlugin> dataOptional = queryByVersionId(data.getVersionId());
        if (dataOptional.isPresent()) {
            return dataOptional
                    .map(plugin -> isUpdatingStatus(plugin)).get();
        }

        return false;
    }

    private static Boolean isUpdatingStatus(NewVersionPlugin plugin) {
        // Status 0 counts as idle; any other value counts as an update in progress.
        return plugin.getStatus() != 0;
    }

    /**
     * queryAllNewVersion
     */
    public static List<NewVersionPlugin> queryAll() {
        List<NewVersionPlugin> plugins = new ArrayList<>();
        // A null projection, selection and sort order read every column of every row, in the order
        // SQLite returns them.
        Cursor cursor =
                PluginDatabase.getInstance().query(
                null, null, null, null);
        if (cursor != null) {
            try {
                try {
                    if (cursor.getCount() > 0) {
                        LogUtil.logInfo("Plugin_OUC", "queryAllNewVersion getCount:"
                                + cursor.getCount());
                        // isMove guards readPlugin, so a row is read only after a successful move;
                        // moveToNext past the last row ends the loop through isAfterLast.
                        boolean isMove = cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            if (isMove) {
                                plugins.add(readPlugin(cursor));
                            }
                            isMove = cursor.moveToNext();
                        }
                    }
                } catch (SQLException exception) {
                    LogUtil.logError("Plugin_OUC", "queryAllNewVersion SQLException");
                }
            } catch (Throwable e) {
                // Any other throwable closes the cursor before being rethrown; the normal path
                // closes it just before returning.
                SystemInfoUtils.closeCursor(cursor, "queryAllNewVersion close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "queryAllNewVersion close cursor");
        return plugins;
    }

    /**
     * 按列 IN 查询插件数据
     */
    @Nullable
    private static Cursor queryByColumnIn(Columns column, List<String> values) {
        // Returns null for empty input, which the callers turn into an empty list. Unlike
        // deleteByColumnIn, column is not null-checked; every caller passes a constant.
        if (values == null || values.size() == 0) {
            return null;
        }

        String[] selectionArgs = new String[values.size()];

        StringBuilder sb = new StringBuilder(column.getValue() + " IN (");
        // Fills the args array in step with the placeholders, so versionIds [v1, v2] give "column
        // IN (?,?)" with args [v1, v2].
        for (int index = 0; index < values.size(); index++) {
            selectionArgs[index] = values.get(index);
            sb.append("?");
            if ((index != values.size() - 1)) {
                sb.append(",");
            }

        }
        sb.append(")");
        return PluginDatabase.getInstance().query(
                null, sb.toString(), selectionArgs, null);
    }

    /**
     * 按VersionId查询
     *
     */
    public static Optional<NewVersionPlugin> queryByVersionId(String versionId) {
        // Only the first matching row is used when several rows share the version id. No row, or
        // an unavailable database, gives an empty Optional.
        String selection = Columns.VERSION_ID.getValue() + "=?";
        String[] selectionArgs = new String[]{
                versionId
        };
        Cursor cursor = PluginDatabase.getInstance().query(
                null, selection, selectionArgs, null);
        Optional<NewVersionPlugin> result = Optional.empty();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    LogUtil.logInfo("Plugin_OUC", "queryNewVersionPluginByVersionId getCount:"
                            + cursor.getCount());
                    // getCount() > 0 guarantees moveToFirst lands on a row before readPlugin reads
                    // it.
                    cursor.moveToFirst();
                    result = Optional.of(readPlugin(cursor));
                }
            } catch (Throwable e) {
                SystemInfoUtils.closeCursor(cursor, "queryNewVersionPluginByVersionId close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "queryNewVersionPluginByVersionId close cursor");
        return result;
    }

    /**
     * 查询插件数据,按itemId
     */
    public static List<NewVersionPlugin> queryByItemIds(List<String> itemIds) {
        // Returns one plugin per stored row whose item id is in the list, in SQLite's order rather
        // than the input order. Ids with no row are simply absent.
        List<NewVersionPlugin> dataList = new ArrayList<>();

        Cursor cursor = queryByColumnIn(Columns.ITEM_ID, itemIds);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    LogUtil.logInfo("Plugin_OUC", "queryPluginByItemId getCount:"
                            + cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        dataList.add(readPlugin(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Throwable e) {
                SystemInfoUtils.closeCursor(cursor, "queryPluginByItemId close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "queryPluginByItemId close cursor");
        return dataList;
    }

    /**
     * 查询插件数据,按包名
     */
    public static List<NewVersionPlugin> queryByPackageNames(List<String> packageNames) {
        // Same read loop as queryByItemIds, keyed by package name. Several rows may share a
        // package name, and all of them are returned.
        List<NewVersionPlugin> dataList = new ArrayList<>();

        Cursor cursor = queryByColumnIn(Columns.PACKAGE_NAME, packageNames);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    LogUtil.logInfo("Plugin_OUC", "queryPluginByPackageName getCount:"
                            + cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        dataList.add(readPlugin(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Throwable e) {
                SystemInfoUtils.closeCursor(cursor, "queryPluginByPackageName close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "queryPluginByPackageName close cursor");
        return dataList;
    }

    /**
     * 查询插件数据,按versionId
     */
    public static List<NewVersionPlugin> queryByVersionIds(List<String> versionIds) {
        // Same read loop keyed by version id, for many ids at once; an empty or null list gives an
        // empty result.
        List<NewVersionPlugin> plugins = new ArrayList<NewVersionPlugin>();

        Cursor cursor = queryByColumnIn(Columns.VERSION_ID, versionIds);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    LogUtil.logInfo("Plugin_OUC", "queryPluginByVersionId getCount:"
                            + cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        plugins.add(readPlugin(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Throwable e) {
                SystemInfoUtils.closeCursor(cursor, "queryPluginByVersionId close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "queryPluginByVersionId close cursor");
        return plugins;
    }

    public static List<NewVersionPlugin> queryByWhere(String selection, String[] selectionArgs) {
        // The selection is passed through unchanged, with selectionArgs bound to its "?"
        // placeholders; a null selection returns every row.
        Cursor cursor = PluginDatabase.getInstance().query(
                null, selection, selectionArgs, null);

        List<NewVersionPlugin> data = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    LogUtil.logInfo("Plugin_OUC", "queryPluginByWhereContentValues getCount:"
                            + cursor.getCount());
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        data.add(readPlugin(cursor));
                        cursor.moveToNext();
                    }
                }
            } catch (Throwable e) {
                SystemInfoUtils.closeCursor(cursor, "queryPluginByWhereContentValues close cursor");
                throw e;
            }
        }
        SystemInfoUtils.closeCursor(cursor, "queryPluginByWhereContentValues close cursor");
        return data;
    }

    /**
     * 更新升级耗时
     *
     */
    public static void updateCostTime(String versionId,String updateCostTime) {
        // The cost time is stored as given, as text, on every row with this version id.
        ContentValues values = new ContentValues();
        values.put(Columns.UPDATE_COST_TIME.getValue(), updateCostTime);
        updateByVersionId(values, versionId);
    }

    /**
     * 按版本Id update
     *
     */
    public static void updateByVersionId(ContentValues values, String versionId) {
        // Updates every row with this version id; the result count, or -1 on failure, is
        // discarded.
        String selection = Columns.VERSION_ID.getValue() + "=?";
        String[] selectionArgs = new String[]{
                versionId
        };
        PluginDatabase.getInstance().update(values, selection, selectionArgs);
    }

    /**
     * 按版本ID批量更新数据
     *
     */
    public static void updateByVersionIds(ContentValues values, List<String> versionIds) {
        if (!SystemInfoUtils.isListNotEmpty(versionIds)) {
            return;
        }
        // Uses the same IN construction as queryByColumnIn, so [v1, v2, v3] give "column IN
        // (?,?,?)"; the values are applied to every matching row and the result is discarded.
        String[] selectionArgs = new String[versionIds.size()];
        StringBuilder versionStrBuild = new StringBuilder(Columns.VERSION_ID.getValue() + " IN (");
        for (int index = 0; index < versionIds.size(); index++) {
            selectionArgs[index] = versionIds.get(index);
            versionStrBuild.append("?");
            if ((index != versionIds.size() - 1)) {
                versionStrBuild.append(",");
            }
        }
        versionStrBuild.append(")");
        PluginDatabase.getInstance().update(values, versionStrBuild.toString(), selectionArgs);
    }

}
