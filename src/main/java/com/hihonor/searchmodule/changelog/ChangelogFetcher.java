/*
 * Downloads changelog XML for each Request and stores it as "<versionId>.xml" through FileUtils.
 * On the parse paths it then reads the stored file back into ChangeLogDetail objects. All three
 * async entry points hand work to ThreadPoolManager.submitWithCallback. fetchForHandler and
 * fetchChangelogs run parseChangelogs and deliver its list to a Handler message or a
 * ChangelogCallback. downloadChangelogs only downloads, then reports a Boolean through a
 * BooleanCallbackAdapter. parseChangelogs is public and synchronous, so calling it directly does
 * network and file work on the caller's thread; it skips bad requests one at a time, so its list
 * can be shorter than the input or empty.
 */
package com.hihonor.searchmodule.changelog;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.searchmodule.BooleanCallbackAdapter;
import com.hihonor.searchmodule.DownloadCallback;
import ouc.update.UpdateServiceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChangelogFetcher
 *
 */
public class ChangelogFetcher {
    public static final String CHANGELOG_FILE_NAME = "changelog.xml";

    /**
     * fetchForHandler
     *
     * @param request Request
     * @param handler Handler
     */
    public static void fetchForHandler(Request request, Handler handler) {
        // The single request is wrapped in a list so it goes through the same parseChangelogs path
        // as batch fetches.
        List<Request> parRequests = new ArrayList<Request>();
        parRequests.add(request);
        // The submitted task's returned list is handed to sendChangelogMessage, which posts it to
        // the given handler.
        ThreadPoolManager.getInstance().submitWithCallback(
                () -> parseChangelogsForHandler(parRequests), result ->
                        sendChangelogMessage(handler, result));
    }

    /**
     * downloadChangelogs
     *
     * @param requests List
     * @param callback DownloadCallback
     */
    public static void downloadChangelogs(List<Request> requests, DownloadCallback callback) {
        // The adapter wraps the DownloadCallback so the task's Boolean result can be delivered to
        // it.
        BooleanCallbackAdapter adapter = new BooleanCallbackAdapter(callback);
        ThreadPoolManager.getInstance().submitWithCallback(
                () -> downloadChangelogFiles(requests), result ->
                        notifyDownloadResult(adapter, result));
    }

    /**
     * fetchChangelogs
     *
     * @param requests List
     * @param callback ChangelogCallback
     */
    public static void fetchChangelogs(List<Request> requests, ChangelogCallback callback) {
        ThreadPoolManager.getInstance().submitWithCallback(
                () -> parseChangelogsForCallback(requests), result ->
                        notifyCallback(callback, result));
    }

    /**
     * Fetches one changelog without headers and writes it to "<changeLogId>.xml", e.g. id "v2"
     * gives "v2.xml". It returns quietly on bad arguments or a null stream, so the caller gets no
     * per-file outcome.
     */
    private static void downloadChangelogFile(String changeLogId, String url,
                                              String language, boolean isBetaRelease,
                                              JSONObject bodyJsonObj) {
        InputStream changelogStream;
        if (checkParamsForRequest(changeLogId, url, language, isBetaRelease, bodyJsonObj)) {
            changelogStream = NetworkHelper.getXmlInputStream(url, isBetaRelease,
                    bodyJsonObj, null, null);
        } else {
            LogUtil.logInfo("SearchPackageTask", "changelogStream args is null");
            return;
        }
        if (changelogStream == null) {
            LogUtil.logInfo("SearchPackageTask", "changelogStream is null");
            return;
        }
        FileUtils.writeStreamToFile(changeLogId + ".xml", null, changelogStream);
        return;
    }

