/*
 * Holds one row of version data read from a Cursor, with plain getters and setters for each value.
 * COLUMN_NAMES is derived at class load from the ColumnMapping annotations, and fromCursor reads
 * the same columns by name from the cursor's current row. The additional-info column is kept as
 * raw JSON text and is parsed only when getBlVersion is called. The change-log column is reduced
 * to a flag that says whether a URL was stored.
 */
package app.version3;

import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.dataupdate.db.VersionSQLiteHelper.CourseColumn;

public class VersionDetail {

    /**
     * Built from the 14 annotated fields, so it lists 14 column names. fromCursor needs every one
     * of them in the cursor, because getColumnIndexOrThrow throws IllegalArgumentException for a
     * missing column.
     */
    public static final String[] COLUMN_NAMES = ColumnUtil.getColumnNames(VersionDetail.class);

    @ColumnMapping(CourseColumn.VERSION_ID)
    private String versionId;

    @ColumnMapping(CourseColumn.LOCAL_VERSION_ID)
    private String localVersionId;

    @ColumnMapping(CourseColumn.VERSION_STATUS)
    private int versionStatus;

    @ColumnMapping(CourseColumn.AUTO_UPDATE_TYPE)
    private int autoUpdateType;

    @ColumnMapping(CourseColumn.BATTERY_THRESHOLD)
    private int batteryThreshold;

    @ColumnMapping(CourseColumn.TEMPERATURE_THRESHOLD)
    private int temperatureThreshold;

    @ColumnMapping(CourseColumn.REMIND_POLICY)
    private String remindPolicy;

    @ColumnMapping(CourseColumn.BYTE_SIZE)
    private long byteSize;

    @ColumnMapping(CourseColumn.DOWNLOAD_SIZE)
    private long downloadSize;

    /**
     * Raw JSON text; getBlVersion parses it again on every call and caches nothing.
     */
    @ColumnMapping(CourseColumn.BL_ADDITIONAL_INFO)
    private String blAdditionalInfo;

    @ColumnMapping(CourseColumn.ITEM_ID)

    private String itemId = null;

    /**
     * Mapped to the change-log URL column, but stores only whether that URL was non-empty.
     */
    @ColumnMapping(CourseColumn.CHANG_LOG_URL)
    private boolean changeLogAvailable = false;

    @ColumnMapping(CourseColumn.DIALOG_SWITCH)

    private String dialogSwitch;

    @ColumnMapping(CourseColumn.SHOW_NOTIFICATION)

    private String showNotification;

    /**
     * Reads the cursor's current row without moving the cursor, so the caller must position it
     * first. A null cursor yields an object with null strings, zero numbers and false flags.
     */
    public static   VersionDetail fromCursor(Cursor cursor) {
        VersionDetail detail = new VersionDetail();

        if (cursor == null) {
            return detail;
        }

        // Each column is looked up by the name its CourseColumn returns from getValue, the same
        // names that COLUMN_NAMES holds.
        detail.setVersionId(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.VERSION_ID.getValue())));

        detail.setLocalVersionId(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.LOCAL_VERSION_ID.getValue())));

        detail.setVersionStatus(cursor.getInt(cursor.getColumnIndexOrThrow(CourseColumn.VERSION_STATUS.getValue())));

        detail.setItemId(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.ITEM_ID.getValue())));

        detail.setAutoUpdateType(cursor.getInt(cursor.getColumnIndexOrThrow(CourseColumn.AUTO_UPDATE_TYPE.getValue())));

        detail.setBatteryThreshold(cursor.getInt(cursor.getColumnIndexOrThrow(CourseColumn.BATTERY_THRESHOLD.getValue())));

        detail.setTemperatureThreshold(cursor.getInt(cursor.getColumnIndexOrThrow(CourseColumn.TEMPERATURE_THRESHOLD.getValue())));

        detail.setRemindPolicy(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.REMIND_POLICY.getValue())));

        detail.setByteSize(cursor.getLong(cursor.getColumnIndexOrThrow(CourseColumn.BYTE_SIZE.getValue())));

        detail.setDownloadSize(cursor.getLong(cursor.getColumnIndexOrThrow(CourseColumn.DOWNLOAD_SIZE.getValue())));

        // A null or empty URL gives false; any other text, such as a stored link, gives true.
        detail.setChangeLogAvailable(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.CHANG_LOG_URL.getValue()))));

        detail.setBlAdditionalInfo(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.BL_ADDITIONAL_INFO.getValue())));

        detail.setDialogSwitch(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.DIALOG_SWITCH.getValue())));

        detail.setShowNotification(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.SHOW_NOTIFICATION.getValue())));

        return detail;
    }

    public void setShowNotification(String showNotification) {
        this.showNotification = showNotification;
    }

    public void setVersionStatus(int versionStatus) {
        this.versionStatus = versionStatus;
    }

    public void setTemperatureThreshold(int temperatureThreshold) {
        this.temperatureThreshold = temperatureThreshold;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getBlAdditionalInfo() {
        return blAdditionalInfo;
    }

    public int getAutoUpdateType() {
        return autoUpdateType;
    }

    public int getBatteryThreshold() {
        return batteryThreshold;
    }

    public String getDialogSwitch() {
        return dialogSwitch;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLocalVersionId() {
        return localVersionId;
    }

    public long getByteSize() {
        return byteSize;
    }

    public String getRemindPolicy() {
        return remindPolicy;
    }

    public String getShowNotification() {
        return showNotification;
    }

    public int getVersionStatus() {
        return versionStatus;
    }

    // Parses the stored JSON and returns its BL version, or "" when unavailable
    public String getBlVersion() {
        // This guard makes null or empty text return "" without calling JsonUtils.
        if (TextUtils.isEmpty(getBlAdditionalInfo())) {
          return "";
        }
        BlAdditionalInfo info = JsonUtils.fromJson(getBlAdditionalInfo(), BlAdditionalInfo.class);

        // The null check runs first so isLegal is never called on a null result. An illegal
        // object, or one without version info, also yields "".
        if (info == null || !info.isLegal() || info.getBlVersionInfo() == null) {
          return "";
        }
        return info.getBlVersionInfo().getTargetVersionNumber();
      }

    public int getTemperatureThreshold() {
        return temperatureThreshold;
    }

    public String getVersionId() {
        return versionId;
    }

    /**
     * True only when fromCursor saw a non-empty change-log URL, or when setChangeLogAvailable set
     * it to true.
     */
    public boolean isChangeLogAvailable() {
        return changeLogAvailable;
    }

    public void setBlAdditionalInfo(String blAdditionalInfo) {
        this.blAdditionalInfo = blAdditionalInfo;
    }

    public void setAutoUpdateType(int autoUpdateType) {
        this.autoUpdateType = autoUpdateType;
    }

    public void setBatteryThreshold(int batteryThreshold) {
        this.batteryThreshold = batteryThreshold;
    }

    public void setDialogSwitch(String dialogSwitch) {
        this.dialogSwitch = dialogSwitch;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setChangeLogAvailable(boolean changeLogAvailable) {
        this.changeLogAvailable = changeLogAvailable;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setLocalVersionId(String localVersionId) {
        this.localVersionId = localVersionId;
    }

    public void setByteSize(long byteSize) {
        this.byteSize = byteSize;
    }

    public void setRemindPolicy(String remindPolicy) {
        this.remindPolicy = remindPolicy;
    }

}
