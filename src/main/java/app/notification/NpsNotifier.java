/*
 * Singleton that builds the three survey notifications through one private show method. Each kind
 * owns a fixed id that serves as both its notification id and its request code, so a newer
 * notification of the same kind replaces the older one, and FLAG_UPDATE_CURRENT gives its
 * PendingIntents the newer extras. The tap and swipe PendingIntents are built anew on each call.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.nps.bean.response.NpsInfo;
import com.hihonor.nps.question.reciver.NpsNotificationRemoveReceiver;
import com.hihonor.nps.question.reciver.NpsReciver;
import com.hihonor.nps.ui.NpsPrivacyActivity;
import com.hihonor.nps.util.NpsHelper;
import com.hihonor.ouc.R;
import com.hihonor.uimodule.notifyrecords.NotificationRecords;

import notification.NotificationChannels;

/**
 * The survey notifications: a survey to answer, a beta survey page and the privacy consent. A tap
 * goes to the survey receiver or the consent screen; a swipe goes to the removal receiver, which
 * drops the record.
 */
public final class NpsNotifier {
    private static final NpsNotifier INSTANCE = new NpsNotifier();

    private static final int ID_SURVEY = 9001;

    private static final int ID_BETA = 9002;

    private static final int ID_PRIVACY = 9003;

    private NpsNotifier() {
    }

    public static NpsNotifier getInstance() {
        return INSTANCE;
    }

    /**
     * A survey to answer: a tap opens it (its page or its questions), a swipe records the batch as
     * handled by the user.
     */
    public void showNpsSurvey(Context context, String surveyUrl, NpsInfo npsInfo, String batch, boolean isSilent) {
        // A tap broadcasts action_nps to NpsReciver; the NpsInfo fields are added only when
        // npsInfo is not null.
        Intent open = new Intent(context, NpsReciver.class).setAction("action_nps");
        if (npsInfo != null) {
            open.putExtras(NpsHelper.buildNpsInfoBundle(npsInfo));
        }
        open.putExtra("nps_survey_url_key", surveyUrl).putExtra("batch", batch);
        Bundle removed = new Bundle();
        // The swipe bundle carries the batch under nps_survey, and the removal receiver gets it
        // together with the same key as its type.
        removed.putString("nps_survey", batch);
        // The record is added before the notification is posted, and on every call, even when one
        // is already showing.
        NotificationRecords.addRecord("nps_survey");
        // A native survey brings its own title and opening text; a survey page has none.
        String title = npsInfo != null ? npsInfo.getNpsTitle() : null;
        String text = npsInfo != null ? npsInfo.getStartDesc() : null;
        // Example: an NpsInfo with an empty title but a start text gives the default title with
        // its own text.
        show(context, ID_SURVEY, TextUtils.isEmpty(title) ? context.getString(R.string.nps_notification_title) : title,
                TextUtils.isEmpty(text) ? context.getString(R.string.nps_notification_text) : text, isSilent,
                PendingIntent.getBroadcast(context, ID_SURVEY, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                NpsNotificationRemoveReceiver.buildPendingIntent(context, "nps_survey", removed, ID_SURVEY));
    }

    /**
     * A beta survey page, recorded under its tag until the notification is removed.
     */
    public void showNpsBetaMessage(Context context, String surveyUrl, String tag, boolean isSilent) {
        Intent open = new Intent(context, NpsReciver.class).setAction("action_nps")
                .putExtra("nps_survey_url_key", surveyUrl).putExtra("batch", tag);
        Bundle removed = new Bundle();
        // The beta bundle uses nps_beta_batch and type nps_beta_survey, keys distinct from the
        // survey's, and no NotificationRecords entry is added here.
        removed.putString("nps_beta_batch", tag);
        show(context, ID_BETA, context.getString(R.string.nps_notification_title),
                context.getString(R.string.nps_notification_text), isSilent,
                PendingIntent.getBroadcast(context, ID_BETA, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                NpsNotificationRemoveReceiver.buildPendingIntent(context, "nps_beta_survey", removed, ID_BETA));
    }

    public void showPrivacyNotification(Context context) {
        Intent open = new Intent(context, NpsPrivacyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The consent screen gets FLAG_ACTIVITY_NEW_TASK, always alerts because isSilent is false,
        // and has no delete intent, so a swipe triggers nothing.
        show(context, ID_PRIVACY, context.getString(R.string.nps_privacy_notification_title),
                context.getString(R.string.nps_notification_text), false,
                PendingIntent.getActivity(context, ID_PRIVACY, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), null);
    }

    private void show(Context context, int id, String title, String text, boolean isSilent, PendingIntent open,
            PendingIntent removed) {
        // When isSilent is true, setOnlyAlertOnce lets an update to an already shown notification
        // with the same id post without sound or vibration; auto-cancel removes it on tap.
        Notification.Builder builder = new Notification.Builder(context, NotificationChannels.CHANNEL_DEFAULT)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setDeleteIntent(removed)
                .setOnlyAlertOnce(isSilent)
                .setAutoCancel(true);
        NotificationChannels.setChannel(context, builder, NotificationChannels.CHANNEL_DEFAULT);
        // notify with the same id replaces the earlier notification of that kind.
        context.getSystemService(NotificationManager.class).notify(id, builder.build());
    }
}
