/*
 * Callback through which a plugin update task reports status changes, with an error code and
 * message, and progress.
 */
package callback;

/**
 * Status and progress of one plugin update task (download, install or uninstall).
 */
public interface UpdateCallback {
    /**
     * A status change: below 0 failed, 0 done, above 0 still running.
     */
    void onStatus(int status, int errCode, String errMsg);

    /**
     * No range is fixed for progress here.
     */
    void onProgress(int progress);
}
