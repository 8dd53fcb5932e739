/*
 * Holds download module constants. DownloadStatus pairs each state with the int stored in the
 * download tables.
 */
package com.hihonor.downloadmodule;

/**
 * Constants of the download module.
 */
public final class Constants {
    private Constants() {
    }

    /**
     * Status of a download or of one of its fragments, as stored in the download tables.
     */
    public enum DownloadStatus {
        INIT(0),
        DOWNLOADING(1),
        SUCCESS(2),
        FAIL(3),
        PAUSE(4),
        CANCEL(5);

        private final int value;

        DownloadStatus(int value) {
            this.value = value;
        }

        /**
         * Persist and compare with this value, not ordinal(), so the stored numbers stay fixed if
         * constants are reordered.
         */
        public int getValue() {
            return value;
        }
    }
}
