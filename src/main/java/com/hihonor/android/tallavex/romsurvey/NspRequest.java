/*
 * Sends one survey call as an HTTPS POST of its parameters encoded as a JSON object, and keeps
 * only answers with HTTP status 200. The url is fixed at construction and the fields are final, so
 * calling doRequest again repeats the same call.
 */
package com.hihonor.android.tallavex.romsurvey;

import android.content.Context;

import com.hihonor.android.tallavex.romsurvey.protocol.SurveyRequestHelper;
import com.hihonor.android.tallavex.util.log.OucLog;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One call of the survey service: its parameters posted as JSON to base url + action.
 */
public class NspRequest extends SurveyRequestBase {
    private final Context context;

    private final String url;

    private final Map<String, String> params;

    public NspRequest(Context context, String baseUrl, String action, Map<String, String> params) {
        this.context = context;
        // Plain concatenation: no slash is added or removed between baseUrl and action.
        this.url = baseUrl + action;
        this.params = params;
    }

    /**
     * The server's answer, or null when the call failed.
     */
    public SurveyResult doRequest() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        try {
            // Each map value becomes a JSON string, and the body is sent with a JSON UTF-8 content
            // type.
            SurveyResult result = SurveyRequestHelper.doHttpsPost(context, url, new JSONObject(params).toString(),
                    headers);
            // Any status other than 200, even another 2xx, returns null, the same as a failed
            // call.
            return result == null || result.getCode() != 200 ? null : result;
        } catch (IOException e) {
            OucLog.error("SURV_OUC", "doRequest " + e.getMessage());
            return null;
        }
    }
}
