/*
 * Gathers the helpers that drive plugin updates. It builds a PluginRule from installed app info,
 * checks Binder callers, verifies a downloaded package's SHA-256 against the sha config file in
 * its unzip directory, and estimates the storage an update needs. It also keeps NewVersionPlugin
 * objects and their PluginRecordDao rows in step. Each batch helper changes a field on every
 * object, collects the versionIds, and then issues one DAO update or delete keyed by those ids.
 * The two flag fields are read by reflection when the class loads and are shared by the flag tests
 * and clearFlags. canInstall can trigger cleanPackageAndDb, which deletes files before deleting
 * the rows.
 */
package com.hihonor.pluginupdateservice.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Binder;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.update.model.UpdatePackage;

import com.hihonor.android.app.pluginmanager.UpdatablePlugin;
import com.hihonor.basedata.bl.NewVersionPlugin;
import com.hihonor.basedata.bl.request.plugin.PluginInfo;
import com.hihonor.basedata.bl.request.plugin.PluginRule;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.constant.PluginConstants;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.threadpool.ThreadPoolManager;
import com.hihonor.basemodule.utils.EncryptUtils;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.PluginUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.basemodule.utils.JsonUtils;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.pluginupdateservice.bean.PluginPlmsReportBean;
import com.hihonor.pluginupdateservice.bean.PluginUpdateParams;
import com.hihonor.pluginupdateservice.db.PluginRecordDao;
import com.hihonor.pluginupdateservice.report.PluginUpdateReporter;

import ouc.update.UpdateServiceHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import diff.DiffRestore;

/**
 * 插件工具类
 *
 */
public class PluginUpdateUtils2 {

    /**
     * Prefix passed to getLongConfigValue when estimating the install size from an existing stored
     * config.
     */
    private static final String packagePathPrefix = "package/";

    /**
     * 仅下载标志
     */
    public static final int flagDownloadOnly = getFlagByReflection("FLAG_DOWNLOAD_ONLY");

    /**
     * 仅安装标志
     */
    public static final int flagInstallOnly = getFlagByReflection("FLAG_INSTALL_ONLY");

    /**
     * Static members only, so instances cannot be created.
     */
    private PluginUpdateUtils2(){}

