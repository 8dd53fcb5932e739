/*
 * Static helpers for the push client: turning a received Intent into a DataMessage, hashing a
 * package's signing certificate, deciding on and launching auto-initialization, and thread and
 * null checks. Auto-init reads key_auto_init from device-protected preferences, after moving the
 * push preferences file there once, and falls back to a manifest meta-data flag when the key is
 * absent. The parse and signature helpers catch exceptions and return null, and autoInit only logs
 * them.
 */
package app.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hihonor.push.sdk.bean.DataMessage;

import java.security.MessageDigest;
import java.util.Locale;

import app.codec.Compressor;
import app.codec.IntentExtras;
import app.log.PushLogger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * push utils
 */
public class PushUtils {
    /**
     * Parses DataMessage remote message based on received Intent
     *
     * @param intent intent
     * @return DataMessage DataMessage
     */
    public static DataMessage parseRemoteMessage(Intent intent) {
        // Stays null unless the inflated content is JSON with a non-empty data field, so null
        // means both "no data" and "parse failed".
        DataMessage dataMessage = null;
        try {
            long msgId = IntentExtras.getMsgId(intent);
            String msgContent = IntentExtras.getMsgContent(intent);
            msgContent = Compressor.inflate(msgContent);
            if (!TextUtils.isEmpty(msgContent)) {
                JSONObject obj = new JSONObject(msgContent);
                // optString yields an empty string when data is missing, which the next check
                // treats as no message.
                String data = obj.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    dataMessage = new DataMessage();
                    dataMessage.setMsgId(msgId);
                    dataMessage.setContent(data);
                }
            }
        } catch (JSONException e) {
            PushLogger.logError("parse remote json data message error.");
        } catch (Exception e) {
            PushLogger.logError("parse remote data message error.");
        }
        return dataMessage;
    }

    /**
     * get signature
     *
     * @param context context
     * @param packageName packageName
     * @return SHA256
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static String getSignatureSha256(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                packageName, PackageManager.GET_SIGNING_CERTIFICATES);

            MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            // Only the first APK content signer is hashed.
            byte[] cert = messageDigest.digest(packageInfo.signingInfo.getApkContentsSigners()[0]
                .toByteArray());
            StringBuilder hexString = new StringBuilder();
            for (byte b : cert) {
                // Masking turns the signed byte into 0..255; for example, byte -1 becomes 255, hex
                // "ff", uppercased to "FF".
                int x = b & 0xff;
                String hex = Integer.toHexString(x).toUpperCase(Locale.US);
                // Pads single-digit values so each byte gives two characters; for example, 0x0A
                // gives "A" and is written "0A", so a 32-byte digest becomes 64 characters.
                if (hex.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /**
     * Push auto initialization
     *
     * @param context context
     */
    public static void autoInit(Context context) {
        try {
            if (isAutoInitEnabled(context)) {
                PushLogger.logInfoWithTag("AutoInitHelper", "Push init start");
                // Runs initialization on a new thread so the caller is not blocked; exceptions
                // thrown inside that thread are not caught here.
                new Thread(new AutoInitRunnable(context)).start();
            }
        } catch (Exception ex) {
            PushLogger.logErrorWithTag("AutoInitHelper", "Push init failed");
        }
    }

    /**
     * Checks that the caller runs on the handler's thread.
     *
     * @param handler handler
     */
    public static void checkHandlerThread(Handler handler) {
        // A thread without a looper gets null from myLooper, which never matches the handler's
        // looper, so it throws too.
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException("Must be called on the handler thread");
        }
    }

    public static <O> void requireNonNull(O arg) {
        if (arg == null) {
            throw new NullPointerException("must not refer to a null object");
        }
    }

    public static boolean isInitEnabledInManifest(Context context) {
        boolean isEnabled = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
            // getBoolean gives false when the key is absent; a NameNotFoundException also leaves
            // the result false.
            isEnabled = applicationInfo.metaData.getBoolean(
                "com.hihonor.push.init_enabled");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    public static boolean isAutoInitEnabled(Context context) {
        boolean enable = false;
        if (context == null) {
            throw new NullPointerException("context is null!");
        }
        // Every preference read below goes through device-protected storage.
        Context deContext = context.createDeviceProtectedStorageContext();
        SharedPreferences sharedPreferences = deContext.getSharedPreferences("move_to_de_records",
            Context.MODE_PRIVATE);
        // The marker in move_to_de_records means the push file is moved at most once; if the move
        // fails, the marker stays unset and the next call tries again.
        if (!sharedPreferences.getBoolean("push", false)) {
            boolean result = deContext.moveSharedPreferencesFrom(context, "push");
            if (result) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("push", true);
                editor.apply();
            }
        }

        SharedPreferences deSharedPreferences = deContext.getSharedPreferences("push",
            Context.MODE_PRIVATE);
        // An explicit key_auto_init takes precedence over the manifest; for example, a stored
        // false disables auto-init even when the manifest enables it.
        boolean deHas = (deSharedPreferences != null)
            && deSharedPreferences.contains("key_auto_init");
        if (deHas) {
            if (deSharedPreferences != null) {
                enable = deSharedPreferences.getBoolean("key_auto_init", false);
            }
        } else {
            // Reached only when no key_auto_init was stored.
            enable = PushUtils.isInitEnabledInManifest(context);
        }
        return enable;
    }
}
