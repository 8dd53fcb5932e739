/*
 * Posts one TaggedValue holding 17 through EventBusHelper per call.
 */
package com.hihonor.nps.util;

import holder.EventBusHelper;
import holder.TaggedValue;

public final class EventPoster {

    public static void postEvent() {
        EventBusHelper.post(new TaggedValue<>(17));
    }
}
