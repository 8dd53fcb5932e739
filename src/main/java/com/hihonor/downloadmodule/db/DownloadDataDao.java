/*
 * Single shared data access object over one writable SQLite connection, opened in the private
 * constructor and reached through getInstance. It wraps delete, query and update calls for the
 * task table or any named table, and inserts task rows. It also splits a task's size into fragment
 * ranges that insertFragmentData writes in one transaction.
 */
package com.hihonor.downloadmodule.db;

import static com.hihonor.downloadmodule.bean.DownloadTaskConstants.LOG_TAG;
import static com.hihonor.downloadmodule.bean.DownloadTaskConstants.SEGMENT_SIZE;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.downloadmodule.Constants;
import com.hihonor.downloadmodule.DownloadData;
import com.hihonor.downloadmodule.bean.DownloadDataInfo;

import ouc.update.UpdateServiceHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadDataDao {
    /**
     * Created eagerly, so the helper and database open when the class is first initialised rather
     * than on the first call to a method.
     */
    private static final DownloadDataDao sDownloadDataDao = new DownloadDataDao();

    private DownloadSQLiteHelper helper;
    /**
     * Every method reads and writes through this one connection.
     */
    private final SQLiteDatabase database;

    private DownloadDataDao() {
        helper = new DownloadSQLiteHelper(UpdateServiceHelper.getApplication());
        database = helper.getWritableDatabase();
    }

    public static DownloadDataDao getInstance() {
        return sDownloadDataDao;
    }

    /**
     * Returns the number of rows removed; a null whereClause removes every row of the table.
     */
    public int deleteRows(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public int deleteDownloadData(String whereClause, String[] whereArgs) {
        return deleteRows(DownloadSQLiteHelper.DOWNLOAD_TABLE, whereClause, whereArgs);
    }

    /**
     * Builds fragments of the whole size, or of SEGMENT_SIZE (300 MiB) when segmented download is
     * needed. For example, a segmented 700 MiB task gives [0, 300M), [300M, 600M) and [600M, 700M)
     * with chunk suffixes _0 to _2. An unsegmented task gives one fragment, and a size of zero or
     * less gives an empty list.
     */
    public List<DownloadDataInfo> buildFragmentList(final DownloadData downloadData) {
        List<DownloadDataInfo> list = new ArrayList<DownloadDataInfo>();
        long fragmentSize = downloadData.getSize();
        if (downloadData.isNeedSegmentsDownload()) {
            fragmentSize = SEGMENT_SIZE;
        }
        long fragmentStart = 0;
        int chunkIndex = 0;
        LogUtil.logInfo(LOG_TAG,
                "getFragmentDataListToInsert： fragmentStart =" + fragmentStart
                        + " ,data.getSize = " + downloadData.getSize());
        while (fragmentStart < downloadData.getSize()) {
            // Clamping to the total size shortens the last fragment instead of letting it run past
            // the end of the file.
            long fragmentEnd = Math.min(fragmentStart + fragmentSize, downloadData.getSize());
            DownloadDataInfo downloadDataInfo = new DownloadDataInfo();
            downloadDataInfo.setVersionId(downloadData.getVersionId());
            downloadDataInfo.setDownloadStart(fragmentStart);
            downloadDataInfo.setDownloadEnd(fragmentEnd);
            downloadDataInfo.setDispatchDownloadUrl(downloadData.getDispatchDownloadUrl());
            downloadDataInfo.setChunkIndex(downloadData.getVersionId() + "_" + chunkIndex);
            list.add(downloadDataInfo);
            fragmentStart = fragmentEnd;
            chunkIndex++;
        }
        LogUtil.logInfo(LOG_TAG,
                "getFragmentDataListToInsert： VersionId =" + downloadData.getVersionId() + " ,chunkIndex = "
                        + chunkIndex);
        return list;
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertDownloadData(ContentValues values) {
        long downloadDataId = -1;

        try {
            long fragmentNumber = 0;
            LogUtil.logInfo(LOG_TAG, "deleteFragmentData is " + fragmentNumber);
            downloadDataId = database.insert(DownloadSQLiteHelper.DOWNLOAD_TABLE, null, values);
        } catch (SQLException ex) {
            LogUtil.logError(LOG_TAG, "insertDownloadData -----> *** Exception");
        }
        return downloadDataId;
    }

    public void insertFragmentData(final DownloadData downloadData) {
        List<DownloadDataInfo> dataList = buildFragmentList(downloadData);
        if (dataList == null) {
            return;
        }
        try {
            // All fragment rows are committed together. If an SQLException skips
            // setTransactionSuccessful, endTransaction rolls every row back, and an empty list
            // commits nothing.
            database.beginTransaction();
            for (DownloadDataInfo dataInfo : dataList) {
                ContentValues values = new ContentValues();
                values.put(DownloadSQLiteHelper.FragmentCourseColumn.VERSION_ID.getValue(), dataInfo.getVersionId());
                values.put(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_CHUNK_INDEX.getValue(), dataInfo.getChunkIndex());
                values.put(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_START.getValue(), dataInfo.getDownloadStart());
                values.put(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_END.getValue(), dataInfo.getDownloadEnd());
                values.put(DownloadSQLiteHelper.FragmentCourseColumn.DISPATCH_DOWNLOAD_URL.getValue(), dataInfo.getDispatchDownloadUrl());
                values.put(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_DOWNLOADED_SIZE.getValue(), 0);
                values.put(DownloadSQLiteHelper.FragmentCourseColumn.FRAGMENT_STATUS.getValue(),
                        Constants.DownloadStatus.INIT.getValue());
                // The chunk index column is UNIQUE, so re-inserting a task replaces its existing
                // fragment rows. Their downloaded size goes back to 0 and their status to INIT.
                database.insertWithOnConflict(DownloadSQLiteHelper.FRAGMENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
            LogUtil.logError(LOG_TAG, "insertFragmentData: data size = " + dataList.size());
        } catch (SQLException ex) {
            LogUtil.logError(LOG_TAG, "insertDownloadData -----> *** Exception");
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The query is passed without grouping or having clauses; the caller owns the returned cursor
     * and must close it.
     */
    public Cursor queryTable(String table, String[] projection, String whereClause,
                             String[] whereArgs, String orderBy) {
        return database.query(table, projection, whereClause, whereArgs, null, null, orderBy);
    }

    public Cursor queryDownloadData(String[] projection, String whereClause, String[] whereArgs,
                                    String sortOrder) {
        return queryTable(DownloadSQLiteHelper.DOWNLOAD_TABLE, projection, whereClause, whereArgs, sortOrder);
    }

    /**
     * Returns the number of rows changed.
     */
    public int updateRows(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }
}
