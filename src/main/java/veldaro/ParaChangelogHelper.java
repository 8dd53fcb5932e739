/*
 * Fetches, stores, hands over and displays changelogs for ParaComponent updates. queryChangelogs
 * turns each component into a Request carrying version ID, changelog URL, beta flag, language,
 * headers and, when BL info exists, a JSON body. It passes these to ChangelogFetcher with saving
 * enabled. Local files named after each version ID plus ".xml" are then staged and handed to
 * UpdateCenterUtils.saveParaChangeLog by saveChangelogsAsync, read by loadChangelog, or deleted by
 * clearChangelogs. loadChangelogFromDir reads a changelog already installed under a cfgDir, and
 * showFeatureModules renders a parsed section into a ParaVersionItem.
 */
package veldaro;

import android.text.TextUtils;

import ouc.update.UpdateServiceHelper;

import app.update.blverify.BlVerifyInfo;

import com.hihonor.android.tallavex.para.ParaComponent;
import com.hihonor.android.tallavex.para.register.ParaRegisterManager;
import com.hihonor.android.tallavex.para.ui.versionlist.ParaVersionItem;
import com.hihonor.android.os.FileUtilsEx;
import com.hihonor.basemodule.changelog.ChangeLogDetail;
import com.hihonor.basemodule.changelog.Feature;
import com.hihonor.basemodule.changelog.FeatureChangeLogParser;
import com.hihonor.basemodule.changelog.FeatureModule;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.UpdateCenterUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.tallavex.bl.utils.OucBlUtility;
import com.hihonor.searchmodule.changelog.ChangelogFetcher;
import com.hihonor.searchmodule.changelog.Request;

import app.header.HeaderUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.json.JSONObject;

public class ParaChangelogHelper {
    /**
     * Staging location for the copy handed to UpdateCenterUtils; it is removed before and after
     * each hand-over.
     */
    private static final String UPDATE_CHANGELOG_DIR = "/data/update/TallaVex/UPDATE_COTA_PARA";
    private static final String CHANGELOG_FILE_NAME = "changelog.xml";

    /**
     * Builds one Request per element in list order. Null elements are not filtered here, unlike in
     * the save and clear paths.
     */
    private static List<Request> buildRequests(List<ParaComponent> components) {
        List<Request> requests = new ArrayList<>();
        components.forEach(component -> buildRequest(requests, component));
        return requests;
    }

    private static void buildRequest(List<Request> requests, ParaComponent component) {
        Request request = new Request();
        request.setVersinId(component.getVersionId());
        request.setChangelogUrl(component.getChangelogUrl());

        BlVerifyInfo blVerifyInfo = component.getBlAdditionalInfo();

        // 填充Beta标识
        boolean isBetaRelease = blVerifyInfo != null && OucBlUtility.isBetaVersion(blVerifyInfo.getVersion());
        request.setBetaRelease(isBetaRelease);

        // 填充Language
        request.setLanguage(SystemInfoUtils.chooseLanguage());

        // 填充header 头
        Map<String, String> header = HeaderUtils.buildHeadersIfEnabled(request.isBetaRelease());

        // A body is built only from existing BL info. If the info is missing or the builder
        // returns null, the request carries no body.
        JSONObject requestBodyInfo = Optional.ofNullable(blVerifyInfo)
            .map(info -> OucBlUtility.buildBetaRequestBody(info.getVersionInfo(), component.getVersionId()))
            .orElse(null);
        if (requestBodyInfo != null) {
            request.setRequestBody(requestBodyInfo.toString());
        }

        // The header map is sent as the string of a JSON object.
        request.setRequestHeader(new JSONObject(header).toString());
        request.setSaveChangeLog(true);
        requests.add(request);
    }

    /**
     * Deletes the saved file named after the version ID from the vendor app files directory. A
     * missing file is not an error, and an IOException is only logged.
     */
    private static void deleteChangelog(ParaComponent component) {
        try {
            Files.deleteIfExists(
                Paths.get(VendorFileUtils.getAppFilesDirPath(), component.getVersionId() + ".xml"));
        } catch (IOException e) {
            LogUtil.logInfo("HnUpdateService", "clearChangelog" + e.getMessage());
        }
    }

