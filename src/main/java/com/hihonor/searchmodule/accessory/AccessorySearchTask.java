/*
 * Searches for new accessory update versions on a pool thread and reports them through a
 * SearchResultReporter. search stores the reporter and submits searchAllVersions. For each
 * accessory, that method posts either the Bl request or the component request and parses the JSON
 * reply. It then fetches and parses each version's full/filelist.xml and turns the file entries
 * into NewVersionInfo objects. When any entry is notify_custom.xml, those files are downloaded and
 * saved to app-private storage. reportResult sends RESULT_SUCCESS with the polling cycle of the
 * last component reply, or RESULT_FAILED. accessory, callback, lastResponse and hasNotifyCustom
 * are instance fields shared by every step, so one instance should run one search at a time.
 */
package com.hihonor.searchmodule.accessory;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ouc.update.UpdateServiceHelper;

import com.hihonor.accessory.AccessoryInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.net.NetworkHelper;
import com.hihonor.basemodule.report.ErrorCallback;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.searchmodule.SearchListener;
import com.hihonor.searchmodule.SearchResultReporter;
import com.hihonor.searchmodule.accessory.bl.BlRequest;
import com.hihonor.searchmodule.accessory.bl.BlResponse;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 这里实现配件升级的版本搜索功能
 */
public class AccessorySearchTask {
    /**
     * Header name that carries a fresh random UUID on each Bl search request.
     */
    private static final String REQUEST_ID_HEADER = "x-requestId";
    /**
     * Compared case-insensitively with a component or version type to decide whether filelist and
     * notify downloads are fetched as beta.
     */
    public static final String VERSION_TYPE_BETA = "2";
    // callback返回码为30时，表示有版本升级，否则为空版本
    public static final int RESULT_SUCCESS = 30;
    /**
     * Reported with polling cycle -1 and a null list whenever no version was found for any
     * accessory.
     */
    public static final int RESULT_FAILED = 40;

    // 最近一次的搜索响应，用于读取轮询周期
    private Response lastResponse;
    /**
     * Set at the start of each per-accessory search; error callbacks, request bodies and device
     * hashes read it, so it must be assigned before any fetch.
     */
    private AccessoryInfo accessory;
    /**
     * Set to true by either version builder when a file entry is notify_custom.xml, and only ever
     * assigned true in this class; the build methods call downloadNotifyCustom only while it is
     * true.
     */
    private boolean hasNotifyCustom;
    /**
     * Null until search runs, so error callbacks and reportResult check it and do nothing without
     * it.
     */
    private SearchResultReporter callback;

