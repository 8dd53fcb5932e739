/*
 * Fetches release notes for a package's plugins and returns them to a binder callback.
 * requestChangeLogs turns the plugins into "package_plugin" keys and looks up the matching
 * new-version records. It then either parses XML changelogs stored on the device or asks
 * SearchEngine to fetch them asynchronously. It reads local files when no request could be built,
 * when the package is over its search limit, or when there is no network. Both paths pass through
 * buildChangeLogResults, which pairs each parsed changelog with its record by version id, and then
 * through sendChangeLogResult.
 */
package com.hihonor.pluginupdateservice.utils;

import mivalor.MivaLorUtils;

import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.app.pluginmanager.AppPluginInfo;
import com.hihonor.android.app.pluginmanager.PluginUpdateChangeLogResultInfo;
import com.hihonor.android.app.pluginmanager.PluginUpdateFeature;
import com.hihonor.android.app.pluginmanager.PluginUpdateGetChangeLogCallback;
import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.searchmodule.SearchEngine;
import com.hihonor.searchmodule.changelog.Request;

import app.header.HeaderUtils;
import app.update.model2.VersionEntry;
import ouc.update.UpdateServiceHelper;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class ChangeLogLoader {

    /**
     * Returns null, not an empty list, when either list is empty, and that null is passed on to
     * the callback. Each detail's title must equal a record's version id for the two to be paired.
     */
    @Nullable
    private static List<PluginUpdateChangeLogResultInfo> buildChangeLogResults(String lang,
                                                                               List<ChangeLogDetail> changeLogDetails, List<NewVersionPlugin> newVersionPlugins) {
        if (!SystemInfoUtils.isListNotEmpty(changeLogDetails) || !SystemInfoUtils.isListNotEmpty(newVersionPlugins)) {
            return null;
        }


        // Collectors.toMap throws IllegalStateException if two records share a version id.
        Map<String, NewVersionPlugin> pluginItemMap = newVersionPlugins.stream()
                .collect(Collectors.toMap(NewVersionPlugin::getVersionId, item -> item));
        List<PluginUpdateChangeLogResultInfo> changeLogResultInfoList = new ArrayList<>();

        Type type = new TypeToken<List<PluginUpdateFeature>>() {
        }.getType();
        // Builds one result per detail and keeps the detail order. A detail with no section for
        // the language, or with no matching record, still adds a result whose fields are left at
        // their defaults.
        for (ChangeLogDetail changeLogDetail : changeLogDetails) {
            ChangeLogDetail.Section section = FeatureChangeLogParser.matchLanguage(lang, changeLogDetail);
            PluginUpdateChangeLogResultInfo changeLogResult = new PluginUpdateChangeLogResultInfo();
            NewVersionPlugin newVersionPlugin = pluginItemMap.get(changeLogDetail.getTitle());
            if (section != null && newVersionPlugin != null) {
                changeLogResult.pluginName = newVersionPlugin.getPluginName();
                // The modules go through a JSON round trip so that Gson can rebuild them as
                // PluginUpdateFeature objects of the target type.
                String json = JsonUtils.toJson(section.getModules());
                changeLogResult.featureModuleList = JsonUtils.fromJsonType(json, type);
                // -1 is kept when the record's version code is not a valid long, e.g. "" or "1.2".
                long versionCode = -1L;
                try {
                    versionCode = Long.parseLong(newVersionPlugin.getPluginVersionCode());
                } catch (NumberFormatException e) {
                    LogUtil.logError("Plugin_OUC", "getChangeLogResultInfo:" + e.getMessage());
                }
                changeLogResult.versionCode = versionCode;
            }
            changeLogResultInfoList.add(changeLogResult);
        }
        return changeLogResultInfoList;
    }

    /**
     * 获取插件的changelog，并通过回调返回结果
     *
     * @param packageName 包名
     * @param pluginInfos 插件信息列表
     * @param locale      语言
     * @param callback    结果回调
     */
    public static void requestChangeLogs(String packageName, List<AppPluginInfo> pluginInfos, Locale locale,
                                         PluginUpdateGetChangeLogCallback callback) {
        // On bad arguments the callback gets an empty list. If the callback itself is null,
        // sendChangeLogResult does nothing.
        if (TextUtils.isEmpty(packageName) || !SystemInfoUtils.isListNotEmpty(pluginInfos) || callback == null) {
            LogUtil.logError("Plugin_OUC", "getChangeLogs: params error");
            sendChangeLogResult(callback, Collections.emptyList());
            return;
        }
        String currentLanguage = SystemInfoUtils.formatLocaleTag(locale);

        // Keys look like "com.a_x" and are matched against the record store's item ids.
        List<String> items = PluginUpdateUtils.buildChangeLogKeys(packageName, pluginInfos);
        List<NewVersionPlugin> newVersionPlugins = PluginRecordDao.queryByItemIds(items);
        if (!SystemInfoUtils.isListNotEmpty(newVersionPlugins)) {
            LogUtil.logInfo("Plugin_OUC", "getChangeLogs: newVersionPlugins is empty");
            sendChangeLogResult(callback, Collections.emptyList());
            return;
        }

        List<Request> requestList = buildChangeLogRequests(newVersionPlugins);
        // Called before the network check, so every lookup that reaches this point adds to the
        // package's daily count, even one that then falls back to local files.
        boolean isLimited = ChangeLogPolicyUtil.checkSearchLimit(packageName);
        // 判断 搜做是否限频，限频则使用本地读取逻辑
        if (!SystemInfoUtils.isListNotEmpty(requestList) || isLimited
                || !NetworkUtils.isNetworkAvailable(UpdateServiceHelper.getApplication())) {
            LogUtil.logInfo("Plugin_OUC", "getChangeLogs: use local changelog");
            // The local path reads and parses files synchronously on the calling thread. The
            // remote path returns at once and answers later from SearchEngine's callback.
            List<ChangeLogDetail> changeLogDetails = loadLocalChangeLogs(newVersionPlugins);
            List<PluginUpdateChangeLogResultInfo> results = buildChangeLogResults(currentLanguage, changeLogDetails,
                    newVersionPlugins);
            sendChangeLogResult(callback, results);
        } else {
            SearchEngine searchEngine = new SearchEngine();
            // The callback receives the fetched changelog details, which are then formatted
            // exactly as on the local path.
            searchEngine.sendChangelogsAsync(requestList,
                    result -> handleRemoteChangeLogs(currentLanguage, newVersionPlugins, callback, result));
        }

    }


    /**
     * Keeps only non-null records that have a changelog XML for their version id among the app
     * files. Each one is parsed in input order, and files that fail to parse are skipped.
     */
    private static List<ChangeLogDetail> loadLocalChangeLogs(List<NewVersionPlugin> newVersionPlugins) {
        List<ChangeLogDetail> changeLogDetails = new ArrayList<>();
        newVersionPlugins.stream()
                .filter(Objects::nonNull)
                .filter(ChangeLogLoader::hasVersionId)
                .forEach(item -> addLocalChangeLog(changeLogDetails, item));
        return changeLogDetails;
    }

    /**
     * One request per non-null record; the list is empty only if every record is null.
     */
    private static List<Request> buildChangeLogRequests(List<NewVersionPlugin> newVersionPlugins) {
        List<Request> requestList = new ArrayList<>();
        newVersionPlugins.stream()
                .filter(Objects::nonNull)
                .forEach(item -> addChangeLogRequest(requestList, item));
        return requestList;
    }

    private static void handleRemoteChangeLogs(String currentLanguage, List<NewVersionPlugin> newVersionPlugins,
                                               PluginUpdateGetChangeLogCallback callback, List<ChangeLogDetail> result) {
        List<PluginUpdateChangeLogResultInfo> results = buildChangeLogResults(currentLanguage, result,
                newVersionPlugins);
        sendChangeLogResult(callback, results);
    }

    /**
     * Asks VendorFileUtils whether an XML file for this version id exists among the app files.
     */
    private static boolean hasVersionId(NewVersionPlugin item) {
        return VendorFileUtils.existsXmlInAppFiles(item.getVersionId());
    }

    private static void closeStream(InputStream stream) {
        SystemInfoUtils.closeStream(stream, "getLocalChangelog");
    }

    /**
     * When the file can't be opened, parseChangeLog receives null. The stream is closed after
     * parsing whether or not a detail came back. The title is set to the version id so
     * buildChangeLogResults can pair the detail with its record.
     */
    private static void addLocalChangeLog(List<ChangeLogDetail> changeLogDetails, NewVersionPlugin item) {
        String filename = item.getVersionId() + ".xml";
        Optional<InputStream> inputStreamOptional = FeatureChangeLogParser.fileOpenOptional(UpdateServiceHelper.getApplication(), filename);
        ChangeLogDetail changeLogDetail = FeatureChangeLogParser.parseChangeLog(inputStreamOptional.orElse(null));
        inputStreamOptional.ifPresent(ChangeLogLoader::closeStream);

        if (changeLogDetail != null) {
            changeLogDetail.setTitle(item.getVersionId());
            changeLogDetails.add(changeLogDetail);
        }
    }

    private static void addChangeLogRequest(List<Request> requestList, NewVersionPlugin item) {
        Request request = new Request();
        request.setVersinId(item.getVersionId());
        request.setChangelogUrl(item.getChangelogUrl());
        // Release type 1 marks a beta release, which also decides whether headers are built. A plugin
        // without a version entry counts as not beta.
        VersionEntry version = item.getBlAdditionalInfo().getVersion();
        request.setBetaRelease(version != null && version.getReleaseType() == 1);
        request.setLanguage(SystemInfoUtils.chooseLanguage());
        Map<String, String> requestHeader = HeaderUtils.buildHeadersIfEnabled(request.isBetaRelease());
        // The upgrade parameter is passed as null when the record has no version entry. A request
        // body is set only when a non-null JSON object comes back.
        JSONObject body = MivaLorUtils.buildMivaLorBody(
                item.getBlAdditionalInfo().getBlVersionInfo(), version == null ? null : version.getUpgradeParam());
        if (body != null) {
            request.setRequestBody(body.toString());
        }
        // new JSONObject(map) turns the header map into a JSON object string.
        request.setRequestHeader(new JSONObject(requestHeader).toString());
        request.setSaveChangeLog(true);
        requestList.add(request);
    }

    /**
     * A RemoteException from the binder call is logged and not rethrown, so a caller that has gone
     * away does not break this side.
     */
    private static void sendChangeLogResult(PluginUpdateGetChangeLogCallback listener,
                                            List<PluginUpdateChangeLogResultInfo> results) {
        if (listener != null) {
            try {
                LogUtil.logInfo("Plugin_OUC", "getChangeLogs result:" + SystemInfoUtils.isListNotEmpty(results));
                listener.onResult(results);
            } catch (RemoteException e) {
                LogUtil.logError("Plugin_OUC", "onResult:" + e.getMessage());
            }
        }
    }
}
