/*
 * Builds and sends character-update telemetry. Each post* method hands its work to the shared
 * thread pool, while reportOtherInstallFinish, reportPmsAndObtainVersionCode,
 * reportUpdateFinishStatus and reportUpdateFinishSync run on the calling thread. Most events start
 * from buildBaseReportMap, which gathers device, version, charging, screen and temperature fields.
 * buildReportMapForPackage then adds dependency records read through DependencyInfoDao, either for
 * one main package or, given an empty name, for all of them. Event maps go to StatusReportManager
 * under "characterEvent" with ids such as "updatefinish", "download" or "install", while error
 * paths wrap a CharacterErrorInfo in an ErrorReporter. convertDependencyList and the
 * build*DependencyInfo mappers turn each source type into the DependencyPackageInfo JSON that both
 * classes send; no state is kept between calls.
 */
package app.dorreno.report;

import android.text.TextUtils;

import mivalor.BetaVersionInfo;

import com.hihonor.android.content.pm.DependencyInfo;
import com.hihonor.android.content.pm.DependencyInfoQuery;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.report.statusreport.StatusReportManager;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.BatteryUtils;
import com.hihonor.basemodule.utils.DeviceInfoUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.characterupdateservice.DorreNoManager;
import com.hihonor.characterupdateservice.dependencyinfodb.DependencyInfoDao;
import com.hihonor.characterupdateservice.report.CharacterErrorInfo;
import com.hihonor.characterupdateservice.report.DependencyPackageInfo;
import com.hihonor.characterupdateservice.report.PmsReportInfo;
import com.hihonor.characterupdateservice.search.CharacterQuery;
import com.hihonor.characterupdateservice.utils.DorreNoUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.download.DownloadTask;
import model.UpdateInfo;
import ouc.update.UpdateServiceHelper;

/**
 * 字符通报管理类
 */
public class CharacterReporter {
    public static final int DEFAULT_VALUE = 1;

    /**
     * 上报定时任务启动
     *
     * @param triggerMode   定时任务type
     * @param triggerReason 原因
     */
    public static void postScheduleJobReport(int triggerMode, int triggerReason) {
        // The report is built on a pool thread, so the database reads and battery and thermal
        // queries in buildReportMapForPackage run off the caller's thread; every post* method
        // below follows this pattern.
        ThreadPoolManager.getInstance().execute(() -> reportScheduleJob(triggerMode, triggerReason));
    }

    /**
     * lastNightDownloadTime is only reported when it is positive; zero or a negative value leaves
     * the field out (see reportStartJob).
     */
    public static void postStartJobReport(int triggerMode, int triggerReason, boolean isNight, long lastNightDownloadTime) {
        ThreadPoolManager.getInstance().execute(() -> reportStartJob(triggerMode, triggerReason, isNight, lastNightDownloadTime));
    }

    /**
     * updateInfo must be non-null, because reportDownload reads its title and priority on the pool
     * thread.
     */
    public static void postDownloadReport(UpdateInfo updateInfo, int status, String msg) {
        ThreadPoolManager.getInstance().execute(() -> reportDownload(updateInfo, status, msg));
    }

    public static void postInstallReport(UpdateInfo updateInfo, int status, String msg) {
        ThreadPoolManager.getInstance().execute(() -> reportInstall(updateInfo, status, msg));
    }

    /**
     * Runs on the caller's thread. The stored dependency records for mainPackageName fill
     * dependencyPackageInfo, while installList is reported separately under
     * installedDependencyPackageInfo. The trigger mode is fixed at 304 and msg is a fixed text,
     * whatever status is passed.
     */
    public static void reportOtherInstallFinish(String mainPackageName, int status, List<DownloadTask> installList) {
        LinkedHashMap<String, String> stringMap = buildReportMapForPackage(mainPackageName);
        stringMap.put("installedDependencyPackageInfo", JsonUtils.toJson(
            convertDependencyList(installList, CharacterReporter::buildCharacterDependencyInfo)));
        stringMap.put("triggerMode", String.valueOf(304));
        stringMap.put("status", String.valueOf(status));
        stringMap.put("msg", "Other install success");
        StatusReportManager.getInstance().doReport("characterEvent", "updatefinish", stringMap);
    }


