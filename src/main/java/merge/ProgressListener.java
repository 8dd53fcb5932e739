package merge;

/**
 * Receives extraction progress from PackageUnzipper, which calls it only when the listener is
 * non-null.
 */
public interface ProgressListener {
    /**
     * Progress percentage callback
     * @param percent progress percentage
     */
    void onProgress(int percent);
}
