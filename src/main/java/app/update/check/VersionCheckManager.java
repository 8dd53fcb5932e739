/*
 * Checks the update service for new versions of several kinds (multi-resource base versions,
 * components with changelogs, plugins, base-and-plugin beta versions and single apps) and hands
 * the results to listener callbacks. Each public check method only queues a private fetch method
 * on the thread pool. That fetch method sends the JSON param to a check URL and parses the
 * response. Except in the single-app check, each item found then has its file list fetched through
 * fetchFileListXml and parsed into package info, kept in a map keyed by item or version ID. Filter
 * and build steps copy that info onto the items before the listener is called. fetchFileListXml
 * writes the HTTP status into the request object's priority, so callers read it only after that
 * call, and the class keeps no per-call state in fields.
 */
package app.update.check;

import mivalor.MivaLorUtils;
import mivalor.BetaVersionInfo;

import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.annotation.Nullable;

import app.header.HeaderUtils;
import app.update.model.UpdatePackage;
import app.update.model2.BlVersionBuilder;
import app.update.model2.PackageData;
import app.update.model2.PackageInfo2;
import app.update.model2.PackageListInfo;
import app.update.model2.UpdateRequestFactory;
import app.update.model2.VersionComponents;
import app.update.model2.VersionEntry;

import com.hihonor.basedata.bl.MultiResourceComponent;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.log.SensitiveDataMasker;
import com.hihonor.basemodule.net.DownloadResponse;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.report.ErrorCallback;
import com.hihonor.basemodule.report.ErrorHolder;
import com.hihonor.basemodule.report.monitor.CheckErrorMonitor;
import com.hihonor.basemodule.report.monitor.UpdateFailureReporter;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.searchmodule.changelog.ChangelogFetcher;
import com.hihonor.searchmodule.changelog.Request;