    /**
     * PMS上报并获取mainPackage的最新版本号
     *
     * @param characterPackageName 包名
     * @return mainPackage的最新版本号
     */
    public static String reportPmsAndObtainVersionCode(String characterPackageName) {
        // Runs on the caller's thread. Each stored PMS record becomes its own event, with the
        // report type and event id taken from the record rather than fixed here.
        List<PmsReportInfo> pmsReportList = DependencyInfoDao.queryPmsReportInfos();
        if (!SystemInfoUtils.isListNotEmpty(pmsReportList)) {
            LogUtil.logWarn("Character_OUC", "doPmsReportAndObtainVersionCode list is null");
            // An empty string means there were no records; callers also get an empty string when
            // records exist but none matches characterPackageName.
            return "";
        }
        String oucVersionCode = "";
        for (PmsReportInfo pmsReportInfo : pmsReportList) {
            LinkedHashMap<String, String> stringMap = buildBaseReportMap(pmsReportInfo.getMainPackageName());
            stringMap.put("mainPackageTargetVersionCode", String.valueOf(pmsReportInfo.getMainPackageVersionCode()));
            stringMap.put("installType", String.valueOf(pmsReportInfo.getInstallType()));
            stringMap.put("timeStamp", String.valueOf(pmsReportInfo.getTimestamp()));
            stringMap.put("pluginName", pmsReportInfo.getPluginName());
            stringMap.put("isBlocked", String.valueOf(pmsReportInfo.isBlocked()));
            stringMap.put("status", String.valueOf(pmsReportInfo.getStatus()));
            stringMap.put("costTime", String.valueOf(pmsReportInfo.getCostTime()));
            StatusReportManager.getInstance().doReport(pmsReportInfo.getReportType(), pmsReportInfo.getEventId(),
                stringMap);
            // If several records share the package name, the last one in list order wins; for
            // example, codes 5 then 7 return "7".
            if (TextUtils.equals(characterPackageName, pmsReportInfo.getMainPackageName())) {
                oucVersionCode = String.valueOf(pmsReportInfo.getMainPackageVersionCode());
            }
        }
        return oucVersionCode;
    }

    public static void postBlockUpdateReport(DependencyInfoQuery params, String oucVersionCode) {
        ThreadPoolManager.getInstance().execute(() -> reportBlockUpdate(params, oucVersionCode));
    }

    public static void postUpdateFinishReport(DependencyInfoQuery params, int updateType, String resultMessage,
                                              int status, String status2) {
        ThreadPoolManager.getInstance().execute(() -> reportUpdateFinish(params, updateType, status,
            resultMessage, status2));
    }

    /**
     * reportSearch drops duplicate main packages, so at most one event is sent per main package
     * name.
     */
    public static void postSearchReport(List<CharacterQuery> characterDependencyParams, int updateType, int status, String status2) {
        ThreadPoolManager.getInstance().execute(() -> reportSearch(characterDependencyParams, updateType, status, status2));
    }

    public static void postEventReport(String mainPackageName, String names) {
        ThreadPoolManager.getInstance().execute(() -> reportEvent(mainPackageName, names));
    }

    public static void postUpdateFinishStatusReport(int updateType, String mainPackageName, int status, String resultMessage) {
        ThreadPoolManager.getInstance().execute(() -> reportUpdateFinishStatusAsync(updateType, mainPackageName, status, resultMessage));
    }

    public static void postUpdateFinishForPackages(int updateType, List<String> mainPackageNames, int status, String resultMessage) {
        // The check runs on the caller's thread, so a null or empty list only logs a warning and
        // schedules nothing.
        if (!SystemInfoUtils.isListNotEmpty(mainPackageNames)) {
            LogUtil.logWarn("Character_OUC", "doUpdateFinishReport: mainPackageNames is null");
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> reportUpdateFinishForPackageList(mainPackageNames, updateType,
            status, resultMessage));
    }

    public static void reportUpdateFinishStatus(int updateType, String mainPackageName, int status, String resultMessage) {
        // This synchronous form is also what the async wrappers call; an empty name pulls every
        // stored dependency record into the map.
        LinkedHashMap<String, String> stringMap = buildReportMapForPackage(mainPackageName);
        stringMap.put("triggerMode", String.valueOf(updateType));
        stringMap.put("status", String.valueOf(status));
        stringMap.put("msg", resultMessage);
        StatusReportManager.getInstance().doReport("characterEvent", "updatefinish", stringMap);
    }

