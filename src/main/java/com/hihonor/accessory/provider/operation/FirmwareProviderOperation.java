/*
 * Reads and writes the table at AccessoryContract.DeviceColumns.CONTENT_URI and turns its rows
 * into DeviceFirmwareRecord objects. Inserts, updates and deletes pass straight to
 * BaseProviderOperation, which reaches the table through getUri. Each read method opens a cursor
 * with query, copies rows through buildFromCursor, and closes the cursor in a finally block, so no
 * returned record holds a live cursor. On an empty result or a caught SecurityException or
 * SQLException, a read method returns an empty list or a blank record, never null.
 */
package com.hihonor.accessory.provider.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.hihonor.accessory.provider.model.AccessoryContract;
import com.hihonor.accessory.provider.model.DeviceFirmwareRecord;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

public class FirmwareProviderOperation extends BaseProviderOperation {
    /**
     * Constructors FirmwareProviderOperation.
     *
     * @param context Context
     */
    public FirmwareProviderOperation(@NonNull Context context) {
        super(context);
    }

    /**
     * Copies the row the cursor is on, so the caller must first move the cursor onto a valid row.
     * Each column is found by name with getColumnIndexOrThrow, so a missing column throws
     * IllegalArgumentException, which the read methods here do not catch.
     */
    private DeviceFirmwareRecord buildFromCursor(Cursor cursor) {
        DeviceFirmwareRecord r = new DeviceFirmwareRecord();
        r.setRecordId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        r.setPackageType(cursor.getInt(cursor.getColumnIndexOrThrow("fw_package_type")));
        r.setFwAuthResponse(cursor.getString(cursor.getColumnIndexOrThrow("fw_auth_response")));
        r.setDeviceMac(cursor.getString(cursor.getColumnIndexOrThrow("device_mac")));
        r.setDeviceId(cursor.getString(cursor.getColumnIndexOrThrow("device_id")));
        r.setDeviceCategory(cursor.getString(cursor.getColumnIndexOrThrow("device_category")));
        r.setDeviceName(cursor.getString(cursor.getColumnIndexOrThrow("device_name")));
        r.setDeviceGeneralName(cursor.getString(cursor.getColumnIndexOrThrow("device_general_name")));
        r.setPollingTime(cursor.getLong(cursor.getColumnIndexOrThrow("device_polling_time")));
        r.setFirstPairTime(cursor.getLong(cursor.getColumnIndexOrThrow("first_pair_time")));
        r.setDialogRemindTime(cursor.getLong(cursor.getColumnIndexOrThrow("dialog_remind_time")));
        r.setDialogRemindTimes(cursor.getInt(cursor.getColumnIndexOrThrow("dialog_remind_times")));
        r.setConnectState(cursor.getInt(cursor.getColumnIndexOrThrow("device_connect_state")));
        r.setDeviceVersion(cursor.getString(cursor.getColumnIndexOrThrow("device_version")));
        r.setVersionSize(cursor.getLong(cursor.getColumnIndexOrThrow("device_version_size")));
        // The integer flag becomes true only above 0: 1 gives true, while 0 or a negative value
        // gives false.
        r.setAutoUpdateSwitch(cursor.getInt(cursor.getColumnIndexOrThrow("auto_update_switch")) > 0);
        r.setAutoUpdateMode(cursor.getString(cursor.getColumnIndexOrThrow("auto_update_mode")));
        r.setLastUpdateVersionList(cursor.getString(cursor.getColumnIndexOrThrow("last_update_version_list")));
        r.setAutoUpdateChoose(cursor.getInt(cursor.getColumnIndexOrThrow("auto_update_choose")) > 0);
        r.setExtra1(cursor.getString(cursor.getColumnIndexOrThrow("extends1")));
        r.setExtra2(cursor.getString(cursor.getColumnIndexOrThrow("extends2")));
        r.setExtra3(cursor.getString(cursor.getColumnIndexOrThrow("extends3")));
        r.setExtra4(cursor.getString(cursor.getColumnIndexOrThrow("extends4")));
        return r;
    }

    /**
     * Delete operation.
     *
     * @param where filter condition.
     * @param whereArgs filter condition args.
     * @return int
     */
    @Override
    public int delete(String where, String[] whereArgs) {
        return super.delete(where, whereArgs);
    }

