/*
 * Turns a DownloadRequest into a pending row of the parameter database. submit derives the target
 * file from the app's files folder, the item id and the file name. It then copies every request
 * field into its column, stamps the creation time and inserts the row. The returned row id is the
 * only result. Nothing is fetched or written to disk here, and the request is only read.
 */
package download;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.hihonor.android.tallavex.para.database.ParaColumns;
import com.hihonor.android.tallavex.para.database.ParaDatabase;
import com.hihonor.android.tallavex.util.log.OucLog;

import app.update.blverify.BlVerifyInfo;

import java.io.File;

/**
 * Records a parameter package to download: one row in the parameter table in state 0, with the
 * file's place under the app's files folder. The download itself starts from ParaNoticeDispatcher.
 */
public class ParaDownloader {
    private ParaDownloader() {
    }

    /**
     * Stores the request as a new component row.
     *
     * @return row id, -1 on failure
     */
    public static long submit(Context context, DownloadRequest request) {
        // The target folder is files/para/<itemId>; for example, item 1024 with file a.zip is
        // stored at files/para/1024/a.zip. The folder is not created here.
        File dir = new File(new File(context.getFilesDir(), "para"), String.valueOf(request.itemId));
        ContentValues values = new ContentValues();
        values.put(ParaColumns.ITEM_ID, request.itemId);
        values.put(ParaColumns.VERSION_NUMBER, request.version);
        values.put(ParaColumns.VERSION_ID, request.versionId);
        values.put(ParaColumns.DISPLAY_VERSION, request.displayVersion);
        values.put(ParaColumns.DATA_DOWNLOAD_URL, request.fullUrl);
        values.put(ParaColumns.EXTENDS2, request.dispatchUrl);
        values.put(ParaColumns.MD5, request.hash);
        values.put(ParaColumns.BYTE_SIZE, request.byteSize);
        // Size goes in twice: as a number in BYTE_SIZE and as text in SIZE, for example 2048 and
        // "2048".
        values.put(ParaColumns.SIZE, String.valueOf(request.byteSize));
        // Downloaded size starts at 0, together with download state 0 below, so the row reads as
        // not started.
        values.put(ParaColumns.D_SIZE, 0);
        values.put(ParaColumns.FILE_NAME, request.fileName);
        values.put(ParaColumns.STORE_PATH, new File(dir, String.valueOf(request.fileName)).getPath());
        values.put(ParaColumns.DOWNLOAD_STATE, 0);
        values.put(ParaColumns.UPDATE_MODE, request.updateMode);
        values.put(ParaColumns.UPDATE_PRIORITY, request.updatePriority);
        values.put(ParaColumns.CONDITION_TYPE, request.conditionType);
        values.put(ParaColumns.CLASSIFY, request.classify);
        // The battery threshold is kept as text in EXTENDS1, just as the dispatch URL is kept in
        // EXTENDS2.
        values.put(ParaColumns.EXTENDS1, String.valueOf(request.batteryThreshold));
        // Creation time is stored as epoch milliseconds in string form.
        values.put(ParaColumns.CREATE_TIME, String.valueOf(System.currentTimeMillis()));
        // Without verify info, the ADDITIONAL_INFO column is left out of the insert rather than
        // set to null.
        if (request.blAdditionalInfo != null) {
            values.put(ParaColumns.ADDITIONAL_INFO, new Gson().toJson(request.blAdditionalInfo));
        }
        // No lookup of existing rows is made first; each submit is a fresh insert.
        long rowId = ParaDatabase.getInstance().insert(values);
        OucLog.info("PARA_OUC", "submit download itemId:" + request.itemId + " row:" + rowId);
        return rowId;
    }

    /**
     * What to download for one component.
     */
    public static class DownloadRequest {
        /**
         * Setter-filled holder read by submit. Unset strings stay null and unset numbers stay 0,
         * and those values are what reach the row.
         */
        private String itemId;

        private String version;

        private String versionId;

        private String displayVersion;

        private String fullUrl;

        private String dispatchUrl;

        private String hash;

        private int byteSize;

        private String fileName;

        private int updateMode;

        private int updatePriority;

        private int conditionType;

        private String classify;

        private int batteryThreshold;

        private BlVerifyInfo blAdditionalInfo;

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }

        public void setDisplayVersion(String displayVersion) {
            this.displayVersion = displayVersion;
        }

        public void setFullUrl(String fullUrl) {
            this.fullUrl = fullUrl;
        }

        public void setDispatchUrl(String dispatchUrl) {
            this.dispatchUrl = dispatchUrl;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public void setByteSize(int byteSize) {
            this.byteSize = byteSize;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setUpdateMode(int updateMode) {
            this.updateMode = updateMode;
        }

        public void setUpdatePriority(int updatePriority) {
            this.updatePriority = updatePriority;
        }

        public void setConditionType(int conditionType) {
            this.conditionType = conditionType;
        }

        public void setClassify(String classify) {
            this.classify = classify;
        }

        public void setBatteryThreshold(int batteryThreshold) {
            this.batteryThreshold = batteryThreshold;
        }

        public void setBlAdditionalInfo(BlVerifyInfo blAdditionalInfo) {
            this.blAdditionalInfo = blAdditionalInfo;
        }
    }
}