    public static void reportUpdateFinishSync(UpdateInfo updateInfo, int status, String resultMessage) {
        // Unlike most reports, this runs on the caller's thread; a null updateInfo logs and sends
        // nothing. The update's title serves as the main package name.
        if (updateInfo == null) {
            LogUtil.logWarn("Character_OUC", "doUpdateFinishReportSync characterDependencyParams is null");
            return;
        }
        String mainPackageName = updateInfo.getTitle();
        LinkedHashMap<String, String> stringMap = buildBaseReportMap(mainPackageName);
        List<DownloadTask> downloadTaskList = DependencyInfoDao.queryResVersionByMainPackage(mainPackageName);
        List<DependencyPackageInfo> dependencyPackageInfoList =
            convertDependencyList(downloadTaskList, CharacterReporter::buildCharacterDependencyInfo);
        stringMap.put("dependencyPackageInfo", JsonUtils.toJson(dependencyPackageInfoList));
        stringMap.put("installType", String.valueOf(DependencyInfoDao.getMainPackageInstallType(downloadTaskList)));
        stringMap.put("mainPackageTargetVersionCode", DependencyInfoDao.getMainPackageVersionCode(downloadTaskList));
        // Only a status of 0 is re-derived from the installed entries; any other value is reported
        // unchanged.
        if (status == 0) {
            List<DependencyPackageInfo> installedInfoList =
                obtainInstalledDependencyInfos(updateInfo.getItems());
            // The status below compares only counts, not package names: two stored and two
            // installed entries give 0 even if the packages differ, and three stored with two
            // installed give 1.
            stringMap.put("installedDependencyPackageInfo", JsonUtils.toJson(installedInfoList));
            // 已安装数量与依赖数量一致时为0，否则为1
            status = (dependencyPackageInfoList.size() == installedInfoList.size() ? 1 : 0) ^ 1;
        }
        stringMap.put("status", String.valueOf(status));
        // The trigger mode comes from the update's priority, as in the download and install
        // reports.
        stringMap.put("triggerMode", String.valueOf(updateInfo.getPriority()));
        stringMap.put("msg", resultMessage);
        StatusReportManager.getInstance().doReport("characterEvent", "updatefinish", stringMap);
    }

    public static List<DependencyPackageInfo> obtainInstalledDependencyInfos(List<BetaVersionInfo> versionList) {
        // Returns an empty list, never null, when versionList is null or empty.
        List<DependencyPackageInfo> dependencyPackageInfos = new ArrayList<>(32);
        if (!SystemInfoUtils.isListNotEmpty(versionList)) {
            LogUtil.logWarn("Character_OUC", "obtainInstalledDependencyInfos: list is null");
            return dependencyPackageInfos;
        }
        // Entries are grouped by the key DorreNoUtils chooses, and each non-empty group adds
        // exactly one entry built from its first element, so a group of three versions yields one
        // report item.
        Map<String, List<BetaVersionInfo>> betaMap = DorreNoUtils.groupComponentsByKey(versionList);
        betaMap.forEach((packageName, betaVersionInfoList) -> addInstalledDependencyInfo(dependencyPackageInfos,
            packageName, betaVersionInfoList));
        return dependencyPackageInfos;
    }

    public static void postInstalledErrorReport(int errorCode, String errorMsg) {
        ThreadPoolManager.getInstance().execute(() -> reportInstalledErrorGroups(errorCode, errorMsg));
    }

    public static void postMainPackageError(int errorCode, String errorMsg, String mainPackageName) {
        ThreadPoolManager.getInstance().execute(() -> reportMainPackageError(errorCode, errorMsg, mainPackageName));
    }

    public static void postErrorForPackages(int errorCode, String errorMsg, List<String> mainPackageNames) {
        ThreadPoolManager.getInstance().execute(() -> reportErrorForPackages(mainPackageNames, errorCode, errorMsg));
    }

    public static void postPmsError(int errorCode, String errorMsg, DependencyInfoQuery params, String oucVersionCode) {
        ThreadPoolManager.getInstance().execute(() -> reportPmsError(errorCode, errorMsg, params, oucVersionCode));
    }

    public static void sendSearchErrorMonitor(List<CharacterQuery> characterDependencyParams,
                                              int searchType, int status) {
        // Checked before scheduling, so a null or empty list logs an error and nothing is queued.
        if (!SystemInfoUtils.isListNotEmpty(characterDependencyParams)) {
            LogUtil.logError("Character_OUC", "sendSearchErrorMonitor searchParams is null");
            return;
        }
        ThreadPoolManager.getInstance().execute(() -> reportSearchErrorMonitor(searchType, status, characterDependencyParams));
    }