    /**
     * Inserting operation.
     *
     * @param data inserting data.
     */
    @Override
    public void insert(@NonNull ContentValues data) {
        // The base insert logs and swallows SecurityException, IllegalArgumentException and
        // SQLException, so the caller gets no signal that an insert failed.
        super.insert(data);
    }

    /**
     * Updating operation.
     *
     * @param data updated data.
     * @param where filter condition.
     * @param whereArgs filter condition args.
     * @return int
     */
    @Override
    public int update(@NonNull ContentValues data, String where, String[] whereArgs) {
        return super.update(data, where, whereArgs);
    }

    /**
     * Gets database table's Uri.
     *
     * @return uri uri
     */
    @Override
    public Uri getUri() {
        // Fixes the table for the inherited delete, insert, update, queryCount, deleteByValues and
        // updateByValues. The read methods below name the same URI directly, so both places must
        // change together.
        return AccessoryContract.DeviceColumns.CONTENT_URI;
    }

    /**
     * Query all data from database.
     *
     * @return List
     */
    public List<DeviceFirmwareRecord> queryAll() {
        Cursor cursor = null;
        List<DeviceFirmwareRecord> records = new ArrayList<>(32);
        try {
            cursor = query(AccessoryContract.DeviceColumns.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop never runs and an empty list comes back.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    records.add(buildFromCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (SecurityException e) {
            // A failure partway through leaves the rows already read in the list, and that partial
            // list is still returned.
            OucLog.error("ACC_OUC", "query all firmwares exception");
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "query all firmwares error");
        } finally {
            closeCursor(cursor);
        }
        return records;
    }

    /**
     * Query first row from database in the given where condition.
     *
     * @param data database table column data
     * @param orderBy order result by column
     * @return DeviceFirmwareRecord
     */
    public DeviceFirmwareRecord queryFirstByValues(@NonNull ContentValues data, String orderBy) {
        Cursor cursor = null;
        try {
            // buildWhereClause turns data into equality tests joined by AND, with values inlined
            // and quotes doubled, so the args are null. For example, {device_mac = A1} gives
            // device_mac='A1'. Empty data gives null, which matches every row, so the first row
            // under orderBy is returned.
            cursor =
                    query(
                            AccessoryContract.DeviceColumns.CONTENT_URI,
                            null,
                            buildWhereClause(data),
                            null,
                            orderBy);
            // A new cursor sits before the first row, so isAfterLast is true here only when the
            // cursor has no rows.
            if (cursor == null || cursor.isAfterLast()) {
                OucLog.error("ACC_OUC", "queryFirstByCondition cursor is null");
                // A miss yields recordId 0, empty strings and null extra1, extra3 and extra4, the
                // same as the error path, so callers cannot tell a miss from a failure by the
                // result.
                return new DeviceFirmwareRecord();
            }
            cursor.moveToFirst();
            // Returning inside try still runs finally, which closes the cursor after the row has
            // been copied.
            return buildFromCursor(cursor);
        } catch (SecurityException e) {
            OucLog.error("ACC_OUC", "queryFirstByCondition exception");
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "queryFirstByCondition error");
        } finally {
            closeCursor(cursor);
        }
        // Reached only after a caught exception, because the found and empty paths both return
        // inside the try.
        return new DeviceFirmwareRecord();
    }

    /**
     * Query first row by selection condition.
     *
     * @param selection selection condition
     * @param selectionArgs selection condition args
     * @param orderBy selection order by
     * @return DeviceFirmwareRecord
     */
    public DeviceFirmwareRecord queryFirstBySelection(
            String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            // Here the caller supplies a selection with ? placeholders and the values to bind in
            // order. For example, device_id=? with the args {D1} matches rows whose device_id is
            // D1.
            cursor =
                    query(
                            AccessoryContract.DeviceColumns.CONTENT_URI,
                            null,
                            selection,
                            selectionArgs,
                            orderBy);
            // Uses the same log text as queryFirstByValues, so log lines do not show which of the
            // two methods failed.
            if (cursor == null || cursor.isAfterLast()) {
                OucLog.error("ACC_OUC", "queryFirstByCondition cursor is null");
                return new DeviceFirmwareRecord();
            }
            cursor.moveToFirst();
            return buildFromCursor(cursor);
        } catch (SecurityException e) {
            OucLog.error("ACC_OUC", "queryFirstByCondition exception");
        } catch (SQLException e) {
            OucLog.error("ACC_OUC", "queryFirstByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return new DeviceFirmwareRecord();
    }

}
