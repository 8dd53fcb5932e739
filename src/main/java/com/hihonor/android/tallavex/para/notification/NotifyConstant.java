/*
 * Lists the notification kinds that ParaNotifier maps to texts and tap actions.
 */
package com.hihonor.android.tallavex.para.notification;

/**
 * Kinds of parameter-package notifications.
 */
public class NotifyConstant {
    private NotifyConstant() {
    }

    /**
     * What a notification tells the user.
     */
    public enum NotifyType {
        /**
         * ParaNotifier uses ordinal() as the PendingIntent request code, so reordering these
         * constants changes those codes.
         */
        PARA_DOWNLOAD_REMIND,
        PARA_INSTALL_REMIND,
        INSTALLING,
        INSTALL_SUCCESS,
        INSTALL_FAIL,
        RESTART
    }
}
