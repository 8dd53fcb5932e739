/*
 * Reads firmware rows from the firmware content URI and converts each row into a FirmwareFile
 * through readFirmware. The list queries return every matching row: all rows, rows matching a
 * where clause built from ContentValues, or rows matching a raw selection. Their result is empty
 * when the cursor is null and possibly partial when a security or SQL error is caught. The
 * single-row queries read only the first row, and they report "nothing found" differently.
 * queryFirstByCondition and queryFirstByWhere return a new blank FirmwareFile, while queryFirst
 * and queryById return null. Every method closes its cursor in finally.
 */
package com.hihonor.accessory.provider.operation;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.accessory.provider.model.AccessoryContract;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 固件表的查询操作。
 */
public class FirmwareOperator extends BaseProviderOperation {
    public FirmwareOperator(@NonNull Context context) {
        super(context);
    }

    @Override
    public Uri getUri() {
        return AccessoryContract.FirmwareColumns.CONTENT_URI;
    }

    /**
     * 查询固件文件集合
     *
     * @param values
     *            查询条件
     * @param orderBy
     *            排序方式
     * @return 固件文件
     */
    public List<FirmwareFile> queryByCondition(@NonNull ContentValues values, String orderBy) {
        // 32 is just the starting capacity of the list.
        List<FirmwareFile> results = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            // The built clause goes in without selection arguments, and orderBy is passed through
            // unchanged.
            cursor = query(AccessoryContract.FirmwareColumns.CONTENT_URI, null, buildWhereClause(values),
                null, orderBy);
            if (Objects.isNull(cursor)) {
                return results;
            }
            // An empty cursor leaves isAfterLast true after moveToFirst, so no row is read and an
            // empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FirmwareFile tmp = readFirmware(cursor);
                results.add(tmp);
                cursor.moveToNext();
            }
        } catch (SecurityException e) {
            // Errors are logged and swallowed, and any rows already added are still returned.
            OucLog.e("ACC_OUC", "queryByCondition exception");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return results;
    }

    /**
     * 查询符合条件的第一个记录
     *
     * @param values
     *            查询条件
     * @param orderBy
     *            排序方式
     * @return 固件数据封装类
     */
    public FirmwareFile queryFirstByCondition(@NonNull ContentValues values, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = query(AccessoryContract.FirmwareColumns.CONTENT_URI,
                null, buildWhereClause(values), null, orderBy);
            // A fresh cursor sits before the first row, where isAfterLast is true only if the
            // cursor has no rows. This check therefore catches an empty result before moveToFirst:
            // zero matches gives a blank object, and three matches reads only the first.
            if (Objects.isNull(cursor) || cursor.isAfterLast()) {
                OucLog.e("ACC_OUC", "queryFirstByCondition cursor is null");
                // Returns a new object rather than null, and the fallback at the end returns the
                // same kind of object after a caught error.
                return new FirmwareFile();
            }
            cursor.moveToFirst();

            // Returning inside try still runs finally, so the cursor is closed after readFirmware
            // has copied the row.
            return readFirmware(cursor);
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "queryFirstByCondition exception");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryFirstByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return new FirmwareFile();
    }

    /**
     * Works like queryFirstByCondition, but the filter is a raw selection whose '?' placeholders
     * are filled from selectionArgs; the log text is shared with queryFirstByCondition.
     */
    public FirmwareFile queryFirstByWhere(String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = query(AccessoryContract.FirmwareColumns.CONTENT_URI,
                null, selection, selectionArgs, orderBy);
            if (Objects.isNull(cursor) || cursor.isAfterLast()) {
                OucLog.e("ACC_OUC", "queryFirstByCondition cursor is null");
                return new FirmwareFile();
            }
            cursor.moveToFirst();

            return readFirmware(cursor);
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "queryFirstByCondition exception");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryFirstByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return new FirmwareFile();
    }

    /**
     * Returns every row with no filter and no sort order, or an empty list when the cursor is
     * null.
     */
    public List<FirmwareFile> queryAll() {
        List<FirmwareFile> results = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            cursor = query(AccessoryContract.FirmwareColumns.CONTENT_URI, null, null, null, null);
            if (Objects.isNull(cursor)) {
                return results;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FirmwareFile tmp = readFirmware(cursor);
                results.add(tmp);
                cursor.moveToNext();
            }
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "query all firmwares exception");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "query all firmwares error");
        } finally {
            closeCursor(cursor);
        }
        return results;
    }

    /**
     * Passes the raw selection, its arguments and orderBy straight to the query and collects every
     * row.
     */
    public List<FirmwareFile> queryByWhere(String selection, String[] selectionArgs, String orderBy) {
        List<FirmwareFile> results = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            cursor = query(AccessoryContract.FirmwareColumns.CONTENT_URI, null, selection, selectionArgs,
                orderBy);
            if (Objects.isNull(cursor)) {
                return results;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                FirmwareFile tmp = readFirmware(cursor);
                results.add(tmp);
                cursor.moveToNext();
            }
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "queryByCondition exception");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return results;
    }

    /**
     * 查询第一条固件记录
     *
     * @return 固件记录
     */
    @Nullable
    public FirmwareFile queryFirst() {
        Cursor cursor = null;
        try {
            cursor = query(AccessoryContract.FirmwareColumns.CONTENT_URI, null, null, null, null);
            // Unlike queryFirstByCondition, an absent or empty cursor gives null here, so callers
            // must null-check.
            if (Objects.isNull(cursor) || cursor.isAfterLast()) {
                return null;
            }
            cursor.moveToFirst();
            return readFirmware(cursor);
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "queryFirst exception");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryFirst error");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 通过id查询固件记录
     *
     * @param id
     *            id-查询条件
     * @return 固件记录
     */
    @Nullable
    public FirmwareFile queryById(int id) {
        OucLog.k("ACC_OUC", "FirmwaresTableOperator.queryById, id = " + id);
        Cursor cursor = null;
        try {
            // Appends id as the last path segment, so id 7 gives the content URI followed by /7.
            // The row is chosen by the URI itself, and no selection is passed.
            Uri uri = ContentUris.withAppendedId(AccessoryContract.FirmwareColumns.CONTENT_URI, id);
            cursor = query(uri, null, null, null, null);
            if (Objects.isNull(cursor) || cursor.isAfterLast()) {
                return null;
            }
            cursor.moveToFirst();
            return readFirmware(cursor);
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "queryById exception");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryById error");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Copies the current row into a new FirmwareFile. getColumnIndexOrThrow throws
     * IllegalArgumentException for a missing column, which the callers' SecurityException and
     * SQLException handlers do not catch, so it reaches their callers. Each column goes to the
     * setter on the same statement, whatever the names suggest: fw_name fills setVersion,
     * fw_version fills setChecksum and _id fills setErrorCode.
     */
    private FirmwareFile readFirmware(Cursor cursor) {
        FirmwareFile firmware = new FirmwareFile();
        firmware.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("fw_name")));
        firmware.setChecksum(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_version")));
        firmware.setReleaseNote(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_version_id")));
        firmware.setChannel(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_create_time")));
        firmware.setFilePath(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_operation")));
        firmware.setLanguage(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_hash")));
        // fw_size is read as a long, so sizes beyond the int range are kept.
        firmware.setFileSize(
            cursor.getLong(cursor.getColumnIndexOrThrow("fw_size")));
        firmware.setRegion(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_download_url")));
        firmware.setSourceTag(
            cursor.getString(cursor.getColumnIndexOrThrow("extends1")));
        firmware.setStatus(
            cursor.getInt(cursor.getColumnIndexOrThrow("fw_state")));
        firmware.setPriority(
            cursor.getInt(cursor.getColumnIndexOrThrow("fw_download_progress")));
        firmware.setOrder(
            cursor.getInt(cursor.getColumnIndexOrThrow("fw_install_progress")));
        firmware.setErrorCode(
            cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        firmware.setMd5(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_description")));
        firmware.setLocalPath(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_src_path")));
        firmware.setMirrorUrl(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_dst_path")));
        firmware.setModel(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_fileName")));
        firmware.setDescription(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_storePath")));
        firmware.setFeature(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_feature")));
        firmware.setSignature(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_version_type")));
        // Any positive auto_update value becomes true: 1 gives true, while 0 or a negative value
        // gives false.
        firmware.setSelected(cursor.getInt(
            cursor.getColumnIndexOrThrow("auto_update")) > 0);
        firmware.setTipText(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_changelog_hash")));
        firmware.setExtraInfo(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_changelog_size")));
        firmware.setDisplayName(
            cursor.getString(cursor.getColumnIndexOrThrow("fw_changelog_url")));
        firmware.setRetryCount(
            cursor.getInt(cursor.getColumnIndexOrThrow("task_id")));
        firmware.setFileName(
            cursor.getString(cursor.getColumnIndexOrThrow("device_mac")));
        firmware.setDownloadUrl(
            cursor.getString(cursor.getColumnIndexOrThrow("device_id")));
        // ota_mode follows the same rule, where only a value above zero sets forced.
        firmware.setForced(cursor.getInt(
            cursor.getColumnIndexOrThrow("ota_mode")) > 0);
        // extends2 is stored as text, and StringUtils.parseLongOrDefault converts it to a long
        // before it is set as the last check time.
        String extend2 =
            cursor.getString(cursor.getColumnIndexOrThrow("extends2"));
        long lastCheckTime = StringUtils.parseLongOrDefault(extend2);
        firmware.setLastCheckTime(lastCheckTime);
        return firmware;
    }
}