    /**
     * build new version infos by fileList
     *
     * @return 新版本列表
     */
    private List<NewVersionInfo> buildVersionInfos(
        @NonNull List<BlResponse.VersionInfo> versionInfos, @NonNull HashMap<String,
        VersionFileList> versionFileListHashMap) {
        // Each Bl version is matched to its parsed filelist by version ID, and versions with no
        // list are skipped. Each entry is then sorted as the package when it ends in .bin, as the
        // changelog, or as the notify file; other names are only logged. If several .bin entries
        // exist, the last one wins because each match overwrites the fields.
        List<NewVersionInfo> newVersionInfoList = new ArrayList<>();
        for (BlResponse.VersionInfo versionInfo : versionInfos) {
            VersionFileList fileList = versionFileListHashMap.get(versionInfo.getVersionId());
            if (fileList == null || fileList.getFileList() == null) {
                continue;
            }
            NewVersionInfo newVersionInfo = new NewVersionInfo();
            List<FileList.FileEntry> fileEntryList = fileList.getFileList().getFiles();
            for (FileList.FileEntry fileEntry : fileEntryList) {
                if (isBinFile(fileEntry.getFileName())) {
                    newVersionInfo.setPackageSize(fileEntry.getSize());
                    newVersionInfo.setPackageCheckSum(fileEntry.getSha256());
                    newVersionInfo.setUpdateFileName(fileEntry.getFileName());
                } else if ("changelog.xml".equals(fileEntry.getFileName())) {
                    newVersionInfo.setChangelogSize(fileEntry.getSize());
                    newVersionInfo.setChangelogHash(fileEntry.getSha256());
                    newVersionInfo.setChangelogName(fileEntry.getFileName());
                } else if (NotifyCustomData.NOTIFY_CUSTOM_FILE_NAME.equals(fileEntry.getFileName())) {
                    hasNotifyCustom = true;
                    newVersionInfo.setNotifyCustomSize(fileEntry.getSize());
                    newVersionInfo.setNotifyCustomCheckSum(fileEntry.getSha256());
                    newVersionInfo.setNotifyCustomName(fileEntry.getFileName());
                } else {
                    // unknown fileSubPath
                    LogUtil.logDebug("SearchPackageTask", "unknown fileSubPath");
                }
            }
            // Device MAC and ID hashes are copied from the accessory currently being searched.
            newVersionInfo.setDeviceMac(accessory.getDeviceMacHash());
            newVersionInfo.setDeviceId(accessory.getDeviceIdHash());
            newVersionInfo.setVersionId(versionInfo.getVersionId());
            newVersionInfo.setVersion(versionInfo.getVersionNumber());
            // Bl versions have no separate display name or description, so the version number
            // doubles as the name.
            newVersionInfo.setName(versionInfo.getVersionNumber());
            newVersionInfo.setDescription("");
            // No separator is inserted: a base URL "base/" and file "a.bin" give
            // "base/full/a.bin".
            newVersionInfo.setPackageUrl(versionInfo.getUrl() + "full/" + newVersionInfo.getUpdateFileName());

            // The dispatch download URL is set only when the reply supplied a dispatch base, using
            // the same full/ path and file name.
            if (!TextUtils.isEmpty(versionInfo.getDispatchUrl())) {
                newVersionInfo.setDispatchDownloadUrl(versionInfo.getDispatchUrl()
                    + "full/" + newVersionInfo.getUpdateFileName());
            }

            // With no changelog entry in the filelist, the URL falls back to the fixed name
            // full/changelog.xml under the version's base URL.
            if (TextUtils.isEmpty(newVersionInfo.getChangelogName())) {
                newVersionInfo.setChangelogUrl(versionInfo.getUrl() + "full/changelog.xml");
            } else {
                newVersionInfo.setChangelogUrl(versionInfo.getUrl()
                    + "full/" + newVersionInfo.getChangelogName());
            }

            newVersionInfo.setNotifyCustomUrl(versionInfo.getUrl() + "full/"
                + newVersionInfo.getNotifyCustomName());
            newVersionInfoList.add(newVersionInfo);

        }
        return newVersionInfoList;
    }

