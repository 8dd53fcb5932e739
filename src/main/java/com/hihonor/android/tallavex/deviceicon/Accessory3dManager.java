/*
 * Fetches a JSON map of model keys to picture names from the device image host. Each entry is
 * cached in private preferences under a prefixed key, so lookups need no network. Fetching only
 * writes entries, and getPicName only reads them.
 */
package com.hihonor.android.tallavex.deviceicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.basemodule.grs.GrsUrlManager;
import com.hihonor.basemodule.net.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The cloud list of accessory pictures: for each model key ("model_subModel") the name of its
 * picture in the device image library. The list is kept in preferences between fetches.
 */
public final class Accessory3dManager {
    private static final String PREFS = "accessory_3d_image";

    /**
     * Keeps list entries apart from any other key in the same file; key "X1_Y" is stored as
     * "pic_X1_Y".
     */
    private static final String PIC_PREFIX = "pic_";

    private static final String LIST_PATH = "/UXDModelLibrary/HONOR/piclist.json";

    private static final Accessory3dManager INSTANCE = new Accessory3dManager();

    private Accessory3dManager() {
    }

    public static Accessory3dManager getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the list (a JSON object of model key to picture name) and stores it.
     */
    public void fetchPicList(Accessory3dCallback callback) {
        String url = GrsUrlManager.getInstance().getUrls().getDeviceImageUrl();
        if (TextUtils.isEmpty(url)) {
            callback.onResult(3, "no device image url");
            return;
        }
        byte[] body = NetworkHelper.getXmlBytes(url + LIST_PATH, false, null, null, null);
        // A null or empty body counts as not reachable (3), not as unreadable.
        if (body == null || body.length == 0) {
            callback.onResult(3, "picture list not reachable");
            return;
        }
        try {
            JSONObject list = new JSONObject(new String(body, StandardCharsets.UTF_8));
            SharedPreferences.Editor editor = prefs().edit();
            Iterator<String> keys = list.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Entries are only added, never removed, so a key missing from a newer list keeps
                // its old name. Values that are not strings are stored in their optString form.
                editor.putString(PIC_PREFIX + key, list.optString(key));
            }
            // apply writes to disk asynchronously, but reads in this process already see the new
            // values.
            editor.apply();
            callback.onResult(1, "");
        } catch (JSONException e) {
            // A malformed list fails before the editor is applied, so the stored entries stay as
            // they were.
            callback.onResult(2, "picture list unreadable");
        }
    }

    /**
     * The picture name of a model key, "" when the list has none.
     */
    public String getPicName(String key) {
        return prefs().getString(PIC_PREFIX + key, "");
    }

    private static SharedPreferences prefs() {
        return TallaVexApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
