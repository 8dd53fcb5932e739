/*
 * Immutable value: all three fields are final and set once in the constructor, with no check that
 * startDate is not after endDate.
 */
package com.hihonor.nps.util;

/**
 * One survey batch of the interval config: its id and the range of days of device use, start to
 * end inclusive, in which it is offered.
 */
public class CardBatch {
    private final String batchId;

    private final int startDate;

    private final int endDate;

    public CardBatch(String batchId, int startDate, int endDate) {
        this.batchId = batchId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public String getBatchId() {
        return batchId;
    }

    public int getStartDate() {
        return startDate;
    }

    public int getEndDate() {
        return endDate;
    }

    @Override
    public String toString() {
        // Formats as id:start-end, e.g. batch A over days 30 to 60 gives A:30-60.
        return batchId + ":" + startDate + "-" + endDate;
    }
}