    private static LinkedHashMap<String, String> buildReportMapForPackage(String mainPackageName) {
        // An empty or null name reads every stored record; otherwise only that main package's
        // records are read. installType and mainPackageTargetVersionCode are derived from the same
        // list, so all three fields describe the same records.
        LinkedHashMap<String, String> map = buildBaseReportMap(mainPackageName);
        List<DownloadTask> downloadTaskList;
        if (TextUtils.isEmpty(mainPackageName)) {
            downloadTaskList = DependencyInfoDao.getAllResVersions();
        } else {
            downloadTaskList = DependencyInfoDao.queryResVersionByMainPackage(mainPackageName);
        }
        map.put("dependencyPackageInfo", JsonUtils.toJson(
            convertDependencyList(downloadTaskList, CharacterReporter::buildCharacterDependencyInfo)));
        map.put("installType", String.valueOf(DependencyInfoDao.getMainPackageInstallType(downloadTaskList)));
        map.put("mainPackageTargetVersionCode", DependencyInfoDao.getMainPackageVersionCode(downloadTaskList));
        return map;
    }


    private static LinkedHashMap<String, String> buildBaseReportMap(String mainPackageName) {
        // LinkedHashMap keeps insertion order, so the fields appear in the order they are put
        // here, followed by whatever the caller adds.
        LinkedHashMap<String, String> stringMap = new LinkedHashMap<>();
        stringMap.put("deviceId", DeviceInfoUtils.getDeviceIdentifier());
        stringMap.put("mainPackageName", mainPackageName);
        stringMap.put("mainPackageVersionCode", String.valueOf(SystemInfoUtils.getAppVersionCode(mainPackageName)));
        stringMap.put("happenTime", SystemInfoUtils.getCurrentTimeString());
        // vendorCountry falls back to an empty string when no custom key is present.
        stringMap.put("vendorCountry", DeviceInfoUtils.getCustomKeyOptional().orElse(""));
        stringMap.put("oucVersionCode", DeviceInfoUtils.getOucAppVersion());
        stringMap.put("kitVersionCode", DorreNoManager.getInstance().getKitVersion(mainPackageName));
        stringMap.put("magicOS", DeviceInfoUtils.getFirmwareVersion2());
        stringMap.put("devModel", DeviceInfoUtils.getDeviceName());
        stringMap.put("isCharge", String.valueOf(BatteryUtils.isDeviceInCharge()));
        // Called after the charging state is read and immediately before the battery level is read
        // through UpdateServiceHelper.
        BatteryUtils.initBatteryForFirstTime();
        stringMap.put("powerLevel", String.valueOf(UpdateServiceHelper.getUpdateState().getBatteryLevel()));
        // isScreenOn is reported as the negation of isScreenOff.
        stringMap.put("isScreenOn", String.valueOf(!SystemInfoUtils.isScreenOff()));
        stringMap.put("temperature",
            String.valueOf(BatteryUtils.queryThermalInfo(UpdateServiceHelper.getApplication(), 22)));
        return stringMap;
    }

    private static CharacterQuery keepSearchParam(CharacterQuery currentParam) {
        // Value mapper for the toMap in reportSearch: the query itself becomes the map value.
        return currentParam;
    }

    private static CharacterQuery keepFirstSearchParam(CharacterQuery firstParam, CharacterQuery ignored) {
        // Merge function for that toMap: when two queries share a main package name, the earlier
        // one is kept and the later one is dropped.
        return firstParam;
    }

    private static ArrayList valuesToList(Map<String, CharacterQuery> paramsMap) {
        // Finisher that turns the deduplicated map back into a list; its order follows the map's
        // iteration order, not the input order.
        return new ArrayList(paramsMap.values());
    }

    private static void reportSearch(List<CharacterQuery> characterDependencyParams, int updateType,
                                     int status, String status2) {
        // One query is kept per main package name; for example, queries for A, B and A produce two
        // reports, one for the first A and one for B. Each report then re-reads that package's
        // stored dependency records rather than using the query's own fields.
        List<CharacterQuery> filterParams = characterDependencyParams.stream()
            .collect(Collectors.collectingAndThen(Collectors.toMap(
                CharacterQuery::getMainPackageName, CharacterReporter::keepSearchParam,
                CharacterReporter::keepFirstSearchParam),
                CharacterReporter::valuesToList));
        LogUtil.logDebug("Character_OUC",
            "doSearchReport: filterParams = " + JsonUtils.toJson(filterParams));
        for (CharacterQuery characterDependencyParam : filterParams) {
            LinkedHashMap<String, String> stringMap = buildReportMapForPackage(characterDependencyParam.getMainPackageName());
            stringMap.put("triggerMode", String.valueOf(updateType));
            stringMap.put("status", String.valueOf(status));
            stringMap.put("msg", status2);
            StatusReportManager.getInstance().doReport("characterEvent", "updatefinish", stringMap);
        }
    }

