/*
 * Maps rows of the firmware table from DownloadContract.FirmwareColumns to UpgradeRecord objects
 * and back. Every query method runs the inherited query, positions the cursor, converts rows with
 * readFirmware and closes the cursor through closeCursor in a finally block. The list variants
 * return all rows read; the first variants return one row or null. toContentValues builds values
 * for writes and insertBatch bulk-inserts several of them, while getContentUri points the
 * inherited delete, update and id helpers at the same table. queryOldAll alone reads
 * ALT_CONTENT_URI, with the same row mapping.
 */
package com.hihonor.android.tallavex.dbcache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import bean.UpgradeRecord;
import app.update.blverify.BlVerifyInfo;

import com.hihonor.android.tallavex.adapter.JsonHelper;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FirmwaresTableOperator extends BaseTableOperator {

    public FirmwaresTableOperator(Context context) {
        super(context);
    }

    /**
     * Reads the current row by column name with getColumnIndexOrThrow, so a cursor missing any of
     * these columns throws IllegalArgumentException. None of the query methods here catch that
     * exception. Several values are stored as text in the extends columns and decoded below.
     */
    private UpgradeRecord readFirmware(Cursor cursor) {
        UpgradeRecord record = new UpgradeRecord();
        record.setName(cursor.getString(cursor.getColumnIndexOrThrow("fw_name")));
        record.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("fw_version")));
        record.setVersionId(cursor.getString(cursor.getColumnIndexOrThrow("fw_version_id")));
        record.setCreateTime(cursor.getString(cursor.getColumnIndexOrThrow("fw_createTime")));
        record.setOperation(cursor.getString(cursor.getColumnIndexOrThrow("fw_operation")));
        record.setMd5(cursor.getString(cursor.getColumnIndexOrThrow("fw_md5")));
        record.setVabCowSize(cursor.getLong(cursor.getColumnIndexOrThrow("fw_vab_cow_size")));
        record.setVabCompressCowSize(cursor.getLong(cursor.getColumnIndexOrThrow("fw_vab_compress_cow_size")));
        record.setVabPayloadOffset(cursor.getLong(cursor.getColumnIndexOrThrow("fw_vab_payload_offset")));
        record.setVabFileHash(cursor.getString(cursor.getColumnIndexOrThrow("fw_vab_file_hash")));
        record.setVabFileSize(cursor.getLong(cursor.getColumnIndexOrThrow("fw_vab_file_size")));
        record.setVabMetadataHash(cursor.getString(cursor.getColumnIndexOrThrow("fw_vab_metadata_hash")));
        record.setVabMetadataSize(cursor.getInt(cursor.getColumnIndexOrThrow("fw_vab_metadata_size")));
        record.setVabPowerWash(cursor.getInt(cursor.getColumnIndexOrThrow("fw_vab_power_wash")));
        record.setVabSwitchSlotOnReboot(cursor.getInt(cursor.getColumnIndexOrThrow("fw_vab_switch_slot_on_reboot")));
        record.setVabRunPostInstall(cursor.getInt(cursor.getColumnIndexOrThrow("fw_vab_run_post_install")));
        record.setByteSize(cursor.getLong(cursor.getColumnIndexOrThrow("fw_byte_size")));
        record.setSize(cursor.getString(cursor.getColumnIndexOrThrow("fw_size")));
        record.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("fw_download_url")));
        record.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("fw_url")));
        record.setState(cursor.getInt(cursor.getColumnIndexOrThrow("fw_state")));
        record.setUpdateProgress(cursor.getInt(cursor.getColumnIndexOrThrow("fw_update_progress")));
        record.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        record.setPackageType(cursor.getInt(cursor.getColumnIndexOrThrow("fw_package_type")));
        record.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("fw_description")));
        record.setSpath(cursor.getString(cursor.getColumnIndexOrThrow("fw_spath")));
        record.setDpath(cursor.getString(cursor.getColumnIndexOrThrow("fw_dpath")));
        record.setStorePath(cursor.getString(cursor.getColumnIndexOrThrow("fw_storePath")));
        record.setFeature(cursor.getString(cursor.getColumnIndexOrThrow("fw_feature")));
        record.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("package_name")));
        record.setPackage(cursor.getString(cursor.getColumnIndexOrThrow("package")));
        record.setPackageVersion(cursor.getString(cursor.getColumnIndexOrThrow("package_version")));
        record.setPackageSignature(cursor.getString(cursor.getColumnIndexOrThrow("package_signature")));
        record.setShaInfo(cursor.getString(cursor.getColumnIndexOrThrow("sha_info")));
        record.setSubPath(cursor.getString(cursor.getColumnIndexOrThrow("sub_path")));
        record.setFileType(cursor.getString(cursor.getColumnIndexOrThrow("file_type")));
        record.setSubPackageType(cursor.getInt(cursor.getColumnIndexOrThrow("sub_package_type")));
        record.setShaSrcInfo(cursor.getString(cursor.getColumnIndexOrThrow("sha_src_info")));
        record.setShaDstInfo(cursor.getString(cursor.getColumnIndexOrThrow("sha_dst_info")));
        record.setDstSize(cursor.getLong(cursor.getColumnIndexOrThrow("dst_size")));
        record.setUnzipSize(cursor.getLong(cursor.getColumnIndexOrThrow("unzip_size")));
        record.setExtends1(cursor.getString(cursor.getColumnIndexOrThrow("extends1")));
        // extends2 holds BlVerifyInfo as JSON. An empty or null value, a parse that returns null,
        // or an object failing isFieldsLegal all leave the record's BlVerifyInfo unset.
        String blVerifyStr = cursor.getString(cursor.getColumnIndexOrThrow("extends2"));
        if (!TextUtils.isEmpty(blVerifyStr)) {
            JsonHelper jsonHelper = new JsonHelper();
            BlVerifyInfo blVerifyInfo = jsonHelper.fromJson2(blVerifyStr, BlVerifyInfo.class);
            if (null != blVerifyInfo && blVerifyInfo.isFieldsLegal()) {
                record.setBlVerifyInfo(blVerifyInfo);
            }
        }
        record.setVabCowCompressExpectType(cursor.getInt(cursor.getColumnIndexOrThrow("fw_vab_cow_compress_expect_type")));
        record.setOtaDemoAlwaysDelay(cursor.getInt(cursor.getColumnIndexOrThrow("ota_demo_always_delay")));
        record.setBatteryDownloadThreshold(cursor.getInt(cursor.getColumnIndexOrThrow("batteryDownloadThreshold")));
        record.setBatteryInstallThreshold(cursor.getInt(cursor.getColumnIndexOrThrow("batteryInstallThreshold")));
        // extends3 stores the BwBoost flag as text. Only the exact string true sets it, so null,
        // empty, TRUE or 1 all read as false.
        String bwBoostFlag = cursor.getString(cursor.getColumnIndexOrThrow("extends3"));
        record.setBwBoost(TextUtils.equals(bwBoostFlag, "true"));
        // extends4 and extends5 are stored as text and converted to longs by
        // StringUtils.parseLong.
        record.setExtends4(StringUtils.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("extends4"))));
        record.setExtends5(StringUtils.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("extends5"))));
        record.setExtends6(cursor.getString(cursor.getColumnIndexOrThrow("extends6")));
        return record;
    }

    @Nullable
    public ContentValues toContentValues(@Nullable UpgradeRecord upgradeRecord) {
        // A null record gives null rather than an empty set of values.
        if (upgradeRecord == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        // The row id is included, so an insert with these values sets _id explicitly. Only the
        // columns put below are written. The fw_vab_* columns, fw_update_progress,
        // ota_demo_always_delay, the two battery thresholds and extends2 to extends6 are absent,
        // although readFirmware reads them, so an update built from these values leaves those
        // columns as they are.
        values.put("_id", upgradeRecord.getId());
        values.put("fw_name", upgradeRecord.getName());
        values.put("fw_version", upgradeRecord.getVersion());
        values.put("fw_version_id", upgradeRecord.getVersionId());
        values.put("fw_description", upgradeRecord.getDescription());
        values.put("fw_createTime", upgradeRecord.getCreateTime());
        values.put("fw_spath", upgradeRecord.getSpath());
        values.put("fw_dpath", upgradeRecord.getDpath());
        values.put("fw_operation", upgradeRecord.getOperation());
        values.put("fw_md5", upgradeRecord.getMd5());
        values.put("fw_size", upgradeRecord.getSize());
        values.put("fw_byte_size", upgradeRecord.getByteSize());
        values.put("fw_state", upgradeRecord.getState());
        values.put("fw_download_url", upgradeRecord.getDownloadUrl());
        values.put("fw_url", upgradeRecord.getUrl());
        values.put("fw_storePath", upgradeRecord.getStorePath());
        values.put("fw_feature", upgradeRecord.getFeature());
        values.put("fw_package_type", upgradeRecord.getPackageType());
        values.put("package_name", upgradeRecord.getPackageName());
        values.put("package", upgradeRecord.getPackage());
        values.put("package_version", upgradeRecord.getPackageVersion());
        values.put("package_signature", upgradeRecord.getPackageSignature());
        values.put("sha_info", upgradeRecord.getShaInfo());
        values.put("sub_path", upgradeRecord.getSubPath());
        values.put("file_type", upgradeRecord.getFileType());
        values.put("sub_package_type", upgradeRecord.getSubPackageType());
        values.put("sha_src_info", upgradeRecord.getShaSrcInfo());
        values.put("sha_dst_info", upgradeRecord.getShaDstInfo());
        values.put("dst_size", upgradeRecord.getDstSize());
        values.put("unzip_size", upgradeRecord.getUnzipSize());
        values.put("extends1", upgradeRecord.getExtends1());
        return values;
    }

    public List<UpgradeRecord> queryAll() {
        List<UpgradeRecord> result = new ArrayList<>(32);
        // Declared outside the try so the finally block can close whatever query returned,
        // including null.
        Cursor cursor = null;
        try {
            cursor = query(DownloadContract.FirmwareColumns.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UpgradeRecord record = readFirmware(cursor);
                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (SecurityException e) {
            // SecurityException and SQLException are logged and swallowed. Rows read before the
            // failure stay in the returned list, so an empty list can mean either no rows or a
            // failed query.
            OucLog.error("TallaVex", "query all firmwares exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "query all firmwares error");
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public List<UpgradeRecord> queryByValues(ContentValues where, String orderBy) {
        List<UpgradeRecord> result = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            // The map becomes an inline equality clause, so no selection arguments are passed. A
            // null or empty map gives a null clause, making this the same call as queryAll apart
            // from orderBy.
            String whereStr = buildWhereClause(where);
            cursor = query(DownloadContract.FirmwareColumns.CONTENT_URI, null, whereStr, null, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UpgradeRecord record = readFirmware(cursor);
                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "queryByCondition exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "queryByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public List<UpgradeRecord> queryByCondition(String selection, String[] selectionArgs, String orderBy) {
        List<UpgradeRecord> result = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            // The caller's selection and selectionArgs go to the provider unchanged, with rows
            // returned in orderBy order.
            cursor = query(DownloadContract.FirmwareColumns.CONTENT_URI, null, selection, selectionArgs, orderBy);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UpgradeRecord record = readFirmware(cursor);
                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "queryByCondition exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "queryByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    public void insertBatch(ContentValues[] cv) {
        // All rows go to the table URI in one bulkInsert call. The inserted-row count the resolver
        // returns is discarded, so the caller cannot check how many rows were stored.
        context.getContentResolver().bulkInsert(getContentUri(), cv);
    }

    @Nullable
    public UpgradeRecord queryFirst() {
        Cursor cursor = null;
        try {
            // No sort order is given, so which row counts as first is up to the provider.
            cursor = query(DownloadContract.FirmwareColumns.CONTENT_URI, null, null, null, null);
            // A freshly returned cursor sits before its first row and reports isAfterLast only
            // when it has no rows. An empty result therefore falls through to null; otherwise
            // moveToFirst positions the cursor and one row is mapped.
            if (cursor != null && !cursor.isAfterLast()) {
                cursor.moveToFirst();
                // The return value is computed before the finally block closes the cursor.
                return readFirmware(cursor);
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "queryFirst exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "queryFirst error");
        } finally {
            closeCursor(cursor);
        }
        // null covers no rows, a null cursor and a caught failure alike.
        return null;
    }

    /**
     * 通过Map条件查询并返回第一个查询到的记录
     *
     * @param where   查询条件
     * @param orderBy 排序
     * @return 查询到的第一个记录
     */
    @Nullable
    public UpgradeRecord queryFirstByValues(ContentValues where, String orderBy) {
        Cursor cursor = null;
        try {
            // Builds the clause the same way as queryByValues. The row returned is the first one
            // under orderBy.
            String whereStr = buildWhereClause(where);
            cursor = query(DownloadContract.FirmwareColumns.CONTENT_URI, null, whereStr, null, orderBy);
            if (cursor != null && !cursor.isAfterLast()) {
                cursor.moveToFirst();
                return readFirmware(cursor);
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "queryFirstByCondition exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "queryFirstByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 通过条件查询并返回第一个查询到的记录
     *
     * @param selection     查询条件（where字句）
     * @param selectionArgs 参数
     * @param orderBy       排序
     * @return 查询到的第一个记录
     */
    @Nullable
    public UpgradeRecord queryFirstByCondition(String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = query(DownloadContract.FirmwareColumns.CONTENT_URI, null, selection, selectionArgs, orderBy);
            // Same empty-cursor check as queryFirst. With a null orderBy, the first row is
            // whichever the provider returns first.
            if (cursor != null && !cursor.isAfterLast()) {
                cursor.moveToFirst();
                return readFirmware(cursor);
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "queryFirstByCondition exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "queryFirstByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * 查询表中id对应的表记录
     *
     * @param id id
     * @return id对应的表记录
     */
    @Nullable
    public UpgradeRecord queryById(int id) {
        Cursor cursor = null;
        // The id is logged before the query, so the lookup appears in the log even if it then
        // fails.
        OucLog.info("TallaVex", "FirmwaresTableOperator.queryById:" + id);
        try {
            // The id becomes the last path segment of the table URI, so no selection is passed and
            // the provider picks the row. If the provider returns no row, null is returned.
            Uri uri = ContentUris.withAppendedId(DownloadContract.FirmwareColumns.CONTENT_URI, id);
            cursor = query(uri, null, null, null, null);
            if (cursor != null && !cursor.isAfterLast()) {
                cursor.moveToFirst();
                return readFirmware(cursor);
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "queryById exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "queryById error");
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public List<UpgradeRecord> queryOldAll() {
        List<UpgradeRecord> result = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            // Reads ALT_CONTENT_URI instead of the table URI but maps rows with the same
            // readFirmware, so that source must expose every column readFirmware asks for.
            cursor = query(DownloadContract.FirmwareColumns.ALT_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    UpgradeRecord record = readFirmware(cursor);
                    result.add(record);
                    cursor.moveToNext();
                }
            }
        } catch (SecurityException e) {
            OucLog.error("TallaVex", "query old all firmwares exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "query old all firmwares error");
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    @Override
    public Uri getContentUri() {
        // Used by the inherited delete, update, deleteById, updateById and countByCondition, and
        // by insertBatch. The query methods here name FirmwareColumns.CONTENT_URI directly, which
        // is the same URI.
        return DownloadContract.FirmwareColumns.CONTENT_URI;
    }
}