    /**
     * Pull-parses filelist.xml, matching tag names case-insensitively. root creates the FileList,
     * package sets its name, and files starts a new entry list. Each file starts an entry, which
     * spath, dpath, operation, sha256 and size then fill. Closing file appends the entry, and
     * closing files stores the list. The result is null if no root tag appears. On a parse, number
     * or IO error, a FileList already created is kept but marked invalid, so allFileListsValid
     * rejects it.
     */
    @Nullable
    private static FileList parseFileList(byte[] xmlBytes) {
        FileList fileList = null;
        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(xmlBytes);
        try {
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the pull parser detect the encoding from the document itself.
            xmlPullParser.setInput(arrayInputStream, null);
            int eventType = xmlPullParser.getEventType();
            String name;

            FileList.FileEntry fileEntry = null;
            List<FileList.FileEntry> fileEntryList = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Name is read for every event; text events have no name and match no branch.
                name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("root".equalsIgnoreCase(name)) {
                            fileList = new FileList();
                        }
                        // nextText consumes the element's text and leaves the parser on its end
                        // tag, which the next() at the loop's end then skips past.
                        if ("package".equalsIgnoreCase(name) && fileList != null) {
                            fileList.setPackageName(xmlPullParser.nextText());
                        }
                        if ("files".equalsIgnoreCase(name)) {
                            fileEntryList = new ArrayList<>();
                        }
                        if ("file".equalsIgnoreCase(name)) {
                            fileEntry = new FileList.FileEntry();
                        }
                        // The spath text becomes the entry's file name, which the version builders
                        // use to sort entries.
                        if ("spath".equalsIgnoreCase(name) && fileEntry != null) {
                            String fileSubPath = xmlPullParser.nextText();
                            fileEntry.setFileName(fileSubPath);
                        }
                        if ("dpath".equalsIgnoreCase(name) && fileEntry != null) {
                            fileEntry.setDscPath(xmlPullParser.nextText());
                        }
                        if ("operation".equalsIgnoreCase(name) && fileEntry != null) {
                            fileEntry.setOperation(xmlPullParser.nextText());
                        }
                        if ("sha256".equalsIgnoreCase(name) && fileEntry != null) {
                            fileEntry.setSha256(xmlPullParser.nextText());
                        }
                        if ("size".equalsIgnoreCase(name) && fileEntry != null) {
                            // Size text must be a decimal long: "1024" gives 1024, while "abc"
                            // throws NumberFormatException and marks the list invalid.
                            fileEntry.setSize(Long.parseLong(xmlPullParser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // An entry is appended only inside a files element, then cleared so the
                        // next file tag starts fresh.
                        if ("file".equalsIgnoreCase(name) && fileEntryList != null) {
                            fileEntryList.add(fileEntry);
                            fileEntry = null;
                        }
                        // Closing files replaces the FileList's default empty list with the
                        // collected entries.
                        if ("files".equalsIgnoreCase(name) && fileList != null) {
                            fileList.setFiles(fileEntryList);
                            fileEntryList = null;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            // The partly filled list is still returned, but with its valid flag cleared.
            if (fileList != null) {
                fileList.setValid(false);
            }
            LogUtil.logError("SearchPackageTask", "buildFileListXml , Exception");
        } catch (IOException e) {
            if (fileList != null) {
                fileList.setValid(false);
            }
            LogUtil.logError("SearchPackageTask", "buildFileListXml , IOException");
        } finally {
            SystemInfoUtils.closeStream(arrayInputStream, "buildFileListXml");
        }
        return fileList;
    }

    /**
     * build new version infos by fileList
     *
     * @param componentList 模块版本列表
     * @param componentFileListMap 组件版本的filelist
     * @return 新版本列表
     */
    private List<NewVersionInfo> buildComponentVersionInfos(@NonNull List<Response.Component> componentList,
        @NonNull HashMap<String, VersionFileList> componentFileListMap) {
        // Works like buildVersionInfos for component versions, with three differences. The package
        // entry is chosen by matchesPackageFile, which uses the filelist's package name or falls
        // back to any .zip. Name, description, reserve URL and version type come from the
        // component. No dispatch URL or changelog fallback is set.
        List<NewVersionInfo> newVersionInfoList = new ArrayList<>();
        for (Response.Component component : componentList) {
            VersionFileList fileList = componentFileListMap.get(component.getVersionId());
            if (fileList == null || fileList.getFileList() == null) {
                continue;
            }
            // The filelist's own package name, possibly null, decides which entry counts as the
            // package.
            String packageName = fileList.getFileList().getPackageName();
            NewVersionInfo newVersionInfo = new NewVersionInfo();
            List<FileList.FileEntry> fileEntryList = fileList.getFileList().getFiles();
            for (FileList.FileEntry fileEntry : fileEntryList) {
                if (matchesPackageFile(packageName, fileEntry)) {
                    newVersionInfo.setPackageSize(fileEntry.getSize());
                    newVersionInfo.setPackageCheckSum(fileEntry.getSha256());
                    newVersionInfo.setUpdateFileName(fileEntry.getFileName());
                } else if ("changelog.xml".equals(fileEntry.getFileName())) {
                    newVersionInfo.setChangelogSize(fileEntry.getSize());
                    newVersionInfo.setChangelogHash(fileEntry.getSha256());
                    newVersionInfo.setChangelogName(fileEntry.getFileName());
                } else if (NotifyCustomData.NOTIFY_CUSTOM_FILE_NAME.equals(fileEntry.getFileName())) {
                    hasNotifyCustom = true;
                    newVersionInfo.setNotifyCustomSize(fileEntry.getSize());
                    newVersionInfo.setNotifyCustomCheckSum(fileEntry.getSha256());
                    newVersionInfo.setNotifyCustomName(fileEntry.getFileName());
                } else {
                    // unknown fileSubPath
                    LogUtil.logDebug("SearchPackageTask", "unknown fileSubPath");
                }
            }
            newVersionInfo.setDeviceMac(accessory.getDeviceMacHash());
            newVersionInfo.setDeviceId(accessory.getDeviceIdHash());
            newVersionInfo.setVersionId(component.getVersionId());
            newVersionInfo.setVersion(component.getVersion());
            newVersionInfo.setName(component.getName());
            newVersionInfo.setDescription(component.getDescription());
            newVersionInfo.setPackageUrl(component.getUrl() + "full/" + newVersionInfo.getUpdateFileName());
            // The reserve URL is passed through as given, without the full/ path or file name
            // appended.
            newVersionInfo.setPackageReserveUrl(component.getReserveUrl());

            // Kept so downloadNotifyCustom can fetch this version's notify file as beta when the
            // type is VERSION_TYPE_BETA.
            newVersionInfo.setVersionType(component.getVersionType());

            newVersionInfo.setChangelogUrl(component.getUrl() + "full/" + newVersionInfo.getChangelogName());
            newVersionInfo.setNotifyCustomUrl(component.getUrl() + "full/" + newVersionInfo.getNotifyCustomName());
            newVersionInfoList.add(newVersionInfo);
        }
        return newVersionInfoList;
    }

    /**
     * Parses autoPollingCycle from the last component reply, so "24" gives 24. A missing reply, a
     * null value or non-numeric text all give -1.
     */
    private int getPollingCycle() {
        if (lastResponse == null) {
            return -1;
        }
        int autoPollingCycle = -1;
        try {
            autoPollingCycle = Integer.parseInt(lastResponse.getAutoPollingCycle());
        } catch (NumberFormatException e) {
            LogUtil.logError("SearchPackageTask", "getAutoPollingCycle exception");
        }
        return autoPollingCycle;
    }

    /**
     * Builds the POST body sent with every filelist and notify download:
     * {"rules":{"deviceId":<accessory device ID>}}. If JSON building fails, the object is returned
     * as far as it was built.
     */
    private static JSONObject buildMivaLorJson(@NonNull AccessoryInfo accessoryInfo) {
        LogUtil.logDebug("SearchPackageTask", "getMivaLorPostJson");
        JSONObject upgradePost = new JSONObject();
        try {
            JSONObject rules = new JSONObject();
            rules.put("deviceId", accessoryInfo.getDeviceId());
            upgradePost.put("rules", rules);
        } catch (JSONException jsonException) {
            LogUtil.logError("SearchPackageTask", "getMivaLorPostJson, JSONException");
        }
        return upgradePost;
    }

    /**
     * 拉取各版本的filelist.xml并构建新版本列表
     *
     * @return 新版本列表
     */
    private List<NewVersionInfo> buildBlVersionInfos(List<BlResponse.VersionInfo> versionInfos) {
        // Each Bl version's filelist sits at its base URL plus full/filelist.xml and is never
        // fetched as beta. The result is all or nothing: if any filelist is missing or invalid,
        // the whole accessory yields an empty list.
        List<VersionFileList> versionFileListList = new ArrayList<>();
        for (BlResponse.VersionInfo versionInfo : versionInfos) {
            VersionFileList fileList = new VersionFileList(versionInfo.getVersionId(),
                versionInfo.getUrl() + "full/filelist.xml", false);
            versionFileListList.add(fileList);
        }
        // 拉取并解析各版本的fileList
        HashMap<String, VersionFileList> fileListMap = fetchFileLists(versionFileListList);
        // One failed or invalid filelist discards every version of this accessory.
        if (!allFileListsValid(fileListMap, versionFileListList)) {
            LogUtil.logInfo("SearchPackageTask", "isBuildFileListSuccess false, go finish");
            return Collections.emptyList();
        }
        // 根据filelist中的信息构建版本信息
        List<NewVersionInfo> newVersionInfoList = buildVersionInfos(versionInfos, fileListMap);
        if (newVersionInfoList.isEmpty()) {
            LogUtil.logInfo("SearchPackageTask", "newVersionInfoList empty, go finish");
            return Collections.emptyList();
        }
        // Notify files are downloaded only after a non-empty version list exists, since their URLs
        // come from the built versions.
        if (hasNotifyCustom) {
            downloadNotifyCustom(newVersionInfoList);
        }
        return newVersionInfoList;
    }

    /**
     * 拉取各组件版本的filelist.xml并构建新版本列表
     *
     * @return 新版本列表
     */
    private List<NewVersionInfo> buildComponentInfos(List<Response.Component> componentList) {
        // Component counterpart of buildBlVersionInfos. The beta flag for each filelist fetch
        // comes from the component's version type, and the same all-or-nothing rule applies.
        List<VersionFileList> versionFileListList = new ArrayList<>();
        for (Response.Component component : componentList) {
            VersionFileList fileList = new VersionFileList(component.getVersionId(),
                component.getUrl() + "full/filelist.xml", isBetaComponent(component));
            versionFileListList.add(fileList);
        }
        // 拉取并解析各版本的fileList
        HashMap<String, VersionFileList> fileListMap = fetchFileLists(versionFileListList);
        if (!allFileListsValid(fileListMap, versionFileListList)) {
            LogUtil.logInfo("SearchPackageTask", "isBuildFileListSuccess false, go finish");
            return Collections.emptyList();
        }
        // 根据filelist中的信息构建版本信息
        List<NewVersionInfo> newVersionInfoList = buildComponentVersionInfos(componentList, fileListMap);
        if (newVersionInfoList.isEmpty()) {
            LogUtil.logInfo("SearchPackageTask", "newVersionInfoList empty, go finish");
            return Collections.emptyList();
        }
        if (hasNotifyCustom) {
            downloadNotifyCustom(newVersionInfoList);
        }
        return newVersionInfoList;
    }

    /**
     * Fetches filelists one by one in list order and parses each one, keyed by version ID, so
     * duplicate IDs overwrite each other and shrink the map. Network errors go to the reporter
     * with the current accessory.
     */
    private HashMap<String, VersionFileList> fetchFileLists(List<VersionFileList> list) {
        HashMap<String, VersionFileList> versionFileListHashMap = new HashMap<>();
        for (VersionFileList versionFileList : list) {
            byte[] fileListXmlBuffer = NetworkHelper.getXmlBytes(versionFileList.getUrl(),
                versionFileList.isBeta(), buildMivaLorJson(accessory), null, new ErrorCallback() {
                    @Override
                    public void onError(String msg) {
                        if (callback != null) {
                            callback.reportError(accessory, msg);
                        }
                    }
                });
            if (fileListXmlBuffer == null) {
                LogUtil.logInfo("SearchPackageTask", "PullFileList fileLists null");
                // Stopping at the first failed download leaves the map smaller than the input
                // list, which allFileListsValid then rejects.
                break;
            }
            // 解析filelist.xml
            FileList fileList = parseFileList(fileListXmlBuffer);
            versionFileList.setFileList(fileList);
            versionFileListHashMap.put(versionFileList.getVersionId(), versionFileList);
        }
        return versionFileListHashMap;
    }

    /**
     * Prefixes the version ID, so version "v1" gives "v1_notify_custom.xml" and notify files of
     * different versions do not overwrite each other.
     */
    private static String notifyCustomFileName(String versionId) {
        return versionId + "_" + NotifyCustomData.NOTIFY_CUSTOM_FILE_NAME;
    }

    /**
     * Component search for one accessory. The accessory is set first because callbacks and
     * builders read it. A traceId header comes from SystemInfoUtils, and the request JSON comes
     * from buildParams. A JSON failure returns an empty list without any network call.
     */
    private List<NewVersionInfo> searchVersions(@NonNull final AccessoryInfo accessoryInfo) {
        accessory = accessoryInfo;
        // Initial map capacity of 32; only one header is added.
        Map<String, String> headers = new HashMap<String, String>(32);
        headers.put("traceId", SystemInfoUtils.getOrCreateUuid());
        Request request = new Request(accessoryInfo);
        LogUtil.logInfo("SearchPackageTask",
            "request accessory info =" + request.accessoryInfo.toString());

        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject(request.buildParams());
        } catch (JSONException e) {
            LogUtil.logError("SearchPackageTask", "getNewVersionInner json e");
        }
        if (requestJson == null) {
            return new ArrayList<>();
        }
        final String response = NetworkHelper.requestNewVersion(request.getUrl(),
            headers, requestJson, request.isEnabled(), new ErrorCallback() {
                @Override
                public void onError(String msg) {
                    if (callback != null) {
                        callback.reportError(accessory, msg);
                    }
                }
            });
        // lastResponse is replaced for every component search, even by a null parse, so the
        // polling cycle always reflects the last component accessory searched.
        lastResponse = JsonUtils.fromJson(response, Response.class);
        if (lastResponse == null || lastResponse.getComponents() == null
            || lastResponse.getComponents().isEmpty()) {
            return new ArrayList<>();
        }
        return buildComponentInfos(lastResponse.getComponents());
    }

    /**
     * Bl search for one accessory: random x-requestId header, body from buildRequestBody, and a
     * reply parsed as BlResponse. A missing result or an empty version list gives an empty list.
     * This path never changes lastResponse.
     */
    private List<NewVersionInfo> searchBlVersions(final AccessoryInfo accessoryInfo) {
        accessory = accessoryInfo;
        Map<String, String> headers = new HashMap<>(32);
        headers.put(REQUEST_ID_HEADER, UUID.randomUUID().toString());
        BlRequest request = new BlRequest(accessoryInfo);
        LogUtil.logInfo("SearchPackageTask",
            "request accessory info for bl= " + request.getAccessoryInfo().toString());

        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject(request.buildRequestBody());
        } catch (JSONException e) {
            LogUtil.logError("SearchPackageTask", "getNewVersionInnerForBlSearch json e");
        }
        if (requestJson == null) {
            return new ArrayList<>();
        }

        final String response = NetworkHelper.requestNewVersion(request.getUrl(),
            headers, requestJson, request.isEnabled(), new ErrorCallback() {
                @Override
                public void onError(String msg) {
                    if (callback != null) {
                        callback.reportError(accessory, msg);
                    }
                }
            });
        BlResponse blResponse = JsonUtils.fromJson(response, BlResponse.class);
        if (blResponse == null || blResponse.getResult() == null) {
            return new ArrayList<>();
        }
        if (blResponse.getResult().getVersionList() == null || blResponse.getResult().getVersionList().isEmpty()) {
            return new ArrayList<>();
        }
        return buildBlVersionInfos(blResponse.getResult().getVersionList());
    }

    /**
     * Downloads notify_custom.xml for every built version, fetching as beta when its type is
     * VERSION_TYPE_BETA. Download errors are not reported. All downloads finish before any file is
     * written.
     */
    private void downloadNotifyCustom(List<NewVersionInfo> newVersionInfoList) {
        List<NotifyCustomData> notifyCustomDataList = new ArrayList<>();
        for (NewVersionInfo versionInfo : newVersionInfoList) {
            boolean isBeta = VERSION_TYPE_BETA.equalsIgnoreCase(versionInfo.getVersionType());
            JSONObject postJson = buildMivaLorJson(accessory);
            byte[] xmlBytes = NetworkHelper.getXmlBytes(versionInfo.getNotifyCustomUrl(), isBeta, postJson, null, null);
            NotifyCustomData notifyCustomData = new NotifyCustomData(versionInfo);
            // A failed download stores null, which reads back as an empty array, so
            // saveNotifyCustomXml skips that version.
            notifyCustomData.setXmlBytes(xmlBytes);
            notifyCustomDataList.add(notifyCustomData);
        }
        for (NotifyCustomData notifyCustomData : notifyCustomDataList) {
            saveNotifyCustomXml(notifyCustomData);
        }
    }

    /**
     * A null component counts as non-beta; otherwise its type is compared case-insensitively with
     * "2".
     */
    private static boolean isBetaComponent(Response.Component component) {
        if (component == null) {
            return false;
        }
        return VERSION_TYPE_BETA.equalsIgnoreCase(component.getVersionType());
    }

    /**
     * The suffix check is case-sensitive, so "fw.bin" matches but "fw.BIN" does not, and null or
     * empty names never match.
     */
    private boolean isBinFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.endsWith(".bin");
    }

    /**
     * True only when every requested filelist was fetched and parsed into a valid list with a
     * non-null entry list. Example: 3 versions where the second fetch fails leave a map of size 1,
     * not 3, so the result is false. An empty map is always false.
     */
    private boolean allFileListsValid(HashMap<String, VersionFileList> fileListMap, List<VersionFileList> inputList) {
        if (fileListMap.isEmpty() || fileListMap.size() != inputList.size()) {
            LogUtil.logInfo("SearchPackageTask", "fileListMap empty, return false");
            return false;
        }
        for (Map.Entry<String, VersionFileList> entry : fileListMap.entrySet()) {
            VersionFileList value = entry.getValue();
            if (value == null || value.getFileList() == null
                || !value.getFileList().isValid()
                || value.getFileList().getFiles() == null) {
                LogUtil.logInfo("SearchPackageTask", "fileList empty, return false");
                return false;
            }
        }
        return true;
    }

    /**
     * With a package name, only the exact entry matches: name "pkg.zip" matches only "pkg.zip".
     * Without one, any entry name ending in ".zip" matches.
     */
    private boolean matchesPackageFile(String packageName, FileList.FileEntry fileEntry) {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName.equals(fileEntry.getFileName());
        }
        return !TextUtils.isEmpty(fileEntry.getFileName()) && fileEntry.getFileName().endsWith(".zip");
    }