    private static void reportEvent(String mainPackageName, String names) {
        LinkedHashMap<String, String> stringMap = buildReportMapForPackage(mainPackageName);
        // names is used as the event id as given, so the caller chooses which event is sent.
        StatusReportManager.getInstance().doReport("characterEvent", names, stringMap);
    }

    private static void reportScheduleJob(int triggerMode, int triggerReason) {
        // The empty name makes the report include the dependency records of every main package.
        LinkedHashMap<String, String> stringMap = buildReportMapForPackage("");
        stringMap.put("triggerMode", String.valueOf(triggerMode));
        stringMap.put("triggerReason", String.valueOf(triggerReason));
        StatusReportManager.getInstance().doReport("characterEvent", "scheduleJob", stringMap);
    }

    private static void reportStartJob(int triggerMode, int triggerReason, boolean isNightUpdate, long issNightUpdate) {
        LinkedHashMap<String, String> stringMap = buildReportMapForPackage("");
        stringMap.put("triggerMode", String.valueOf(triggerMode));
        stringMap.put("triggerReason", String.valueOf(triggerReason));
        stringMap.put("isNight", String.valueOf(isNightUpdate));
        // Only a positive timestamp is formatted through Date.toString(); zero leaves
        // lastNightDownloadTime absent.
        if (issNightUpdate > 0) {
            stringMap.put("lastNightDownloadTime", new Date(issNightUpdate).toString());
        }
        StatusReportManager.getInstance().doReport("characterEvent", "startJob", stringMap);
    }

    private static void reportDownload(UpdateInfo params, int status, String type) {
        // params must be non-null; its title is used as the main package name, and its priority
        // becomes the trigger mode below.
        LinkedHashMap<String, String> stringMap = buildReportMapForPackage(params.getTitle());
        stringMap.put("triggerMode", String.valueOf(params.getPriority()));
        stringMap.put("status", String.valueOf(status));
        stringMap.put("msg", type);
        StatusReportManager.getInstance().doReport("characterEvent", "download", stringMap);
    }

    private static void reportInstall(UpdateInfo params, int status, String type) {
        LinkedHashMap<String, String> stringMap = buildReportMapForPackage(params.getTitle());
        stringMap.put("triggerMode", String.valueOf(params.getPriority()));
        stringMap.put("status", String.valueOf(status));
        stringMap.put("msg", type);
        StatusReportManager.getInstance().doReport("characterEvent", "install", stringMap);
    }


    private static void reportBlockUpdate(DependencyInfoQuery params, String oucVersionCode) {
        // The dependency info comes from the query's own dependencyInfos rather than the database,
        // installType comes from its installationType, and blockTime carries its timeout value.
        String mainPackageName = params.packageName;
        long blockTime = params.timeout;
        LinkedHashMap<String, String> stringMap = buildBaseReportMap(mainPackageName);
        stringMap.put("blockTime", String.valueOf(blockTime));
        List<DependencyPackageInfo> dependencyPackageInfoList = convertDependencyList(params.dependencyInfos,
            CharacterReporter::buildInstalledDependencyInfo);
        stringMap.put("dependencyPackageInfo", JsonUtils.toJson(dependencyPackageInfoList));
        stringMap.put("installType", String.valueOf(params.installationType));
        stringMap.put("mainPackageTargetVersionCode", oucVersionCode);
        StatusReportManager.getInstance().doReport("characterEvent", "blockupdate", stringMap);
    }

    private static void reportUpdateFinish(DependencyInfoQuery params, int updateType, int status,
                                           String oucVersionCode, String status2) {
        // Builds the same query-based fields as reportBlockUpdate, adds trigger mode, status and
        // msg, and sends the result as "updatefinish".
        String mainPackageName = params.packageName;
        LinkedHashMap<String, String> stringMap = buildBaseReportMap(mainPackageName);
        stringMap.put("triggerMode", String.valueOf(updateType));
        stringMap.put("status", String.valueOf(status));
        List<DependencyPackageInfo> dependencyPackageInfoList =
            convertDependencyList(params.dependencyInfos, CharacterReporter::buildInstalledDependencyInfo);
        stringMap.put("dependencyPackageInfo", JsonUtils.toJson(dependencyPackageInfoList));
        stringMap.put("installType", String.valueOf(params.installationType));
        stringMap.put("mainPackageTargetVersionCode", oucVersionCode);
        stringMap.put("msg", status2);
        StatusReportManager.getInstance().doReport("characterEvent", "updatefinish", stringMap);
    }

