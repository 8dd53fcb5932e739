/*
 * Holds the process-wide progress of the parameter downloads, shared through getInstance by the
 * download callbacks and the version list screen. setNeedDownloadList resets and seeds both maps,
 * and callbackDownload and notifyState update the downloaded side. getPercentage sums both maps
 * into one percentage.
 */
package com.hihonor.android.tallavex.para.ui;

import com.hihonor.android.tallavex.para.ParaComponent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the progress of the current parameter-package downloads: bytes per item against the
 * total of the list being downloaded.
 */
public class DownloadProgressManager {
    private static final DownloadProgressManager INSTANCE = new DownloadProgressManager();

    /**
     * Expected bytes per item id; only ids in this map count toward the percentage.
     */
    private final Map<String, Long> totalSizes = new ConcurrentHashMap<>();

    /**
     * Bytes done per item id; a value may exceed the item's total and is capped when read.
     */
    private final Map<String, Long> downloadedSizes = new ConcurrentHashMap<>();

    public static DownloadProgressManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts a new progress over the given components (null entries are skipped).
     */
    public void setNeedDownloadList(List<ParaComponent> components) {
        // Both maps are cleared before the null check, so a null list leaves the progress empty
        // and the percentage at 0.
        totalSizes.clear();
        downloadedSizes.clear();
        if (components == null) {
            return;
        }
        for (ParaComponent component : components) {
            if (component != null && component.getItemId() != null) {
                totalSizes.put(component.getItemId(), (long) component.getByteSize());
                // Components already downloaded count in full.
                downloadedSizes.put(component.getItemId(),
                        component.getDownloadState() >= 5 ? (long) component.getByteSize() : 0L);
            }
        }
    }

    /**
     * Progress of one item (an empty item id reports a state of the whole list).
     *
     * @param itemId item id, "" for the list
     * @param state download state
     * @param downloadedSize bytes downloaded so far
     * @param isFinished whether this item (or list) has ended
     */
    public void callbackDownload(String itemId, int state, long downloadedSize, boolean isFinished) {
        if (itemId == null || itemId.isEmpty()) {
            return;
        }
        // Stores the latest absolute count rather than adding to it; an id missing from totalSizes
        // is stored but ignored by getPercentage.
        downloadedSizes.put(itemId, downloadedSize);
    }

    /**
     * An install of the (whole) list has started: its download is complete.
     */
    public void notifyState(boolean isInstalling, boolean isAll) {
        if (isAll && isInstalling) {
            // Marks every item as fully downloaded; every other flag combination leaves the
            // progress unchanged.
            downloadedSizes.putAll(totalSizes);
        }
    }

    /**
     * Overall percentage 0..100 of the list.
     */
    public int getPercentage() {
        long total = 0L;
        long done = 0L;
        for (Map.Entry<String, Long> entry : totalSizes.entrySet()) {
            total += entry.getValue();
            Long size = downloadedSizes.get(entry.getKey());
            // Each item is capped at its total; an item of 100 bytes reporting 150 counts as 100.
            done += size == null ? 0L : Math.min(size, entry.getValue());
        }
        // Integer division truncates: totals of 200 and 300 with 100 and 300 downloaded give 400 *
        // 100 / 500 = 80, and a zero total gives 0.
        return total <= 0L ? 0 : (int) (done * 100L / total);
    }
}
