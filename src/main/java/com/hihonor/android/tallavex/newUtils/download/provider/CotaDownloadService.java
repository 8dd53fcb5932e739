/*
 * Keeps an in-memory list of download entries in step with the download table and starts a
 * DownloadThread for each entry that may run now. Table changes and onStart calls lead to
 * startUpdateThread, which raises a pending flag and starts one UpdateThread if none is running.
 * That thread merges the table, ordered by _id, into the sorted list by inserting, updating or
 * dropping entries, and records whether any entry is active and the shortest positive retry delay.
 * When no further update is pending, it stops the service if nothing is active and sets an alarm
 * for that delay.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.cota2.provider.ApkSQLiteHelper;
import com.hihonor.android.tallavex.cota2.provider.Cota2StateChecker;
import com.hihonor.android.tallavex.newUtils.CotaManager;
import com.hihonor.android.tallavex.newUtils.NewUtilsConfig;
import com.hihonor.android.tallavex.newUtils.download.DownloadManager;
import com.hihonor.android.tallavex.provider.DownloadNotifier;
import com.hihonor.android.tallavex.provider.SystemDownloadNotifier;
import com.hihonor.android.tallavex.util.CursorUtils;
import com.hihonor.android.tallavex.util.NetworkTypeHelper;
import com.hihonor.android.tallavex.util.log.TallaVexLog;

import java.util.ArrayList;

/**
 * 建立一个CotaDownloadService，用于处理下载表中各项下载任务
 *
 */
public class CotaDownloadService extends Service {
    /**
     * The "method" column packs two values: the low 28 bits hold the retry-after value and the
     * bits above them hold the redirect count. For example, (2 << 28) | 30000 decodes to
     * retryAfter 30000 and redirectCount 2.
     */
    private static final int METHOD_MASK = 0x0FFFFFFF;
    /**
     * Shift that moves the redirect count down from bits 28 and up of the "method" column; it must
     * match the 28 low bits kept by METHOD_MASK.
     */
    private static final int METHOD_FLAG_SHIFT = 28;

    /**
     * Raised under the service lock by startUpdateThread and cleared by finishOrScheduleRetry.
     * While it is set, the running UpdateThread makes another pass instead of exiting, so a change
     * that arrives mid-scan is not lost.
     */
    private boolean updatePending;
    /**
     * The one UpdateThread currently scanning, or null. It is read and written only under the
     * service lock, and run() throws if it finds another thread registered here.
     */
    private UpdateThread updateThread;

    /**
     * Chosen once in onCreate: either the system notifier or ExtItemProvider. It is shared with
     * CotaManager and used to cancel notifications by version id.
     */
    private DownloadNotifier notifier;

    /**
     * Kept sorted by download id so it can be merged one-for-one with the table cursor ordered by
     * _id. Only the UpdateThread changes it after onCreate.
     */
    private ArrayList<DownloadInfo> downloads; // List of the currently active
                                               // downloads

    private CharArrayBuffer charBufferOne;
    /**
     * Scratch buffers handed to DownloadInfo.updateFromCursor. finishOrScheduleRetry sets both to
     * null when the update thread finishes.
     */
    private CharArrayBuffer charBufferTwo;

    /**
     * Registered on the download table URI with descendants, so any row change reruns the merge.
     */
    private DownloadContentObserver downloadObserver;
    /**
     * Registered only when Cota2 is enabled, which is why onDestroy checks it for null before
     * unregistering.
     */
    private ApkContentObserver apkObserver;
    /**
     * Reset at the start of each scan and set true when any entry is running or its next action is
     * due now. finishOrScheduleRetry stops the service only when it is false.
     */
    boolean hasActiveDownloads = false;
    private CotaManager cotaManager;

    /**
     * Returns null, so clients can only start this service, never bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Currently don't allow binding to this service
        return null;
    }

    /**
     * Setup order matters here. The list and observers must exist before the first scan, and the
     * notifier must be chosen before cancelAllNotifications uses it. Old finished rows are trimmed
     * before startUpdateThread loads the table into the list.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        TallaVexLog.info("COTA_OUC", "DownloadService onCreate");
        NewUtilsConfig.onServiceCreate();
        downloads = new ArrayList<DownloadInfo>();
        cotaManager = CotaManager.getInstance();

        downloadObserver = new DownloadContentObserver();
        getContentResolver().registerContentObserver(CotaDownloads.Impl.CONTENT_URI, true,
                downloadObserver);

        // The apk table observer only refreshes the notification; it does not trigger a download
        // scan.
        if (Cota2StateChecker.isCota2Enabled()) {
            apkObserver = new ApkContentObserver();
            getContentResolver().registerContentObserver(
                    ApkSQLiteHelper.CONTENT_URI, true, apkObserver);
        }

        if (NetworkTypeHelper.useSystemNotifier()) {
            notifier = new SystemDownloadNotifier(this);
        } else {
            // On this path the application listener is cleared and ExtItemProvider is the
            // notifier.
            notifier = new ExtItemProvider(this);
            TallaVexApplication.getInstance().setListener(null);
        }

        // Clears every notification tagged "notify_tag" for the rows in the table, then redraws
        // the notification from the current state.
        cancelAllNotifications();
        notifier.updateNotification();
        cotaManager.setNotifier(notifier);
        trimDatabase();
        startUpdateThread();
    }

    /**
     * Convenience entry point. Each call lands in onStart, which requests a rescan even if the
     * service is already running.
     */
    public static void start(Context context) {
        TallaVexLog.info("COTA_OUC", "start DownloadService");
        context.startService(new Intent(context, CotaDownloadService.class));
    }