    private static void reportUpdateFinishStatusAsync(int updateType, String mainPackageName, int status, String resultMessage) {
        // Pool-thread entry point that delegates to the synchronous reportUpdateFinishStatus.
        reportUpdateFinishStatus(updateType, mainPackageName, status, resultMessage);
    }

    private static void reportUpdateFinishForPackageList(List<String> mainPackageNames, int updateType, int status, String resultMessage) {
        // Sends one updatefinish event per name, each with its own dependency lookup; a name
        // listed twice produces two events.
        for (String mainPackageName : mainPackageNames) {
            reportUpdateFinishStatus(updateType, mainPackageName, status, resultMessage);
        }
    }

    private static void addInstalledDependencyInfo(List<DependencyPackageInfo> dependencyPackageInfos, String packageName,
                                                   List<BetaVersionInfo> betaVersionInfoList) {
        // Empty groups add nothing, so the result can hold fewer entries than there are keys.
        if (SystemInfoUtils.isListNotEmpty(betaVersionInfoList)) {
            dependencyPackageInfos.add(buildNewVersionDependencyInfo(betaVersionInfoList.get(0)));
        }
    }

    private static void reportInstalledErrorGroups(int errorCode, String errorMsg) {
        // Reports every stored record, grouped by file path. Each group's key is passed to the
        // ErrorReporter as the main package name, and one ErrorReporter with one error info is
        // reused for all groups.
        List<DownloadTask> downloadTaskList = DependencyInfoDao.getAllResVersions();
        Map<String, List<DownloadTask>> installedDownloadTasksMap = downloadTaskList.stream()
            .collect(Collectors.groupingBy(DownloadTask::getFilePath));
        CharacterErrorInfo characterErrorInfo = new CharacterErrorInfo();
        characterErrorInfo.setErrorCode(errorCode);
        characterErrorInfo.setErrorMsg(errorMsg);
        ErrorReporter characterErrorMonitor = new ErrorReporter(characterErrorInfo);
        for (Map.Entry<String, List<DownloadTask>> installedDownloadTasksEntry :
                installedDownloadTasksMap.entrySet()) {
            characterErrorMonitor.sendDependencyErrorEvent(installedDownloadTasksEntry.getKey(),
                installedDownloadTasksEntry.getValue());
        }
    }

    private static void reportMainPackageError(int errorCode, String errorMsg, String mainPackageName) {
        // Sends one error event; the ErrorReporter looks up the dependency records for
        // mainPackageName itself.
        CharacterErrorInfo characterErrorInfo = new CharacterErrorInfo();
        characterErrorInfo.setErrorCode(errorCode);
        characterErrorInfo.setErrorMsg(errorMsg);
        characterErrorInfo.setMainPackageName(mainPackageName);
        ErrorReporter characterErrorMonitor = new ErrorReporter(characterErrorInfo);
        characterErrorMonitor.sendErrorEvent();
    }

    private static void reportErrorForPackages(List<String> mainPackageNames, int errorCode, String errorMsg) {
        for (String mainPackageName : mainPackageNames) {
            // A fresh CharacterErrorInfo is built for each name, so each event carries its own
            // main package.
            CharacterErrorInfo characterErrorInfo = new CharacterErrorInfo();
            characterErrorInfo.setErrorCode(errorCode);
            characterErrorInfo.setErrorMsg(errorMsg);
            characterErrorInfo.setMainPackageName(mainPackageName);
            ErrorReporter characterErrorMonitor = new ErrorReporter(characterErrorInfo);
            characterErrorMonitor.sendErrorEvent();
        }
    }

    private static void reportPmsError(int errorCode, String errorMsg, DependencyInfoQuery params, String oucVersionCode) {
        // No main package is set on the error info; sendPmsErrorEvent takes the package name from
        // params.
        CharacterErrorInfo characterErrorInfo = new CharacterErrorInfo();
        characterErrorInfo.setErrorCode(errorCode);
        characterErrorInfo.setErrorMsg(errorMsg);
        ErrorReporter characterErrorMonitor = new ErrorReporter(characterErrorInfo);
        characterErrorMonitor.sendPmsErrorEvent(params, oucVersionCode);
    }

