/*
 * Static helpers whose only shared state is three constants, so each call stands alone. File
 * cleanup walks a folder tree recursively, package facts come from the PackageManager, report rows
 * go through the content resolver into the report table, and the result notification is posted on
 * one channel under one fixed id. Most failures are logged or turned into null, an empty text or
 * false instead of being thrown.
 */
package com.hihonor.android.tallavex.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.provider.DownloadContract;
import com.hihonor.android.tallavex.util.config.LongTypeConfigEnum;
import com.hihonor.android.tallavex.util.log.OucLog;

import java.io.File;
import java.util.List;

/**
 * Helpers of the install-result flows: package facts, file cleanup, the result notification and
 * the report rows that wait for upload.
 */
public final class CursorUtils {
    private static final String TAG = "CursorUtils";

    /**
     * The channel is created again on every post, with the notice's title as its name.
     */
    private static final String CHANNEL_ID = "tallavex_update_result";

    /**
     * A fixed id means each new result notification replaces the one before it instead of adding
     * another.
     */
    private static final int RESULT_NOTIFICATION_ID = 1003;

    private CursorUtils() {
    }

    /**
     * Deletes what the folder holds, except the names in keepNames (may be null); with
     * isDeleteDir the folder itself goes too.
     */
    public static void deleteFiles(String path, boolean isDeleteDir, List<String> keepNames) {
        File dir = new File(path);
        // listFiles gives null when the path is not a readable folder; then only the
        // folder-removal step below runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // keepNames applies only at the top level, because the recursive call passes null;
                // a kept name inside a subfolder is still deleted.
                if (keepNames != null && keepNames.contains(child.getName())) {
                    continue;
                }
                if (child.isDirectory()) {
                    // A subfolder is emptied first and then removed itself, since a File cannot
                    // delete a folder that still has entries.
                    deleteFiles(child.getPath(), true, null);
                } else if (!child.delete()) {
                    OucLog.warn(TAG, "deleteFiles failed " + child.getName());
                }
            }
        }
        // If names were kept, the folder is not empty and its delete fails: with keepNames
        // ["a.zip"] and isDeleteDir true, a.zip stays and this warning is logged.
        if (isDeleteDir && dir.exists() && !dir.delete()) {
            OucLog.warn(TAG, "deleteFiles dir failed");
        }
    }

    /**
     * Flags 0 asks for the basic package facts; an app that is not installed gives null instead of
     * an exception.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        try {
            return TallaVexApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(String packageName) {
        PackageInfo info = getPackageInfo(packageName);
        // A package that is not installed gives "" rather than null.
        return info == null ? "" : info.versionName;
    }

    /**
     * When the running version finished installing (0 when unknown).
     */
    public static long getLastSubmitCurrentVersionTime() {
        // Any negative stored value, such as -1, reads as 0, so callers only ever see 0 or a real
        // time.
        return Math.max(LongTypeConfigEnum.INSTALL_COMPLETED_TIME.readValue(), 0L);
    }

    /**
     * Keeps an event for the report upload: a row of the report table.
     */
    public static void reportEvent(int event, String versionId, String baseVersionId, String clientVersion,
            String resultCode, int packageType, String extra) {
        // Column mapping: resultCode goes into rp_desc_info, and packageType is stored as text in
        // extends1, e.g. 2 becomes "2".
        ContentValues values = new ContentValues();
        values.put("rp_operate_type", event);
        values.put("rp_version_id", versionId);
        values.put("rp_version_info", baseVersionId);
        values.put("rp_client_version", clientVersion);
        values.put("rp_desc_info", resultCode);
        values.put("extends1", String.valueOf(packageType));
        values.put("extends2", extra);
        TallaVexApplication.getContext().getContentResolver().insert(DownloadContract.ReportColumns.CONTENT_URI,
                values);
    }

    /**
     * Posts the update-result notification; a tap opens the given screen.
     */
    public static void showNotification(int icon, String title, String text, String subText, Context context,
            Class<? extends Activity> target) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Without the notification service nothing is posted and no error is raised.
        if (manager == null) {
            return;
        }
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                NotificationManager.IMPORTANCE_DEFAULT));
        // The PendingIntent uses request code 0 and FLAG_IMMUTABLE, so its intent cannot be filled
        // in later by whoever fires it.
        Intent open = new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        // A null or empty subText leaves the sub text unset.
        if (subText != null && !subText.isEmpty()) {
            builder.setSubText(subText);
        }
        manager.notify(RESULT_NOTIFICATION_ID, builder.build());
    }

    /**
     * Closes the cursor, logging a failure under the tag.
     */
    public static void closeCursor(android.database.Cursor cursor, String tag) {
        // A null cursor is a no-op.
        if (cursor == null) {
            return;
        }
        try {
            cursor.close();
        } catch (RuntimeException e) {
            // The caller's tag is put in front of the message, and the exception is swallowed.
            OucLog.error(TAG, tag + " close cursor failed");
        }
    }

    /**
     * @return true in power save mode, where download retries wait until the device is awake
     */
    public static boolean shouldAvoidWakeup() {
        android.os.PowerManager pm = TallaVexApplication.getContext().getSystemService(android.os.PowerManager.class);
        // A missing PowerManager counts as not being in power save mode.
        return pm != null && pm.isPowerSaveMode();
    }
}
