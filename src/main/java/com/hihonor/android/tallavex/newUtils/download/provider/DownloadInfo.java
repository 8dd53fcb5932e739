/*
 * Holds one download row in memory and answers whether the scanning service should start, restart
 * or keep waiting for it. It is built from all table columns and later refreshed by
 * updateFromCursor. Status and control decide readiness, while lastMod, retryAfter and numFailed
 * give the retry time that restartTime computes and DownloadListHelper.nextActionDelay turns into
 * a wait. DownloadThread also writes status and hasActiveThread when a fetch ends, under a lock on
 * this object, so the scan and the worker thread share these two fields.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.database.CharArrayBuffer;
import android.database.Cursor;

/**
 * One row of the COTA download table as CotaDownloadService keeps it between scans. Status codes:
 * 190 pending, 192 running, 193 waiting for network, 194 waiting to retry, 2xx done, 4xx/5xx failed.
 */
public class DownloadInfo {
    static final int STATUS_PENDING = 190;

    static final int STATUS_RUNNING = 192;

    static final int STATUS_WAITING_FOR_NETWORK = 193;

    static final int STATUS_WAITING_TO_RETRY = 194;

    /**
     * Control value that holds a download back. Any other value lets status alone decide.
     */
    private static final int CONTROL_PAUSED = 1;

    /**
     * Base retry wait in milliseconds. restartTime doubles it for each further failure.
     */
    private static final long RETRY_FIRST_DELAY = 30000L;

    private final int id;

    private String uri;

    private final boolean noIntegrity;

    private String hint;

    private String fileName;

    private String mimeType;

    private final int destination;

    private int visibility;

    private int control;

    private int status;

    private int numFailed;

    /**
     * When positive, the wait in milliseconds added to lastMod in place of the doubling backoff.
     */
    private int retryAfter;

    private int redirectCount;

    /**
     * Wall-clock milliseconds of the row's last change. DownloadThread writes
     * System.currentTimeMillis() here, and every retry time is counted from it.
     */
    private long lastMod;

    private final String notificationPackage;

    private final String notificationClass;

    private final String notificationExtras;

    private final String cookies;

    private final String userAgent;

    private final String referer;

    private int totalBytes;

    private int currentBytes;

    private String etag;

    private final boolean mediaScanned;

    private final int relatedId;

    private final int downloadType;

    private final String versionId;

    /**
     * True while a DownloadThread owns this entry. DownloadThread.finish clears it together with
     * the status.
     */
    private boolean hasActiveThread;

    private boolean cotaDownload;

    /**
     * Copies every column value as given. hasActiveThread and cotaDownload are not columns, so
     * they start false.
     */
    DownloadInfo(int id, String uri, boolean noIntegrity, String hint, String fileName, String mimeType,
        int destination, int visibility, int control, int status, int numFailed, int retryAfter,
        int redirectCount, long lastMod, String notificationPackage, String notificationClass,
        String notificationExtras, String cookies, String userAgent, String referer, int totalBytes,
        int currentBytes, String etag, boolean mediaScanned, int relatedId, int downloadType, String versionId) {
        this.id = id;
        this.uri = uri;
        this.noIntegrity = noIntegrity;
        this.hint = hint;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.destination = destination;
        this.visibility = visibility;
        this.control = control;
        this.status = status;
        this.numFailed = numFailed;
        this.retryAfter = retryAfter;
        this.redirectCount = redirectCount;
        this.lastMod = lastMod;
        this.notificationPackage = notificationPackage;
        this.notificationClass = notificationClass;
        this.notificationExtras = notificationExtras;
        this.cookies = cookies;
        this.userAgent = userAgent;
        this.referer = referer;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.etag = etag;
        this.mediaScanned = mediaScanned;
        this.relatedId = relatedId;
        this.downloadType = downloadType;
        this.versionId = versionId;
    }

