/*
 * Static helpers over config. Two long values record when the dialog and the notification were
 * last shown, with -1 meaning not shown. An int under KEY_REMIND_TIMES counts the reminders given.
 */
package com.hihonor.android.tallavex.notify.manager;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.notify.utils.NotifyRuleHelper;
import com.hihonor.android.tallavex.util.config.LongTypeConfigEnum;

/**
 * The reminders of an update waiting for the user: when the dialog and the notification were
 * last shown, and how often the user was reminded.
 */
public final class RemindManager {
    private static final String KEY_REMIND_TIMES = "update_remind_times";

    private RemindManager() {
    }

    public static void resetRemindShowTimes() {
        LongTypeConfigEnum.REMIND_SHOW_TIME_DIALOG.writeValue(-1L);
        LongTypeConfigEnum.REMIND_SHOW_TIME_NOTIFY.writeValue(-1L);
    }

    public static void resetRemindTimes() {
        TallaVexApplication.getConfig().putInt(KEY_REMIND_TIMES, 0);
    }

    /**
     * The notice switch changed: with notices off, nothing is remembered as shown.
     */
    public static void refreshRemind() {
        // With notices on, the stored show times are kept.
        if (!NotifyRuleHelper.isNotifyEnabled()) {
            resetRemindShowTimes();
        }
    }
}
