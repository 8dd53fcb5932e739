/*
 * Builds the form parameters for survey query and submit requests, posts a request body over HTTPS
 * and wraps the reply as a SurveyResult. buildParams takes device and locale fields from
 * SurveyRequestInfo. It then adds either submit fields (survey id and JSON answers) or query
 * fields (version code, channel, keyword), plus the two uuids when the user-experience setting
 * allows it. doHttpsPost checks its inputs, holds a network resource around ServerRequest.sendXml,
 * and returns the status code with the body decoded as UTF-8.
 */
package com.hihonor.android.tallavex.romsurvey.protocol;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.android.tallavex.check.manager.request.ServerRequest;
import com.hihonor.android.tallavex.romsurvey.SurveyRequestBase;
import com.hihonor.android.tallavex.romsurvey.SurveyRequestInfo;
import com.hihonor.android.tallavex.romsurvey.utils.RomSurveyUtils;
import com.hihonor.android.tallavex.util.CommonUtils;
import com.hihonor.android.tallavex.util.log.OucLog;
import com.hihonor.android.tallavex.util.udid.UdidUtils;
import com.hihonor.basemodule.utils.PowerKitResourceManager;
import com.hihonor.basemodule.utils.PreferenceUtils;

import prefs.SurveyPrefs;

import ouc.update.UpdateServiceHelper;

import update.response.DownloadResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class SurveyRequestHelper {
    private static final String CHARSET_NAME = "UTF-8";

    private static final String APP_ID = "2";

    /**
     * Sent as "sn" in place of the device serial for query requests when the special config is
     * off.
     */
    private static final String EMPTY_SN = "0000000000000000";

    private SurveyRequestHelper() {
    }

    /**
     * The map keys do not match the names of the getters they read: countryCode comes from
     * getSerialNumber, imeiEnc from getVersionName, brand from getDeviceId and magicVersion from
     * getSystemId, each of which gives what its key names.
     */
    public static Map<String, String> buildParams(Context context, SurveyRequestInfo requestInfo, boolean isSubmit) {
        Map<String, String> params = new HashMap<>();
        String countryCode = requestInfo.getSerialNumber();
        if (!TextUtils.isEmpty(countryCode)) {
            params.put("countryCode", countryCode);
        }
        boolean special = RomSurveyUtils.isSpecialConfig();
        // imeiEnc is added only under the special config and only when UdidUtils reports no udid
        // available.
        if (special && !UdidUtils.isUdidAvailable()) {
            String imeiEnc = requestInfo.getVersionName();
            if (!TextUtils.isEmpty(imeiEnc)) {
                params.put("imeiEnc", imeiEnc);
            }
        }
        // Special config always sends the real serial. Outside it, a submit sends the real serial
        // and a query sends EMPTY_SN.
        if (!special && !isSubmit) {
            params.put("sn", EMPTY_SN);
        } else {
            params.put("sn", CommonUtils.getSerialNumber());
        }
        String deviceId = requestInfo.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("brand", deviceId);
        }

        String locale = requestInfo.getLocale();
        if (!TextUtils.isEmpty(locale)) {
            params.put("language", locale);
        }

        String systemId = requestInfo.getSystemId();
        if (!TextUtils.isEmpty(systemId)) {
            params.put("magicVersion", systemId);
        }
        // times and appID are added to every request with fixed values.
        params.put("times", "0");
        params.put("appID", APP_ID);
        // A submit adds surveyID from preferences and the answers array as a string, which is "[]"
        // when there are no answers; a query adds the version code, channel and keyword instead.
        if (isSubmit) {
            params.put("surveyID", SurveyPrefs.getSurveyId(context));
            JSONArray answers = RomSurveyUpdateProcessor.toJsonAnswers(requestInfo.getAnswers());
            params.put("answers", answers.toString());
        } else {
            params.put("cVer", RomSurveyUtils.getVersionCode(context));
            params.put("channel", "100001");
            params.put("keyword", "MAGIC");
        }
        // Read through the application's resolver rather than the context argument; a missing
        // setting counts as 0, which leaves the uuids out.
        int userExperience = Settings.Secure.getInt(UpdateServiceHelper.getApplication().getContentResolver(),
                "user_experience_involved", 0);
        if (!special && userExperience != 0) {
            // Both uuids are sent whenever this branch runs, as "" when nothing is stored under
            // the key.
            String uuid1 = PreferenceUtils.getString("rom_uuid", "");
            String uuid2 = PreferenceUtils.getString("rom_uuid2", "");
            params.put("hiViewUuid", uuid1);
            params.put("hiViewUuid2", uuid2);
        }
        return params;
    }

    /**
     * Returns null only when param or url is empty; IOException from sending the request
     * propagates to the caller.
     */
    @Nullable
    public static SurveyRequestBase.SurveyResult doHttpsPost(Context context, String url, String param,
            Map<String, String> headers) throws IOException {
        SurveyRequestBase.SurveyResult response;
        if (TextUtils.isEmpty(param)) {
            OucLog.error("SURV_OUC", "param is null when doHttpsPost");
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            OucLog.error("SURV_OUC", "url is null when doHttpsPost");
            return null;
        }
        PowerKitResourceManager.getInstance().applyNetworkResource("check version");
        // getBytes with a charset name declares UnsupportedEncodingException, a subclass of
        // IOException, which is why that exception is declared even for this fixed name.
        DownloadResponse res = ServerRequest.sendXml(url, headers, param.getBytes(CHARSET_NAME), true);
        PowerKitResourceManager.getInstance().unapplyNetworkResource();

        response = new SurveyRequestBase.SurveyResult();
        response.setCode(res.getStatusCode());
        // The body is decoded as UTF-8 regardless of any charset the server declares.
        response.setMsg(new String(res.getContent(), StandardCharsets.UTF_8));
        OucLog.info("SURV_OUC", "response = " + response);
        return response;
    }
}
