/*
 * Copies a directory through the native bridge on a pool thread, waits at most five minutes, and
 * optionally reports estimated progress while it waits. The estimate comes from a ProgressTicker
 * that assumes a fixed copy rate against the source size; it is not measured from the copy. When
 * the copy task returns true, success is still decided by a status file beside the destination.
 * That file holds "key:value" pairs separated by ";" and must contain copy_status 2. The status
 * file is removed afterwards on every path that reaches the copy, and the blocking syncCopyDir
 * refuses to run on the main thread.
 */
package com.hihonor.basemodule.utils;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DirCopyUtils {
    /**
     * Caps how long the progress ticker keeps looping. syncCopyDir passes the same 300000 ms to
     * the copy as a literal.
     */
    private static final long COPY_TIMEOUT_MS = 300000;

    private static final String ITEM_SEPARATOR = ";";

    private static final String KEY_COPY_STATUS = "copy_status";

    private static final String KEY_VALUE_SEPARATOR = ":";

    private static final int RETRY_COUNT = 10;

    private static final int STATUS_DONE = 2;

    private static final String STATUS_FILE_SUFFIX = ".dir_status";

    private static final int STATUS_SUCCESS = 2;

    /**
     * Receives whole percentages that only increase, ending at 100 if the estimate reaches it
     * while the ticker is still running.
     */
    public interface ProgressCallback {
        void onProgress(int progress);
    }

    /**
     * Reports estimated copy progress, assuming 1 MB is copied every 16 ms,
     * until stopped or the copy timeout elapses.
     */
    private class ProgressTicker implements Runnable {
        private static final long STEP_FACTOR = 6L;

        private static final long ONE_MB = 1048576L;

        private ProgressCallback callback;

        /**
         * Shared between the ticker thread and the thread in syncCopyDir, which clears it once the
         * copy returns. notifyProgress checks it, so no callbacks are made after that point.
         */
        private AtomicBoolean running;

        private long totalSize;

        /**
         * The ticker only schedules itself when a callback is supplied. Without one nothing runs,
         * and the flag left true has no effect.
         */
        private ProgressTicker(long totalSize, ProgressCallback progressCallback) {
            this.running = new AtomicBoolean(true);
            this.totalSize = totalSize;
            if (progressCallback != null) {
                this.callback = progressCallback;
                ThreadPoolManager.getInstance().execute(this);
            }
        }

        private void notifyProgress(int progress) {
            ProgressCallback progressCallback = this.callback;
            if (progressCallback != null && this.running.get()) {
                this.callback.onProgress(progress);
            }
        }

        @Override
        public void run() {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long copiedBytes = 0;
            int lastProgress = 0;
            // The loop ends when the running flag is cleared, when the estimate reaches 100, or
            // when five minutes of elapsedRealtime have passed, whichever comes first.
            do {
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    // An interrupt is only logged. The loop carries on, so it cannot be stopped
                    // this way.
                    LogUtil.logError("HnUpdateService", "sleep InterruptedException");
                }
                copiedBytes += ONE_MB;
                // The ratio is rounded to 4 decimals, scaled to percent and truncated. For
                // example, a 100 MB source after 10 ticks gives 10 MB / 100 MB = 0.1000, which is
                // 10. A source smaller than 1 MB reaches 100 on the first tick.
                int progress = new BigDecimal(copiedBytes).divide(new BigDecimal(this.totalSize), 4, RoundingMode.HALF_UP).multiply(new BigDecimal(100)).intValue();
                // Reaching 100 ends the ticker even if the real copy is still running.
                if (progress >= 100) {
                    notifyProgress(100);
                    return;
                }
                // On large sources several ticks map to the same whole percent, for example about
                // 10 ticks per percent at 1 GB, and this check keeps each value from being
                // reported more than once.
                if (progress > lastProgress) {
                    notifyProgress(progress);
                    lastProgress = progress;
                }
            } while (this.running.get() && SystemClock.elapsedRealtime() - elapsedRealtime <= DirCopyUtils.COPY_TIMEOUT_MS);
        }
    }

    private static Boolean copyDirTask(String srcPath, String destPath) throws Exception {
        return TallaVexNativeBridge.copyVendorResources(srcPath, destPath, 0, FileUtils.DEFAULT_PERMISSIONS, 10);
    }

    /**
     * Parses content such as "copy_status:2;x:y" into a map. Items that do not split into exactly
     * two parts, such as "a:b:c" or "a", are skipped, and a repeated key keeps its last value.
     * Empty content gives an empty map.
     */
    private Map<String, String> readCopyStatus(String statusFilePath) {
        HashMap hashMap = new HashMap();
        String content = TallaVexNativeBridge.readVendorFile(statusFilePath);
        if (TextUtils.isEmpty(content)) {
            LogUtil.logWarn("HnUpdateService", "readCopyStatus statusContent is empty");
            return hashMap;
        }
        String[] items = content.split(";");
        if (items.length == 0) {
            LogUtil.logWarn("HnUpdateService", "readCopyStatus items is empty");
            return hashMap;
        }
        for (String item : items) {
            if (!TextUtils.isEmpty(item)) {
                String[] pair = item.split(":");
                if (pair.length == 2) {
                    hashMap.put(pair[0], pair[1]);
                }
            }
        }
        return hashMap;
    }

    /**
     * The status file sits beside the directory, not inside it. Both "/d/x/" and "/d/x" map to
     * "/d/x.dir_status".
     */
    private String getStatusFilePath(String dirPath) {
        if (dirPath.endsWith(File.separator)) {
            StringBuilder sb = new StringBuilder();
            sb.append(dirPath.substring(0, dirPath.length() - 1));
            sb.append(STATUS_FILE_SUFFIX);
            return sb.toString();
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append(dirPath);
        sb2.append(STATUS_FILE_SUFFIX);
        return sb2.toString();
    }

    public boolean syncCopyDir(final String srcPath, final String destPath, ProgressCallback progressCallback) {
        // The call blocks for up to the copy timeout, so it is rejected on the main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            LogUtil.logWarn("HnUpdateService", "syncCopyDir don't call in main thread");
            return false;
        }
        boolean success = false;
        LogUtil.logInfo("HnUpdateService", "syncCopyDir start");
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            LogUtil.logWarn("HnUpdateService", "syncCopyDir params error");
            return false;
        }
        // A size of zero or less returns before any copy starts, which also keeps the ticker from
        // dividing by zero.
        long totalSize = TallaVexNativeBridge.queryVendorPathSize(srcPath);
        if (totalSize <= 0) {
            return false;
        }
        ProgressTicker progressTicker = new ProgressTicker(totalSize, progressCallback);
        // An empty result from executeWithTimeout counts as a failed copy.
        Boolean copied = ThreadPoolManager.getInstance().executeWithTimeout(new FutureTask<>(() -> copyDirTask(srcPath, destPath)), 300000).orElse(Boolean.FALSE);
        // The ticker is stopped before the status check, so it sends no more estimates once the
        // copy has ended.
        progressTicker.running.set(false);
        String statusFilePath = getStatusFilePath(destPath);
        if (copied.booleanValue()) {
            Map readCopyStatus = readCopyStatus(statusFilePath);
            if (!readCopyStatus.isEmpty()) {
                int copyStatus = StrUtils.convertStringToInt((String) readCopyStatus.get(KEY_COPY_STATUS));
                LogUtil.logWarn("HnUpdateService", "sync copy status: " + copyStatus);
                // A true result from the native copy is not enough on its own. The status file
                // must also report copy_status 2.
                if (copyStatus == 2) {
                    success = true;
                }
            }
        } else {
            LogUtil.logWarn("HnUpdateService", "exec copy failed");
        }
        // The status file is removed whether or not the copy succeeded, so a later run cannot read
        // a stale status.
        TallaVexNativeBridge.removeVendorDir(statusFilePath);
        return success;
    }
}
