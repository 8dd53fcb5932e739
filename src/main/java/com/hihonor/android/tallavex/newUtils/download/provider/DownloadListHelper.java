/*
 * Works on the service's in-memory download list by index. removeDownload takes an entry out and
 * cancels its notification. nextActionDelay tells the scan whether the entry at an index is done,
 * due now, or due after a wait.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import com.hihonor.android.tallavex.provider.DownloadNotifier;

import java.util.List;

/**
 * List operations of CotaDownloadService on its in-memory copy of the download table.
 */
final class DownloadListHelper {
    private DownloadListHelper() {
    }

    /**
     * Drops the entry and its notification (tag "notify_tag", id = version id).
     */
    static void removeDownload(int index, List<DownloadInfo> downloads, DownloadNotifier notifier) {
        DownloadInfo info = downloads.remove(index);
        // The notification id is the version id when it parses as an int. Otherwise, including a
        // null version id, parseInt throws and the row id is used: "12a" falls back to
        // info.getId().
        try {
            notifier.getNotificationManager().cancel("notify_tag", Integer.parseInt(info.getVersionId()));
        } catch (NumberFormatException e) {
            notifier.getNotificationManager().cancel("notify_tag", info.getId());
        }
    }

    /**
     * @return -1 for a finished download, 0 when it needs action now, else the milliseconds until
     *     its retry time
     */
    static long nextActionDelay(int index, long now, List<DownloadInfo> downloads) {
        // An index past the end counts as finished instead of throwing.
        if (index >= downloads.size()) {
            return -1;
        }
        DownloadInfo info = downloads.get(index);
        if (CotaDownloads.Status.isCompleted(info.getStatus())) {
            return -1;
        }
        if (info.getStatus() != DownloadInfo.STATUS_WAITING_TO_RETRY) {
            return 0;
        }
        long when = info.restartTime();
        // Example: a restart time 5000 ms after now gives 5000, and a restart time already past
        // gives 0.
        return when <= now ? 0 : when - now;
    }
}
