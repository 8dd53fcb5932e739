/*
 * Reads and writes survey state held by the romsurvey content provider: a text flag that says
 * whether a survey exists, the survey URL, the survey start time, and a marker that records
 * whether values were copied from SurveyPrefs. Each getter queries one column through the
 * ContentResolver and keeps the value from the last row the cursor returns. When the query fails
 * or yields no rows, a getter falls back to null, zero or false. The public setters write one
 * column through DbHelper.updateRows with no selection. initRomSurveyValues copies the flag and
 * start time from SurveyPrefs once, guarded by the marker. getRomSurveyStatus combines the flag,
 * the start time and a reminder interval into one of three status codes.
 */
package com.hihonor.android.tallavex.romsurvey.datasource;

import static com.hihonor.android.tallavex.romsurvey.datasource.RomSurveyDbHelper.RomSurveyColumns.CONTENT_URI;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.adapter.DbHelper;
import com.hihonor.android.tallavex.romsurvey.utils.RomSurveyUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;

import prefs.SurveyPrefs;

/**
 * ROM升级调查数据读写类
 *
 */
public final class RomSurveyStore {
    private static final String SURV_OUC_TAG = "SURV_OUC";

    /**
     * Setters treat any updateRows result other than -1 as success, so a result of 0 rows changed
     * still returns true.
     */
    private static final int NO_ROW_ID = -1;

    // ROM升级调查状态
    /**
     * 已完成
     */
    public static final int STATUS_FINISHED = 0;
    /**
     * 调查有效、需要弹窗
     */
    public static final int STATUS_NEED_WAIT = 1;
    /**
     * 调查有效、不需要弹窗
     */
    public static final int STATUS_NO_NEED_WAIT = 2;
    /**
     * Four hours in milliseconds (4*60*60*1000 = 14,400,000); the survey becomes due this long
     * before the full reminder interval ends.
     */
    private static final long REMINDER_MARGIN_MS = 4 * 60 * 60 * 1000L;

    /**
     * The flag is stored as text, and only this exact lowercase string reads back as true.
     */
    private static final String VALUE_TRUE = "true";

    /**
     * Values of the romsurvey_has_load_sp column; SP_NOT_LOADED is also the result when the column
     * cannot be read.
     */
    private static final int SP_NOT_LOADED = 0;

    private static final int SP_LOADED = 1;


    private RomSurveyStore() {
    }

    /**
     * Null or empty gives false, and so does any string other than exactly "true", such as "TRUE"
     * or "1".
     */
    private static boolean isTrueString(String result) {
        if (TextUtils.isEmpty(result)) {
            return false;
        }
        return VALUE_TRUE.equals(result);
    }