    /**
     * 删除本地保存的changelog
     */
    public static void clearChangelogs(List<ParaComponent> components) {
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return;
        }
        // Runs on a parallel stream, so the deletion order is not defined; null entries are
        // skipped.
        components.parallelStream().filter(Objects::nonNull).forEach(ParaChangelogHelper::deleteChangelog);
    }

    /**
     * Passes the given string to FeatureChangeLogParser and returns its optional section.
     * loadChangelogFromDir supplies the value read from the installed file.
     */
    private static Optional<ChangeLogDetail.Section> readChangelog(String filePath) {
        return FeatureChangeLogParser.getFeatureChangeLogOptional(
            UpdateServiceHelper.getApplication(), filePath);
    }

    /**
     * 根据指定的key将本地changelog更新到升级包中
     *
     * @param component ParaComponent实例
     */
    private static void saveChangelogToPackage(ParaComponent component) {
        Path originalPath =
            Paths.get(VendorFileUtils.getAppFilesDirPath(), component.getVersionId() + ".xml");
        Path targetPath = Paths.get(UPDATE_CHANGELOG_DIR, CHANGELOG_FILE_NAME);
        try {
            // Any leftover staging file is removed first, because Files.copy without options
            // throws when the target already exists.
            Files.deleteIfExists(targetPath);
            Files.copy(originalPath, targetPath);
            // 查找注册的key
            String cfgDir = ParaRegisterManager.getInstance().getRegisterInfo(component.getItemId()).getCfgDir();
            FileUtilsEx.setPermissions(targetPath.toString(), 493, -1, -1);
            // The result code is only logged, and the staging file is deleted afterwards whatever
            // the code says.
            int result = UpdateCenterUtils.saveParaChangeLog(targetPath.toString(), cfgDir);
            LogUtil.logInfo("PARA_OUC",
                "saveChangeLogToParaPackage cfgDir:" + cfgDir + ",targetPath:" + targetPath
                    + ",result:" + result);
            Files.deleteIfExists(targetPath);
        } catch (IOException e) {
            // A missing saved changelog makes Files.copy throw, so that component is skipped with
            // only a log entry.
            LogUtil.logInfo("HnUpdateService", "saveChangeLogToParaPackage" + e.getMessage());
        }
    }

    /**
     * Runs one component after another on the calling thread and skips nulls. Parallel runs would
     * overwrite each other's single staging file.
     */
    private static void saveAllChangelogs(List<ParaComponent> components) {
        components.stream().filter(Objects::nonNull).forEach(ParaChangelogHelper::saveChangelogToPackage);
    }

    /**
     * 获取系统升级日志数据
     *
     * @param components list of ParaComponent
     * @return List of ChangeLogDetail
     */
    public static List<ChangeLogDetail> queryChangelogs(List<ParaComponent> components) {
        // Returns this empty list for null or empty input or when no request was built; otherwise
        // it returns the fetcher's list.
        List<ChangeLogDetail> changeLogDetails = new ArrayList<>();
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return changeLogDetails;
        }

        List<Request> requests = buildRequests(components);
        if (!SystemInfoUtils.isListNotEmpty(requests)) {
            return changeLogDetails;
        }
        return ChangelogFetcher.parseChangelogs(requests);
    }

    /**
     * 从本地中读取xml文件，格式化输出ChangeLog
     *
     * @param component ParaComponent to query
     * @return ChangeLog detail
     */
    public static Optional<ChangeLogDetail.Section> loadChangelog(ParaComponent component) {
        if (component == null) {
            return Optional.empty();
        }

        // Uses the application's own files directory both to check that the file exists and to
        // open it.
        File file =
            new File(UpdateServiceHelper.getApplication().getFilesDir(), component.getVersionId()
                + ".xml");
        if (file.exists()) {
            Optional<InputStream> inputStream =
                FeatureChangeLogParser.fileOpenOptional(UpdateServiceHelper.getApplication(),
                    component.getVersionId() + ".xml");
            if (inputStream.isPresent()) {
                // A null language match gives an empty Optional.
                return Optional.ofNullable(FeatureChangeLogParser.matchLanguage("",
                    FeatureChangeLogParser.parseChangeLog(inputStream.orElse(null))));
            }
        }
        return Optional.empty();
    }

    /**
     * Example: cfgDir "abc" reads /data/cota/para/abc/changelog.xml. A null or empty cfgDir
     * returns empty without touching the file system.
     */
    public static Optional<ChangeLogDetail.Section> loadChangelogFromDir(String cfgDir) {
        Path changeLogPath;
        if (TextUtils.isEmpty(cfgDir)) {
            LogUtil.logError("PARA_OUC", "params error " + "cfgDir:" + cfgDir);
            return Optional.empty();
        }
        changeLogPath =
            Paths.get("/data/cota/para", cfgDir, "changelog.xml");
        LogUtil.logDebug("PARA_OUC", "changeLogPath:" + changeLogPath);

        return com.hihonor.basemodule.utils.VendorFileUtils.readFileContent(changeLogPath.toFile())
            .flatMap(ParaChangelogHelper::readChangelog);

    }

    /**
     * 保存changelog
     */
    public static void saveChangelogsAsync(List<ParaComponent> components) {
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return;
        }

        // The copy runs on the shared thread pool, so the caller returns before any file is
        // staged. The list is read later on that thread and should not be changed meanwhile.
        ThreadPoolManager.getInstance()
            .execute(() -> saveAllChangelogs(components));
    }

    /**
     * 根据语言显示版本信息
     */
    public static void showFeatureModules(ParaVersionItem paraVersionItem,
        ChangeLogDetail.Section changeLogDetail) {
        // The item stays unchanged when the section or its module list is null or empty.
        if (changeLogDetail == null) {
            LogUtil.logInfo("PARA_OUC", "language is null ");
            return;
        }

        List<FeatureModule> tmpFeatureList = changeLogDetail.getModules();

        if (tmpFeatureList == null || tmpFeatureList.isEmpty()) {
            LogUtil.logInfo("PARA_OUC", "tmpFeatureList is null ");
            return;
        }

        int size = tmpFeatureList.size();
        // Each non-null module is applied in turn: the first qualifying module gives the title and
        // text, and each later one adds its name and text below.
        for (int i = 0; i < size; i++) {
            FeatureModule featureModule = tmpFeatureList.get(i);
            if (featureModule != null) {
                appendFeatureModule(featureModule, paraVersionItem);
            }
        }
    }

    /**
     * A module adds nothing when the item is null, its type is "end" or its name is empty.
     * Otherwise its feature contents are joined with no separator.
     */
    private static void appendFeatureModule(FeatureModule featureModuleList,
        ParaVersionItem paraVersionItem) {
        if (paraVersionItem == null) {
            return;
        }
        String type = featureModuleList.getFeatureModuleType();

        if ("end".equals(type)) {
            return;
        }

        String moduleName = featureModuleList.getModule();
        if (!TextUtils.isEmpty(moduleName)) {
            LogUtil.logDebug("PARA_OUC", "feature module is not empty :" + moduleName + " type= "
                + type);
        }
        if (TextUtils.isEmpty(moduleName)) {
            return;
        }
        List<Feature> featureLists = featureModuleList.getFeatureList();
        StringBuffer stringBuffer = new StringBuffer(0);
        for (Feature featureList : featureLists) {
            if (featureList != null) {
                stringBuffer.append(featureList.getContent());
            }
        }
        String changelog = paraVersionItem.getChangelog();
        // A null changelog marks the first module, so an item that already has text gets no new
        // title. Example: module "A" with features "x" and "y" sets title "A" and changelog "xy".
        // A later module "B" with "z" gives "xy", a line separator, "B", a line separator, then
        // "z".
        if (changelog == null) {
            paraVersionItem.setTitle(moduleName);
            paraVersionItem.setChangelog(stringBuffer.toString());
        } else {
            paraVersionItem.setChangelog(changelog + System.lineSeparator() + moduleName
                + System.lineSeparator() + stringBuffer);
        }
    }
}
