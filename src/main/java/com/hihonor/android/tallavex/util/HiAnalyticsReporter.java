/*
 * Each public method either hands a ready JSONObject to HiView.byJson and HiView.report, or calls
 * report, which builds the object from alternating key and value arguments. Version ids taken from
 * lists of components are joined by joinVersionIds. Two methods send on a new thread, and one of
 * them builds its fields before that thread starts. The event id is either fixed inside the method
 * or chosen by the caller.
 */
package com.hihonor.android.tallavex.util;

import com.hihonor.android.app.HiView;

import org.json.JSONObject;

/**
 * Sends the updater's analytics events to the system event log (HiView).
 */
public final class HiAnalyticsReporter {
    private HiAnalyticsReporter() {
    }

    /**
     * An accessory update event with the fields of the JSON object.
     */
    public static void reportAccessory(int eventId, JSONObject fields) {
        HiView.report(HiView.byJson(eventId, fields));
    }

    // TV update events (part tallavex)

    private static final int EVENT_IMAGE_VERIFY_FAILED = 540;

    private static final int EVENT_REMIND_IN_DIALOG = 523;

    private static final int EVENT_AUTH_START = 136;

    private static final int EVENT_AUTH_SUCCESS = 137;

    /**
     * keyValues alternate key, value: ("versionIds", "1,2", "remind", 3) gives
     * {"versionIds":"1,2","remind":3}.
     */
    private static void report(int eventId, Object... keyValues) {
        JSONObject fields = new JSONObject();
        try {
            // The bound i + 1 < length drops an unpaired last key, so three arguments send only
            // the first pair.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // Keys go through String.valueOf, so a null key becomes "null"; with org.json,
                // putting a null value removes that key.
                fields.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
            }
        } catch (org.json.JSONException e) {
            // On any JSONException the whole event is dropped, not just the field that failed.
            return;
        }
        HiView.report(HiView.byJson(eventId, fields));
    }

    private static String joinVersionIds(java.util.List<?> components) {
        StringBuilder ids = new StringBuilder();
        if (components != null) {
            for (Object component : components) {
                // Only elements of this Component type count; nulls and any other objects are
                // skipped without notice.
                if (component instanceof com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml.Component) {
                    // A comma goes before every id except the first: ids "A" and "B" give "A,B",
                    // and a null or empty list gives "".
                    ids.append(ids.length() > 0 ? "," : "").append(
                        ((com.hihonor.android.tallavex.protocol.XmlManager.NewVersionInfoXml.Component) component).getVersionId());
                }
            }
        }
        return ids.toString();
    }

    public static void reportImageVerifyFailed(android.content.Context context, String versionIds, String type,
            String reason) {
        report(EVENT_IMAGE_VERIFY_FAILED, "versionIds", versionIds, "type", type, "reason", reason);
    }

    public static void reportNewVersionOrInstallDialogAsync(android.content.Context context, int eventId,
            String versionIds, boolean isShow, long delay, int action) {
        // show and delay go in as a JSON boolean and a JSON number, not as text.
        report(eventId, "versionIds", versionIds, "show", isShow, "delay", delay, "action", action);
    }

    public static void reportVersionIdsWithType(android.content.Context context, int eventId, String versionIds) {
        report(eventId, "versionIds", versionIds);
    }

    public static void reportRemindInDialog(android.content.Context context, String versionIds, int remind) {
        report(EVENT_REMIND_IN_DIALOG, "versionIds", versionIds, "remind", remind);
    }

    public static void reportStartInstall(android.content.Context context, int eventId, boolean isFullInstall,
            String mode) {
        report(eventId, "full", isFullInstall, "mode", mode);
    }

    public static void reportDownloadDialogNotShow(android.content.Context context, int eventId, String reason) {
        report(eventId, "reason", reason);
    }

    public static void reportVersionIdsEvent105(android.content.Context context, String versionIds) {
        // Event ids 105 and 138 are written inline rather than held in named constants.
        report(105, "versionIds", versionIds);
    }

    public static void reportVersionIdsEvent138(android.content.Context context, java.util.List<?> components) {
        report(138, "versionIds", joinVersionIds(components));
    }

    public static void reportSystemUpdateAuthStart(android.content.Context context, java.util.List<?> components,
            String mode) {
        report(EVENT_AUTH_START, "versionIds", joinVersionIds(components), "mode", mode);
    }

    public static void reportSystemUpdateAuthSuccess(android.content.Context context, java.util.List<?> components,
            String mode) {
        // The same key layout as the auth start event, sent under the success id instead.
        report(EVENT_AUTH_SUCCESS, "versionIds", joinVersionIds(components), "mode", mode);
    }

    /**
     * A night update that did not take effect yet: its packages and the reason code.
     */
    public static void reportNightUpdateNotEffectiveAsync(android.content.Context context, java.util.List<String> packages,
            String reason) {
        JSONObject fields = new JSONObject();
        try {
            // The packages are joined with commas, e.g. [a, b] gives "a,b"; the fields are built
            // on the calling thread.
            fields.put("packages", String.join(",", packages)).put("reason", reason);
        } catch (org.json.JSONException e) {
            return;
        }
        // Each call starts its own thread; the constant declared below is a compile-time constant,
        // so it can be used before its declaration.
        new Thread(() -> HiView.report(HiView.byJson(EVENT_NIGHT_UPDATE_NOT_EFFECTIVE, fields))).start();
    }

    private static final int EVENT_NIGHT_UPDATE_NOT_EFFECTIVE = 168;

    /**
     * The result of an update that failed (event 165), with its facts.
     */
    public static void reportUpdateResult165Type0(android.content.Context context, JSONObject info, JSONObject extra) {
        // Only info becomes the event body, under the fixed id 165.
        HiView.report(HiView.byJson(165, info));
    }

    /**
     * The result of an update that succeeded (event 166), with its facts.
     */
    public static void reportUpdateResult166Type0(android.content.Context context, JSONObject info, JSONObject extra) {
        HiView.report(HiView.byJson(166, info));
    }

    /**
     * A settings switch was turned on or off; the event id names the switch.
     */
    public static void reportSettingSwitchState(android.content.Context context, int eventId, boolean isOn) {
        // The switch state is sent as 1 or 0, not as a boolean.
        report(eventId, "state", isOn ? 1 : 0);
    }

    /**
     * A setting of the about screen was changed; sent on a background thread.
     */
    public static void reportAboutSettingAsync(android.content.Context context, String key, boolean isOn) {
        // Building the fields also runs on the new thread, so a JSON failure there ends that
        // thread quietly.
        new Thread(() -> report(EVENT_ABOUT_SETTING, "key", key, "state", isOn ? 1 : 0)).start();
    }

    private static final int EVENT_ABOUT_SETTING = 549;
}