    private static boolean isOtaSource(CharacterQuery query) {
        // A substring test on the source server, so any server string containing "ota" matches;
        // getSourceServer must be non-null.
        return query.getSourceServer().contains("ota");
    }

    private static boolean isMarketSource(CharacterQuery query) {
        // A query matches if its source contains either "appmarket" or "appupdater".
        return query.getSourceServer().contains("appmarket")
            || query.getSourceServer().contains("appupdater");
    }

    private static boolean isOtaFileListSource(CharacterQuery query) {
        // The same substring test as isOtaSource, used to select queries for file-list search
        // errors.
        return query.getSourceServer().contains("ota");
    }

    private static void reportSearchErrorMonitor(int searchType, int status, List<CharacterQuery> characterDependencyParams) {
        // Maps searchType to an error code, a message prefixed with status, and a subset of
        // queries: 3 keeps ota sources, 4 keeps market sources, 2 keeps ota file-list sources, and
        // 5 and 6 keep all. For example, searchType 6 with status 408 gives code 14015 and the
        // message "408|search timeout|".
        int errorCode;
        String errorMsg;
        List<CharacterQuery> reportList = new ArrayList<>();
        switch (searchType) {
            case 3:
                errorCode = 14012;
                errorMsg = status + "|ota search response error|";
                reportList = characterDependencyParams.stream()
                    .filter(characterDependencyParam -> isOtaSource(characterDependencyParam))
                    .collect(Collectors.toList());
                break;
            case 4:
                errorCode = 14013;
                errorMsg = status + "|market search response error|";
                reportList = characterDependencyParams.stream()
                    .filter(characterDependencyParam -> isMarketSource(characterDependencyParam))
                    .collect(Collectors.toList());
                break;
            case 2:
                errorCode = 14014;
                errorMsg = status + "|search fileList error|";
                reportList = characterDependencyParams.stream()
                    .filter(characterDependencyParam -> isOtaFileListSource(characterDependencyParam))
                    .collect(Collectors.toList());
                break;
            case 5:
                errorMsg = status + "|search result incomplete|";
                errorCode = 14016;
                // 结果不完整与超时上报全部参数
                reportList = characterDependencyParams;
                break;
            case 6:
                errorCode = 14015;
                errorMsg = status + "|search timeout|";
                reportList = characterDependencyParams;
                break;
            default:
                // Any other searchType leaves reportList as the initial empty list, so the check
                // below returns before anything is sent and code -1 is never reported.
                errorCode = -1;
                errorMsg = "";
                break;
        }
        // This also stops the report when no query passed the filter, for example searchType 3
        // with only market queries.
        if (!SystemInfoUtils.isListNotEmpty(reportList)) {
            LogUtil.logError("Character_OUC", "sendSearchErrorMonitor: reportParams is null");
            return;
        }
        // One event is sent per main package, carrying all of that package's matching queries;
        // unlike reportSearch, no duplicates are dropped here.
        Map<String, List<CharacterQuery>> paramsMap = reportList.stream()
            .collect(Collectors.groupingBy(CharacterQuery::getMainPackageName));
        CharacterErrorInfo characterErrorInfo = new CharacterErrorInfo();
        characterErrorInfo.setErrorCode(errorCode);
        characterErrorInfo.setErrorMsg(errorMsg);
        ErrorReporter characterErrorMonitor = new ErrorReporter(characterErrorInfo);
        for (Map.Entry<String, List<CharacterQuery>> paramsEntry : paramsMap.entrySet()) {
            characterErrorMonitor.sendSearchParamsErrorEvent(paramsEntry.getKey(), paramsEntry.getValue());
        }
    }

    public static <T> List<DependencyPackageInfo> convertDependencyList(List<T> sourceList,
                                                                        Function<T, DependencyPackageInfo> mapper) {
        // Always returns a new list, empty when sourceList is null or empty. Null elements are
        // still passed to mapper, and each build* mapper in this class turns null into an empty
        // DependencyPackageInfo. 32 is only the initial capacity.
        List<DependencyPackageInfo> dependencyPackageInfos = new ArrayList<>(32);
        if (SystemInfoUtils.isListNotEmpty(sourceList)) {
            for (T source : sourceList) {
                dependencyPackageInfos.add(mapper.apply(source));
            }
        } else {
            LogUtil.logWarn("Character_OUC", "convertDependencyList: list is null");
        }
        return dependencyPackageInfos;
    }

