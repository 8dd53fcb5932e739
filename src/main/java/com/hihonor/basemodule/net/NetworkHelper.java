/*
 * Sends GET or POST requests for update checks and downloads, and turns the answers into status
 * codes, byte arrays, strings or streams. The public entry points validate their input and
 * delegate to fetchFromServer or its twin fetchXmlResponse. That method wraps the request in
 * applyNetworkResource/unapplyNetworkResource, dispatches to executeGet or executePost, rejects
 * bodies over the size cap and copies the result through buildResponse. Request failures are
 * caught and logged there and come back as an empty DownloadResponse instead of an exception.
 * Callers then report any non-200 status through an ErrorCallback, using a fixed text prefix.
 */
package com.hihonor.basemodule.net;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.ErrorCallback;
import com.hihonor.basemodule.utils.PowerKitResourceManager;

import app.pki.PkiDataInjector;
import ouc.update.UpdateServiceHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class NetworkHelper {
    private static final String LOG_TAG = "HnUpdateService";

    /**
     * Body size cap of 20971520 bytes (20 × 1024 × 1024). It is used both for the oversize check
     * and as the limit passed to loadContent in buildResponse.
     */
    private static final long DEFAULT_MAX_XML_SIZE = 20971520L;

    /**
     * Sends a POST with useDDNS true. Returns null only for a null param; otherwise it returns the
     * body decoded as UTF-8 whatever the status, so callers must judge the content themselves.
     */
    @Nullable
    public static String requestAuthorized(String serverUrl,
        Map<String, String> requestHeader, JSONObject param, String purpose) throws IOException {
        if (param == null) {
            LogUtil.logError(LOG_TAG, "param is null when doAuthRequest");
            return null;
        }
        // Mutates the caller's param in place, so the added fields appear in both the logged
        // request and the posted body.
        PkiDataInjector.addPkiParams(param);
        LogUtil.logRequest(LOG_TAG, "doAuthRequest", serverUrl, requestHeader, param.toString());
        DownloadResponse response = fetchFromServer(serverUrl, true, requestHeader, param, true, purpose);
        int status = response.getResponseCode();
        LogUtil.logInfo(LOG_TAG, "doAuthRequest status: " + status);
        // The status is written to the shared update state for every outcome, not only for 200.
        UpdateServiceHelper.getUpdateState().updateStatusCode(status);
        return new String(response.getContent(), StandardCharsets.UTF_8);
    }

    /**
     * Builds one GET through NetworkRequest, with useDDNS passed as the proxy flag. Returns null
     * only for an empty URL; IOException and IllegalArgumentException propagate to the caller,
     * which catches them.
     */
    @Nullable
    private static Response executeGet(String serverUrl, Map<String, String> requestHeader,
        boolean useDDNS) throws IOException, IllegalArgumentException {
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtil.logError(LOG_TAG, "doGetRequest uri null");
            return null;
        }
        LogUtil.logInfo(LOG_TAG, "start doGetRequest");
        Response response;
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder();
        builder.setUrl(serverUrl).setHeaders(requestHeader).setMethod(NetworkRequest.RequestMethod.GET).setUseProxy(useDDNS);
        response = new NetworkRequest(builder).execute();

        return response;
    }

    /**
     * Same as executeGet but sends paramByte as the body. Callers in this class always pass a
     * non-null array (empty when there is no JSON param), so in practice the null guard only trips
     * on an empty URL.
     */
    @Nullable
    private static Response executePost(String serverUrl, Map<String, String> requestHeader,
        byte[] paramByte,
        boolean useDDNS) throws IOException, IllegalArgumentException {
        if (TextUtils.isEmpty(serverUrl) || paramByte == null) {
            LogUtil.logError(LOG_TAG, "doPostRequest uri or paramByte null");
            return null;
        }

        LogUtil.logInfo(LOG_TAG, "start doPostRequest");
        Response response;
        NetworkRequest.RequestBuilder builder = new NetworkRequest.RequestBuilder();
        builder.setUrl(serverUrl).setHeaders(requestHeader).setBody(paramByte).setMethod(NetworkRequest.RequestMethod.POST)
            .setUseProxy(useDDNS);
        response = new NetworkRequest(builder).execute();

        return response;
    }

    /**
     * getXmlStreamFromServer
     *
     * @param serverUrl Server url
     * @param requestHeader Request header
     * @param param Json param
     * @param useDDNS useDDNS
     * @return DownloadResponse
     */
    public static DownloadResponse fetchXmlResponse(String serverUrl, boolean isPostRequest,
        Map<String, String> requestHeader, @Nullable JSONObject param, boolean useDDNS) {
        // Repeats fetchFromServer step for step, with the resource scene fixed to "check version".
        // Any change to error handling or the size check has to be made in both methods.
        DownloadResponse downloadResponse = new DownloadResponse();
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtil.logError(LOG_TAG, "getXmlStreamFromServer uri is null");
            return downloadResponse;
        }
        PowerKitResourceManager.getInstance().applyNetworkResource("check version");
        Response response = null;
        try {
            if (isPostRequest) {
                // A POST with a null param is still sent, with an empty body.
                byte[] paramByte = new byte[]{};
                if (param != null) {
                    String paramString = param.toString();
                    paramByte = paramString.getBytes(StandardCharsets.UTF_8);
                }
                response = executePost(serverUrl, requestHeader, paramByte, useDDNS);
            } else {
                response = executeGet(serverUrl, requestHeader, useDDNS);
            }
        } catch (IOException e) {
            LogUtil.logError(LOG_TAG, "getXmlStreamFromServer exception: "
                + LogUtil.removeIpAddresses(e.getMessage()));
        } catch (IllegalArgumentException e) {
            LogUtil.logError(LOG_TAG, "getXmlStreamFromServer exception: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.logError(LOG_TAG, "getXmlStreamFromServer Exception");
        }

        // Also reached after any caught exception, because response stays null. The resource
        // applied above is released on this return path and on each later one.
        if (response == null) {
            LogUtil.logError(LOG_TAG, "getXmlStreamFromServer response is null");
            PowerKitResourceManager.getInstance().unapplyNetworkResource();
            return downloadResponse;
        }
        // Checked before buildResponse reads the body. On rejection the response is closed and the
        // empty DownloadResponse is returned.
        if (NetworkUtils.isResponseOverSize(response, DEFAULT_MAX_XML_SIZE)) {
            LogUtil.logError(LOG_TAG, "getXmlStreamFromServer over MaxSize");
            PowerKitResourceManager.getInstance().unapplyNetworkResource();
            NetworkUtils.closeResponse(response);
            return downloadResponse;
        }

        // Order matters: buildResponse reads the body before closeResponse runs.
        downloadResponse = buildResponse(response);
        PowerKitResourceManager.getInstance().unapplyNetworkResource();
        NetworkUtils.closeResponse(response);
        return downloadResponse;
    }

    /**
     * getXmlFromServer
     *
     * @param serverUrl Server url
     * @return InputStream
     */
    @Nullable
    public static InputStream getXmlStream(String serverUrl, ErrorCallback errorCallback) {
        // Plain GET with no headers and useDDNS true. Returns a stream over the whole body only on
        // status 200; otherwise it reports "get xml error:<code>" and returns null.
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtil.logInfo(LOG_TAG, "getXmlFromServer input error");
            return null;
        }
        DownloadResponse downloadResponse = fetchFromServer(serverUrl, false, null, null,
            true, "check version");
        int statusCode = downloadResponse.getResponseCode();
        LogUtil.logInfo(LOG_TAG, "getXmlFromServer statusCode: " + statusCode);
        byte[] result = downloadResponse.getContent();
        // The full body is logged at debug level before the status check, so failed responses are
        // logged too.
        LogUtil.logDebug(LOG_TAG, "retrieve content: " + System.lineSeparator()
            + new String(result, StandardCharsets.UTF_8));
        if (statusCode != 200) {
            if (errorCallback != null) {
                errorCallback.onError("get xml error:" + statusCode);
            }
            return null;
        }
        return new ByteArrayInputStream(result);
    }

    /**
     * Unlike getXmlStream, this accepts POST, which then requires a JSON param, and it trims
     * everything before the first '<' from a 200 body. Returns null on bad input or on any non-200
     * status.
     */
    @Nullable
    public static byte[] getXmlBytes(String serverUrl,
        boolean isPostRequest,
        JSONObject param,
        Map<String, String> requestHeader,
        ErrorCallback errorCallback) {
        if (TextUtils.isEmpty(serverUrl) || (isPostRequest && param == null)) {
            LogUtil.logInfo(LOG_TAG, "getXmlFromServer input error");
            return null;
        }

        DownloadResponse downloadResponse = fetchFromServer(serverUrl, isPostRequest,
            requestHeader, param, true, "check version");
        int statusCode = downloadResponse.getResponseCode();
        LogUtil.logInfo(LOG_TAG, "getXmlFromServer statusCode: " + statusCode);
        byte[] result = downloadResponse.getContent();

        LogUtil.logDebug(LOG_TAG, "retrieve content: " + System.lineSeparator()
            + new String(result, StandardCharsets.UTF_8));
        byte[] newXmlByte = null;
        if (statusCode == 200) {
            // skip anything before the first '<' of the xml
            int xmlStartIndex = 0;
            // Example: the body bytes "ab<x/>" stop at index 2 and yield the 4 bytes "<x/>". A
            // body with no '<' ends at result.length and yields an empty array, not null.
            while (xmlStartIndex < result.length) {
                if (result[xmlStartIndex] != '<') {
                    xmlStartIndex++;
                } else {
                    break;
                }
            }
            newXmlByte = new byte[result.length - xmlStartIndex];
            System.arraycopy(result, xmlStartIndex, newXmlByte, 0, result.length - xmlStartIndex);
        } else if (errorCallback != null) {
            errorCallback.onError("get xml error:" + statusCode);
        }

        return newXmlByte;
    }

    /**
     * getXmlFromServerBytes
     *
     * @param serverUrl Server url
     * @param isPostRequest Is post request
     * @param param Json param
     * @param requestHeader Request header
     * @return InputStream
     */
    @Nullable
    public static InputStream getXmlInputStream(String serverUrl, boolean isPostRequest, JSONObject param,
        Map<String, String> requestHeader, ErrorCallback errorCallback) {
        // Wraps getXmlBytes, so the same input checks, status handling and leading-byte trimming
        // apply. A null from there passes straight through.
        byte[] xmlBytes = getXmlBytes(serverUrl, isPostRequest, param, requestHeader, errorCallback);
        if (xmlBytes == null) {
            return null;
        }
        return new ByteArrayInputStream(xmlBytes);
    }

    /**
     * getStreamFromServer
     *
     * @param serverUrl Server url
     * @param requestHeader Request header
     * @param param Json param
     * @param doPostRequest doPostRequest
     * @param useDDNS useDDNS
     * @param applicationScene applicationScene
     * @return DownloadResponse
     */
    public static DownloadResponse fetchFromServer(String serverUrl,
        boolean doPostRequest, Map<String, String> requestHeader,
        JSONObject param, boolean useDDNS,
        String applicationScene) {
        // Central request path. Returns a fresh empty DownloadResponse for an empty URL, a caught
        // request failure, a null response or an oversize body; otherwise it returns the filled
        // one from buildResponse. applicationScene only labels the applyNetworkResource call.
        DownloadResponse downloadResponse = new DownloadResponse();
        if (TextUtils.isEmpty(serverUrl)) {
            LogUtil.logError(LOG_TAG, "getStreamFromServer uri is null");
            return downloadResponse;
        }

        // Every return after this point calls unapplyNetworkResource, keeping apply and release
        // paired. The empty-URL return above happens before apply and so must not release.
        PowerKitResourceManager.getInstance().applyNetworkResource(applicationScene);
        Response response = null;
        try {
            if (doPostRequest) {
                byte[] paramByte = new byte[]{};
                if (param != null) {
                    String paramString = param.toString();
                    paramByte = paramString.getBytes(StandardCharsets.UTF_8);
                }
                response = executePost(serverUrl, requestHeader, paramByte, useDDNS);
            } else {
                response = executeGet(serverUrl, requestHeader, useDDNS);
            }
        } catch (IOException e) {
            // IOException text goes through removeIpAddresses before logging.
            // IllegalArgumentException text is logged as is, and other exceptions are logged
            // without their message.
            LogUtil.logError(LOG_TAG, "getStreamFromServer exception: " + LogUtil.removeIpAddresses(e.getMessage()));
        } catch (IllegalArgumentException e) {
            LogUtil.logError(LOG_TAG, "getStreamFromServer exception: " + e.getMessage());
        } catch (Exception e) {
            LogUtil.logError(LOG_TAG, "getStreamFromServer Exception");
        }

        if (response == null) {
            LogUtil.logError(LOG_TAG, "getStreamFromServer response is null");
            PowerKitResourceManager.getInstance().unapplyNetworkResource();
            return downloadResponse;
        }
        // Same size rule as fetchXmlResponse: release the resource, close the response and return
        // the empty result.
        if (NetworkUtils.isResponseOverSize(response, DEFAULT_MAX_XML_SIZE)) {
            LogUtil.logError(LOG_TAG, "getStreamFromServer over MaxSize");
            PowerKitResourceManager.getInstance().unapplyNetworkResource();
            NetworkUtils.closeResponse(response);
            return downloadResponse;
        }

        downloadResponse = buildResponse(response);
        PowerKitResourceManager.getInstance().unapplyNetworkResource();
        NetworkUtils.closeResponse(response);
        return downloadResponse;
    }

    /**
     * POST for a version check. Returns "" for a missing URL, header or param and for any non-200
     * status; otherwise it returns the UTF-8 body. On failure the status goes to the log file and
     * to errorCallback as "check new version error:<code>", the form ErrorHolder parses.
     */
    public static String requestNewVersion(String serverUrl, Map<String, String> requestHeader, JSONObject param,
        boolean useDDNS, ErrorCallback errorCallback) {
        if (TextUtils.isEmpty(serverUrl) || requestHeader == null || param == null) {
            LogUtil.logInfo(LOG_TAG, "requestNewVersion input error");
            return "";
        }

        DownloadResponse response = fetchFromServer(serverUrl, true, requestHeader, param, useDDNS, "check version");
        int status = response.getResponseCode();
        LogUtil.logInfo(LOG_TAG, "requestNewVersion is " + status);
        // Decoded before the status check so the debug log shows the body for failures as well.
        String checkData = new String(response.getContent(), StandardCharsets.UTF_8);
        LogUtil.logDebug(LOG_TAG, "new version:" + checkData);
        if (status != 200) {
            LogUtil.logToFile("statusCode = " + status);
            if (errorCallback != null) {
                errorCallback.onError("check new version error:" + status);
            }
            return "";
        }
        return checkData;
    }

    /**
     * Copies the body (capped at DEFAULT_MAX_XML_SIZE), the status code and the headers into a new
     * DownloadResponse; null input yields the empty one. Closing the network response is left to
     * the caller.
     */
    private static DownloadResponse buildResponse(Response networkResponse) {
        DownloadResponse downloadResponse = new DownloadResponse();
        if (networkResponse == null) {
            LogUtil.logError(LOG_TAG, "setNetworkResponse response is null");
            return downloadResponse;
        }
        downloadResponse.loadContent(networkResponse, DEFAULT_MAX_XML_SIZE);
        downloadResponse.setResponseCode(networkResponse.code());
        downloadResponse.setHeaders(networkResponse.headers());
        return downloadResponse;
    }
}