import ouc.update.UpdateServiceHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheckManager {
    public static final String TAG = "BlCheckManager";

    /**
     * Runs on a pool thread for checkBaseVersions and never calls the listener when param is empty
     * or the listener is null. Otherwise the listener gets one of three results. A parse with no
     * version info, or a param that is not valid JSON, gives an empty list and -1. A response
     * where no component had a readable file list gives an empty list and the server count.
     * Otherwise it gets the built multi-resource components and the server count.
     */
    private void fetchBlVersions(String param, MultiResourceListener listener, int callType) {
        if (TextUtils.isEmpty(param) || listener == null) {
            return;
        }
        String cloneUrl = "";
        try {
            // Parsing param comes first, so malformed JSON throws before any network call while
            // cloneUrl is still the empty string, and the 4003 report then carries that empty
            // value.
            JSONObject requestBody = new JSONObject(param);
            cloneUrl = UpdateServiceHelper.getGrsManager().getVersionCheckUrl();
            Map<String, String> headers = HeaderUtils.buildDefaultHeaders();
            LogUtil.logRequest("MULTI_RES_OUC", "getNewVersionFromServer", cloneUrl, headers, param);
            LogUtil.logToFile(
                    "getNewVersionFromServer request url: " + cloneUrl + ";request body: " + SensitiveDataMasker.replaceUnEncryptedInfo(param));
            // The error callback discards its message, so this path learns of a failed request
            // only through what buildBetaCheckResult makes of the returned content.
            String content = NetworkHelper.requestNewVersion(cloneUrl, headers, requestBody, true, errorMsg -> {
            });
            String log = "getNewVersionFromServer response content: " + content;
            LogUtil.logInfo("MULTI_RES_OUC", log);
            LogUtil.logToFile(log);
            // A null version info is treated as no usable answer and reported with -1. An empty
            // component list still passes on the server's count.
            VersionComponents resDownloadResult = BlVersionBuilder.buildBetaCheckResult(content).getVersionInfo();
            if (resDownloadResult == null) {
                listener.onResult(Collections.emptyList(), -1);
                return;
            }
            List<NewVersionComponent> componentList = resDownloadResult.getComponents();
            if (!SystemInfoUtils.isListNotEmpty(componentList)) {
                listener.onResult(Collections.emptyList(), resDownloadResult.getCount());
                return;
            }
            // One file-list download per component happens here, one after another on this pool
            // thread. An empty map means no component produced a parsable package list.
            HashMap<String, PackageListInfo> packageListInfoMap = buildResourceMap(componentList);
            if (packageListInfoMap.isEmpty()) {
                // cloneUrl goes into the monitor's param slot, so the report names the check URL
                // that was used.
                reportError(callType, 4002, cloneUrl, -1, "400301");
                listener.onResult(Collections.emptyList(), resDownloadResult.getCount());
                return;
            }
            List<MultiResourceComponent> multiResourceComponentList =
                    buildMultiResourceComponents(componentList, packageListInfoMap);
            listener.onResult(multiResourceComponentList, resDownloadResult.getCount());
        } catch (JSONException e) {
            reportError(callType, 4003, cloneUrl, -1, "400302");
            listener.onResult(Collections.emptyList(), -1);
        }
    }

    /**
     * Builds one changelog request per component and appends it to the given list.
     * getBlAdditionalInfo() must be non-null here; this holds because buildComponentMap skipped
     * components without additional info. A component without a version entry counts as not beta,
     * as in createFileListRequest.
     */
    private static void addChangelogRequest(List<Request> changelogRequests, NewVersionComponent component) {
        VersionEntry version = component.getBlAdditionalInfo().getVersion();
        Request request = new Request();
        request.setVersinId(component.getVersionId());
        // Plain concatenation, so the component's changelog URL must already end with a separator:
        // a base of "c/" gives "c/changelog.xml".
        request.setChangelogUrl(component.getChangelogUrl() + "changelog.xml");
        request.setBetaRelease(isBetaVersion(version));
        request.setLanguage(SystemInfoUtils.chooseLanguage());
        // The header set depends on the beta flag stored just above, so setBetaRelease has to run
        // before this line.
        Map<String, String> header =
                HeaderUtils.buildHeadersIfEnabled(request.isBetaRelease());
        // A missing version entry passes a null version ID. If buildMivaLorBody returns null, the
        // request is still added with headers but without a body.
        JSONObject jsonObject = MivaLorUtils.buildMivaLorBody(component.getBlAdditionalInfo().getBlVersionInfo(),
                version == null ? null : version.getVersionId());
        if (jsonObject != null) {
            request.setRequestBody(jsonObject.toString());
        }
        request.setRequestHeader(new JSONObject(header).toString());
        request.setSaveChangeLog(true);
        changelogRequests.add(request);
    }

    /**
     * fetchNewVersions fills the set from changelog titles, so a component survives only when some
     * fetched changelog's title equals its version ID.
     */
    private static boolean isInVersionSet(Set<String> versionIdSet, NewVersionComponent component) {
        return versionIdSet.contains(component.getVersionId());
    }

    /**
     * Same request and response handling as fetchBlVersions, with three differences. Each
     * component gets a single PackageInfo2 from its file list and is filled in by
     * filterComponents. It must also have a changelog whose title equals its version ID. Example:
     * filtered components with version IDs A, B and C and changelog titles {A, C} give the
     * listener [A, C] plus the server count.
     */
    private void fetchNewVersions(String param, NewVersionListener listener, int callType) {
        // Early exits before filtering pass this fresh mutable list, while exits after filtering
        // pass the immutable Collections.emptyList(), so listeners must not add to the list they
        // receive.
        ArrayList<NewVersionComponent> emptyList = new ArrayList<>();
        if (TextUtils.isEmpty(param) || listener == null) {
            return;
        }
        String cloneUrl = "";
        try {
            JSONObject requestBody = new JSONObject(param);
            cloneUrl = UpdateServiceHelper.getGrsManager().getVersionCheckUrl();
            Map<String, String> headers = HeaderUtils.buildDefaultHeaders();
            LogUtil.logRequest("HnUpdateService", "getNewVersionFromServer", cloneUrl, headers, param);
            LogUtil.logToFile(
                    "getNewVersionFromServer request url: " + cloneUrl + ";request body: " + SensitiveDataMasker.replaceUnEncryptedInfo(param));
            String content = NetworkHelper.requestNewVersion(cloneUrl, headers, requestBody, true, errorMsg -> {
            });
            String log = "getNewVersionFromServer response content: " + content;
            LogUtil.logInfo("HnUpdateService", log);
            LogUtil.logToFile(log);
            VersionComponents resDownloadResult = BlVersionBuilder.buildBetaCheckResult(content).getVersionInfo();
            if (resDownloadResult == null) {
                listener.onResult(emptyList, -1);
                return;
            }
            List<NewVersionComponent> componentList = resDownloadResult.getComponents();
            if (!SystemInfoUtils.isListNotEmpty(componentList)) {
                listener.onResult(emptyList, resDownloadResult.getCount());
                return;
            }
            HashMap<String, PackageInfo2> packageInfoMap = buildComponentMap(componentList);
            if (packageInfoMap.isEmpty()) {
                reportError(callType, 4002, cloneUrl, -1, "400301");
                listener.onResult(emptyList, resDownloadResult.getCount());
                return;
            }
            // filterComponents changes the components it keeps in place, copying sizes, hash, file
            // name and classification from their package info.
            List<NewVersionComponent> filteredComponents = filterComponents(componentList, packageInfoMap);
            if (!SystemInfoUtils.isListNotEmpty(filteredComponents)) {
                listener.onResult(Collections.emptyList(), resDownloadResult.getCount());
                return;
            }
            List<Request> changelogRequests = new ArrayList<>();
            filteredComponents.forEach(component -> addChangelogRequest(changelogRequests, component));
            if (!SystemInfoUtils.isListNotEmpty(changelogRequests)) {
                listener.onResult(Collections.emptyList(), resDownloadResult.getCount());
                return;
            }
            // All changelogs are fetched in one call on this thread. An empty result is logged and
            // answered with an empty list, and no monitor report is sent.
            List<ChangeLogDetail> changelogDetails = ChangelogFetcher.parseChangelogs(changelogRequests);
            if (!SystemInfoUtils.isListNotEmpty(changelogDetails)) {
                LogUtil.logError("RES_OUC", "getFeatureChangelogSync error");
                listener.onResult(Collections.emptyList(), resDownloadResult.getCount());
                return;
            }
            // Titles go into a set, so several changelogs with the same title count once.
            Set<String> versionIdSet = changelogDetails.stream().map(ChangeLogDetail::getTitle).collect(Collectors.toSet());
            List<NewVersionComponent> result = filteredComponents.stream()
                    .filter(component -> isInVersionSet(versionIdSet, component))
                    .collect(Collectors.toList());
            listener.onResult(result, resDownloadResult.getCount());
        } catch (JSONException e) {
            reportError(callType, 4003, cloneUrl, -1, "400302");
            listener.onResult(emptyList, -1);
        }
    }

    /**
     * The listener gets a status code and the request ID with each result. Success gives 0 with
     * the plugin list and the per-version map. 1 means no plugin produced a map entry, -4 that the
     * response lists no plugins, and 2 that param is not JSON. When the body is empty, it gets the
     * request's own error code with a null map.
     */
    private void fetchPluginVersions(String param, PluginListener pluginListener) {
        if (TextUtils.isEmpty(param) || pluginListener == null) {
            return;
        }
        String content = "";
        String requestId = "";
        List<NewVersionPlugin> emptyList = new ArrayList<>();

        try {
            JSONObject requestBody = new JSONObject(param);
            String cloneUrl = UpdateServiceHelper.getGrsManager().getVersionCheckUrl();
            Map<String, String> headers = HeaderUtils.buildDefaultHeaders();
            LogUtil.logRequest("Plugin_OUC", "getNewVersionFromServer", cloneUrl, headers, param);
            // Unlike the other checks, the error holder keeps the request's error code so it can
            // be passed to the listener when the body comes back empty.
            ErrorHolder errorHolder = new ErrorHolder();
            content = NetworkHelper.requestNewVersion(cloneUrl, headers, requestBody, true,
                    errorHolder);
            LogUtil.logInfo("Plugin_OUC", "getNewVersionFromServer response content: " + content + " , errorcode = " + errorHolder.getErrorCode());
            // Read from the same header map after the request. If JSON parsing fails first,
            // requestId stays the empty string it started as.
            requestId = headers.get("x-requestId");
            if (TextUtils.isEmpty(content)) {
                pluginListener.onResult(emptyList, null, errorHolder.getErrorCode(), requestId);
                return;
            }
        } catch (JSONException e) {
            pluginListener.onResult(emptyList, new HashMap(), 2, requestId);
            return;
        }
        // Plugin parsing and the file-list downloads run outside the try block, after content is
        // known to be non-empty.
        List<NewVersionPlugin> parseNewVersionPlugins = BlVersionBuilder.parseNewVersionPlugins(content);
        if (!SystemInfoUtils.isListNotEmpty(parseNewVersionPlugins)) {
            pluginListener.onResult(emptyList, new HashMap(), -4, requestId);
            return;
        }
        HashMap<String, PackageInfo2> packageInfoHashMap = buildPluginMap(parseNewVersionPlugins);
        // buildPluginMap records an entry even for a failed file list, so the map is empty only
        // when every plugin was null or lacked additional info. A listener receiving code 0 still
        // has to check each entry's type.
        if (packageInfoHashMap.isEmpty()) {
            pluginListener.onResult(emptyList, new HashMap(), 1, requestId);
        } else {
            pluginListener.onResult(parseNewVersionPlugins, packageInfoHashMap, 0, requestId);
        }
    }

    /**
     * Turns the numeric source into an update type name through UpdateFailureReporter and sends a
     * CheckErrorMonitor report with the given codes through reportAsync.
     */
    private void reportError(int source, int errorCode, String param, int secondErrorCode, String subErrorCode) {
        String sourceName = UpdateFailureReporter.getUpdateTypeName(source);
        new CheckErrorMonitor(errorCode, param, secondErrorCode, subErrorCode, sourceName).reportAsync();
    }

    /**
     * Non-null BetaVersionInfo entries go straight into a NewVersionPlugin list, so the
     * base-and-plugin check reuses buildPluginMap and gets a map keyed by version ID.
     */
    private HashMap<String, PackageInfo2> buildVersionPluginMap(List<BetaVersionInfo> betaVersionInfoList) {
        List<NewVersionPlugin> newVersionPluginList = new ArrayList<>();
        for (BetaVersionInfo betaVersionInfo : betaVersionInfoList) {
            if (betaVersionInfo == null) {
                continue;
            }
            newVersionPluginList.add(betaVersionInfo);
        }
        return buildPluginMap(newVersionPluginList);
    }

    /**
     * For each component with additional info, downloads and parses its file list. Components
     * whose download is not 200, whose XML is empty or whose parse returns null are left out, not
     * recorded.
     */
    private HashMap<String, PackageInfo2> buildComponentMap(List<NewVersionComponent> componentList) {
        HashMap<String, PackageInfo2> resultMap = new HashMap<>();
        for (NewVersionComponent component : componentList) {
            if (component == null || component.getBlAdditionalInfo() == null) {
                continue;
            }
            PackageData fileData = createFileListRequest(component);
            byte[] xmlBytes = fetchFileListXml(fileData);
            // fetchFileListXml set the priority to the HTTP status, so this check only works after
            // that call.
            if (xmlBytes == null || xmlBytes.length == 0 || fileData.getPriority() != 200) {
                continue;
            }
            PackageInfo2 packageInfo = UpdateRequestFactory.parseConfigXml(new ByteArrayInputStream(xmlBytes));
            if (packageInfo == null) {
                continue;
            }
            // The parsed hash and file name are overwritten with the component's item ID and
            // version number.
            packageInfo.setHash(component.getItemId());
            packageInfo.setFileName(component.getVersionNumber());
            // Keyed by item ID, so a later component with the same item ID replaces the earlier
            // entry.
            resultMap.put(component.getItemId(), packageInfo);
        }
        return resultMap;
    }

    /**
     * Same download and skip rules as buildComponentMap, but the XML is parsed as a package list
     * that can hold several packages.
     */
    private HashMap<String, PackageListInfo> buildResourceMap(List<NewVersionComponent> components) {
        HashMap<String, PackageListInfo> packageListInfoMap = new HashMap<>();
        for (NewVersionComponent component : components) {
            if (component == null || component.getBlAdditionalInfo() == null) {
                continue;
            }
            PackageData fileData = createFileListRequest(component);
            byte[] xmlBytes = fetchFileListXml(fileData);
            if (xmlBytes == null || xmlBytes.length == 0 || fileData.getPriority() != 200) {
                continue;
            }
            PackageListInfo packageListInfo = UpdateRequestFactory.parseBlVersionXml(new ByteArrayInputStream(xmlBytes));
            if (packageListInfo == null) {
                continue;
            }
            // Title and description carry the item ID and version number into
            // buildMultiResourceComponents, which copies them onto every MultiVersionComponent
            // built from this list.
            packageListInfo.setTitle(component.getItemId());
            packageListInfo.setDescription(component.getVersionNumber());
            packageListInfoMap.put(component.getItemId(), packageListInfo);
        }
        return packageListInfoMap;
    }

    /**
     * Unlike the component maps, failures are kept as entries keyed by version ID. The type holds
     * the reason: the HTTP status for a non-200 answer, -102 for an empty body and -101 for
     * unparsable XML. versionName holds the file-list URL.
     */
    private HashMap<String, PackageInfo2> buildPluginMap(List<NewVersionPlugin> pluginList) {
        HashMap<String, PackageInfo2> resultMap = new HashMap<>();
        for (NewVersionPlugin plugin : pluginList) {
            if (plugin == null || plugin.getBlAdditionalInfo() == null) {
                continue;
            }
            PackageData request = createPluginFileListRequest(plugin);
            byte[] xmlBytes = fetchFileListXml(request);
            // The status is checked before the body, so a non-200 answer wins over an empty body;
            // a 404 gives an entry of type 404.
            if (request.getPriority() != 200) {
                PackageInfo2 packageInfo = new PackageInfo2();
                packageInfo.setVersionName(request.getPath());
                packageInfo.setType(request.getPriority());
                resultMap.put(plugin.getVersionId(), packageInfo);
                continue;
            }
            if (xmlBytes == null || xmlBytes.length == 0) {
                PackageInfo2 packageInfo = new PackageInfo2();
                packageInfo.setType(-102);
                packageInfo.setVersionName(request.getPath());
                resultMap.put(plugin.getVersionId(), packageInfo);
                continue;
            }
            // The whole file list is logged at debug level, decoded as UTF-8.
            LogUtil.logDebug("HnUpdateService", "fileListXml:" + new String(xmlBytes, StandardCharsets.UTF_8));
            PackageInfo2 packageInfo = UpdateRequestFactory.parseConfigXml(new ByteArrayInputStream(xmlBytes));
            if (packageInfo == null) {
                PackageInfo2 packageInfo2 = new PackageInfo2();
                packageInfo2.setType(-101);
                packageInfo2.setVersionName(request.getPath());
                resultMap.put(plugin.getVersionId(), packageInfo2);
            } else {
                // A parsed entry keeps whatever type the parser set, and filterPluginVersions
                // accepts only type 0.
                resultMap.put(plugin.getVersionId(), packageInfo);
            }
        }
        return resultMap;
    }

    /**
     * Keeps the versions whose map entry has type 0 and fills in their download fields from it.
     * Every other version is logged with its map entry's version name and type, or with "null" and
     * -103 when it has no entry.
     */
    private List<BetaVersionInfo> filterPluginVersions(List<BetaVersionInfo> betaVersionInfoList,
                                                       Map<String, PackageInfo2> packageInfoMap) {
        List<BetaVersionInfo> filteredList = new ArrayList<>();
        for (BetaVersionInfo betaVersionInfo : betaVersionInfoList) {
            PackageInfo2 packageInfo = packageInfoMap.get(betaVersionInfo.getVersionId());
            if (packageInfo != null && packageInfo.getType() == 0) {
                // byteSize comes from the entry's versionCode, the hash from its packageName, the
                // file name from its description and the package type from its url.
                betaVersionInfo.setByteSize(packageInfo.getVersionCode());
                betaVersionInfo.setHash(packageInfo.getPackageName());
                betaVersionInfo.setFileName(packageInfo.getDescription());
                // Uses the file name set two lines above: a base URL of "u/" and a description of
                // "a.zip" give "u/full/a.zip".
                betaVersionInfo.setDataDownloadUrl(betaVersionInfo.getUrl() + "full/" + betaVersionInfo.getFileName());
                betaVersionInfo.setPackageType(packageInfo.getUrl());
                // Every kept entry gets the fixed version name "ota" and channel "zip", whatever
                // the server sent.
                betaVersionInfo.setVersionName("ota");
                betaVersionInfo.setChannel("zip");
                filteredList.add(betaVersionInfo);
            } else {
                // The log line joins package name, app ID, release note, version ID, version name
                // and type with "|", so failed versions can be told apart in the error log.
                StringBuilder builder = new StringBuilder(betaVersionInfo.getPackageName());
                builder.append("|").append(betaVersionInfo.getAppId()).append("|").append(betaVersionInfo.getReleaseNote()).append("|").append(betaVersionInfo.getVersionId()).append("|").append(packageInfo != null ? packageInfo.getVersionName() : "null").append("|").append(packageInfo != null ? packageInfo.getType() : -103);
                LogUtil.logError("Character_OUC", "fileListXml:" + builder);
            }
        }
        LogUtil.logInfo("Character_OUC", "filterOutComponent size:" + filteredList.size());
        return filteredList;
    }

    /**
     * Drops components with no entry under their item ID and fills the kept ones in place, keeping
     * their input order.
     */
    private List<NewVersionComponent> filterComponents(List<NewVersionComponent> components, Map<String, PackageInfo2> packageInfoMap) {
        List<NewVersionComponent> filteredList = new ArrayList<>();
        for (NewVersionComponent component : components) {
            PackageInfo2 packageInfo = packageInfoMap.get(component.getItemId());
            if (packageInfo == null) {
                continue;
            }
            component.setByteSize(packageInfo.getVersionCode());
            // Android's Formatter turns the byte count into display text using the application
            // context, so the text follows that context's locale.
            component.setFileSize(Formatter.formatFileSize(UpdateServiceHelper.getApplication(), packageInfo.getVersionCode()));
            component.setFileName(packageInfo.getDescription());
            component.setHash(packageInfo.getPackageName());
            component.setInstallSpace(packageInfo.getSize());
            component.setPackageClassify(packageInfo.getUrl());
            filteredList.add(component);
        }
        return filteredList;
    }

    /**
     * 获取文件列表XML
     * 从服务器获取包含文件列表信息的XML数据
     *
     * @param param 文件请求参数
     * @return 返回XML字节数组，失败返回null
     */
    @Nullable
    private byte[] fetchFileListXml(PackageData param) {
        // 第一步：构建请求头
        Map<String, String> headers = HeaderUtils.buildHeadersIfEnabled(param.isForced());
        // The path set by createFileListRequest or createPluginFileListRequest, that is, the item
        // URL plus "full/filelist.xml".
        String requestUrl = param.getPath();
        JSONObject jSONObject = UpdateRequestFactory.buildPostJson(param);
        LogUtil.logRequest("HnUpdateService", "getFileListXmlFromServer", requestUrl, headers, jSONObject != null ? jSONObject.toString() : "");
        // isForced is the beta flag; it picks the headers above and is also passed to the
        // download.
        DownloadResponse downloadResponse = NetworkHelper.fetchXmlResponse(requestUrl, param.isForced(), headers, jSONObject, true);
        // The status code is written into param's priority next, which is how callers learn the
        // outcome beyond a null return.
        int responseCode = downloadResponse.getResponseCode();
        // 第二步：解析响应
        param.setPriority(responseCode);
        LogUtil.logInfo("HnUpdateService", "getFileListXmlFromServer statusCode: " + responseCode);
        byte[] rawData = downloadResponse.getContent();
        byte[] xmlData = null;
        // Only a 200 answer yields bytes; any other status returns null.
        if (responseCode == 200) {
            // 跳过第一个'<'之前的字节
            int xmlStartIndex;
            // Skips the bytes before the first '<'. Example: 5 bytes whose first '<' is at index 2
            // give a 3-byte copy that starts at that '<'. With no '<' at all, the index reaches
            // the length and an empty array is returned, which callers treat as empty XML.
            for (xmlStartIndex = 0; xmlStartIndex < rawData.length && rawData[xmlStartIndex] != '<'; xmlStartIndex++) {
            }

            xmlData = new byte[rawData.length - xmlStartIndex];
            System.arraycopy(rawData, xmlStartIndex, xmlData, 0, rawData.length - xmlStartIndex);
        }

        return xmlData;
    }

    /**
     * 创建文件列表请求数据
     * 构建包含版本信息的请求数据对象
     *
     * @param param 新版本组件信息
     * @return 返回PackageData对象
     */
    private PackageData createFileListRequest(NewVersionComponent param) {
        PackageData data = new PackageData();
        // 第一步：获取附加信息
        BlAdditionalInfo info = param.getBlAdditionalInfo();
        // 第二步：设置是否为Beta版本
        data.setForced(info != null && isBetaVersion(info.getVersion()));
        // 第三步：设置版本信息
        if (info != null) {
            data.setVersionInfo(info.getBlVersionInfo());
            // A missing update package gives a size of 0.
            data.setSize(Optional.ofNullable(info.getUpdatePackage())
                    .map(UpdatePackage::getVersionPackageType)
                    .orElse(0));
        }
        // 第四步：设置名称和路径
        data.setName(param.getVersionId());
        // Plain concatenation, so getUrl() must end with a separator: "u/" gives
        // "u/full/filelist.xml".
        data.setPath(param.getUrl() + "full/filelist.xml");
        return data;
    }

    /**
     * 构建多资源组件列表
     * 将组件信息和包信息组合成MultiResourceComponent列表
     *
     * @param componentList   新版本组件列表
     * @param packageListInfoMap 包列表信息映射表
     * @return 返回MultiResourceComponent列表
     */
    private List<MultiResourceComponent> buildMultiResourceComponents(List<NewVersionComponent> componentList,
                                                                      HashMap<String, PackageListInfo> packageListInfoMap) {
        List<MultiResourceComponent> resourceComponentList = new ArrayList<>();
        for (NewVersionComponent component : componentList) {
            // 第一步：设置基本信息
            if (component == null) continue;
            // Type 50 is set on every non-null input component, even ones skipped below for
            // lacking package info, and each MultiVersionComponent copies it.
            component.setVersionPackageType(50);
            PackageListInfo listInfo = packageListInfoMap.get(component.getItemId());
            // Looked up by item ID, the key buildResourceMap used.
            if (listInfo == null) continue;
            // 第二步：处理包信息
            List<PackageInfo2> packageInfoList = listInfo.getPackages();
            if (!SystemInfoUtils.isListNotEmpty(packageInfoList)) continue;
            // 第三步：构建多版本组件列表
            List<MultiVersionComponent> multiVersionComponentList = new ArrayList<>();
            for (PackageInfo2 packageInfo : packageInfoList) {
                if (packageInfo == null) continue;
                MultiVersionComponent resComponent = new MultiVersionComponent();
                resComponent.setItemId(listInfo.getTitle());
                resComponent.setVersionNumber(listInfo.getDescription());
                // The component URL plus "full/" plus the package's description, so "r/" and
                // "b.bin" give "r/full/b.bin".
                resComponent.setDataDownloadUrl(component.getUrl() + "full/" + packageInfo.getDescription());
                // The dispatch URL is built the same way, but only when the component has a
                // non-empty dispatch base; otherwise it stays unset.
                if (!TextUtils.isEmpty(component.getDispatchUrl())) {
                    resComponent.setDataDownloadDispatchUrl(component.getDispatchUrl() + "full/" + packageInfo.getDescription());
                }
                resComponent.setHash(packageInfo.getPackageName());
                resComponent.setVersionId(component.getVersionId());
                resComponent.setByteSize(packageInfo.getVersionCode());
                resComponent.setFileName(packageInfo.getDescription());
                resComponent.setVersionPackageType(component.getVersionPackageType());
                resComponent.setInstallSpace(packageInfo.getSize());
                multiVersionComponentList.add(resComponent);
            }
            // 第四步：构建最终组件
            if (!SystemInfoUtils.isListNotEmpty(multiVersionComponentList)) continue;
            MultiResourceComponent multiResourceComponent = new MultiResourceComponent();
            multiResourceComponent.setNewVersionComponent(component);
            multiResourceComponent.setMultiVersionComponentList(multiVersionComponentList);
            resourceComponentList.add(multiResourceComponent);
        }

        return resourceComponentList;
    }

    /**
     * 创建插件文件列表请求数据
     * 构建包含插件版本信息的请求数据对象
     *
     * @param param 新版本插件信息
     * @return 返回PackageData对象
     */
    private PackageData createPluginFileListRequest(NewVersionPlugin param) {
        PackageData data = new PackageData();
        // 第一步：获取附加信息
        BlAdditionalInfo info = param.getBlAdditionalInfo();
        // 第二步：设置是否为Beta版本
        data.setForced(info != null && isBetaVersion(info.getVersion()));
        // 第三步：设置版本信息
        if (info != null) {
            data.setVersionInfo(info.getBlVersionInfo());
            data.setSize(Optional.ofNullable(info.getUpdatePackage())
                    .map(UpdatePackage::getVersionPackageType)
                    .orElse(0));
        }
        // 第四步：设置名称和路径
        data.setName(param.getVersionId());
        // Same path rule as createFileListRequest. buildPluginMap stores this path as the
        // versionName of failed entries, so logs show which URL failed.
        data.setPath(param.getUrl() + "full/filelist.xml");
        return data;
    }

    /**
     * Storage type 1 marks a beta version; any other value or a null entry counts as not beta. The
     * result sets the forced flag of file-list requests and the beta flag of changelog requests.
     */
    public static boolean isBetaVersion(VersionEntry version) {
        if (version == null) return false;
        return version.getStorageType() == 1;
    }

    /**
     * Sends one of four codes: 3 for an empty body or a param that is not JSON, and 0 when the
     * response lists nothing. 2 means no map entry was made or no version passed the filter, and 1
     * comes with the kept versions.
     */
    private void fetchBaseAndPlugin(String param, ComponentListener componentListener) {
        if (TextUtils.isEmpty(param) || componentListener == null) {
            return;
        }
        List<BetaVersionInfo> emptyList = new ArrayList<>();
        try {
            JSONObject requestBody = new JSONObject(param);
            String cloneUrl = UpdateServiceHelper.getGrsManager().getVersionCheckUrl();
            Map<String, String> headers = HeaderUtils.buildDefaultHeaders();
            LogUtil.logRequest("Character_OUC", "baseAndPlugin getNewVersionFromServer", cloneUrl, headers, param);
            ErrorCallback errorCallback = errorMsg -> { };
            String content = NetworkHelper.requestNewVersion(cloneUrl, headers, requestBody, true, errorCallback);
            String log = "baseAndPlugin getNewVersionFromServer response content: " + content;
            LogUtil.logInfo("Character_OUC", log);
            LogUtil.logToFile(log);
            if (TextUtils.isEmpty(content)) {
                componentListener.onResult(emptyList, 3);
                return;
            }
            List<BetaVersionInfo> beUpgradeList = BlVersionBuilder.parseMivaLorList(content);
            if (!SystemInfoUtils.isListNotEmpty(beUpgradeList)) {
                componentListener.onResult(emptyList, 0);
                return;
            }
            HashMap<String, PackageInfo2> map = buildVersionPluginMap(beUpgradeList);
            if (map.isEmpty()) {
                componentListener.onResult(emptyList, 2);
                return;
            }
            List<BetaVersionInfo> filteredList = filterPluginVersions(beUpgradeList, map);
            componentListener.onResult(filteredList, !SystemInfoUtils.isListNotEmpty(filteredList) ? 2 : 1);
        } catch (JSONException e) {
            componentListener.onResult(emptyList, 3);
        }
    }

    /**
     * Static and uses the app check URL and single-app headers, with no file-list downloads. It
     * sends 4 for an empty body or bad JSON. Otherwise it passes the parsed list with 1 when it
     * has entries and 0 when it does not.
     */
    private static void fetchSingleApp(String param, ComponentListener componentListener) {
        if (TextUtils.isEmpty(param) || componentListener == null) {
            return;
        }
        List<BetaVersionInfo> emptyList = new ArrayList<>();
        try {
            JSONObject requestBody = new JSONObject(param);
            String cloneUrl = UpdateServiceHelper.getGrsManager().getAppCheckUrl();
            Map<String, String> headers = HeaderUtils.buildSingleAppHeaders();
            LogUtil.logRequest("Character_OUC", "singleApp getNewVersionFromServer", cloneUrl, headers, param);
            String content = NetworkHelper.requestNewVersion(cloneUrl, headers, requestBody, true, errorMsg -> {
            });
            String log = "singleApp getNewVersionFromServer response content: " + content;
            LogUtil.logInfo("Character_OUC", log);
            LogUtil.logToFile(log);
            if (TextUtils.isEmpty(content)) {
                componentListener.onResult(emptyList, 4);
                return;
            }
            List<BetaVersionInfo> singleAppVersions = BlVersionBuilder.parseSingleAppResponse(content);
            componentListener.onResult(singleAppVersions, SystemInfoUtils.isListNotEmpty(singleAppVersions) ? 1 : 0);
        } catch (JSONException e) {
            componentListener.onResult(emptyList, 4);
        }
    }

    /**
     * Each check method returns at once. The fetch runs on the shared pool, so the listener is
     * called from a pool thread. Only the two check methods that take a callType send monitor
     * reports.
     */
    public void checkBaseAndPlugin(String param, ComponentListener componentListener) {
        ThreadPoolManager.getInstance().execute(() -> fetchBaseAndPlugin(param, componentListener));
    }

    public void checkSingleApp(String param, ComponentListener componentListener) {
        ThreadPoolManager.getInstance().execute(() -> fetchSingleApp(param, componentListener));
    }

    /**
     * callType is used only to name the source in error reports.
     */
    public void checkBaseVersions(String param, MultiResourceListener listener, int callType) {
        ThreadPoolManager.getInstance().execute(() -> fetchBlVersions(param, listener, callType));
    }

    public void checkNewVersions(String param, NewVersionListener listener, int callType) {
        ThreadPoolManager.getInstance().execute(() -> fetchNewVersions(param, listener, callType));
    }

    public void checkPluginVersions(String param, PluginListener listener) {
        ThreadPoolManager.getInstance().execute(() -> fetchPluginVersions(param, listener));
    }
}
