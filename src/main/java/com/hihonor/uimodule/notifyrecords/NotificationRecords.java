/*
 * Tracks which notification types are showing as a JSON string set in shared preferences. It
 * mirrors whether any are showing into a system property. A second file keeps a JSON map from beta
 * survey batch to URL, and emptying that map drops the beta survey type from the set.
 * PendingIntents built here target NotificationRemoveReceiver with the type as action, so their
 * broadcast removes that type's record.
 */
package com.hihonor.uimodule.notifyrecords;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.JsonUtils;

import ouc.update.UpdateServiceHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class NotificationRecords {
    /**
     * Created lazily by getRecords, hasRecords and removeAllRecords. addRecord and removeRecord
     * write through it only after their call to getRecords has set it.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences npsPreferences;

    /**
     * Increments for each PendingIntent, so PendingIntents for the same type get different request
     * codes. The system treats them as separate, so FLAG_UPDATE_CURRENT does not overwrite an
     * earlier one.
     */
    private static int requestCode = 0;

    /**
     * Adding a type that is already present leaves the set unchanged, but the set is still written
     * back and the property is set to true.
     */
    public static void addRecord(String type) {
        HashSet<String> notificationsInShowing = getRecords();
        if (notificationsInShowing == null) {
            notificationsInShowing = new HashSet<>();
        }
        notificationsInShowing.add(type);
        LogUtil.logInfo("HnUpdateService", "addNotificationRecord type = " + type);
        preferences.edit().putString(NotificationKeys.KEY_NOTIFICATION_IN_SHOWING, JsonUtils.toJson(notificationsInShowing)).apply();
        setObteFen("true");
    }

    public static PendingIntent buildPendingIntent(Context context, String type) {
        return createPendingIntent(context, type, null);
    }

    public static PendingIntent createPendingIntent(Context context, String type, Bundle bundle) {
        Intent intent = new Intent(context, NotificationRemoveReceiver.class);
        intent.setAction(type);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return PendingIntent.getBroadcast(context,
                requestCode++,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static HashSet<String> getRecords() {
        if (preferences == null) {
            preferences = UpdateServiceHelper.getApplication().getSharedPreferences(NotificationKeys.PREFERENCES_NAME, 0);
        }
        String record = preferences.getString(NotificationKeys.KEY_NOTIFICATION_IN_SHOWING, "");
        // The key may hold an empty string after removeAllRecords; addRecord and removeRecord
        // check the parsed result for null before using it.
        return JsonUtils.fromJsonType(record, new TypeToken<HashSet<String>>() {
        }.getType());
    }

    public static Map<String, String> getNpsBetaSurveyUrls() {
        if (npsPreferences == null) {
            npsPreferences = UpdateServiceHelper.getApplication().getSharedPreferences(NotificationKeys.NPS_PREFERENCES_NAME, 0);
        }
        String record = npsPreferences.getString(NotificationKeys.KEY_NPS_BETA_SURVEY_URL, "");
        Map<String, String> surveyUrls = JsonUtils.fromJsonType(record, new TypeToken<Map<String, String>>() {
        }.getType());
        // A null parse result becomes an empty map, so callers can put and remove entries without
        // a null check.
        if (surveyUrls == null) {
            surveyUrls = new HashMap<>();
        }
        LogUtil.logDebug("HnUpdateService", "getNpsBetaSurveyUrl: surveyUrlMap = " + surveyUrls);
        return surveyUrls;
    }

    public static boolean hasRecords() {
        if (preferences == null) {
            preferences = UpdateServiceHelper.getApplication().getSharedPreferences(NotificationKeys.PREFERENCES_NAME, 0);
        }
        String record = preferences.getString(NotificationKeys.KEY_NOTIFICATION_IN_SHOWING, "");
        HashSet<String> records = JsonUtils.fromJsonType(record, new TypeToken<HashSet<String>>() {
        }.getType());
        return null != records && records.size() > 0;
    }

    public static boolean isObteFen() {
        boolean obteFen = SystemPropertiesEx.getBoolean(NotificationKeys.NOTIFY_RESTORE_PROPERTY, false);
        LogUtil.logDebug("HnUpdateService", "isObteFen = " + obteFen);
        return obteFen;
    }

    /**
     * Clears the stored set but leaves the system property as it is.
     */
    public static void removeAllRecords() {
        if (preferences == null) {
            preferences = UpdateServiceHelper.getApplication().getSharedPreferences(NotificationKeys.PREFERENCES_NAME, 0);
        }
        LogUtil.logDebug("HnUpdateService", "removeAllRecords");
        preferences.edit().putString(NotificationKeys.KEY_NOTIFICATION_IN_SHOWING, "").apply();
    }

    /**
     * Removing an absent type writes nothing. The property is still set to false whenever no
     * records remain.
     */
    public static void removeRecord(String type) {
        HashSet<String> notificationsInShowing = getRecords();
        if (notificationsInShowing != null && notificationsInShowing.contains(type)) {
            LogUtil.logDebug("HnUpdateService", "removeNotificationRecord type = " + type);
            notificationsInShowing.remove(type);
            preferences.edit().putString(NotificationKeys.KEY_NOTIFICATION_IN_SHOWING, JsonUtils.toJson(notificationsInShowing)).apply();
        }
        if (!hasRecords()) {
            setObteFen("false");
        }
    }

    /**
     * With only batch "b1" stored, removing "b1" empties the map, so the beta survey type leaves
     * the showing set. If it was the last type, the property turns false.
     */
    public static void removeNpsBetaSurveyUrl(String batch) {
        LogUtil.logDebug("HnUpdateService", "removeNpsBetaSurveyUrl: batch = " + batch);
        if (TextUtils.isEmpty(batch)) {
            return;
        }
        Map<String, String> npsBetaSurveyUrls = getNpsBetaSurveyUrls();
        if (npsBetaSurveyUrls.containsKey(batch)) {
            npsBetaSurveyUrls.remove(batch);
            npsPreferences.edit().putString(NotificationKeys.KEY_NPS_BETA_SURVEY_URL, JsonUtils.toJson(npsBetaSurveyUrls)).apply();
        }
        if (npsBetaSurveyUrls.isEmpty()) {
            removeRecord(NotificationKeys.NPS_BETA_SURVEY_TYPE);
        }
    }

    /**
     * An empty batch or URL is ignored, and a stored batch gets its URL replaced.
     * getNpsBetaSurveyUrls must run first because it creates npsPreferences.
     */
    public static void saveNpsBetaSurveyUrl(String batch, String surveyUrl) {
        LogUtil.logDebug("HnUpdateService", "saveNpsBetaSurveyUrl: batch = " + batch + "surveyUrl = " + surveyUrl);
        if (TextUtils.isEmpty(batch) || TextUtils.isEmpty(surveyUrl)) {
            return;
        }
        Map<String, String> surveyUrlMap = getNpsBetaSurveyUrls();
        surveyUrlMap.put(batch, surveyUrl);
        npsPreferences.edit().putString(NotificationKeys.KEY_NPS_BETA_SURVEY_URL, JsonUtils.toJson(surveyUrlMap)).apply();
    }

    /**
     * Writes the property as a string. isObteFen reads it back as a boolean defaulting to
     * false.
     */
    public static void setObteFen(String restore) {
        SystemPropertiesEx.set(NotificationKeys.NOTIFY_RESTORE_PROPERTY, restore);
    }
}
