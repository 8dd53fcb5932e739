/*
 * Holds the action strings that tag the three push alarms (hota, para, resource), plus a -1 time
 * value meaning no alarm is set.
 */
package com.hihonor.android.tallavex.para.push;

public class PushActionConstants {
    public static final long INVALID_TIME = -1L;

    public static final class AlarmAction {
        public static final String HOTA_ALARM = "com.hihonor.android.tallavex.action.push.ACTION_HOTA_ALARM";
        public static final String PARA_ALARM = "com.hihonor.android.tallavex.action.push.ACTION_PARA_ALARM";
        public static final String RESOURCE_ALARM = "com.hihonor.android.tallavex.action.push.ACTION_RESOURCE_ALARM";
    }
}