    /**
     * Runs on the pool thread and searches the accessories one after another, skipping null
     * entries. isTypeTwoCode on the accessory's OTA server type selects the Bl path, and every
     * other accessory goes through the component search. All versions are joined into one list.
     */
    private List searchAllVersions(List<AccessoryInfo> accessoryList) throws Exception {
        List searchResultList = new ArrayList();
        for (AccessoryInfo accessoryInfo : accessoryList) {
            if (accessoryInfo == null) {
                continue;
            }
            List<NewVersionInfo> searchResult = new ArrayList<>();
            if (SystemInfoUtils.isTypeTwoCode(accessoryInfo.getDeviceOtaServerType())) {
                searchResult = searchBlVersions(accessoryInfo);
            } else {
                searchResult = searchVersions(accessoryInfo);
            }
            searchResultList.addAll(searchResult);
        }
        return searchResultList;
    }

    /**
     * Receives searchAllVersions' result through the thread pool callback. A null or empty list is
     * reported as RESULT_FAILED, because instanceof is false for null.
     */
    private void reportResult(List newVersionInfoList) {
        if (callback == null) {
            return;
        }
        if (newVersionInfoList instanceof List && newVersionInfoList.size() > 0) {
            callback.report(RESULT_SUCCESS, getPollingCycle(), newVersionInfoList);
        } else {
            // 其他业务场景，上报除异常场景意外，statusCode都统一按失败走, 轮询不需要干预 ，统一-1
            callback.report(RESULT_FAILED, -1, null);
        }
    }

