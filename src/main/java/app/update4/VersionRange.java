/*
 * Holds one range of version codes as two longs, both 0 until set; nothing checks that start is
 * not above end.
 */
package app.update4;

/**
 * A range of installed version codes, start and end included.
 */
public class VersionRange {
    private long start;

    private long end;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