    /**
     * True only when id, URL and language are non-empty and, for a beta release, the body is
     * non-null; a non-beta request with a null body passes, a beta one fails.
     */
    private static boolean checkParamsForRequest(String changeLogId, String url,
                                                 String language, boolean isBetaRelease,
                                                 JSONObject bodyJsonObj) {
        if (!TextUtils.isEmpty(changeLogId) && !TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(language)
                && (!isBetaRelease || bodyJsonObj != null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * parseChangelogs
     *
     * @param requests List
     * @return List
     */
    public static List<ChangeLogDetail> parseChangelogs(List<Request> requests) {
        // Reassigned on every iteration before use; a request whose body fails to parse is skipped
        // before it can reuse an earlier body.
        JSONObject bodyJsonObj = null;
        List<ChangeLogDetail> changeLogList = new ArrayList<>();
        // A null or empty request list yields an empty list, never null.
        if (!SystemInfoUtils.isListNotEmpty(requests)) {
            return changeLogList;
        }
        for (Request request : requests) {
            // An empty body skips the request even when it is not a beta release, which is
            // stricter than checkParamsForRequest.
            if (request == null || TextUtils.isEmpty(request.getRequestBody())) {
                LogUtil.logWarn("SearchPackageTask", "getFeatureChangelogSync request is null");
                continue;
            }
            try {
                bodyJsonObj = new JSONObject(request.getRequestBody());
            } catch (JSONException jsonException) {//采用友好处理,不抛出异常
                LogUtil.logWarn("SearchPackageTask", "getFeatureChangelogSync JSONException");
                continue;
            }
            String changeLogId = request.getVersinId();
            String url = request.getChangelogUrl();
            // The header string is parsed into a string map and sent with the body on the download
            // call.
            Map<String, String> header = JsonUtils.fromJsonType(request.getRequestHeader(),
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            // Checked after the body and header are parsed, so a request failing here has already
            // spent that parsing work.
            if (TextUtils.isEmpty(changeLogId) || TextUtils.isEmpty(url)
                    || TextUtils.isEmpty(request.getLanguage())) {
                LogUtil.logWarn("SearchPackageTask", "getFeatureChangelogSync args is null");
                continue;
            }
            InputStream changelogStream =
                    NetworkHelper.getXmlInputStream(request.getChangelogUrl(),
                            request.isBetaRelease(), bodyJsonObj, header, null);
            if (changelogStream == null) {
                LogUtil.logWarn("SearchPackageTask",
                        "getFeatureChangelogSync changelogStream is null");
                continue;
            }
            // The file name is only the id plus ".xml", so a repeated id rewrites the same file;
            // each iteration reads the file back right after writing it.
            String changelogFilePath = changeLogId + ".xml";
            FileUtils.writeStreamToFile(changelogFilePath, null, changelogStream);
            // The entry is parsed from the stored copy, opened through the application context,
            // not from the network stream.
            Optional<InputStream> inputStream =
                    FeatureChangeLogParser.fileOpenOptional(
                            UpdateServiceHelper.getApplication(), changelogFilePath);
            if (inputStream.isEmpty()) {
                LogUtil.logWarn("SearchPackageTask", "getFeatureChangelogSync inputStream is null");
                continue;
            }
            // orElse(null) cannot yield null here because the empty case was already skipped.
            ChangeLogDetail changeLog = FeatureChangeLogParser.parseChangeLog(
                    inputStream.orElse(null));
            if (changeLog != null) {
                // Each entry is titled with its request id; entries the parser returns as null are
                // dropped.
                changeLog.setTitle(changeLogId);
                changeLogList.add(changeLog);
            }
        }
        return changeLogList;
    }

    /**
     * Returns false only for a null or empty list; otherwise true even if every single download
     * was skipped. A body that is not valid JSON throws out of the task instead of skipping that
     * request.
     */
    private static Boolean downloadChangelogFiles(List<Request> requests) throws Exception {
        JSONObject bodyJsonObj;
        if (requests == null || requests.isEmpty()) {
            return false;
        }
        for (Request request : requests) {
            if (request == null) {
                continue;
            }
            bodyJsonObj = new JSONObject(request.getRequestBody());
            downloadChangelogFile(request.getVersinId(),
                    request.getChangelogUrl(), request.getLanguage(),
                    request.isBetaRelease(), bodyJsonObj);
        }
        return true;
    }

    /**
     * A null adapter means the result is silently discarded.
     */
    private static void notifyDownloadResult(BooleanCallbackAdapter adapter, Boolean result) {
        if (adapter != null) {
            adapter.onResult(result);
        }
    }

    /**
     * Delegates unchanged to parseChangelogs; the raw List is what sendChangelogMessage later
     * receives.
     */
    private static List parseChangelogsForHandler(List<Request> parRequests) throws Exception {
        return parseChangelogs(parRequests);
    }

    private static void sendChangelogMessage(Handler handler, List list) {
        LogUtil.logInfo("SearchPackageTask", "onChangeLogComplete getFeatureChangelog");
        if (handler != null) {
            Message message = handler.obtainMessage();
            // The receiving handler must treat what == 6 as this result, with message.obj holding
            // the list of ChangeLogDetail.
            message.what = 6;
            message.obj = list;
            handler.sendMessage(message);
        }
    }

    private static List parseChangelogsForCallback(List<Request> parRequests) throws Exception {
        return parseChangelogs(parRequests);
    }

    /**
     * A null callback drops the result; otherwise it gets parseChangelogs' list, which may be
     * empty.
     */
    private static void notifyCallback(ChangelogCallback callback,
                                       List result) {
        if (callback != null) {
            callback.onLoaded(result);
        }
    }
}
