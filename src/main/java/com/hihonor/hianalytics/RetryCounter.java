package com.hihonor.hianalytics;

/**
 * RetryCounter
 */
public class RetryCounter {
    private int retryCount;
    String tag;

    /**
     * RetryCounter constructor
     * 
     * @param Tag tag
     */
    RetryCounter(String Tag) {
        this.retryCount = 0;
        this.tag = Tag;
    }

    /**
     * can Retry
     * 
     * @return boolean (true if retryCount < 5)
     */
    boolean canRetry() {
        // Five increments make this false; counting starts at zero.
        return this.retryCount < 5;
    }

    void incrementRetryCount() {
        this.retryCount++;
    }

    /**
     * reset (does nothing)
     */
    void reset() {
    }
}
