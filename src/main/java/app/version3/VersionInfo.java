/*
 * Holds the version id, change-log URL and parsed additional info from one Cursor row. Unlike
 * VersionDetail, it keeps the change-log URL text and stores the additional info as a parsed
 * BlAdditionalInfo rather than JSON text. COLUMN_NAMES comes from the three annotated fields.
 */
package app.version3;

import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.dataupdate.db.VersionSQLiteHelper.CourseColumn;

public class VersionInfo {

    public static final String[] COLUMN_NAMES =
        ColumnUtil.getColumnNames(VersionInfo.class);

    @ColumnMapping(CourseColumn.VERSION_ID)
    private String versionId;

    @ColumnMapping(CourseColumn.CHANG_LOG_URL)
    private String changeLogUrl;

    /**
     * Stays null unless fromCursor parsed non-empty JSON into a non-null, legal object.
     */
    @ColumnMapping(CourseColumn.BL_ADDITIONAL_INFO)
    private BlAdditionalInfo additionalInfo;

    /**
     * A null cursor returns an object whose fields are all null; otherwise the cursor's current
     * row is read without moving the cursor.
     */
    public static VersionInfo fromCursor(Cursor cursor) {
        VersionInfo retValue = new VersionInfo();

        if (cursor == null) {
            return retValue;
        }

        retValue.setVersionId(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.VERSION_ID.getValue())));
        retValue.setChangeLogUrl(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.CHANG_LOG_URL.getValue())));
        String additionalInfoStr = cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.BL_ADDITIONAL_INFO.getValue()));
        // Empty text skips parsing, and a null or illegal parse result is dropped, so callers see
        // null instead of a partly valid object.
        if (!TextUtils.isEmpty(additionalInfoStr)) {
            BlAdditionalInfo blAdditionalInfo = JsonUtils.fromJson(additionalInfoStr, BlAdditionalInfo.class);
            if (blAdditionalInfo != null && blAdditionalInfo.isLegal()) {
                retValue.setAdditionalInfo(blAdditionalInfo);
            }
        }
        return retValue;
    }

    public BlAdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public String getChangeLogUrl() {
        return changeLogUrl;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setAdditionalInfo(BlAdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setChangeLogUrl(String changeLogUrl) {
        this.changeLogUrl = changeLogUrl;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
