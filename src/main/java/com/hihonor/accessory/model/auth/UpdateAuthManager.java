/*
 * Authorization runs in two stages. authenticate checks on the caller's thread that every file is
 * on disk and matches its hash, then hands the collected ids to a pool thread. There askServer
 * builds a token, posts it, decodes the answer with readData, stores the raw answer and checks
 * each id with isApproved. Each return path reports to the callback once: on the caller's thread
 * for an immediate refusal, or on the pool thread for the server's outcome. An empty message means
 * approval.
 */
package com.hihonor.accessory.model.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.accessory.model.download.AccessoryDownloadManager;
import com.hihonor.accessory.provider.AccessoryDao;
import com.hihonor.accessory.provider.model.FirmwareFile;
import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;

import app.header.HeaderUtils;
import app.update.auth.AuthToken;
import app.update.auth.UpdateAuthConstants;
import update.auth.UpdateAuthUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorizes firmware files for installation on a device: each file must be downloaded and match
 * the hash the update server gave for it, and the update-auth server must approve every version,
 * asked and answered as for the other packages (installmodule's UpdateAuthManager). The server's
 * answer is kept for the device (AccessoryDao.updateAuthResponse).
 */
public class UpdateAuthManager {
    private static final String TAG = "ACC_OUC";

    /**
     * Checks the files, then asks the server on a worker thread; the callback hears the result.
     *
     * @param deviceId the device's id as stored with it (device_id)
     * @return 0 when the server is asked, -1 when the files are refused at once
     */
    public int authenticate(String deviceId, @NonNull List<FirmwareFile> fileInfoList, @NonNull AuthCallback callback) {
        // List order is kept, so the first refused id askServer reports is the earliest one in
        // fileInfoList.
        List<String> versionIds = new ArrayList<>();
        for (FirmwareFile file : fileInfoList) {
            // Stops at the first missing or mismatching file, so later files are not checked and
            // the server is not asked.
            if (!AccessoryDownloadManager.isDownloaded(file)) {
                callback.onResult(false, "file not verified: " + file.getVersion());
                return -1;
            }
            // The id sent to the server is each file's getReleaseNote value; getVersion appears
            // only in the refusal message above.
            versionIds.add(file.getReleaseNote());
        }
        // Reached only with an empty fileInfoList, because every file either returns early or adds
        // an id.
        if (versionIds.isEmpty()) {
            callback.onResult(false, "no file");
            return -1;
        }
        // The outcome of the server request is reported on the pool thread, not on the caller's
        // thread.
        ThreadPoolManager.getInstance().execute(() -> {
            String refusal = askServer(deviceId, versionIds);
            callback.onResult(refusal.isEmpty(), refusal);
        });
        // 0 means only that the request was queued; the outcome comes later through the callback.
        return 0;
    }

    /**
     * @return "" when every version is approved, else why not
     */
    private String askServer(String deviceId, List<String> versionIds) {
        // Builds the token from the version ids with an empty second list; a null token ends the
        // request before any network call.
        AuthToken token = UpdateAuthUtils.getBlUpdateAuthHttpParam(false, versionIds, Collections.emptyList());
        if (token == null) {
            return "no auth parameters";
        }
        String response;
        try {
            // The token is serialized with JsonUtils and parsed again so that a field can be
            // removed before sending.
            JSONObject request = new JSONObject(JsonUtils.toJson(token));
            // the token's HMAC stays on the device
            request.remove("TokenHmac");
            // Posts to the configured server URL plus the update-auth path; an IOException or
            // JSONException here maps to one generic refusal text.
            response = NetworkHelper.requestAuthorized(TallaVexApplication.getSettings().getServerUrl()
                    + UpdateAuthConstants.UPDATE_AUTH_PATH, HeaderUtils.buildDefaultHeaders(), request,
                    "keepAlive accessory update auth");
        } catch (IOException | JSONException e) {
            OucLog.error(TAG, "update auth request failed");
            return "auth request failed";
        }
        JSONObject data = readData(response);
        // The echoed updateToken must equal the one just sent, which ties the answer to this
        // request. Missing data or a mismatch refuses before anything is stored.
        if (data == null || !TextUtils.equals(data.optString("updateToken"), token.getUpdateToken())) {
            return "auth answer unreadable";
        }
        // Stored only after the answer decoded and its token matched, and before the versions are
        // checked, so a partly refused answer is still kept for the device.
        AccessoryDao.getInstance().updateAuthResponse(TallaVexApplication.getInstance(), deviceId, response);
        JSONArray approved = data.optJSONArray("approvedVersionList");
        // Every requested id must be approved; an id missing from approvedVersionList counts as
        // refused.
        for (String versionId : versionIds) {
            if (!isApproved(approved, versionId)) {
                return "version not authorized: " + versionId;
            }
        }
        return "";
    }

    /**
     * The JSON of an answer "data=" + base64 + "&sign=...", or null.
     */
    private static JSONObject readData(String response) {
        // The base64 part runs from just after "data=" up to the first '&'; anything after that is
        // not read here.
        if (response == null || !response.startsWith("data=") || !response.contains("&")) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(response.substring("data=".length(), response.indexOf('&')));
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    /**
     * Status "0" is approved; 1 refused, 2 unknown.
     */
    private static boolean isApproved(JSONArray approved, String versionId) {
        // The null check in the loop condition makes a missing list mean that no version is
        // approved.
        for (int i = 0; approved != null && i < approved.length(); i++) {
            JSONObject entry = approved.optJSONObject(i);
            if (entry != null && TextUtils.equals(entry.optString("versionId"), versionId)) {
                // Only the first entry with a matching versionId decides; later duplicates are
                // ignored.
                return "0".equals(entry.optString("status"));
            }
        }
        return false;
    }
}
