/*
 * Every call builds its request through post, which joins the server URL and an endpoint path and
 * asks for a network-only response parsed as the given type.
 */
package com.hihonor.nps.webapi;

import com.hihonor.android.tallavex.TallaVexApplication;
import com.hihonor.nps.network.Request;
import com.hihonor.nps.network.RequestFactory;
import com.hihonor.nps.question.NpsVersionHelper;

import java.lang.reflect.Type;

/**
 * Base of the survey-server APIs: the server address (the app's server URL setting) and the JSON
 * POST that every call makes.
 */
public class WebApiBase {
    static String getServerUrl() {
        // Read on each call, so a changed setting applies to the next request built.
        return TallaVexApplication.getSettings().getServerUrl();
    }

    /**
     * The privacy statement page of this client; the caller appends the language.
     */
    public static String getAppKey() {
        return getServerUrl() + "/nps/privacy?appKey=" + NpsVersionHelper.getClientKey();
    }

    @SuppressWarnings("unchecked")
    static <T> Request<T> post(String path, Object body, Type responseType) {
        Request<T> request = RequestFactory.getInstance().createRequest(getServerUrl() + path, false, false);
        request.setCacheMode(Request.CacheMode.NETWORK_ONLY).setResponseType(responseType);
        // A null body leaves the request without one, for endpoints with no payload or whose
        // caller sets a raw body afterwards.
        return body == null ? request : request.setJsonBody(body);
    }
}
