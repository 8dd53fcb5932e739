/*
 * Holds the summary columns of one version row read from a Cursor: ids, version number, display
 * version, size, status and whether a change log exists. COLUMN_NAMES lists the column names of
 * the seven annotated fields, and fromCursor reads those same columns by name from the current
 * row.
 */
package app.version3;

import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.dataupdate.db.VersionSQLiteHelper.CourseColumn;

public class VersionSummary {
  /**
   * Computed once at class load through reflection. Its order follows getDeclaredFields and may
   * differ from the field order here.
   */
  public static final String[] COLUMN_NAMES = ColumnUtil.getColumnNames(VersionSummary.class);

  @ColumnMapping(CourseColumn.LOCAL_VERSION_ID)
  private String localVersionId;

  @ColumnMapping(CourseColumn.ITEM_ID)
  private String itemId = null;

  @ColumnMapping(CourseColumn.VERSION_NUMBER)
  private String versionNumber;

  @ColumnMapping(CourseColumn.DISPLAY_VERSION)
  private String displayVersion;

  /**
   * Stays 0 when fromCursor gets a null cursor, since then no column is read.
   */
  @ColumnMapping(CourseColumn.BYTE_SIZE)
  private long byteSize = 0;

  @ColumnMapping(CourseColumn.VERSION_STATUS)
  private int versionStatus;

  /**
   * Mapped to the change-log URL column, but holds only whether that URL was non-empty.
   */
  @ColumnMapping(CourseColumn.CHANG_LOG_URL)
  private boolean changeLogAvailable = false;

  /**
   * Reads without moving the cursor. Each getColumnIndexOrThrow throws IllegalArgumentException if
   * its column is absent, so the cursor must contain all seven columns.
   */
  public static VersionSummary fromCursor(Cursor cursor) {
    VersionSummary summary = new VersionSummary();

    if (cursor == null) {
      return summary;
    }

    summary.setLocalVersionId(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.LOCAL_VERSION_ID.getValue())));

    summary.setItemId(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.ITEM_ID.getValue())));

    summary.setDisplayVersion(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.DISPLAY_VERSION.getValue())));

    summary.setVersionNumber(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.VERSION_NUMBER.getValue())));

    summary.setByteSize(cursor.getLong(cursor.getColumnIndexOrThrow(CourseColumn.BYTE_SIZE.getValue())));

    // For example, an empty string or null gives false, while any non-empty text gives true.
    summary.setChangeLogAvailable(!TextUtils.isEmpty(cursor.getString(cursor.getColumnIndexOrThrow(CourseColumn.CHANG_LOG_URL.getValue()))));

    summary.setVersionStatus(cursor.getInt(cursor.getColumnIndexOrThrow(CourseColumn.VERSION_STATUS.getValue())));

    return summary;
  }

  public String getItemId() {
    return itemId;
  }

  public String getLocalVersionId() {
    return localVersionId;
  }

  public String getVersionNumber() {
    return versionNumber;
  }

  public String getDisplayVersion() {
    return displayVersion;
  }

  public long getByteSize() {
    return byteSize;
  }

  public int getVersionStatus() {
    return versionStatus;
  }

  public boolean isChangeLogAvailable() {
    return changeLogAvailable;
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

  public void setVersionNumber(String versionNumber) {
    this.versionNumber = versionNumber;
  }

  public void setDisplayVersion(String displayVersion) {
    this.displayVersion = displayVersion;
  }

  public void setByteSize(long byteSize) {
    this.byteSize = byteSize;
  }

  public void setVersionStatus(int versionStatus) {
    this.versionStatus = versionStatus;
  }
}
