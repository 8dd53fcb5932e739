/*
 * Reads every row of the table behind DownloadContract.ReportColumns.CONTENT_URI into ApkInfo
 * objects. queryAll runs the inherited query against that URI and walks the cursor from its first
 * row. readApk maps each row, and the inherited closeCursor closes the cursor. getContentUri
 * points the inherited delete, insert and update helpers at the same table.
 */
package com.hihonor.android.tallavex.dbcache;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import bean.ApkInfo;

import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.util.ArrayList;
import java.util.List;

public class ApksTableOperator extends BaseTableOperator {

    public ApksTableOperator(Context context) {
        super(context);
    }

    /**
     * Maps the current cursor row into a new ApkInfo by column name. queryAll passes a null
     * projection, so the eight columns read here come from the full row.
     */
    private ApkInfo readApk(Cursor cursor) {
        ApkInfo apkRec = new ApkInfo();
        apkRec.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        apkRec.setUrl(cursor.getString(cursor.getColumnIndex("rp_url")));
        apkRec.setOperateType(cursor.getInt(cursor.getColumnIndex("rp_operate_type")));
        apkRec.setVersionId(cursor.getString(cursor.getColumnIndex("rp_version_id")));
        apkRec.setVersionInfo(cursor.getString(cursor.getColumnIndex("rp_version_info")));
        apkRec.setClientVersion(cursor.getString(cursor.getColumnIndex("rp_client_version")));
        apkRec.setDescInfo(cursor.getString(cursor.getColumnIndex("rp_desc_info")));
        apkRec.setExtends1(cursor.getString(cursor.getColumnIndex("extends1")));
        return apkRec;
    }

    /**
     * query
     *
     * @return list
     */
    public List<ApkInfo> queryAll() {
        List<ApkInfo> result = new ArrayList<>(32);
        Cursor cursor = null;
        try {
            cursor = query(DownloadContract.ReportColumns.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop is
                // skipped and an empty list is returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ApkInfo rec = readApk(cursor);
                    result.add(rec);
                    cursor.moveToNext();
                }
            }
        } catch (SecurityException e) {
            // Security and SQL failures are logged and swallowed. Callers get whatever rows were
            // added before the failure, possibly none.
            OucLog.error("TallaVex", "query all apks exception is " + e.getMessage());
        } catch (SQLException e) {
            OucLog.error("TallaVex", "query all apks error");
        } finally {
            closeCursor(cursor);
        }
        return result;
    }

    @Override
    public Uri getContentUri() {
        return DownloadContract.ReportColumns.CONTENT_URI;
    }
}
