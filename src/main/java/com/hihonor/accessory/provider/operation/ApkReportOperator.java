/*
 * Reads report records from the report content URI and turns each row into a ReportModel that
 * wraps a nested UpdateLog. The three public queries differ only in how the filter is given: no
 * filter, a where clause built by buildWhereClause from ContentValues, or a raw selection with
 * arguments. Each query walks its cursor row by row through readReport, collects the models in a
 * list, and closes the cursor in a finally block.
 */
package com.hihonor.accessory.provider.operation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.hihonor.accessory.provider.model.AccessoryContract;
import com.hihonor.accessory.provider.model.ReportModel;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ApkReportOperator extends BaseProviderOperation {
    public ApkReportOperator(@NonNull Context context) {
        super(context);
    }

    @Override
    public Uri getUri() {
        return AccessoryContract.ReportColumns.CONTENT_URI;
    }

    /**
     * 查询Apk文件集合
     *
     * @return 上报记录集合
     */
    public List<ReportModel> queryAll() {
        // 32 is only the starting capacity, and the list grows past it when more rows come back.
        List<ReportModel> results = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            cursor = query(AccessoryContract.ReportColumns.CONTENT_URI, null, null, null, null);
            // A null cursor gives an empty list, never null, so callers can iterate the result
            // directly.
            if (Objects.isNull(cursor)) {
                return results;
            }

            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs and the list stays empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ReportModel tmp = readReport(cursor);
                results.add(tmp);
                cursor.moveToNext();
            }
        } catch (SecurityException e) {
            // Security and SQL errors are logged and swallowed, and rows read before the failure
            // stay in the list, so the result can be partial.
            OucLog.e("TallaVex", "query all apks exception is SecurityException");
        } catch (SQLException e) {
            OucLog.e("TallaVex", "query all apks error");
        } finally {
            // Runs on every exit path, including the early return for a null cursor.
            closeCursor(cursor);
        }
        return results;
    }

    /**
     * 查询Apk文件集合
     *
     * @param values
     *            查询条件
     * @param orderBy
     *            排序方式
     * @return 上报记录集合
     */
    public List<ReportModel> queryByCondition(@NonNull ContentValues values, String orderBy) {
        List<ReportModel> results = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            // The clause built from values is passed with no selection arguments, so it must carry
            // its own values; orderBy is passed through unchanged.
            cursor = query(AccessoryContract.ReportColumns.CONTENT_URI,
                null, buildWhereClause(values), null, orderBy);
            if (Objects.isNull(cursor)) {
                return results;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ReportModel tmp = readReport(cursor);
                results.add(tmp);
                cursor.moveToNext();
            }
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "queryByCondition exception is SecurityException");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return results;
    }

    /**
     * 查询Apk文件集合
     *
     * @param selection
     *            查询条件
     * @param orderBy
     *            排序方式
     * @return 上报记录集合
     */
    public List<ReportModel> queryByWhere(String selection, String[] selectionArgs, String orderBy) {
        List<ReportModel> results = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            // selection and selectionArgs reach the query as given, so each '?' in selection is
            // filled from selectionArgs in order.
            cursor = query(AccessoryContract.ReportColumns.CONTENT_URI, null, selection, selectionArgs,
                orderBy);
            if (Objects.isNull(cursor)) {
                return results;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ReportModel tmp = readReport(cursor);
                results.add(tmp);
                cursor.moveToNext();
            }
        } catch (SecurityException e) {
            OucLog.e("ACC_OUC", "queryByCondition SecurityException ");
        } catch (SQLException e) {
            OucLog.e("ACC_OUC", "queryByCondition error");
        } finally {
            closeCursor(cursor);
        }
        return results;
    }

    /**
     * Builds one model from the cursor's current row, so the caller must position the cursor
     * first. operate_type goes on the outer model and every other column goes into the UpdateLog.
     * getColumnIndex returns -1 for an absent column instead of throwing.
     */
    private ReportModel readReport(Cursor cursor) {
        ReportModel reportModel = new ReportModel();
        ReportModel.UpdateLog updateLog = new ReportModel.UpdateLog();

        reportModel.setOperateType(
            cursor.getString(cursor.getColumnIndex("operate_type")));

        // _id is read as an int and stored as its decimal text, so 42 becomes "42".
        updateLog.setId(String.valueOf(
            cursor.getInt(cursor.getColumnIndex("_id"))));
        updateLog.setDeviceId(
            cursor.getString(cursor.getColumnIndex("device_id")));
        updateLog.setUdid(cursor.getString(cursor.getColumnIndex("udid")));
        updateLog.setVersionId(
            cursor.getString(cursor.getColumnIndex("version_id")));
        updateLog.setDescInfo(
            cursor.getString(cursor.getColumnIndex("desc_info")));
        updateLog
            .setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
        updateLog.setDeviceName(
            cursor.getString(cursor.getColumnIndex("device_name")));
        updateLog.setFirmware(
            cursor.getString(cursor.getColumnIndex("firmware_version")));
        updateLog.setStartTime(
            cursor.getString(cursor.getColumnIndex("start_time")));

        updateLog
            .setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
        updateLog
            .setDlSize(cursor.getString(cursor.getColumnIndex("dl_size")));
        updateLog.setInterrupt(
            cursor.getString(cursor.getColumnIndex("is_interrupt")));
        updateLog
            .setHashCode(cursor.getString(cursor.getColumnIndex("hash_code")));
        updateLog.setStatusCode(
            cursor.getString(cursor.getColumnIndex("status_code")));
        updateLog
            .setDlFrom(cursor.getString(cursor.getColumnIndex("dl_form")));
        updateLog.setDlDomain(
            cursor.getString(cursor.getColumnIndex("dl_domain")));
        updateLog
            .setDlPath(cursor.getString(cursor.getColumnIndex("dl_path")));
        updateLog
            .setProtocol(cursor.getString(cursor.getColumnIndex("protocol")));
        updateLog.setServerIp(
            cursor.getString(cursor.getColumnIndex("server_ip")));
        updateLog.setTotalTime(
            cursor.getString(cursor.getColumnIndex("total_time")));
        updateLog.setPackageName(
            cursor.getString(cursor.getColumnIndex("package_name")));
        updateLog
            .setPackageVersionCode(
                cursor.getString(cursor.getColumnIndex("package_version_Code")));

        // The log is attached only after all of its fields are filled, and the model is returned
        // with it.
        reportModel.setUpdateLog(updateLog);
        return reportModel;
    }
}
