/*
 * Pairs a fixed result code with a text that can be extended as the result is passed up.
 */
package merge;

/**
 * Outcome of a merge or install step: a code (0 success, InstallErrorCode values otherwise) and
 * its text.
 */
public class MergeResult {
    private final int code;

    private String info;

    public MergeResult(int code, String info) {
        this.code = code;
        this.info = info;
    }

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Adds detail to the text; a success's text is its detail alone (the child session ids "2,3"
     * that the caller hands on). Returns this result.
     */
    public MergeResult appendInfo(String detail) {
        // Example: code 5 with info "merge" and detail "io" gives "merge: io". Code 0 drops the
        // old text and keeps only the detail.
        info = code == 0 ? detail : info + ": " + detail;
        return this;
    }
}