    /**
     * Unregisters both observers so table changes no longer reach a destroyed service, and marks
     * the service destroyed in CotaManager. The update thread is not stopped here.
     */
    @Override
    public void onDestroy() {
        NewUtilsConfig.onServiceDestroy();
        getContentResolver().unregisterContentObserver(downloadObserver);
        if (apkObserver != null) {
            getContentResolver().unregisterContentObserver(apkObserver);
        }

        TallaVexLog.info("COTA_OUC", "DownloadService onDestroy");

        cotaManager.setServiceDestroyed(true);
        super.onDestroy();
    }

    /**
     * The service may have been stopped by its own stopSelf and then restarted, so the destroyed
     * flag is cleared before a new scan is requested.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        TallaVexLog.info("COTA_OUC", "DownloadService onStart");
        cotaManager.setServiceDestroyed(false);
        startUpdateThread();
    }

    /**
     * Cancels notifications by reading every row's version_id and cancelling tag "notify_tag" with
     * that id, narrowed to int. On an empty table, moveToFirst leaves the cursor after the last
     * row and the loop does not run.
     */
    private void cancelAllNotifications() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(CotaDownloads.Impl.CONTENT_URI,
                    new String[] { "version_id" }, null,
                    null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int versionId = (int) cursor.getLong(cursor
                            .getColumnIndexOrThrow(
                                    "version_id"));
                    notifier.getNotificationManager().cancel("notify_tag", versionId);
                    cursor.moveToNext();
                }
            } else {
                TallaVexLog.error("COTA_OUC", "null cursor in cancelAllNotification");
            }
        } catch (SecurityException | IllegalArgumentException exception) {
            TallaVexLog.error("COTA_OUC",
                    "cancelAllNotification Exception is " + exception.getMessage());
        } catch (SQLException sqlex) {
            TallaVexLog.error("COTA_OUC", "cancelAllNotification Exception");
        } finally {
            CursorUtils.closeCursor(cursor, "cancelAllNotification");
        }
    }

    /**
     * 该接口函数用于更新任务列表和开启相应服务
     *
     */
    private class UpdateThread extends Thread {
        /**
         * Smallest positive delay seen in the current scan. Long.MAX_VALUE means no retry alarm is
         * needed; it is reset at the start of each scan.
         */
        long nextDelay = Long.MAX_VALUE;

        UpdateThread() {
            super("Download Service");
        }

        /**
         * Sets a one-shot alarm that broadcasts the wakeup action to CotaDownloadReceiver after
         * delay ms. The intent and request code 0 are the same on every call, so a later call
         * replaces any alarm still pending instead of adding a second one.
         */
        private void scheduleRetry(long delay, AlarmManager alarms) {
            Intent intent = new Intent("com.hihonor.android.tallavex.action.DOWNLOAD_WAKEUP");
            TallaVexLog.info("COTA_OUC", "intent.setClassName--DownloadReceiver.class--,"
                    + "scheduling retry in " + delay + "ms");
            intent.setClassName(TallaVexApplication.getContext(),
                    CotaDownloadReceiver.class.getName());
            // When wakeups are to be avoided, an RTC alarm is used, which waits for the device to
            // wake on its own. Otherwise RTC_WAKEUP wakes the device at the retry time.
            if (CursorUtils.shouldAvoidWakeup()) {
                alarms.set(AlarmManager.RTC,
                        System.currentTimeMillis() + delay,
                        PendingIntent.getBroadcast(CotaDownloadService.this, 0,
                                intent, PendingIntent.FLAG_ONE_SHOT
                                        | PendingIntent.FLAG_IMMUTABLE));
            } else {
                alarms.set(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + delay,
                        PendingIntent.getBroadcast(CotaDownloadService.this, 0,
                                intent, PendingIntent.FLAG_ONE_SHOT
                                        | PendingIntent.FLAG_IMMUTABLE));
            }
        }

        /**
         * Returns the smaller of the two delays while ignoring zero and negative delays. For
         * example, with nextDelay MAX_VALUE, delays 5000, 0 and 3000 give 5000, then 5000, then
         * 3000.
         */
        private long minPositiveDelay(long delay, long nextDelay) {
            long newNextDelay = nextDelay;
            if (delay > 0 && delay < nextDelay) {
                newNextDelay = delay;
            }
            return newNextDelay;
        }

        /**
         * A delay of exactly 0 means the entry needs action now, so it counts as active. The flag
         * only ever goes from false to true within a scan.
         */
        private boolean updateActiveFlag(long newDelay) {
            if (newDelay == 0) {
                hasActiveDownloads = true;
            }
            return hasActiveDownloads;
        }

        /**
         * Marks the scan active if the entry at index i is running. Like updateActiveFlag, it
         * returns the accumulated flag, so one active entry keeps it true for the rest of the
         * scan.
         */
        private boolean isDownloadActiveAt(int i) {
            if (isDownloadRunning(i)) {
                hasActiveDownloads = true;
            }
            return hasActiveDownloads;
        }

        /**
         * Must be called under the service lock. It returns true when no update is pending,
         * meaning the thread should exit; otherwise it clears the pending flag and returns false
         * so another pass runs.
         */
        private boolean finishOrScheduleRetry(long nextDelay) {
            if (!updatePending) {
                // Nothing is running or due, so the service stops itself. A retry alarm may still
                // be set below to bring it back later.
                if (!hasActiveDownloads) {
                    stopSelf();
                    TallaVexLog.debug("COTA_OUC", "stop self when download over or error");
                }

                if (nextDelay != Long.MAX_VALUE) {
                    AlarmManager alarms = (AlarmManager) getSystemService(
                            Context.ALARM_SERVICE);
                    if (alarms == null) {
                        TallaVexLog.debug("COTA_OUC", "couldn't get alarm manager");
                    } else {
                        TallaVexLog.debug("COTA_OUC",
                                "scheduling retry in " + nextDelay + "ms");
                        scheduleRetry(nextDelay, alarms);
                    }
                }

                // The buffers are not needed once the thread exits.
                charBufferOne = null;
                charBufferTwo = null;
                return true;
            }
            updatePending = false;
            return false;
        }

        /**
         * One full merge pass of the table into the list. It returns true only when the query
         * yields no cursor; in that case it has already cleared updateThread, so run() exits
         * without a second check. Every other path, including caught exceptions, returns false so
         * the loop goes round again.
         */
        private boolean isUpdateDownloadAndNotification(boolean isDownload) {
            Cursor cursor = null;
            long now = 0;
            try {
                cursor = getContentResolver().query(CotaDownloads.Impl.CONTENT_URI, null, null,
                        null, "_id");
                if (cursor == null) {
                    synchronized (CotaDownloadService.this) {
                        updateThread = null;
                    }
                    return true;
                }
                cursor.moveToFirst();
                // Activity and the retry delay are rebuilt from scratch on each pass.
                hasActiveDownloads = false;
                nextDelay = Long.MAX_VALUE;
                DownloadInfo entry;
                int keyIndex = 0;
                boolean isAfterLast = cursor.isAfterLast();
                int downloadIdColumn = cursor.getColumnIndexOrThrow(
                        "_id");
                // Roaming is read once per pass and passed to every entry.
                boolean isRoaming = NetworkUtils
                        .isNetworkRoaming(CotaDownloadService.this);
                // Two-pointer merge over ascending ids. For example, list [1,3,5] and table
                // [1,4,5]: 1 matches and is updated; 3 is below 4 and is removed; 5 is above 4, so
                // 4 is inserted; 5 matches. The result is [1,4,5].
                while (!isAfterLast || keyIndex < downloads.size()) {
                    // The table has no more rows, so every list entry left from keyIndex on no
                    // longer exists and is removed. keyIndex does not advance because removal
                    // shifts the next entry into place.
                    if (isAfterLast) {
                        TallaVexLog.debug("COTA_OUC", "Array update: trimming " + downloads
                                .get(keyIndex).getId() + "," + keyIndex);
                        DownloadListHelper.removeDownload(keyIndex, downloads, notifier);
                    } else {
                        int id = cursor.getInt(downloadIdColumn);
                        now = System.currentTimeMillis();
                        // The list has run out, so this row is new and is appended.
                        if (keyIndex == downloads.size()) {
                            insertDownload(cursor, keyIndex, isDownload,
                                isRoaming, now);
                            // Newly seen rows also get their storage location written back to the
                            // table.
                            setStorageEntityFlag(cursor);
                            TallaVexLog.debug("COTA_OUC", "DownloadService--: appending " + id + ","
                                    + keyIndex);
                            hasActiveDownloads = isDownloadActiveAt(keyIndex);
                            long newDelay = DownloadListHelper.nextActionDelay(keyIndex, now, downloads);
                            hasActiveDownloads = updateActiveFlag(newDelay);
                            nextDelay = minPositiveDelay(newDelay, nextDelay);
                            ++keyIndex;
                            isAfterLast = (cursor.moveToNext()) ? false : true;
                        } else {
                            entry = downloads.get(keyIndex);
                            // The list entry's id is lower than the current row's id, so its row
                            // has been deleted. The entry is dropped and the same row is compared
                            // with the next entry.
                            if (entry.getId() < id) {
                                TallaVexLog.debug("COTA_OUC", "DownloadService--: removing "
                                        + entry.getId() + "," + keyIndex);
                                DownloadListHelper
                                        .removeDownload(keyIndex, downloads, notifier);
                            } else {
                                // Same id in both, so the existing entry is refreshed from the row
                                // and may be restarted.
                                if (entry.getId() == id) {
                                    TallaVexLog.debug("COTA_OUC", "DownloadService-- arrayId == id");
                                    updateDownload(
                                            cursor, keyIndex, isDownload,
                                        isRoaming, now);
                                    hasActiveDownloads = isDownloadActiveAt(keyIndex);
                                    long newDelay = DownloadListHelper.nextActionDelay(keyIndex, now,
                                        downloads);

                                    hasActiveDownloads = updateActiveFlag(newDelay);
                                    nextDelay = minPositiveDelay(newDelay,
                                        nextDelay);

                                    ++keyIndex;
                                    isAfterLast = (cursor.moveToNext()) ? false : true;
                                } else {
                                    // The row's id is lower than the list entry's id, so the row
                                    // is new and is inserted before that entry to keep the list
                                    // sorted.
                                    TallaVexLog.debug("COTA_OUC", "DownloadService--: inserting " + id + ","
                                            + keyIndex);
                                    insertDownload(cursor, keyIndex,
                                        isDownload, isRoaming, now);
                                    setStorageEntityFlag(cursor);
                                    hasActiveDownloads = isDownloadActiveAt(keyIndex);
                                    long newDelay = DownloadListHelper
                                        .nextActionDelay(keyIndex, now, downloads);
                                    hasActiveDownloads = updateActiveFlag(newDelay);
                                    nextDelay = minPositiveDelay(newDelay, nextDelay);
                                    ++keyIndex;
                                    isAfterLast = (cursor.moveToNext()) ? false : true;
                                }
                            }
                        }
                    }
                }
                // The notification is refreshed only when the table has rows.
                if (cursor.getCount() > 0) {
                    notifier.updateNotification();
                }
                return false;
            } catch (SecurityException | IllegalArgumentException exception) {
                TallaVexLog.error("COTA_OUC", "isUpdateDownloadAndNotification Exception is " + exception.getMessage());
                return false;
            } catch (SQLException sqlex) {
                TallaVexLog.error("COTA_OUC", "isUpdateDownloadAndNotification Exception");
                return false;
            } finally {
                CursorUtils.closeCursor(cursor, "isUpdateDownloadAndNotification");
            }
        }

        /**
         * Loop order: under the lock, the thread checks that it is still the registered thread and
         * exits if no update is pending. It then reads network state and runs one merge pass. A
         * missing network stops the service, but the pass still runs with the flag false, so
         * canUseNetwork decides for each entry.
         */
        @Override
        public void run() {
            TallaVexLog.info("COTA_OUC", "[mainFlow]UpdateThread run");
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            hasActiveDownloads = false;
            boolean isNetworkAvailable;
            do {
                // Scan the database for active downloads and start/stop
                // threads as required
                synchronized (CotaDownloadService.this) {
                    // Guards the rule that only the thread stored in updateThread may scan.
                    if (updateThread != this) {
                        throw new IllegalStateException(
                                "multiple UpdateThreads in DownloadService");
                    }
                    // updateThread is cleared under the same lock that startUpdateThread uses. A
                    // later request then starts a fresh thread rather than relying on this one,
                    // which is exiting.
                    if (finishOrScheduleRetry(nextDelay)) {
                        updateThread = null;
                        return;
                    }
                }

                isNetworkAvailable = NetworkUtils.isNetworkAvailable(CotaDownloadService.this);

                if (!isNetworkAvailable) {
                    stopSelf();
                    TallaVexLog.debug("COTA_OUC", "stop self when network is not available");
                }
            } while (!isUpdateDownloadAndNotification(isNetworkAvailable));
        }
    }

    /**
     * 该接口函数用于将新任务加入列表，并按状态启动下载线程或更新状态
     *
     */
    private void insertDownload(Cursor cursor, int position,
            boolean isNetworkAvailable, boolean isNetworkRoaming, long now) {
        TallaVexLog.debug("COTA_OUC", "insertDownload");

        DownloadInfo info = readDownloadInfo(cursor);

        info.setCotaDownload(isCotaDownload(info.getVersionId(),
                TallaVexApplication.getContext()));
        TallaVexLog.verbose("COTA_OUC", "SCANNED : " + info.isMediaScanned());

        downloads.add(position, info);
        // Ready to run and has not started the download task
        try {
            // When the entry can run and is ready, it is claimed under its own lock and its status
            // is set to 192 in memory and in the table. Type 3 entries report the change to
            // DownloadManager, and then a DownloadThread is started.
            if (info.canUseNetwork(isNetworkAvailable, isNetworkRoaming)) {
                // 时延属性检查
                if (!info.isReadyToStart(now)) {
                    TallaVexLog.warn("COTA_OUC", "not ready to start");
                    return;
                }
                synchronized (info) {
                    TallaVexLog.info("COTA_OUC", "info.isHasActiveThread is " + info
                            .hasActiveThread() + ";info is " + info
                            + ";mDownloads size is " + downloads
                            .size() + ",id," + info.getId());
                    if (info.hasActiveThread()) {
                        TallaVexLog.info("COTA_OUC", "Multiple threads on same download on insert");
                        throw new IllegalStateException(
                                "Multiple threads on same download on insert");
                    } else {
                        info.setHasActiveThread(true);
                    }
                }

                int status = info.getStatus();
                // The table is written only when the status actually changes, which avoids an
                // extra update for rows already at 192.
                if (status != 192) {
                    status = 192;
                    info.setStatus(status);

                    ContentValues values = new ContentValues();
                    values.put("status",
                            info.getStatus());
                    Uri uri = ContentUris.withAppendedId(CotaDownloads.Impl.CONTENT_URI,
                            info.getId());
                    getContentResolver().update(uri, values, null, null);

                    if (info.getDownloadType() == 3) {
                        DownloadManager
                                .getInstance().onCotaDownloadStatusChanged(
                                        CotaDownloadService.this,
                                        info.getStatus());
                    }
                }
                TallaVexLog.info("COTA_OUC", "insertDownload --- new DownloadThread");
                NewUtilsConfig.onDownloadThreadStart();
                final DownloadThread downloader = new DownloadThread(this,
                        info);
                downloader.start();
            } else {
                // Check status
                if ((info.getStatus() == 0)
                        || (info.getStatus() == 190)
                        || (info.getStatus() == 192)) {
                    info.setStatus(193);

                    Uri uri = ContentUris.withAppendedId(
                            CotaDownloads.Impl.CONTENT_URI, info.getId());
                    ContentValues values = new ContentValues();
                    values.put("status",
                            193);
                    getContentResolver().update(uri, values, null, null);
                    TallaVexLog.debug("COTA_OUC", "insertDownload --- new DownloadThread --- STATUS_RUNNING");
                    if (info.getDownloadType() == 3) {
                        DownloadManager
                                .getInstance().onCotaDownloadStatusChanged(
                                        CotaDownloadService.this,
                                        info.getStatus());
                    }
                }
            }
        } catch (RuntimeException exception) {
            TallaVexLog.error("COTA_OUC", "insertDownload RuntimeException");
        } catch (Exception ex) {
            TallaVexLog.error("COTA_OUC", "insertDownload Exception");
        }
    }

    /**
     * Builds a DownloadInfo from the cursor's current row. Any missing column throws
     * IllegalArgumentException from getColumnIndexOrThrow; callers catch that exception.
     */
    private DownloadInfo readDownloadInfo(Cursor cursor) {
        int idColumn = cursor.getColumnIndexOrThrow(
                "_id");
        int uriColumn = cursor.getColumnIndexOrThrow(
                "uri");
        int noIntegrityColumn = cursor.getColumnIndexOrThrow(
                "no_integrity");
        int hintColumn = cursor.getColumnIndexOrThrow(
                "hint");
        int filenameColumn = cursor
                .getColumnIndexOrThrow(
                        "_data");
        int mimetypeColumn = cursor.getColumnIndexOrThrow(
                "mimetype");
        int destinationColumn = cursor.getColumnIndexOrThrow(
                "destination");
        int visibilityColumn = cursor.getColumnIndexOrThrow(
                "visibility");
        int controlColumn = cursor.getColumnIndexOrThrow(
                "control");
        int statusColumn = cursor
                .getColumnIndexOrThrow(
                        "status");
        int failedColumn = cursor.getColumnIndexOrThrow(
                "numfailed");
        int retryRedirect = cursor.getColumnIndexOrThrow(
                "method");
        int lastModColumn = cursor.getColumnIndexOrThrow(
                "lastmod");
        int packageColumn = cursor.getColumnIndexOrThrow(
                "notificationpackage");
        int clazzColumn = cursor.getColumnIndexOrThrow(
                "notificationclass");
        int extrasColumn = cursor.getColumnIndexOrThrow(
                "notificationextras");
        int cookieDataColumn = cursor.getColumnIndexOrThrow(
                "cookiedata");
        int uaColumn = cursor.getColumnIndexOrThrow(
                "useragent");
        int referrerColumn = cursor.getColumnIndexOrThrow(
                "referer");
        int totalBytesColumn = cursor.getColumnIndexOrThrow(
                "total_bytes");
        int currentBytesColumn = cursor.getColumnIndexOrThrow(
                "current_bytes");
        int etagColumn = cursor.getColumnIndexOrThrow(
                "etag");
        int scannedColumn = cursor.getColumnIndexOrThrow(
                "scanned");
        int relatedIdColumn = cursor.getColumnIndexOrThrow(
                "related_id");
        int downloadTypeColumn = cursor.getColumnIndexOrThrow(
                "download_type");
        int versionIdColumn = cursor.getColumnIndexOrThrow(
                "version_id");
        // The packed "method" value is split using METHOD_MASK and METHOD_FLAG_SHIFT, as described
        // at those constants.
        int method = cursor.getInt(retryRedirect);
        int retryAfter = method & METHOD_MASK;
        int redirectCount = method >> METHOD_FLAG_SHIFT;
        DownloadInfo info = new DownloadInfo(
                cursor.getInt(idColumn),
                cursor.getString(uriColumn),
                cursor.getInt(noIntegrityColumn) == 1,
                cursor.getString(hintColumn),
                cursor.getString(filenameColumn),
                cursor.getString(mimetypeColumn),
                cursor.getInt(destinationColumn),
                cursor.getInt(visibilityColumn),
                cursor.getInt(controlColumn),
                cursor.getInt(statusColumn),
                cursor.getInt(failedColumn),
                retryAfter, redirectCount,
                cursor.getLong(lastModColumn),
                cursor.getString(packageColumn),
                cursor.getString(clazzColumn),
                cursor.getString(extrasColumn),
                cursor.getString(cookieDataColumn),
                cursor.getString(uaColumn),
                cursor.getString(referrerColumn),
                cursor.getInt(totalBytesColumn),
                cursor.getInt(currentBytesColumn),
                cursor.getString(etagColumn),
                cursor.getInt(scannedColumn) == 1,
                cursor.getInt(relatedIdColumn),
                cursor
                        .getInt(downloadTypeColumn),
                cursor.getString(versionIdColumn));

        return info;
    }

    /**
     * Refreshes an existing entry from its row and then tries to start it. The size check guards a
     * position past the end of the list.
     */
    private void updateDownload(Cursor cursor, int position,
            boolean isNetworkAvailable, boolean isNetworkRoaming, long now) {
        if (downloads.size() <= position) {
            return;
        }
        TallaVexLog.debug("COTA_OUC", "updateDownload");
        final int statusColumn = cursor
                .getColumnIndexOrThrow(
                        "status");
        final int failedColumn = cursor.getColumnIndexOrThrow(
                "numfailed");
        final int retryRedirect = cursor.getColumnIndexOrThrow(
                "method");
        final int visibilityColumn = cursor.getColumnIndexOrThrow(
                "visibility");
        final int controlColumn = cursor.getColumnIndexOrThrow(
                "control");
        final int downloadTypeColumn = cursor.getColumnIndexOrThrow(
                "download_type");

        DownloadInfo info = downloads.get(position);

        info.updateFromCursor(cursor, charBufferTwo, charBufferOne);

        int newVisibility = cursor.getInt(visibilityColumn);
        int oldVisibility = info.getVisibility();

        // The notification for a completed entry is cancelled when its visibility moves away from
        // 1. The id used is the version id parsed as an int.
        if (oldVisibility == 1
                && newVisibility != 1
                && CotaDownloads.Status
                        .isCompleted(info.getStatus())) {
            int id = Integer.parseInt(info.getVersionId());

            notifier.getNotificationManager().cancel("notify_tag", id);
        }
        info.setVisibility(newVisibility);
        // Control is set under the entry's lock, the same lock that guards its active-thread
        // claim.
        synchronized (info) {
            int control = cursor.getInt(controlColumn);
            info.setControl(control);
        }

        cursor.getInt(downloadTypeColumn);
        int status = cursor.getInt(statusColumn);
        int newStatus = status;

        // Cancels the notification when the row's status moves from not completed to completed
        // during this update.
        if (!CotaDownloads.Status
                .isCompleted(info.getStatus())
                && CotaDownloads.Status
                        .isCompleted(newStatus)) {
            int id = Integer.parseInt(info.getVersionId());

            notifier.getNotificationManager().cancel("notify_tag", id);
        }

        info.setStatus(newStatus);

        info.setNumFailed(cursor.getInt(failedColumn));
        final int method = cursor.getInt(retryRedirect);
        // Decodes retry-after and redirect count the same way as readDownloadInfo.
        info.setRetryAfter(method & METHOD_MASK);
        info.setRedirectCount(method >> METHOD_FLAG_SHIFT);

        startCotaDownloadThread(info, isNetworkAvailable, isNetworkRoaming, now);
    }

    /**
     * Writes an "entity" value for the row naming the first usable storage location: data dir,
     * then internal SD card, then external SD card. Type 3 rows check the COTA availability of
     * each location; all other types check the cloud availability. If none is usable, no entity is
     * put into the values.
     */
    private void setStorageEntityFlag(Cursor cursor) {
        final int idColumn = cursor.getColumnIndexOrThrow(
                "_id");
        final int downloadTypeColumn = cursor.getColumnIndexOrThrow(
                "download_type");

        int downloadId = cursor.getInt(idColumn);
        // download type
        int downloadType = cursor.getInt(downloadTypeColumn);
        TallaVexLog.info("COTA_OUC", "insertExternalOrInternalSDCardFlag downloadId:" + downloadId
                + "  downloadType:" + downloadType);
        ContentValues contentValues = new ContentValues();

        if (downloadType == 3) {
            TallaVexLog.info("COTA_OUC",
                    "insertExternalOrInternalSDCardFlag for cota");
            if (CotaManager.getInstance().getDataDirPath() != null
                    && CotaManager
                            .getInstance().isDataDirAvailableForCota()) {
                contentValues.put("entity", "DATA_DIR");
                TallaVexLog.debug("COTA_OUC", "set data dir flag to database. downloadId="
                        + downloadId);
            } else if (CotaManager.getInstance().getInternalSdCardPath() != null
                    && CotaManager
                            .getInstance().isInternalSdCardAvailableForCota()) {
                contentValues.put("entity",
                        "INTERNAL_SD_CARD");
                TallaVexLog.debug("COTA_OUC", "set internal sdcard flag to database. downloadId="
                        + downloadId);
            } else if (CotaManager.getInstance().getExternalSdCardPath() != null
                    && CotaManager
                            .getInstance().isExternalSdCardAvailableForCota()) {
                contentValues.put("entity",
                        "EXTERNAL_SD_CARD");
                TallaVexLog.debug("COTA_OUC", "set external sdcard flag to database. downloadId="
                        + downloadId);
            } else {
                TallaVexLog.info("COTA_OUC",
                        "insertExternalOrInternalSDCardFlag, no place to set for cota");
            }
        } else {
            TallaVexLog.info("COTA_OUC",
                    "insertExternalOrInternalSDCardFlag su for cloud");
            if (CotaManager.getInstance().getDataDirPath() != null
                    && CotaManager
                            .getInstance().isDataDirAvailableForCloud()) {
                contentValues.put("entity", "DATA_DIR");
                TallaVexLog.debug("COTA_OUC", "set data dir flag to database. downloadId="
                        + downloadId);
            } else if (CotaManager.getInstance().getInternalSdCardPath() != null
                    && CotaManager
                            .getInstance().isInternalSdCardAvailableForCloud()) {
                contentValues.put("entity",
                        "INTERNAL_SD_CARD");
                TallaVexLog.debug("COTA_OUC", "set internal sdcard flag to database. downloadId="
                        + downloadId);
            } else if (CotaManager.getInstance().getExternalSdCardPath() != null
                    && CotaManager
                            .getInstance().isExternalSdCardAvailableForCloud()) {
                contentValues.put("entity",
                        "EXTERNAL_SD_CARD");
                TallaVexLog.debug("COTA_OUC", "set external sdcard flag to database. downloadId="
                        + downloadId);
            } else {
                TallaVexLog.info("COTA_OUC",
                        "insertExternalOrInternalSDCardFlag, no place to set for cloud");
            }
        }
        // The update targets only this row, by appending its _id to the table URI.
        getContentResolver().update(
                ContentUris.withAppendedId(CotaDownloads.Impl.CONTENT_URI, downloadId),
                contentValues, null, null);
    }

    /**
     * Keeps at most 1000 rows with status at least 200, deleting the oldest by lastmod first. For
     * example, 1050 such rows delete the first 50. With 1000 or fewer, numDelete is zero or
     * negative and nothing is deleted.
     */
    private void trimDatabase() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(CotaDownloads.Impl.CONTENT_URI,
                    new String[] { "_id" },
                    "status >= '200'", null,
                    "lastmod");
            if (cursor == null) {
                TallaVexLog.error("COTA_OUC", "null cursor in trimDatabase");
                return;
            }
            if (cursor.moveToFirst()) {
                final int numDelete = cursor.getCount()
                        - 1000;
                final int columnId = cursor
                        .getColumnIndexOrThrow("_id");
                for (int i = 0; i < numDelete; i++) {
                    Uri downloadUri = ContentUris.withAppendedId(
                            CotaDownloads.Impl.CONTENT_URI, cursor.getLong(columnId));
                    getContentResolver().delete(downloadUri, null, null);
                    // Stops early if the cursor runs out before numDelete rows have been deleted.
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        } catch (SecurityException | IllegalArgumentException exception) {
            TallaVexLog.error("COTA_OUC", "trimDatabase Exception is " + exception.getMessage());
        } catch (SQLException sqlex) {
            TallaVexLog.error("COTA_OUC", "trimDatabase Exception");
        } finally {
            CursorUtils.closeCursor(cursor, "trimDatabase");
        }
    }

    /**
     * Called from onCreate, onStart and the table observer. Setting the pending flag under the
     * lock means a thread already running will make one more pass, and a new thread is created
     * only when none is registered.
     */
    private void startUpdateThread() {
        synchronized (this) {
            updatePending = true;
            if (updateThread == null) {
                updateThread = new UpdateThread();
                updateThread.start();
            }
        }
    }

    /**
     * The Handler is built on the thread that constructs the observer, which is the main thread in
     * onCreate, so onChange runs there and only hands work to the update thread.
     */
    private class DownloadContentObserver extends ContentObserver {
        DownloadContentObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            TallaVexLog.debug("COTA_OUC", "onChange");
            startUpdateThread();
            super.onChange(selfChange);
        }
    }

    private class ApkContentObserver extends ContentObserver {
        ApkContentObserver() {
            super(new Handler());
        }

        /**
         * Changes to the apk table only redraw the notification; the null check covers a change
         * that arrives before the notifier is set.
         */
        @Override
        public void onChange(boolean selfChange) {
            TallaVexLog.info("COTA_OUC", "ApkDownloadManagerContentObserver onChange");
            if (notifier != null) {
                notifier.updateNotification();
            }
            super.onChange(selfChange);
        }
    }

    /**
     * Starts a DownloadThread for an existing entry only if it can use the network and
     * isReadyToRestart allows it. The entry is claimed under its own lock, its status is set to
     * 192 in memory and in the table, and type 3 entries report the change to DownloadManager. A
     * second claim throws IllegalStateException, which is caught and logged.
     */
    private void startCotaDownloadThread(DownloadInfo info,
            boolean isNetworkAvailable, boolean isNetworkRoaming, long now) {
        try {
            if (!info.canUseNetwork(isNetworkAvailable, isNetworkRoaming)) {
                TallaVexLog.warn("COTA_OUC", "network is not available.");
                return;
            }
            // 时延属性检查
            if (!info.isReadyToRestart(now)) {
                TallaVexLog.info("COTA_OUC", "not ready to restart");
                return;
            }

            TallaVexLog.info("COTA_OUC", "Service spawning thread to handle updated download "
                    + info.getId());
            synchronized (info) {
                if (info.hasActiveThread()) {
                    TallaVexLog.info("COTA_OUC", "Multiple threads on same download on update");
                    throw new IllegalStateException(
                            "Multiple threads on same download on update");
                } else {
                    info.setHasActiveThread(true);
                }
            }

            // The COTA flag is read again from the table before each start.
            info.setCotaDownload(isCotaDownload(info.getVersionId(),
                    TallaVexApplication.getContext()));
            info.setStatus(192);

            ContentValues values = new ContentValues();
            values.put("status",
                    info.getStatus());
            Uri uri = ContentUris.withAppendedId(CotaDownloads.Impl.CONTENT_URI,
                    info.getId());
            getContentResolver().update(uri, values, null, null);
            TallaVexLog.info("COTA_OUC", "updateDownload --- new DownloadThread");
            if (info.getDownloadType() == 3) {
                DownloadManager
                        .getInstance().onCotaDownloadStatusChanged(
                                CotaDownloadService.this,
                                info.getStatus());
            }
            NewUtilsConfig.onDownloadThreadStart();
            final DownloadThread downloader = new DownloadThread(this,
                    info);
            downloader.start();
        } catch (RuntimeException exception) {
            TallaVexLog.error("COTA_OUC", "startCotaDownloadThread RuntimeException");
        } catch (Exception ex) {
            TallaVexLog.error("COTA_OUC", "startCotaDownloadThread Exception");
        }
    }

    /**
     * Bounds-checked lookup: an index past the end of the list counts as not running.
     */
    private boolean isDownloadRunning(final int index) {
        if (downloads.size() > index) {
            return downloads.get(index).isRunning();
        }
        return false;
    }

    /**
     * Reads download_type from the first row whose version_id matches and returns true only when
     * it equals 3. No matching row, a null cursor, or a caught query exception all give false.
     */
    private boolean isCotaDownload(String versionId, Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CotaDownloads.Impl.CONTENT_URI, null,
                    "version_id=?",
                    new String[] { versionId}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                TallaVexLog.debug("COTA_OUC", "cursor is null");
                return false;
            }
            TallaVexLog.debug("COTA_OUC", "cursor is not null");

            cursor.moveToFirst();
            int downType = cursor.getInt(cursor.getColumnIndexOrThrow(
                    "download_type"));

            if (downType == 3) {
                return true;
            } else {
                return false;
            }
        } catch (SecurityException | IllegalArgumentException | SQLException e) {
            TallaVexLog.error("COTA_OUC", "ProcessResumeWhenExceptionThreadAtl run exception is"
                    + e.getMessage());
        } finally {
            CursorUtils.closeCursor(cursor, "process resume atl close ");
        }
        return false;
    }
}
