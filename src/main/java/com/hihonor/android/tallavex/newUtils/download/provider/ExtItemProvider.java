/*
 * Extends DownloadNotifier with one extra notification under id 0. Each updateNotification first
 * lets the base class refresh its own notifications, then posts or cancels the extra one depending
 * on whether ApkDataAccess still has apps to download.
 */
package com.hihonor.android.tallavex.newUtils.download.provider;

import android.content.Context;

import com.hihonor.android.tallavex.cota2.provider.ApkDataAccess;
import com.hihonor.android.tallavex.provider.DownloadNotifier;

/**
 * The download notifier of the updater's own style: besides the running packages it shows one
 * notification for the COTA apps while some still need a download.
 */
class ExtItemProvider extends DownloadNotifier {
    private static final int APPS_NOTIFICATION_ID = 0;

    ExtItemProvider(Context context) {
        super(context);
    }

    @Override
    public void updateNotification() {
        super.updateNotification();
        if (ApkDataAccess.hasValidNeedDownloadApk()) {
            long total = ApkDataAccess.getNeedDownloadTotalSize();
            // The total is clamped before the int cast so it cannot wrap: 3000000000 becomes
            // 2147483647 rather than a negative number.
            notify(APPS_NOTIFICATION_ID, (int) Math.min(total, Integer.MAX_VALUE), 0);
        } else {
            // The cancel uses the same tag and id 0, so it removes exactly what the branch above
            // posts.
            getNotificationManager().cancel(NOTIFY_TAG, APPS_NOTIFICATION_ID);
        }
    }
}
