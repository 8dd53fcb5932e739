/*
 * Started service that receives push traffic as intents. An intent carrying a non-empty token
 * stores it in private shared preferences. Any other intent is decoded into a DataMessage and
 * handed to onMessageReceived, which subclasses override. Each start stops itself once handled,
 * and getPushToken reads the stored token back from the same preferences file, so no running
 * service is needed to read it.
 */
package app.task;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import app.codec.Compressor;
import app.codec.IntentExtras;
import app.log.PushLogger;

import com.hihonor.push.sdk.bean.DataMessage;

import ouc.update.UpdateServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's push message service. The push system starts it with a message intent (an id
 * and the compressed JSON content, whose "data" is the message) or with a new token; a subclass
 * handles the messages. The last token is kept for getPushToken.
 */
public abstract class PushServiceBase extends Service {
    /** Intent extra carrying a new push token. */
    public static final String EXTRA_TOKEN = "push_token";

    private static final String PREFS = "push_service";

    private static final String KEY_TOKEN = "token";

    /**
     * Handles one data message.
     *
     * @param message the message, never null
     */
    public void onMessageReceived(DataMessage message) {
    }

    /**
     * The push token last delivered to the service; empty when none.
     */
    public static String getPushToken() {
        Context context = UpdateServiceHelper.getApplication();
        // Reads through the application context from UpdateServiceHelper rather than a service
        // instance, so it can be static, and it also returns empty before that context exists.
        return context == null ? "" : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            // A token intent is only stored and never parsed as a message.
            if (!TextUtils.isEmpty(token)) {
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so an immediate getPushToken already sees the new token.
                getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
            } else {
                DataMessage message = parseMessage(intent);
                if (message != null) {
                    onMessageReceived(message);
                }
            }
        }
        // stopSelf with this startId stops the service only if no later start has arrived, so a
        // newer intent is not cut off. START_NOT_STICKY keeps the system from restarting it empty
        // after a kill.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static DataMessage parseMessage(Intent intent) {
        String content = Compressor.inflate(IntentExtras.getMsgContent(intent));
        // Covers both null and empty inflated content, so an intent without message content yields
        // no message.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            String data = new JSONObject(content).optString("data");
            // optString returns an empty string when "data" is absent, so such JSON also yields
            // null and the message is skipped.
            return TextUtils.isEmpty(data) ? null : new DataMessage(IntentExtras.getMsgId(intent), data);
        } catch (JSONException e) {
            PushLogger.logError("parse remote json data message error.");
            return null;
        }
    }
}
