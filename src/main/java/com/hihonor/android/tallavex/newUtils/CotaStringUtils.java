/*
 * Picks the localized text for a COTA reminder Situation and reads every string through the
 * application context. getSituationText handles the installed and downloaded cases itself and
 * hands both night cases to getNightNotificationText, which tells them apart by the restart case.
 */
package com.hihonor.android.tallavex.newUtils;

import android.content.Context;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.ouc.R;

/**
 * Texts of the COTA install reminders.
 */
public final class CotaStringUtils {
    /**
     * The moment a reminder is shown in.
     */
    public enum Situation {
        /** Package installed, the restart waits for the night. */
        INSTALLED_NIGHT_NOTIFICATION,
        /** The restart to install waits for the night. */
        RESTART_NIGHT_NOTIFICATION,
        /** Package installed, a restart finishes it. */
        INSTALLED_NOTIFICATION,
        /** Package downloaded, ready to install. */
        DOWNLOADED_NOTIFICATION,
        /** Package downloaded, install from the details screen. */
        DOWNLOADED_NOTIFICATION_NORMAL
    }

    private CotaStringUtils() {
    }

    /**
     * A null situation throws NullPointerException at the switch, because switching on an enum
     * reads its ordinal.
     */
    public static String getSituationText(Situation situation) {
        Context context = TallaVexApplication.getContext();
        switch (situation) {
            case INSTALLED_NOTIFICATION:
                // Only this message takes an argument: the current operator name from CotaSettings
                // is formatted into it.
                return context.getString(R.string.cota_restart_remind_msg,
                    CotaSettings.getInstance().getCurrentCotaOperatorName());
            case DOWNLOADED_NOTIFICATION:
                return context.getString(R.string.cota_log_download_finish);
            case DOWNLOADED_NOTIFICATION_NORMAL:
                return context.getString(R.string.cota_download_finish_normal);
            // Reached by INSTALLED_NIGHT_NOTIFICATION and RESTART_NIGHT_NOTIFICATION.
            default:
                return getNightNotificationText(situation);
        }
    }

    /**
     * @return the reminder saying the restart happens in the night window
     */
    public static String getNightNotificationText(Situation situation) {
        Context context = TallaVexApplication.getContext();
        if (situation == Situation.RESTART_NIGHT_NOTIFICATION) {
            return context.getString(R.string.cota_restart_night_remind);
        }
        // Every situation other than the restart one ends here, including non-night situations if
        // this method is called on them directly.
        return context.getString(R.string.cota_installed_night_remind);
    }
}
