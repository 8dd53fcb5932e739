/*
 * Decides whether to show the NPS privacy notification, keeping its state in secure system
 * settings so the state persists between runs. checkAndShow stops once the shown flag is set or
 * the cloud config disables the feature. Otherwise handleDeviceProcess first records a start date
 * for the device, and on a later call shows the notification once enough days have passed and the
 * network is available. Showing sets the shown flag, so the notification appears at most once
 * while that setting stays.
 */
package com.hihonor.nps.question;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import cloudconfig.CloudConfigStore;
import com.hihonor.basemodule.cloudpara.bean.NpsConfig;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.nps.util.NpsConstants;
import com.hihonor.nps.util.NpsHelper;

import app.notification.NpsNotifier;
import ouc.update.UpdateServiceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

public class PrivacyNotifier {

    private final Context context;

    public PrivacyNotifier(Context context) {
        this.context = context;
    }

    /**
     * Returns whole days from the yyyy-MM-dd date (midnight in the default time zone) to now,
     * truncated; a date 47 hours ago gives 1. An unparsable date returns MAX_DISPLAY_DAYS, which
     * passes the display threshold in handleDeviceProcess.
     */
    private int getDistanceDays(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date parsedDate = null;
        try {
            parsedDate = dateFormat.parse(date);
        } catch (ParseException e) {
            LogUtil.logInfo("NPS_OUC", "getDistanceDays parse error");
        }
        if (parsedDate == null) {
            return NpsConstants.PrefKeys.MAX_DISPLAY_DAYS;
        }
        long distance = System.currentTimeMillis() - parsedDate.getTime();
        return (int) (distance / 86400000L);
    }

    private void handleDeviceProcess() {
        LogUtil.logInfo("NPS_OUC", "handleDeviceProcess");
        String date = Settings.Secure.getString(UpdateServiceHelper.getApplication().getContentResolver(),
                "nps_ouc_privacy_time");
        // With no start date and a network, the current date is recorded at once. Without a
        // network, the first call stores the time the device was offline. A later call records the
        // date anyway once MAX_NOTIFY_TIMES days have passed since then, so an offline device
        // still starts its countdown.
        if (TextUtils.isEmpty(date)) {
            LogUtil.logInfo("NPS_OUC", "device no record time");
            if (NetworkUtils.isNetworkAvailable(context)) {
                Settings.Secure.putString(UpdateServiceHelper.getApplication().getContentResolver(),
                        "nps_ouc_privacy_time", NpsHelper.formatDate(System.currentTimeMillis()));
                LogUtil.logInfo("NPS_OUC", "available network, new device record time");
            } else {
                long noNetworkTime = Settings.Secure.getLong(UpdateServiceHelper.getApplication().getContentResolver(),
                        "nps_ouc_no_network_time", -1);
                if (noNetworkTime < 0) {
                    Settings.Secure.putLong(UpdateServiceHelper.getApplication().getContentResolver(),
                            "nps_ouc_no_network_time", System.currentTimeMillis());
                    LogUtil.logInfo("NPS_OUC", "device record no network time");
                } else {
                    noNetworkTime = Settings.Secure.getLong(UpdateServiceHelper.getApplication().getContentResolver(),
                            "nps_ouc_no_network_time", System.currentTimeMillis());
                    if (System.currentTimeMillis() - noNetworkTime >= NpsConstants.PrefKeys.MAX_NOTIFY_TIMES * 86400000L) {
                        Settings.Secure.putString(UpdateServiceHelper.getApplication().getContentResolver(),
                                "nps_ouc_privacy_time", NpsHelper.formatDate(System.currentTimeMillis()));
                        LogUtil.logInfo("NPS_OUC", "device no network time >= 3 days, record time");
                    } else {
                        LogUtil.logInfo("NPS_OUC", "device no network time < 3 days");
                    }
                }
            }
        } else {
            // With a recorded date, the notification is shown only when at least MAX_DISPLAY_DAYS
            // days have passed and the network is available. Otherwise nothing changes, and a
            // later call tries again.
            int distanceDays = getDistanceDays(date);
            if (distanceDays < NpsConstants.PrefKeys.MAX_DISPLAY_DAYS) {
                LogUtil.logInfo("NPS_OUC", "record time less than 30 days");
            } else if (!NetworkUtils.isNetworkAvailable(context)) {
                LogUtil.logInfo("NPS_OUC", "device net is not available");
            } else {
                showPrivacyNotification();
            }
        }
    }

    /**
     * A missing npsConfig counts as supported, so the notification is allowed unless the cloud
     * config turns it off.
     */
    private boolean isSupportPrivacyStatus() {
        LogUtil.logInfo("NPS_OUC", "isSupportPrivacyStatus");
        Optional<NpsConfig> npsConfig = CloudConfigStore.getInstance().getConfig("npsConfig", NpsConfig.class);
        if (!npsConfig.isPresent()) {
            return true;
        }
        return npsConfig.get().isSupportPrivacyStatus();
    }

    /**
     * The flag is written before showing, so checkAndShow stops at its first test on every later
     * call.
     */
    private void showPrivacyNotification() {
        Settings.Secure.putInt(UpdateServiceHelper.getApplication().getContentResolver(),
                "nps_ouc_privacy_notification", 1);
        NpsNotifier.getInstance().showPrivacyNotification(context);
    }

    public void checkAndShow() {
        int status = Settings.Secure.getInt(UpdateServiceHelper.getApplication().getContentResolver(),
                "nps_ouc_privacy_notification", 0);
        if (status == 1) {
            LogUtil.logInfo("NPS_OUC", "already showed nps privacy notification");
        } else if (!isSupportPrivacyStatus()) {
            LogUtil.logInfo("NPS_OUC", "don't support nps privacy");
        } else {
            handleDeviceProcess();
        }
    }
}
