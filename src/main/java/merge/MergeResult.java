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

    /** Adds detail to the text; returns this result. */
    public MergeResult appendInfo(String detail) {
        info = info + ": " + detail;
        return this;
    }
}
