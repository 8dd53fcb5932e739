// Stand-in for the vendor analytics SDK's event source interface com.hihonor.hianalytics.ContextInitializer:
// a copy of the event to store, and whether its event id lies in a range.
package com.hihonor.hianalytics;

public interface ContextInitializer {
    OvmodeStateReader buildSnapshot();

    boolean isInRange(long min, long max);
}