    /**
     * 获取指定应用的插件规则信息
     *
     * @param pkgName pkgName
     * @param hasApk hasApk
     * @return PluginRule
     */
    public static Optional<PluginRule> getPluginRule(String pkgName, boolean hasApk) {
        // The rule is built from the PackageManager's view of the installed package, so an
        // uninstalled package gives an empty Optional through the NameNotFoundException branch
        // rather than a rule.
        PackageManager packageManager = UpdateServiceHelper.getApplication().getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            if (applicationInfo == null) {
                LogUtil.logWarn("Plugin_OUC", "getPluginAppInfo info null or split empty");
                return Optional.empty();
            }
            PluginRule pluginRule = new PluginRule();
            pluginRule.setPackageName(pkgName);
            // Version properties are read through PluginUtils and turned into strings for the
            // rule. For example, a long version code of 1200 is sent as "1200".
            String longVersionCode = String.valueOf(PluginUtils.getLongAppProperty(applicationInfo, "longVersionCode"));
            pluginRule.setBaseVersionCode(longVersionCode);
            String baseCompatVersion = String.valueOf(PluginUtils.getIntAppProperty(applicationInfo, "baseCompatVersion"));
            pluginRule.setPluginCompatibilityVersion(baseCompatVersion);
            String basePluginSdkVersion = String.valueOf(PluginUtils.getIntAppProperty(applicationInfo, "basePluginSdkVersion"));
            pluginRule.setPluginSdkVersion(basePluginSdkVersion);

            // The plugin list either describes the base apk alone or the split apks, depending on
            // hasApk; an empty list still yields a present rule.
            List<PluginInfo> pluginInfos = buildPluginInfos(applicationInfo, pkgName, hasApk);
            pluginRule.setPluginInfos(pluginInfos);
            return Optional.of(pluginRule);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError("Plugin_OUC", "getPluginAppInfo Exception" + e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Builds the per-plugin entries of a rule. Each entry carries a name, a version code string,
     * and the update action PluginUtils picks from the failed-install records.
     */
    private static List<PluginInfo> buildPluginInfos(ApplicationInfo applicationInfo, String pkgName, boolean hasApk) {
        List<PluginInfo> pluginInfos = new ArrayList<>();
        // In apk mode exactly one entry named "baseapk" is returned, carrying the app's long
        // version code. It is checked against the recent failed records, not the type-19 set used
        // for splits.
        if (hasApk) {
            PluginInfo pluginInfo = new PluginInfo();
            String baseApk = "baseapk";
            pluginInfo.setPluginName(baseApk);
            String longVersionCode = String.valueOf(PluginUtils.getLongAppProperty(applicationInfo, "longVersionCode"));
            pluginInfo.setPluginVersionCode(longVersionCode);

            List<InstallFailedRecordUtil.FailedMode> failedModes = InstallFailedRecordUtil.getRecentFailedModels();
            String updateAction = PluginUtils.getInstallMode(failedModes, pkgName, baseApk);
            pluginInfo.setUpdateAction(updateAction);
            pluginInfos.add(pluginInfo);
            return pluginInfos;
        }

        // Splits are listed only when splitNames is present and its length equals the split
        // version code array's length. Otherwise the list comes back empty.
        if (applicationInfo.splitNames != null) {
            int[] splitVersionCodes = PluginUtils.getIntArrayAppProperty(applicationInfo, "splitVersionCodes");
            if (applicationInfo.splitNames.length == splitVersionCodes.length) {
                int splitNamesLength = applicationInfo.splitNames.length;
                // One failed-record query is shared by every split in the loop instead of being
                // queried per split.
                List<InstallFailedRecordUtil.FailedMode> failedModes = InstallFailedRecordUtil.getFailedModelsType19();
                for (int i = 0; i < splitNamesLength; i++) {
                    PluginInfo pluginInfo = new PluginInfo();
                    String pluginName = applicationInfo.splitNames[i];
                    pluginInfo.setPluginName(pluginName);
                    // Names and codes are paired by index. For example, splitNames ["a","b"] with
                    // codes [3,5] produce the entries a/"3" and b/"5".
                    String pluginVersionCode = String.valueOf(splitVersionCodes[i]);
                    pluginInfo.setPluginVersionCode(pluginVersionCode);

                    String updateAction = PluginUtils.getInstallMode(failedModes, pkgName, pluginName);
                    pluginInfo.setUpdateAction(updateAction);
                    pluginInfos.add(pluginInfo);
                }
            }
        }
        return pluginInfos;

    }

    /**
     * 查询并上报各应用插件统计数据
     */
    public static void reportPluginCounts() {
        // The query and report run on the shared thread pool, so this method returns at once and
        // reports nothing back to its caller.
        Runnable reportPluginCountsTask = new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = UpdateServiceHelper.getApplication().getContentResolver();
                Uri uri = Uri.parse("content://com.hihonor.systemserver.pluginmanager.TallaVex");
                Cursor cursor = null;
                try {
                    // A null projection, selection and sort order ask the provider for all of its
                    // rows and columns.
                    cursor = resolver.query(uri, null, null, null, null);
                    if (cursor != null) {
                        List<PluginPlmsReportBean> reportBeanList = new ArrayList<>();
                        // On an empty cursor isAfterLast is true straight away, so the loop is
                        // skipped and an empty list is still reported.
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // Every row must expose packageName and count columns.
                            // getColumnIndexOrThrow throws IllegalArgumentException when one is
                            // missing.
                            String pkgName = cursor.getString(cursor.getColumnIndexOrThrow("packageName"));
                            int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                            LogUtil.logDebug("Plugin_OUC", "fetchData: pkgName=" + pkgName + " count="
                                + count);
                            reportBeanList.add(new PluginPlmsReportBean(pkgName, count));
                            cursor.moveToNext();
                        }
                        // All rows are reported in a single call after the cursor has been fully
                        // read.
                        PluginUpdateReporter.reportPlmsIntercept(reportBeanList);
                    } else {
                        LogUtil.logWarn("Plugin_OUC", "cursor is null");
                    }
                } catch (SecurityException e) {
                    LogUtil.logError("Plugin_OUC", "queryByCondition exception");
                } catch (SQLException e) {
                    LogUtil.logError("Plugin_OUC", "queryByCondition error");
                } finally {
                    LogUtil.logInfo("Plugin_OUC", "cursor close");
                    // Runs on success and on both caught failures. When query itself threw, the
                    // cursor handed over is still null.
                    SystemInfoUtils.closeCursor(cursor, "Plugin_OUC");
                }
            }
        };
        ThreadPoolManager.getInstance().execute(reportPluginCountsTask);
    }

    /**
     * 获取真实文件hash
     *
     * @param unzipPath unzipPath
     * @return Optional<String>
     */
    public static Optional<String> getRealHashFromUnzip(String unzipPath) {
        // Returns the hash stored in the unzip directory's filesha_restore.json; it does not hash
        // any file itself. Each missing or unparsable step ends in an empty Optional.
        String logTag = "Plugin_OUC";
        if (TextUtils.isEmpty(unzipPath)) {
            LogUtil.logWarn(logTag, "getRealHashFormUnzip unzipPath is empty");
            return Optional.empty();
        }

        File unzipFile = new File(unzipPath);
        if (!unzipFile.exists() || !unzipFile.isDirectory()) {
            LogUtil.logWarn(logTag, "getRealHashFormUnzip unzipPath not exist or is file");
            return Optional.empty();
        }

        File diffFile = new File(unzipPath, "filesha_restore.json");
        if (!diffFile.exists()) {
            LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip not fond filesha_restore.json");
            return Optional.empty();
        }
        // A read failure maps to null, which TextUtils.isEmpty treats like an empty file.
        String diffDetailInfo = VendorFileUtils.readFileContent(diffFile).orElse(null);
        if (TextUtils.isEmpty(diffDetailInfo)) {
            LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip diff file empty");
            return Optional.empty();
        }

        DiffRestore diffRestore = JsonUtils.fromJson(diffDetailInfo, DiffRestore.class);
        if (diffRestore == null) {
            LogUtil.logWarn("HnUpdateService", "getRealHashFormUnzip parse diff restore fail");
            return Optional.empty();
        }
        // Returns whichever value the allFiles map's iterator yields first, so with several
        // entries the result depends on the map's ordering. A null map or a null first value gives
        // an empty Optional.
        return Optional.ofNullable(diffRestore.getAllFiles()).map(Map::values).map(PluginUpdateUtils2::firstValue);
    }

    /**
     * 拼接前缀与序号
     *
     * @param sequence sequence
     * @return String
     */
    public static String makeNumberedName(int sequence) {
        // Appends the decimal sequence to the string from getOrCreateUuid. For example, an id of
        // "X" and sequence 3 give "X3".
        return SystemInfoUtils.getOrCreateUuid() + sequence;
    }

    /**
     * 获取当前更新处理方式
     *
     * @param modes modes
     * @param pkgName pkgName
     * @param name name
     * @return String
     */
    public static String chooseUpdateAction(List<InstallFailedRecordUtil.FailedMode> modes, String pkgName, String name) {
        // Null or empty records always mean "upgrade".
        if (!SystemInfoUtils.isListNotEmpty(modes)) {
            return "upgrade";
        }
        // "recovery" is chosen when any record's type equals pkgName and its branch equals name.
        // For example, records [(p, s1)] with p and s1 give recovery, while p and s2 give upgrade.
        boolean hasTarget = modes.stream().anyMatch(mod -> matchFailedMode(pkgName, name, mod));
        if (hasTarget) {
            return "recovery";
        }
        return "upgrade";
    }

    /**
     * 获取更新flag
     *
     * @param field field
     * @return flag值
     */
    public static int getFlagByReflection(String field) {
        // Reads a public static int constant by name. getInt(null) works only because the field is
        // static. Only the three listed exceptions are turned into the fallback value 0.
        String logTag = "Plugin_OUC";
        String classStr = "com.hihonor.android.app.pluginmanager.PluginUpdateManager";
        try {
            Class<?> pluginUpdateManagerClass = Class.forName(classStr);
            int flagFieldValue = pluginUpdateManagerClass.getField(field).getInt(null);
            LogUtil.logInfo(logTag, "getUpdateFlagFormReflection：fieldName = " + field + " , flagFieldValue = " + flagFieldValue);
            return flagFieldValue;
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            LogUtil.logError(logTag, "setHep exception is " + e.getMessage());
            return 0;
        }
    }

    /**
     * 获取插件版本ID列表
     *
     * @param components components
     * @return java.util.List<java.lang.String>
    */
    public static List<String> collectVersionIds(List<NewVersionPlugin> components) {
        // A null input gives an empty immutable list. Otherwise ids keep the components' order,
        // and a component whose id is null contributes a null entry.
        if (components == null) {
            return Collections.emptyList();
        }

        return components.stream()
                .map(NewVersionPlugin::getVersionId)
                .collect(Collectors.toList());
    }

    /**
     * 判断调用者是否有自动更新权限
     *
     * @param context 上下文
     * @return true表示调用者有权限
     */
    public static boolean hasAutoUpdatePermission(Context context) {
        // Binder.getCallingUid is meaningful only while serving an incoming Binder call; outside
        // one it returns this process's own uid.
        PackageManager pm = context.getPackageManager();
        int callingUid = Binder.getCallingUid();
        String callerName = pm.getNameForUid(callingUid);
        if (TextUtils.isEmpty(callerName)) {
            return false;
        }
        LogUtil.logDebug("Plugin_OUC", "hasAutoUpdatePermission callerName : " + callerName);
        // Both checks must pass: the caller's package-derived name must start with the prefix, and
        // its signing certificates must match this app's.
        return callerName.startsWith("com.hihonor.ouc")
                && pm.checkSignatures(callingUid, Process.myUid()) == PackageManager.SIGNATURE_MATCH;
    }

    /**
     * 确认调用者是否来自PLMS
     *
     * @param context 上下文
     * @return true表示调用者是PLMS
     */
    public static boolean isCallerFromPlms(Context context) {
        // The caller is accepted only if its uid equals the uid of the named system package.
        PackageManager pm = context.getPackageManager();
        int callingUid = Binder.getCallingUid();
        String callerName = pm.getNameForUid(callingUid);
        // Stays empty when that package is not installed, which makes the check below return
        // false.
        String plmsUid = "";
        try {
            plmsUid = String.valueOf(pm.getApplicationInfo("com.hihonor.systemserver", 0).uid);
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtil.logError("Plugin_OUC", "isUidCheckOk exception");
        }
        if (TextUtils.isEmpty(callerName) || TextUtils.isEmpty(plmsUid)) {
            return false;
        }
        LogUtil.logDebug("Plugin_OUC", "isHasPermission callerName : " + callerName + " plmsUid : " + plmsUid);
        // The uids are compared as decimal strings. For example, a calling uid of 1000 and a
        // package uid of 1000 compare "1000" with "1000" and pass. callerName only has to be
        // non-empty.
        return TextUtils.equals(String.valueOf(callingUid), plmsUid);
    }

    /**
     * 检查更新包内是否存在sha配置文件，并且比对更新文件的hash是否一致
     *
     * @param newVersionPlugin newVersionPlugin
     * @return 文件是否存在且hash值一致
     */
    public static boolean isApkVerifyPass(NewVersionPlugin newVersionPlugin) {
        // The unzip directory is assumed to be the store path with its extension removed, so it
        // must already have been extracted.
        String storePath = VendorFileUtils.stripExtension(newVersionPlugin.getStorePath());
        if (TextUtils.isEmpty(storePath)) {
            LogUtil.logWarn("Plugin_OUC", "isApkVerifyPass unzipPath is empty");
            return false;
        }

        File unzipFile = new File(storePath);
        if (!unzipFile.exists() || !unzipFile.isDirectory()) {
            LogUtil.logWarn("Plugin_OUC", "isApkVerifyPass unzipPath not exist or is file");
            return false;
        }

        // 查询更新包内是否有sha配置文件
        List<File> shaFiles = Optional.ofNullable(unzipFile.listFiles())
                .map(files -> filterShaConfigFiles(files)).orElse(null);
        // Fails when the directory cannot be listed or holds no file named filesha_restore.json.
        if (!SystemInfoUtils.isListNotEmpty(shaFiles)) {
            LogUtil.logWarn("Plugin_OUC", "isApkVerifyPass file sha config file not exist");
            return false;
        }
        // Directory entries have unique names, so at most one sha config file can match.
        String shaConfig = VendorFileUtils.readFileContent(shaFiles.get(0)).orElse("");

        // 读取更新文件待一致性比对的路径
        String tempInstallPath = getInstallApkPath(newVersionPlugin).orElse("");
        // 校验文件hash
        String sha256Hex = EncryptUtils.encryptFile(tempInstallPath, EncryptUtils.EncryptMode.SHA256.name());
        LogUtil.logDebug("HnUpdateService",
                "local file sha256Hex=" + sha256Hex + ",configContent=" + shaConfig);
        // The whole config text is searched for the hex digest, not parsed. The digest is tried in
        // lowercase and in uppercase, so a config holding "AB12..." matches a computed "ab12...".
        return (shaConfig.contains(sha256Hex.toLowerCase(Locale.ROOT))
                || shaConfig.contains(sha256Hex.toUpperCase(Locale.ROOT)));
    }

    /**
     * 判断版本是否已下载
     *
     * @param newVersionPlugin newVersionPlugin
     * @return boolean
     */
    public static boolean isDownloadFinish(NewVersionPlugin newVersionPlugin) {
        // Download counts as finished only when the status is ready-for-install or installing and
        // a file exists at the store path. For example, status 300 with the file present is true,
        // and 301 with the file missing is false.
        LogUtil.logDebug("Plugin_OUC", "isDownloadFinish: status = "
                + newVersionPlugin.getStatus());
        boolean condition = isReadyForInstall(newVersionPlugin.getStatus())
                || isInstallingState(newVersionPlugin.getStatus());
        return condition && VendorFileUtils.existsFile(newVersionPlugin.getStorePath());
    }

    /**
     * 是否存在仅下载
     *
     * @param updateFlags updateFlags
     * @return boolean
     */
    public static boolean hasDownloadOnlyFlag(int updateFlags) {
        // Bit test against the reflected mask. For example, with a mask of 4 and flags of 6, 6 & 4
        // = 4, which is non-zero, so the flag is set.
        return (updateFlags & flagDownloadOnly) != 0;
    }

    /**
     * 是否存在仅安装
     *
     * @param updateFlags updateFlags
     * @return boolean
     */
    public static boolean hasInstallOnlyFlag(int updateFlags) {
        return (updateFlags & flagInstallOnly) != 0;
    }

    /**
     * 判断存储空间是否不满足插件需求
     *
     * @param components components
     * @param condition condition
     * @param condition1 condition1
     * @return boolean
     */
    public static boolean isSpaceInsufficient(List<NewVersionPlugin> components, boolean condition, boolean condition1) {
        // condition1 true skips the download size and condition true skips the install size. The
        // remaining amounts are summed and checked together.
        long requireDownloadSpace = 0;
        if (!condition1) {
            requireDownloadSpace = sumDownloadSize(components);
        }

        long requireInstallSpace = 0;
        if (!condition) {
            requireInstallSpace = sumInstallSize(components);
        }

        // For example, a 100-byte download and a 400-byte install estimate ask StorageUtils about
        // 500 bytes in one call.
        long sumSpace = requireDownloadSpace + requireInstallSpace;
        boolean enoughDownloadSpace = StorageUtils.isSpaceEnoughToDownload(sumSpace);
        LogUtil.logInfo("Plugin_OUC", "isEnough : " + enoughDownloadSpace);
        return !enoughDownloadSpace;
    }

    /**
     * 清理插件本地文件
     *
     * @param errorCode errorCode
     * @param component component
     * @return String
     */
    private static String cleanPluginFiles(int errorCode, NewVersionPlugin component) {
        // Only a zero error code clears the failed-install record for this package, plugin and
        // package type. Any other code keeps that record, so chooseUpdateAction can still pick
        // recovery.
        if (errorCode == 0) {
            int updatePackageCode = getUpdatePackageCode(component);
            InstallFailedRecordUtil.deleteInstallFailedModel(
                    new InstallFailedRecordUtil.FailedMode(component.getPackageName(),
                            component.getPluginName(), updatePackageCode));
        }
        // Deletes the stored package and its parent directory. The parent is the folder the
        // package was extracted beside.
        String packageFile = component.getStorePath();
        if (!TextUtils.isEmpty(packageFile)) {
            VendorFileUtils.deleteRecursively(packageFile, true, null);
            VendorFileUtils.deleteRecursively(new File(packageFile).getParent(), true, null);
        }
        // The changelog file is named after the versionId in the app files directory. The
        // changelog policy is removed only if the delete did not throw.
        Path xmlPath = Paths.get(VendorFileUtils.getAppFilesDirPath(), component.getVersionId() + ".xml");
        try {
            Files.deleteIfExists(xmlPath);
            ChangeLogPolicyUtil.removePolicy(component.getPackageName());
        } catch (IOException e) {
            LogUtil.logInfo("Plugin_OUC", "delete changelog IOException");
        }
        // Returning the versionId lets cleanPackageAndDb gather ids for the database delete while
        // mapping over the components.
        return component.getVersionId();
    }

    /**
     * 是否为apk文件
     *
     * @param file file
     * @return boolean
     */
    private static boolean isApkFile(File file) {
        // Compares the extension returned by getFileExtension with "apk" using String.equals,
        // which is case-sensitive.
        return "apk".equals(VendorFileUtils.getFileExtension(file.getName()));
    }

    /**
     * Returns a raw List; callers store it as List<File>.
     */
    private static List filterApkFiles(File[] files) {
        return Arrays.stream(files)
                .filter(PluginUpdateUtils2::isApkFile)
                .collect(Collectors.toList());
    }

    /**
     * 过滤安装APK
     *
     * @param file file
     * @return boolean
     */
    private static boolean isInstallApkFile(File file) {
        // Applies the same extension test as isApkFile, used for locating the apk to install.
        return "apk".equals(VendorFileUtils.getFileExtension(file.getName()));
    }

    private static List filterInstallApkFiles(File[] files) {
        return Arrays.stream(files)
                .filter(PluginUpdateUtils2::isInstallApkFile)
                .collect(Collectors.toList());
    }

    /**
     * 构建插件更新参数的键
     *
     * @param params  包含插件信息的参数
     * @param component 具体的插件组件信息
     * @return 返回构建好的插件键，格式为“包名_插件名”
     */
    private static String buildPluginKey(PluginUpdateParams params, UpdatablePlugin component) {
        // Produces "packageName_pluginName" from the request's package and the plugin's name.
        return buildKey(params.getPackageName(), component.name);
    }

    /*
     * @param values
     * @return java.lang.String
    */
    private static String firstValue(Collection values){
        // Takes the first element the collection's iterator returns; the caller only passes a
        // non-null values view.
        return (String) values.iterator().next();
    }

    /*
     * @param pkgName
     * @param name
     * @param mod
     * @return boolean
    */
    private static boolean matchFailedMode(String pkgName, String name, InstallFailedRecordUtil.FailedMode mod) {
        // TextUtils.equals treats two nulls as equal, so a record with a null type and branch
        // matches a null package and plugin name.
        return TextUtils.equals(mod.getType(), pkgName) && TextUtils.equals(mod.getBranch(), name);
    }

    /*
     * @param file
     * @return boolean
    */
    private static boolean isShaConfigFile(File file){
        // Exact, case-sensitive file name match.
        return "filesha_restore.json".equals(file.getName());
    }

    /*
     * @param files
     * @return java.util.List
    */
    private static List filterShaConfigFiles(File[] files){
        return Arrays.stream(files)
                .filter(PluginUpdateUtils2::isShaConfigFile)
                .collect(Collectors.toList());
    }

    /*
     * @param component
     * @return boolean
    */
    private static boolean needsDownload(NewVersionPlugin component){
        // Any component whose download is not finished counts toward the download space.
        return !isDownloadFinish(component);
    }

    /*
     * @param component
     * @return long
    */
    private static long estimateInstallSize(NewVersionPlugin component){
        // Estimates install space as twice a base figure. For a full package with no stored config
        // and byteSize 50, the base is 100 and the result 200.
        long spaceSum;
        String packagePath = component.getStorePath();
        // Without a stored config the base is double the package byte size; otherwise it is the
        // value read from the config under the package prefix.
        if (!VendorFileUtils.existsXmlInAppFiles(packagePath)) {
            spaceSum = 2 * component.getByteSize();
        } else {
            spaceSum = VendorFileUtils.getLongConfigValue(packagePath, packagePathPrefix);
        }
        if ("increment".equals(component.getPackageType())) {
            // Incremental packages also need room for the existing plugin. The request's install
            // path is preferred, and the old plugin path is used when it is empty.
            String installPath = TextUtils.isEmpty(component.getPluginInstallPath())
                    ? PluginUtils.getOldPluginPath(component.getPackageName(), component.getPluginName())
                    : component.getPluginInstallPath();
            spaceSum += VendorFileUtils.getFileSize(installPath);
        }
        // Doubles the total at the end. For example, an incremental base of 100 plus an old plugin
        // of 30 gives (100 + 30) × 2 = 260.
        spaceSum = 2 * spaceSum;
        return spaceSum;
    }

    /*
     * @param installStep
     * @param component
     * @return java.lang.String
    */
    private static String setInstallStep(int installStep, NewVersionPlugin component){
        // Sets the field and returns the versionId, so batch methods can update objects and
        // collect ids in one stream pass.
        component.setInstallStep(installStep);
        return component.getVersionId();
    }

    /*
     * @param params
     * @param component
     * @return void
    */
    private static void fillInstallPath(PluginUpdateParams params, NewVersionPlugin component) {
        // Copies the install path from the first requested plugin whose name matches. If none
        // matches, the component keeps its current path.
        List<UpdatablePlugin> plugins = params.getRequestPlugins();
        for (UpdatablePlugin plugin: plugins) {
            if (TextUtils.equals(plugin.name, component.getPluginName())) {
                component.setPluginInstallPath(plugin.installPath);
                break;
            }
        }
        ContentValues contentValues = new ContentValues();
        // The database row is written even when no request plugin matched, so it stores whatever
        // path the object already held, possibly null.
        contentValues.put(PluginConstants.Columns.PLUGIN_INSTALL_PATH.getValue(), component.getPluginInstallPath());
        PluginRecordDao.updateByVersionId(contentValues, component.getVersionId());
    }

    /*
     * @param startTime
     * @param component
     * @return java.lang.String
    */
    private static String setStartTime(String startTime, NewVersionPlugin component){
        // Same pattern as setInstallStep: set the start time, then return the versionId.
        component.setStartTime(startTime);
        return component.getVersionId();
    }

    /*
     * @param state
     * @param component
     * @return java.lang.String
    */
    private static String setVersionStatus(int state, NewVersionPlugin component){
        // Same pattern: set the status, then return the versionId for the batched database update.
        component.setStatus(state);
        return component.getVersionId();
    }

    /*
     * @param components
     * @return long
    */
    private static long sumDownloadSize(List<NewVersionPlugin> components){
        // A null or empty list needs no download space.
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return 0L;
        }
        // Only components not yet downloaded are counted, each at its byte size.
        long downloadSize = components.stream()
                .filter(PluginUpdateUtils2::needsDownload)
                .mapToLong(NewVersionPlugin::getByteSize)
                .sum();
        LogUtil.logInfo("Plugin_OUC", "requireDownloadSpace : " + downloadSize);
        return downloadSize;
    }

    /*
     * @param components
     * @return long
    */
    private static long sumInstallSize(List<NewVersionPlugin> components){
        // Unlike the download sum, every component is counted here, downloaded or not.
        if (!SystemInfoUtils.isListNotEmpty(components)) {
            return 0L;
        }
        long installSize = components.stream()
                .mapToLong(PluginUpdateUtils2::estimateInstallSize)
                .sum();
        LogUtil.logInfo("Plugin_OUC", "requireInstallSpace : " + installSize);
        return installSize;
    }

    /**
     * 记录单个组件安装失败信息
     *
     * @param newVersionPlugin newVersionPlugin
     */
    public static void recordInstallFailure(NewVersionPlugin newVersionPlugin) {
        // Records a failure keyed by package, plugin and package type code, with 19 as the
        // fallback code. chooseUpdateAction reads these records when it picks recovery.
        int updatePackageCode = getUpdatePackageCode(newVersionPlugin);
        InstallFailedRecordUtil.saveInstallFailedModel(
                new InstallFailedRecordUtil.FailedMode(newVersionPlugin.getPackageName(),
                        newVersionPlugin.getPluginName(), updatePackageCode));
    }

    /**
     * 批量更新组件的安装步骤
     *
     * @param components 需要更新的组件列表
     * @param installStep 更新后的安装步骤
     */
    public static void updateInstallStep(List<NewVersionPlugin> components, int installStep) {
        // Updates the in-memory objects first and then all matching rows in a single DAO call, so
        // the objects and the records agree.
        List<String> versionIds = components.stream()
                .map(component -> setInstallStep(installStep, component))
                .collect(Collectors.toList());
        LogUtil.logInfo("Plugin_OUC", "updateInstallStep versionIds: " + versionIds);
        ContentValues contentValues = new ContentValues();
        contentValues.put(PluginConstants.Columns.INSTALL_STEP.getValue(), installStep);
        PluginRecordDao.updateByVersionIds(contentValues, versionIds);
    }

    /**
     * 填充安装路径
     *
     * @param components components
     * @param params params
     */
    public static void attachPluginsToParams(List<NewVersionPlugin> components, PluginUpdateParams params) {
        // Install paths must be filled before the list is attached, so params carries components
        // whose paths and rows are already updated.
        components.forEach(component -> fillInstallPath(params, component));
        params.setPlugins(components);
    }

    /**
     * 批量更新组件的开始时间
     *
     * @param components 组件列表
     */
    public static void updateStartTime(List<NewVersionPlugin> components) {
        // One timestamp is taken up front, so every component in the batch gets the same start
        // time.
        String startTime = SystemInfoUtils.getCurrentTimeString();
        List<String> versionIds = components.stream()
                .map(component -> setStartTime(startTime, component))
                .collect(Collectors.toList());
        LogUtil.logInfo("Plugin_OUC", "updateStartTime versionIds: " + versionIds);
        ContentValues contentValues = new ContentValues();
        contentValues.put(PluginConstants.Columns.START_TIME.getValue(), startTime);
        PluginRecordDao.updateByVersionIds(contentValues, versionIds);
    }

    /**
     * 判断组件是否均可安装
     *
     * @param components 需要更新的组件列表
     * @return 如果发现任一一个组件状态不可安装，返回false，否则可安装
     */
    public static boolean canInstall(List<NewVersionPlugin> components) {
        // A null list is rejected, while an empty list passes because the loop never runs.
        if (components == null) {
            return false;
        }

        for (NewVersionPlugin component : components) {
            if (component == null) {
                LogUtil.logWarn("HnUpdateService", "component is null");
                return false;
            }

            int status = component.getStatus();
            // The first component not in a ready status stops the check. Later components are not
            // examined.
            if (!isReadyForInstall(status)) {
                LogUtil.logWarn("HnUpdateService",
                        "item " + component.getItemId() + " status cannot be install: " + status);

                // A component stuck in an installing state causes the whole batch's files and
                // records to be removed, not just its own.
                if (isInstallingState(status)) {
                    // Status 301 cleans with code 0, which also deletes the failed-install
                    // records; 302 uses -339, which keeps them.
                    int reason = status == 301
                            ? 0
                            : -339;
                    cleanPackageAndDb(components, reason);
                }

                return false;
            }
        }

        return true;
    }

    /**
     * 批量更新组件的版本状态
     *
     * @param components 组件列表
     * @param state 组件的新版本状态
     */
    public static void updateVersionState(List<NewVersionPlugin> components, int state) {
        // Stores the same status on every object and then in one batched update keyed by their
        // versionIds.
        List<String> versionIds = components.stream()
                .map(component -> setVersionStatus(state, component))
                .collect(Collectors.toList());
        LogUtil.logInfo("Plugin_OUC", "updateVersionState versionIds: "
                + versionIds + ", state: " + state);
        ContentValues contentValues = new ContentValues();
        contentValues.put(PluginConstants.Columns.VERSION_STATUS.getValue(), state);
        PluginRecordDao.updateByVersionIds(contentValues, versionIds);
    }

    /**
     * 删除包文件和数据库
     *
     * @param packageName packageName
     * @param pluginName pluginName
     * @param errorCode errorCode
     */
    public static void cleanPackageByName(String packageName, String pluginName, int errorCode) {
        // Record item ids use the buildKey form, so the query key is "packageName_pluginName".
        List<NewVersionPlugin> components = PluginRecordDao
                .queryByItemIds(Collections.singletonList(buildKey(packageName, pluginName)));
        if (SystemInfoUtils.isListNotEmpty(components)) {
            cleanPackageAndDb(components, errorCode);
        }
    }

    /**
     * 连接组件的版本ID
     *
     * @param components components
     * @return String
     */
    public static String joinVersionIds(List<NewVersionPlugin> components) {
        // Sorting makes the result independent of input order. For example, ["v2","v1"] gives
        // "v1,v2", and a null list gives "".
        if (components == null) {
            return "";
        }
        return components.stream()
                .map(NewVersionPlugin::getVersionId)
                .sorted()
                .collect(Collectors.joining(","));
    }

    /**
     * 删除包文件和数据库
     *
     * @param components components
     * @param errorCode errorCode
     */
    public static void cleanPackageAndDb(List<NewVersionPlugin> components, int errorCode) {
        // Files are deleted per component first, and then all the collected versionIds are removed
        // from the database in one call.
        List<String> versionIds = components.stream()
                .map(component -> cleanPluginFiles(errorCode, component))
                .collect(Collectors.toList());
        LogUtil.logInfo("Plugin_OUC", "cleanPackageAndDb versionIds: "
                + versionIds + ", errorCode: " + errorCode);
        PluginRecordDao.deleteByVersionIds(versionIds);
    }

    /**
     * 清除flag位flag
     *
     * @param updateFlags updateFlags
     * @return int
     */
    public static int clearFlags(int updateFlags) {
        // Each reflected bit is cleared only if it is set. For example, with a download mask of 1,
        // an install mask of 2 and flags of 7, the result is 4.
        if (hasDownloadOnlyFlag(updateFlags)) {
            updateFlags &= ~flagDownloadOnly;
        }
        if (hasInstallOnlyFlag(updateFlags)) {
            updateFlags &= ~flagInstallOnly;
        }
        return updateFlags;
    }

    /**
     * 获取更新包包类型
     *
     * @param component component
     * @return int
     */
    public static int getUpdatePackageCode(NewVersionPlugin component) {
        // Falls back to 19 when the component or any link in the chain to the package type is
        // null.
        return Optional.ofNullable(component)
                .map(NewVersionPlugin::getBlAdditionalInfo)
                .map(BlAdditionalInfo::getUpdatePackage)
                .map(UpdatePackage::getVersionPackageType)
                .orElse(19);
    }

    /**
     * 获取增量包内部的差分文件路径
     *
     * @param unzipPath unzipPath
     * @return Optional<String>
     */
    public static Optional<String> getDiffFilePath(String unzipPath) {
        // Returns the path of an apk inside the unzip directory; empty or missing directories give
        // an empty Optional.
        String logTag = "Plugin_OUC";
        if (TextUtils.isEmpty(unzipPath)) {
            LogUtil.logWarn(logTag, "getDiffFilePathFormUnzip unzipPath is empty");
            return Optional.empty();
        }

        File unzipFile = new File(unzipPath);
        if (!unzipFile.exists() || !unzipFile.isDirectory()) {
            LogUtil.logWarn(logTag, "getDiffFilePathFormUnzip unzipPath not exist or is file");
            return Optional.empty();
        }

        // File.listFiles does not guarantee an order, so with several apks the one returned is not
        // fixed.
        List<File> diffFiles = Optional.ofNullable(unzipFile.listFiles())
                .map(PluginUpdateUtils2::filterApkFiles)
                .orElse(null);
        if (!SystemInfoUtils.isListNotEmpty(diffFiles)) {
            LogUtil.logWarn(logTag, "getDiffFilePathFormUnzip diff file not exist");
            return Optional.empty();
        }
        return Optional.ofNullable(diffFiles.get(0)).map(File::getPath);
    }

    /**
     * 得到Url的基础路径
     *
     * @param url url
     * @return String
     */
    public static String getUrlBasePath(@NonNull String url) {
        // Keeps the scheme and host of a URL. The first "/" is taken to start the "//" after the
        // scheme, so 2 is added to reach the host.
        String slash = "/";
        // "//" 占两个字符
        int indexDoubleSlash = url.indexOf(slash) + 2;
        String first = StringUtils.safeSubstring(url, 0, indexDoubleSlash, "");
        String temp = StringUtils.safeSubstringFrom(url, indexDoubleSlash, "");
        int nextSlashIndex = temp.indexOf(slash);
        String second = StringUtils.safeSubstring(temp, 0, nextSlashIndex, "");
        return first + second;
    }

    /**
     * 获取待安装的apk路径
     *
     * @param component component
     * @return Optional<String>
     */
    public static Optional<String> getInstallApkPath(NewVersionPlugin component) {
        // The store path without its extension is the unzip directory. An empty result means no
        // path can be given.
        String unzipPath = VendorFileUtils.stripExtension(component.getStorePath());
        if (TextUtils.isEmpty(unzipPath)) {
            return Optional.empty();
        }

        // Incremental packages get a built merged-apk path whose existence is not checked here.
        if ("increment".equals(component.getPackageType())) {
            return Optional.of(unzipPath + "merged" + File.separator + component.getPluginName() + ".apk");
        }

        // Full packages must have an extracted directory that contains an apk.
        File unzipFile = new File(unzipPath);
        if (!unzipFile.exists() || !unzipFile.isDirectory()) {
            LogUtil.logWarn("Plugin_OUC", "getInstallApkPath unzipPath not exist or is file");
            return Optional.empty();
        }

        List<File> diffFiles = Optional.ofNullable(unzipFile.listFiles())
                .map(PluginUpdateUtils2::filterInstallApkFiles)
                .orElse(null);
        if (!SystemInfoUtils.isListNotEmpty(diffFiles)) {
            LogUtil.logWarn("Plugin_OUC", "getInstallApkPath apk file not exist");
            return Optional.empty();
        }
        return Optional.ofNullable(diffFiles.get(0)).map(File::getPath);
    }

    /**
     * 构建健值
     *
     * @param key1 key1
     * @param key2 key2
     * @return String
     */
    public static String buildKey(String key1, String key2) {
        // Joins the two keys with "_". For example, "a" and "b" give "a_b"; a null key becomes the
        // text "null" through string concatenation.
        return key1 + "_" + key2;
    }

    /**
     * 获取请求插件键值
     *
     * @param params params
     * @return List<String>
     */
    public static List<String> getRequestPluginKeys(PluginUpdateParams params) {
        // A null params gives an empty list. Otherwise keys follow the order of the requested
        // plugins.
        if (params == null) {
            return Collections.emptyList();
        }
        return params.getRequestPlugins().stream()
            .map(it -> buildPluginKey(params, it))
            .collect(Collectors.toList());
    }

    /**
     * 验证插件状态码是否为安装中
     * @param status
     * @return
     */
    public static boolean isInstallingState(int status) {
        // Only 301 and 302 count as installing.
        return status == 301
                || status == 302;
    }

    /**
     * 验证插件状态码是否为可安装
     * @param status
     * @return
     */
    public static boolean isReadyForInstall(int status) {
        // Only 212, 300 and 303 count as ready for install.
        return status == 212
                || status == 300
                || status == 303;
    }

    /**
     * 验证插件状态码是否为完成
     *
     * @param status
     * @return
     */
    public static boolean isCompletedStatus(int status) {
        // Status 4 is in both this set and the recovery set.
        return status == 2
                || status == 4;
    }

    /**
     * 验证是否错误码
     *
     * @param result
     * @return
     */
    public static boolean isInvalidCode(int result) {
        // Any result below 1 is invalid, so 0 and every negative value fail.
        return result < 1;
    }

    /**
     * 验证状态码是否为复位状态
     *
     * @param status
     * @return
     */
    public static boolean isRecoveryStatus(int status) {
        // 3 and 4 are the recovery statuses.
        return status == 3
                || status == 4;
    }
}