    /**
     * Re-reads the columns a download may change while it is known (uri, file, sizes, etag).
     */
    void updateFromCursor(Cursor cursor, CharArrayBuffer oldChars, CharArrayBuffer newChars) {
        // The cursor must sit on this row, and a missing column throws IllegalArgumentException.
        // Status, control, numFailed and retryAfter are not re-read here, so they change only
        // through their setters.
        uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
        hint = cursor.getString(cursor.getColumnIndexOrThrow("hint"));
        fileName = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
        lastMod = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        currentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
        etag = cursor.getString(cursor.getColumnIndexOrThrow("etag"));
    }

    /**
     * @return when a download waiting to retry may go again: its server's retry-after, else a
     *     delay doubling with each failure
     */
    long restartTime() {
        // A positive server value wins outright. Zero or a negative value falls through to the
        // backoff.
        if (retryAfter > 0) {
            return lastMod + retryAfter;
        }
        // The exponent is numFailed - 1, clamped to 0..10. For example, numFailed 0 or 1 gives
        // 30000 ms, 3 gives 30000 * 4 = 120000 ms, and 11 or more stays at 30000 * 1024 = 30720000
        // ms.
        return lastMod + RETRY_FIRST_DELAY * (1L << Math.max(0, Math.min(numFailed - 1, 10)));
    }

    /**
     * A download known from before starts again when it is pending, waiting for network, or its
     * retry time has come; never while paused.
     */
    boolean isReadyToRestart(long now) {
        // Pause is checked before status, so a paused row never restarts, whatever its status.
        if (control == CONTROL_PAUSED) {
            return false;
        }
        switch (status) {
            // A status of 0 counts the same as pending.
            case 0:
            case STATUS_PENDING:
            case STATUS_WAITING_FOR_NETWORK:
                return true;
            case STATUS_WAITING_TO_RETRY:
                // Inclusive: the download is ready at the exact millisecond its restart time is
                // reached.
                return restartTime() <= now;
            default:
                return false;
        }
    }

    /**
     * A newly seen download also starts when it was left running (the service died under it).
     */
    boolean isReadyToStart(long now) {
        // && binds tighter than ||. So this means running and not paused, or ready to restart; a
        // paused running row does not start.
        return status == STATUS_RUNNING && control != CONTROL_PAUSED || isReadyToRestart(now);
    }

    boolean canUseNetwork(boolean isNetworkAvailable, boolean isNetworkRoaming) {
        return isNetworkAvailable && !isNetworkRoaming;
    }

    boolean isRunning() {
        return status == STATUS_RUNNING;
    }

    int getId() {
        return id;
    }

    String getUri() {
        return uri;
    }

    String getFileName() {
        return fileName;
    }

    String getUserAgent() {
        return userAgent;
    }

    int getVisibility() {
        return visibility;
    }

    void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    void setControl(int control) {
        this.control = control;
    }

    int getStatus() {
        return status;
    }

    void setStatus(int status) {
        this.status = status;
    }

    int getNumFailed() {
        return numFailed;
    }

    /**
     * Changes only the in-memory count. DownloadThread bumps the table's numfailed column itself
     * without calling this.
     */
    void setNumFailed(int numFailed) {
        this.numFailed = numFailed;
    }

    void setRetryAfter(int retryAfter) {
        this.retryAfter = retryAfter;
    }

    void setRedirectCount(int redirectCount) {
        this.redirectCount = redirectCount;
    }

    /**
     * Read by the scan to avoid starting a second thread for the same row.
     */
    boolean hasActiveThread() {
        return hasActiveThread;
    }

    void setHasActiveThread(boolean hasActiveThread) {
        this.hasActiveThread = hasActiveThread;
    }

    void setCotaDownload(boolean cotaDownload) {
        this.cotaDownload = cotaDownload;
    }

    boolean isCotaDownload() {
        return cotaDownload;
    }

    String getVersionId() {
        return versionId;
    }

    int getDownloadType() {
        return downloadType;
    }

    boolean isMediaScanned() {
        return mediaScanned;
    }

    @Override
    public String toString() {
        return "DownloadInfo{id=" + id + ", status=" + status + ", versionId=" + versionId + "}";
    }
}