    public static DependencyPackageInfo buildSearchDependencyInfo(CharacterQuery searchDependencyParams) {
        // Null input yields an empty object rather than null, so the output list has one entry per
        // input element. versionCode here is the query's minimum version code.
        DependencyPackageInfo dependencyPackageInfo = new DependencyPackageInfo();
        if (searchDependencyParams == null) {
            LogUtil.logWarn("Character_OUC", "buildReportDependencyInfo searchParams is null");
            return dependencyPackageInfo;
        }
        dependencyPackageInfo.setRequired(searchDependencyParams.isRequired());
        dependencyPackageInfo.setPackageName(searchDependencyParams.getPackageName());
        dependencyPackageInfo.setSource(searchDependencyParams.getSourceServer());
        dependencyPackageInfo.setVersionCode(searchDependencyParams.getMinVersionCode());
        dependencyPackageInfo.setType(searchDependencyParams.getPackageType());
        dependencyPackageInfo.setPluginName(searchDependencyParams.getPluginName());
        return dependencyPackageInfo;
    }

    public static DependencyPackageInfo buildCharacterDependencyInfo(DownloadTask characterDependencyInfo) {
        // As with the other builders, null input yields an empty object rather than null.
        DependencyPackageInfo dependencyPackageInfo = new DependencyPackageInfo();
        if (characterDependencyInfo == null) {
            LogUtil.logWarn("Character_OUC", "buildReportDependencyInfo characterDependencyInfo is null");
            return dependencyPackageInfo;
        }
        dependencyPackageInfo.setRequired(characterDependencyInfo.isPaused()); //字段：required
        dependencyPackageInfo.setPackageName(characterDependencyInfo.getMd5()); //字段：packageName
        dependencyPackageInfo.setSource(characterDependencyInfo.getVersionName()); //字段：source
        dependencyPackageInfo.setVersionCode(characterDependencyInfo.getFileSize()); //字段：versionCode
        dependencyPackageInfo.setType(characterDependencyInfo.getUrl()); //字段：type
        dependencyPackageInfo.setSize(characterDependencyInfo.getDownloadedSize()); //字段：size
        dependencyPackageInfo.setPluginName(characterDependencyInfo.getSignature()); //字段：pluginName
        return dependencyPackageInfo;
    }

    public static DependencyPackageInfo buildNewVersionDependencyInfo(BetaVersionInfo newVersionCharacter) {
        // Null input yields an empty object. Besides buildCharacterDependencyInfo, this is the
        // only builder that sets size.
        DependencyPackageInfo dependencyPackageInfo = new DependencyPackageInfo();
        if (newVersionCharacter == null) {
            LogUtil.logWarn("Character_OUC", "buildReportDependencyInfo newVersionCharacter is null");
            return dependencyPackageInfo;
        }
        dependencyPackageInfo.setPackageName(newVersionCharacter.getPackageName()); //字段：packageName
        dependencyPackageInfo.setSource(newVersionCharacter.getVersionName()); //字段：source
        dependencyPackageInfo.setVersionCode(newVersionCharacter.getCheckTime()); //字段：versionCode
        dependencyPackageInfo.setType(newVersionCharacter.getReleaseNote()); //字段：type
        dependencyPackageInfo.setSize(newVersionCharacter.getByteSize()); //字段：size
        dependencyPackageInfo.setPluginName(newVersionCharacter.getPluginName()); //字段：pluginName
        dependencyPackageInfo.setRequired(newVersionCharacter.isBeta()); //字段：required
        return dependencyPackageInfo;
    }

    public static DependencyPackageInfo buildInstalledDependencyInfo(DependencyInfo updateDependencyInfo) {
        // Reads the public fields of DependencyInfo directly; size is never set, so that field
        // keeps whatever default DependencyPackageInfo has.
        DependencyPackageInfo dependencyPackageInfo = new DependencyPackageInfo();
        if (updateDependencyInfo == null) {
            LogUtil.logWarn("Character_OUC", "buildReportDependencyInfo dependencyInfo is null");
            return dependencyPackageInfo;
        }
        dependencyPackageInfo.setRequired(updateDependencyInfo.required); //字段：required
        dependencyPackageInfo.setPackageName(updateDependencyInfo.packageName); //字段：packageName
        dependencyPackageInfo.setSource(updateDependencyInfo.sourceServer); //字段：source
        dependencyPackageInfo.setVersionCode(updateDependencyInfo.minVersionCode); //字段：versionCode
        dependencyPackageInfo.setType(updateDependencyInfo.packageType); //字段：type
        dependencyPackageInfo.setPluginName(updateDependencyInfo.pluginName); //字段：pluginName
        return dependencyPackageInfo;
    }
}
