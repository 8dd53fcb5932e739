/*
 * Keeps the push state in two places: the token itself only in the static pushToken, and what was
 * reported with it (a token digest, a ROM version, a success time and any long value stored by
 * key) in the private "para_push" preferences. needPushTokenRefresh and fetchPushToken work
 * together: a fetch that returns a non-empty token stores it and stamps KEY_FETCH_TIME, which
 * keeps needPushTokenRefresh false for the next 24 hours. All writes use apply(), so they reach
 * disk asynchronously.
 */
package com.hihonor.android.tallavex.para.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.push.sdk.ipc.HonorApiAvailability;

import app.task.PushServiceBase;

/**
 * The push token and what was last reported with it (token digest, ROM version, time, register
 * state), kept in the "para_push" preferences.
 */
final class PushParaHelper {
    /** The current push token, null until fetched */
    static volatile String pushToken;

    /**
     * 24 h in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L;

    private static final String KEY_TOKEN = "push_token_sha";

    private static final String KEY_ROM = "push_rom_version";

    private static final String KEY_SUC_TIME = "push_post_suc_time";

    private static final String KEY_FETCH_TIME = "push_token_fetch_time";

    private PushParaHelper() {
    }

    private static SharedPreferences prefs() {
        return TallaVexApplication.getInstance().getSharedPreferences("para_push", Context.MODE_PRIVATE);
    }

    static String getPushToken() {
        // Returns the stored digest written by setPushToken, not the in-memory pushToken; gives ""
        // when nothing is stored.
        return prefs().getString(KEY_TOKEN, "");
    }

    static void setPushToken(String tokenSha) {
        prefs().edit().putString(KEY_TOKEN, tokenSha).apply();
    }

    static String getPushRomVersion() {
        return prefs().getString(KEY_ROM, "");
    }

    static void setPushRomVersion(String romVersion) {
        prefs().edit().putString(KEY_ROM, romVersion).apply();
    }

    static long getPostSucTime() {
        return prefs().getLong(KEY_SUC_TIME, 0L);
    }

    static void setPostSucTime(long time) {
        prefs().edit().putLong(KEY_SUC_TIME, time).apply();
    }

    static long getLongPref(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    static void putLongPref(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Negative codes are the push client's own errors, not an answer of the server.
     */
    static boolean isNotPushErrorCode(int resultCode) {
        // 0 counts as a server answer, along with every positive code.
        return resultCode >= 0;
    }

    /**
     * A token is fetched when none is held or the last fetch is a day old.
     */
    static boolean needPushTokenRefresh() {
        return TextUtils.isEmpty(pushToken)
                || Math.abs(System.currentTimeMillis() - prefs().getLong(KEY_FETCH_TIME, 0L)) >= REFRESH_INTERVAL;
    }

    static boolean isFrameworkPushExist() {
        return HonorApiAvailability.b(TallaVexApplication.getInstance()) == 0;
    }

    static void fetchPushToken(Context context) {
        // The context argument is not used; the token comes from PushServiceBase.
        String token = PushServiceBase.getPushToken();
        // An empty or null token leaves pushToken and the fetch time unchanged, so the next
        // needPushTokenRefresh still asks for a fetch.
        if (!TextUtils.isEmpty(token)) {
            pushToken = token;
            prefs().edit().putLong(KEY_FETCH_TIME, System.currentTimeMillis()).apply();
        }
    }
}