    /**
     * When the cursor has several rows the last one wins; with no rows or a failed query the
     * result stays SP_NOT_LOADED, which makes initRomSurveyValues run its copy.
     */
    private static int queryHasLoadSharedPreference(@NonNull Context context) {
        int result = SP_NOT_LOADED;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CONTENT_URI, new String[] {"romsurvey_has_load_sp"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("romsurvey_has_load_sp");
                    result = cursor.getInt(index);
                    OucLog.debug(SURV_OUC_TAG, "getDataFromSharedPreference from database : " + result);
                }
            }
        } catch (SQLException e) {
            OucLog.error(SURV_OUC_TAG, "getHasLoadSharedPreference *** Exception");
        } catch (Exception e) {
            OucLog.error(SURV_OUC_TAG, "getHasLoadSharedPreference Exception");
        } finally {
            CommonUtils.closeCursor(cursor, "getHasLoadSharedPreference");
        }
        return result;
    }

    /**
     * 是否存在ROM升级调查数据
     *
     * @param context 上下文
     * @return true：存在数据；false：不存在数据
     */
    public static boolean getRomSurveyFlag(@NonNull Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String result = null;
        Cursor cursor = null;
        try {
            // The provider returns a null cursor to callers it refuses, and that case is handled
            // like an empty table, so such a caller reads false.
            cursor = contentResolver.query(CONTENT_URI, new String[] {"romsurvey_flag"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("romsurvey_flag");
                    result = cursor.getString(index);
                    OucLog.debug(SURV_OUC_TAG, "getRomSurveyFlag from database : " + result);
                }
            }
        } catch (SQLException e) {
            OucLog.error(SURV_OUC_TAG, "getRomSurveyFlag---> *** Exception");
        } catch (Exception e) {
            OucLog.error(SURV_OUC_TAG, "getRomSurveyFlag--->Exception");
        } finally {
            CommonUtils.closeCursor(cursor, "getRomSurveyFlag");
        }
        OucLog.info(SURV_OUC_TAG, "getRomSurveyFlag:" + isTrueString(result));
        return isTrueString(result);
    }

    /**
     * 设置ROM升级调查数据
     *
     * @param context 上下文
     * @param value   true
     * @return 执行结果（true/false）
     */
    public static boolean setRomSurveyFlag(@NonNull Context context, @NonNull String value) {
        OucLog.info(SURV_OUC_TAG, "setRomSurveyFlag : " + value);
        ContentValues values = new ContentValues();
        values.put("romsurvey_flag", value);
        // No selection is given, so the value is applied to every row the update reaches.
        int rowID = DbHelper.updateRows(context, CONTENT_URI, values, null, null);
        OucLog.debug(SURV_OUC_TAG, "setRomSurveyFlag : rowID = " + rowID);
        return rowID != NO_ROW_ID;
    }

    /**
     * 设置ROM升级调查的RomSurveyUrl数据
     *
     * @param context 上下文
     * @param value   surveyUrl
     * @return 执行结果（true/false）
     */
    public static boolean setRomSurveyUrl(@NonNull Context context, @NonNull String value) {
        OucLog.info(SURV_OUC_TAG, "setRomSurveySurveyUrl : " + value);
        ContentValues values = new ContentValues();
        values.put("romsurvey_url", value);
        // Same update pattern as the flag: one column, no selection, and success means any result
        // other than -1.
        int rowID = DbHelper.updateRows(context, CONTENT_URI, values, null, null);
        OucLog.debug(SURV_OUC_TAG, "setRomSurveySurveyUrl : rowID = " + rowID);
        return rowID != NO_ROW_ID;
    }

    /**
     * 获取ROM升级调查的SurveyUrl
     *
     * @param context 上下文
     * @return SurveyUrl
     */
    @Nullable
    public static String getRomSurveyUrl(@NonNull Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String result = null;
        Cursor cursor = null;
        try {
            // Returns null when there is no row, when the stored value is SQL NULL, or when the
            // query fails.
            cursor = contentResolver.query(CONTENT_URI, new String[] {"romsurvey_url"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("romsurvey_url");
                    result = cursor.getString(index);
                }
            }
        } catch (SQLException e) {
            OucLog.error(SURV_OUC_TAG, "getRomSurveyUrl---> *** Exception");
        } catch (Exception e) {
            OucLog.error(SURV_OUC_TAG, "getRomSurveyUrl--->Exception");
        } finally {
            CommonUtils.closeCursor(cursor, "getRomSurveyUrl");
        }
        OucLog.info(SURV_OUC_TAG, "getRomSurveySurveyUrl result : " + result);
        return result;
    }

    /**
     * 设置ROM升级调查的开始时间
     *
     * @param context      上下文
     * @param surveyTimeMs 调查开始时间(ms)
     * @return 执行结果（true/false）
     */
    public static boolean setRomSurveyStartTime(@NonNull Context context, long surveyTimeMs) {
        OucLog.info(SURV_OUC_TAG, "setRomSurveyStartTime : " + RomSurveyUtils.formatTime(surveyTimeMs));
        ContentValues values = new ContentValues();
        // Stored as a long in milliseconds, so getRomSurveyStartTime reads it back with getLong.
        values.put("romsurvey_start_time", surveyTimeMs);
        int rowID = DbHelper.updateRows(context, CONTENT_URI, values, null, null);
        OucLog.debug(SURV_OUC_TAG, "setRomSurveyStartTime : rowID = " + rowID);
        return rowID != NO_ROW_ID;
    }

    /**
     * 获取ROM升级调查的开始时间
     *
     * @param context 上下文
     * @return 调查开始时间(ms)
     */
    public static long getRomSurveyStartTime(@NonNull Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        // Zero is the fallback, and getRomSurveyStatus treats it as an invalid start time.
        long result = 0L;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(CONTENT_URI, new String[] {"romsurvey_start_time"}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("romsurvey_start_time");
                    result = cursor.getLong(index);
                }
            }
        } catch (SQLException e) {
            OucLog.error(SURV_OUC_TAG, "getRomSurveyStartTim---> *** Exception");
        } catch (Exception e) {
            OucLog.error(SURV_OUC_TAG, "getRomSurveyStartTim--->Exception");
        } finally {
            CommonUtils.closeCursor(cursor, "getRomSurveyStartTime");
        }
        OucLog.info(SURV_OUC_TAG, "getRomSurveyStartTime from database : = " + RomSurveyUtils.formatTime(result));
        return result;
    }

    /**
     * 获取ROM升级调查状态
     *
     * @param context 上下文
     * @return ROM升级调查状态
     * @see #STATUS_FINISHED
     * @see #STATUS_NEED_WAIT
     * @see #STATUS_NO_NEED_WAIT
     */
    public static int getRomSurveyStatus(@NonNull Context context) {
        // Example: with start time T, the default interval of 604,800,000 ms and the margin of
        // 14,400,000 ms, status 1 is returned from T + 590,400,000 ms (6 days 20 hours) onward,
        // and status 2 before that.
        boolean isRomSurveyAvailable = RomSurveyStore.getRomSurveyFlag(context);
        if (isRomSurveyAvailable) {
            long startTime = RomSurveyStore.getRomSurveyStartTime(context);
            // A true flag with no usable start time still reports the survey as present but not
            // due.
            if (startTime <= 0L) {
                // startTime不正确
                OucLog.debug(SURV_OUC_TAG, "getRomSurveyStatus is 2, ROMSURVEY_EXIST_NO_NEED_WAIT");
                return STATUS_NO_NEED_WAIT;
            }
            long currentTimeMillis = System.currentTimeMillis();
            OucLog.info(SURV_OUC_TAG, "getRomSurveyStatus startTime = " + RomSurveyUtils.formatTime(startTime)
                    + ", current_time = " + RomSurveyUtils.formatTime(currentTimeMillis));

            long cloudReminderIntervalTimes = RomSurveyUtils.getReminderIntervalMillis();
            OucLog.info(SURV_OUC_TAG, "cloudReminderIntervalTimes:" + cloudReminderIntervalTimes);
            // A configured interval of zero or less falls back to the default below.
            if (cloudReminderIntervalTimes <= 0) {
                cloudReminderIntervalTimes = 604800000L; // 默认值：一周
            }
            if (currentTimeMillis >= startTime + cloudReminderIntervalTimes - REMINDER_MARGIN_MS) {
                OucLog.debug(SURV_OUC_TAG, "getRomSurveyStatus is 1, ROMSURVEY_EXIST_NEED_WAIT");
                return STATUS_NEED_WAIT;
            }
            OucLog.debug(SURV_OUC_TAG, "getRomSurveyStatus is 2, ROMSURVEY_EXIST_NO_NEED_WAIT");
            return STATUS_NO_NEED_WAIT;
        }
        OucLog.debug(SURV_OUC_TAG, "getRomSurveyStatus is 0, ROMSURVEY_FINISHED");
        return STATUS_FINISHED;
    }

    /**
     * Uses DbHelper.insertUri, unlike the public setters, which use updateRows; the result of the
     * write is not checked.
     */
    private static void setHasLoadSharedPreference(@NonNull Context context, int loadSp) {
        OucLog.info(SURV_OUC_TAG, "setDataFromSharedPreference : " + loadSp);
        ContentValues values = new ContentValues();
        values.put("romsurvey_has_load_sp", loadSp);
        DbHelper.insertUri(context, CONTENT_URI, values);
    }

    /**
     * 初始化是否存在ROM升级调查
     *
     * @param context 上下文
     */
    public static void initRomSurveyValues(@NonNull Context context) {
        // The marker is written before the copy, so any later call reads SP_LOADED and skips the
        // copy, even if the copy did not complete.
        int hasLoad = queryHasLoadSharedPreference(context);
        OucLog.info(SURV_OUC_TAG, "initRomSurveyValues value:" + hasLoad);
        if (hasLoad == SP_NOT_LOADED) {
            setHasLoadSharedPreference(context, SP_LOADED);
            SurveyPrefs.loadSurveyPreferences(context);
            // The boolean pref is stored as the text "true" or "false", which matches what
            // isTrueString accepts.
            setRomSurveyFlag(context, SurveyPrefs.getSurveyFlag(context) ? VALUE_TRUE : "false");
            // The start time is copied as is; a value of zero or less makes getRomSurveyStatus
            // report status 2 while the flag is true.
            setRomSurveyStartTime(context, SurveyPrefs.getSurveyStartTime(context));
        }
    }
}