    /**
     * Writes the downloaded bytes to the app's private files directory as
     * <versionId>_notify_custom.xml, replacing any earlier file of that name. Empty bytes, or no
     * application context, skip the write.
     */
    private void saveNotifyCustomXml(@NonNull NotifyCustomData customData) {
        NewVersionInfo versionInfo = customData.getVersionInfo();
        byte[] notifyCustom = customData.getXmlBytes();
        if (notifyCustom.length == 0) {
            LogUtil.logInfo("SearchPackageTask", "saveNotifyCustomXml notifyCustom is null");
            return;
        }
        String fileName = notifyCustomFileName(versionInfo.getVersionId());
        FileOutputStream outputStream = null;
        try {
            LogUtil.logDebug("SearchPackageTask", "saveNotifyCustomXml start");
            Context context = UpdateServiceHelper.getApplication();
            if (context == null) {
                return;
            }
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(notifyCustom);
            outputStream.flush();
        } catch (IOException e) {
            LogUtil.logError("SearchPackageTask", "saveNotifyCustomXml Exception");
        } finally {
            LogUtil.logDebug("SearchPackageTask", "saveNotifyCustomXml finish");
            SystemInfoUtils.closeStream(outputStream, "writeCustomToFile stream close ");
        }
    }

    /**
     * 界面的入口，提供外部调用
     *
     * @param accessoryList 配件列表
     * @param listener 回调接口
     */
    public void search(@NonNull final List<AccessoryInfo> accessoryList, @NonNull final SearchListener listener) {
        // Guards against nulls despite the annotations. Each call replaces callback, so results
        // and errors of a search go to the newest listener.
        if (accessoryList == null || listener == null) {
            return;
        }
        callback = new SearchResultReporter(listener);
        // searchAllVersions runs on the pool, and its list is handed to reportResult once it
        // completes.
        ThreadPoolManager.getInstance().submitWithCallback(() -> searchAllVersions(accessoryList),
            result -> reportResult(result));
    }
}
