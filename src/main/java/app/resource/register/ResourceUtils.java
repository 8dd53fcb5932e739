/*
 * Finds, compares, measures, reads and deletes versioned resource directories kept under a system
 * root and a vendor root, laid out as root/type/name, where a name starts with type-branch-RSC and
 * carries a four-part version. Version order comes from extractVersion and versionToLong, and both
 * compareVersions and isNewerVersion break equal numbers by whether a name ends in M.
 * findLatestResDir feeds isNeedCopy and resolveLatestResource, which weigh the newest installed
 * directory against the version read from a preset directory. deleteUnusedResources combines the
 * static registry, the caller's target map and stored version records to prune old version
 * directories on both partitions. The class holds no state beyond its constants.
 */
package app.resource.register;

import android.text.TextUtils;

import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.basemodule.utils.SettingsUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 资源目录工具类
 */
public class ResourceUtils {

    /**
     * These file names are looked up inside a root/type/branch directory by getChangelog and
     * getCustomInfo.
     */
    private static final String CHANGELOG_FILE = "changelog.xml";
    private static final String CUSTOM_INFO_FILE = "rescustominfo.xml";
    private static final String DASH = "-";
    /**
     * System paths are read and deleted directly with java.io.File and FileUtils, while paths
     * under VENDOR_RES_PATH go through vendor-specific helpers.
     */
    private static final String RES_PATH = "/data/res/";
    private static final String VENDOR_RES_PATH = "/data/vendor/res/";
    /**
     * Versioned directory names begin with type, dash, branch, dash and then this suffix, so type
     * font with branch cn gives the prefix font-cn-RSC.
     */
    private static final String RSC_SUFFIX = "RSC";

    /**
     * 版本匹配正则，4组数字
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+.\\d+.\\d+.\\d+");

    /**
     * 获取指定类型和分支下版本最新的资源目录
     *
     * @param type   指定类型
     * @param branch 指定系分支
     * @param vendor 是否是vendor分区
     * @return 最新资源目录路径，未找到返回空
     */
    private static String findLatestResDir(String type, String branch, boolean vendor) {
        // Both parts of the prefix are required, and without either one the search returns empty
        // instead of matching unrelated directories.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(branch)) {
            return "";
        }
        if (vendor) {
            // Vendor directories come from a helper rather than java.io.File, so the choice is
            // made on the returned path strings, and the winner is returned as given, without
            // canonicalising it.
            List<String> vendorPath = ResourceUpdateUtils.getVendorVersionPaths(type, branch);
            if (!SystemInfoUtils.isListNotEmpty(vendorPath)) {
                return "";
            }
            String resPath = VENDOR_RES_PATH + type + File.separator;
            String prefix = type + DASH + branch + DASH + RSC_SUFFIX;
            // Each path has the type root stripped before the prefix check, max over
            // compareVersions picks the highest four-part version, and no match yields an empty
            // string.
            return vendorPath.stream()
                    .filter(dir -> isMatchingResource(resPath, prefix, dir))
                    .max(ResourceUtils::compareVersions)
                    .orElse("");
        }
        // A missing type directory, a non-directory, or an empty or unreadable listing (null) each
        // return empty.
        String resPath = RES_PATH + type;
        File typeDir = new File(resPath);
        if (!typeDir.exists() || !typeDir.isDirectory()) {
            return "";
        }
        File[] files = typeDir.listFiles();
        if (files == null || files.length == 0) {
            return "";
        }
        String prefix = type + DASH + branch + DASH + RSC_SUFFIX;
        // Only subdirectories whose names start with the prefix compete, and the winner by version
        // is returned as its canonical path, or empty if none match or the path cannot be
        // resolved.
        return Arrays.stream(files)
                .filter(file -> isDirStartingWith(prefix, file))
                .max(ResourceUtils::compareFileVersions)
                .map(ResourceUtils::getCanonicalPathOrEmpty)
                .orElse("");
    }

    /**
     * 判断目录是否以指定前缀开头
     *
     * @param prefix 指定前缀
     * @param file   文件
     * @return 是否是指定前缀开头
     */
    private static boolean isDirStartingWith(String prefix, File file) {
        return file.isDirectory() && file.getName().startsWith(prefix);
    }

    /**
     * 比较两个文件的版本-比较是按照文件名比较
     *
     * @param f1 文件1
     * @param f2 文件2
     * @return 比较结果
     */
    private static int compareFileVersions(File f1, File f2) {
        return compareVersions(f1.getName(), f2.getName());
    }

    /**
     * Returning empty instead of throwing makes a resolution failure look the same to callers as
     * no directory found.
     */
    private static String getCanonicalPathOrEmpty(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            LogUtil.logError("RES_OUC", "getUpdateResPath:" + e.getMessage());
        }
        return "";
    }

    /**
     * 比较两个版本号
     *
     * @param path1 路径1
     * @param path2 路径2
     * @return 比较结果
     */
    private static int compareVersions(String path1, String path2) {
        long ver1 = versionToLong(extractVersion(path1));
        long ver2 = versionToLong(extractVersion(path2));
        if (ver1 > ver2) {
            return 1;
        } else if (ver1 < ver2) {
            return -1;
        } else {
            // 版本号相同时，不以M结尾的一方较大
            if (!path1.endsWith("M") && path2.endsWith("M")) {
                return 1;
            } else if (path1.endsWith("M") && !path2.endsWith("M")) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 将版本号转换为long
     *
     * @param version 版本号
     * @return 版本号
     */
    private static long versionToLong(String version) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] array = version.split("\\.");
        if (array.length != 4) { // 版本号不是4组数字，说明解析异常
            return 0;
        }
        try {
            for (String str : array) {
                stringBuilder.append(String.format(Locale.ENGLISH, "%03d", Integer.parseInt(str)));
            }
            return Long.parseLong(stringBuilder.toString());
        } catch (NumberFormatException e) {
            LogUtil.logError("RES_OUC", "versionToLong:" + e.getMessage());
        }
        return 0;
    }

    /**
     * 检查路径是否匹配指定的前缀
     *
     * @param resPath 资源路径前缀
     * @param prefix  名称前缀
     * @param path    待检查路径
     * @return 是否匹配
     */
    private static boolean isMatchingResource(String resPath, String prefix, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Stripping the root lets full paths and already relative names be checked against the
        // same prefix.
        String relativePath = path.replace(resPath, "");
        return relativePath.startsWith(prefix);
    }
    public static void deleteUnusedResources(Map<String, ResRegister> targetInfoMap) {
        // Pruning is skipped whenever the secure setting copy_model_running_flag parses as true;
        // any other or missing value lets it go ahead.
        String isCopyRunning = SettingsUtils.getSecureString("copy_model_running_flag");
        if (Boolean.parseBoolean(isCopyRunning)) {
            LogUtil.logInfo("RES_OUC", "deleteUnUsedResource isCopyRunning:" + isCopyRunning);
            return;
        }
        // Without a static registry there is no list of protected types, so the method returns
        // without deleting anything.
        Map<String, ResRegister> staticInfoMap = ResInfoRegistry.getInstance().getStaticInfoMap();
        if (staticInfoMap == null || staticInfoMap.isEmpty()) {
            LogUtil.logInfo("RES_OUC", "deleteUnUsedResource staticInfoMap isEmpty");
            return;
        }
        // resTypeList ends up holding the types registered statically but absent from the target
        // map; List.remove drops one occurrence for each target entry.
        List<String> resTypeList = new ArrayList<>();
        staticInfoMap.forEach((key, value) -> collectType(resTypeList, key, value));
        targetInfoMap.values().forEach(entry -> removeType(resTypeList, entry));

        // Deletion starts from every installed version directory on both partitions, keyed by
        // type.
        Map<String, List<String>> needDeleteSystemMap = getInstalledResourceMap();
        Map<String, List<String>> needDeleteVendorMap = FileUtils.getVendorGroupedEntries();
        // Types left in resTypeList are dropped from both maps entirely, so this call never
        // deletes their directories, while targeted types and installed types that are not
        // statically registered stay candidates.
        resTypeList.forEach(key -> removeFromMaps(needDeleteSystemMap, needDeleteVendorMap, key));

        // The target versions are each target's current version, and records of package type 18
        // supply further versions, with an absent one mapped to an empty string.
        List<String> targetVersionList = new ArrayList<>();
        targetInfoMap.forEach((key, value) -> collectVersion(targetVersionList, key, value));
        List<String> currentVersionList = VersionDao.queryByPackageType(18)
                .stream()
                .map(component -> getComponentVersion(component))
                .collect(Collectors.toList());

        // Names equal to a target or recorded version are kept by exact string equality against
        // directory names, and anything else still in a list is deleted next.
        needDeleteSystemMap.values().forEach(list -> excludeInUseNames(targetVersionList, currentVersionList, list));
        needDeleteVendorMap.values().forEach(list -> excludeInUse(targetVersionList, currentVersionList, list));
        LogUtil.logInfo("RES_OUC", "deleteUnUsedResource system:" + needDeleteSystemMap + ",vendor:" + needDeleteVendorMap);
        deleteUnusedSystemAndVendor(needDeleteSystemMap, needDeleteVendorMap);
    }
    /**
     * 收集注册信息中的资源类型
     *
     * @param types       类型集合
     * @param key         键
     * @param resRegister 资源注册信息
     */
    private static void collectType(List<String> types, String key, ResRegister resRegister) {
        // The map key is ignored, and the type comes from the registration itself.
        types.add(resRegister.getType());
    }
    /**
     * 从类型集合中移除注册信息的资源类型
     *
     * @param types       类型集合
     * @param resRegister 资源注册信息
     */
    private static void removeType(List<String> types, ResRegister resRegister) {
        types.remove(resRegister.getType());
    }

    /**
     * 从系统和vendor待删除映射中移除指定类型
     *
     * @param needDeleteSystemMap 系统待删除映射
     * @param needDeleteVendorMap vendor待删除映射
     * @param key                 资源类型
     */
    private static void removeFromMaps(Map<String, List<String>> needDeleteSystemMap,
                                       Map<String, List<String>> needDeleteVendorMap, String key) {
        needDeleteSystemMap.remove(key);
        needDeleteVendorMap.remove(key);
    }

    /**
     * 收集注册信息中的当前版本
     *
     * @param targetVersionList 版本集合
     * @param key               键
     * @param registerInfo      注册信息
     */
    private static void collectVersion(List<String> targetVersionList, String key, ResRegister registerInfo) {
        // Null registrations are skipped, while a non-null one with no current version adds null,
        // which matches no directory name.
        if (registerInfo == null) {
            return;
        }
        targetVersionList.add(registerInfo.getCurrentVersion());
    }

    /**
     * 获取版本信息
     * @param component 版本信息组件
     * @return 版本信息
     */
    private static String getComponentVersion(NewVersionComponent component) {
        // An absent version becomes an empty string, so it matches no directory name.
        return ResourceUpdateUtils.getVersionInfo(component).orElse("");
    }

    /**
     * 从系统待删除版本中移除目标版本与当前版本
     *
     * @param targetVersionList 目标版本
     * @param currentVersionList 当前版本
     * @param installVersionList 装机版本
     */
    private static void excludeInUseNames(List<String> targetVersionList, List<String> currentVersionList, List<String> installVersionList) {
        // The list is changed in place inside the delete map, which deleteUnusedSystemAndVendor
        // later walks.
        installVersionList.removeAll(targetVersionList);
        installVersionList.removeAll(currentVersionList);
    }

    /**
     * 从vendor待删除版本中移除目标版本与当前版本
     *
     * @param targetVersionList  目标版本
     * @param currentVersionList 当前版本
     * @param installVersionList 安装版本
     */
    private static void excludeInUse(List<String> targetVersionList, List<String> currentVersionList, List<String> installVersionList) {
        // This applies the same exclusion as excludeInUseNames, but to the vendor lists.
        installVersionList.removeAll(targetVersionList);
        installVersionList.removeAll(currentVersionList);
    }

    /**
     * 判断子目录名是否以类型目录名开头且带有版本号
     *
     * @param baseDir    类型目录
     * @param currentDir 子目录
     * @return 是否为该类型的版本目录
     */
    private static boolean isVersionedDirOf(File baseDir, File currentDir) {
        String baseName = baseDir.getName();
        String currentName = currentDir.getName();
        // A version directory must begin with its type directory's name and contain a four-part
        // version; one with no version, or not starting with the type name, is ignored.
        if (!currentName.startsWith(baseName)) {
            return false;
        }
        String version = extractVersion(currentName);
        return !TextUtils.isEmpty(version);
    }

    /**
     * 获取/data/res下各资源类型的版本目录映射
     *
     * @return 已安装资源映射
     */
    public static Map<String, List<String>> getInstalledResourceMap() {
        // An empty map is returned when the root is missing or unreadable, and a type with no
        // qualifying subdirectories still gets an entry with an empty list.
        Map<String, List<String>> resultMap = new HashMap<>();
        File dir = new File(RES_PATH);
        if (!dir.exists()) {
            return resultMap;
        }
        File[] files = dir.listFiles(File::isDirectory);
        if (files == null) {
            return resultMap;
        }
        Arrays.stream(files).forEach(file -> collectVersionDirs(resultMap, file));
        return resultMap;
    }

    /**
     * 收集版本目录
     *
     * @param resultMap    结果映射
     * @param installedDir 资源类型目录
     */
    private static void collectVersionDirs(Map<String, List<String>> resultMap, File installedDir) {
        // An unreadable type directory (null listing) is left out of the map entirely, so it never
        // becomes a system deletion candidate.
        File[] files = installedDir.listFiles(File::isDirectory);
        if (files == null) {
            return;
        }
        List<String> versionNames = Arrays.stream(files)
                .filter(file -> isVersionedDirOf(installedDir, file))
                .map(File::getName)
                .collect(Collectors.toList());
        resultMap.put(installedDir.getName(), versionNames);
    }


    /**
     * 删除未使用的系统和厂商资源
     *
     * @param needDeleteSystemMap 删除的系统资源信息
     * @param needDeleteVendorMap 删除的vendor资源信息
     */
    private static void deleteUnusedSystemAndVendor(Map<String, List<String>> needDeleteSystemMap, Map<String, List<String>> needDeleteVendorMap) {
        // Null or empty maps are skipped, and each remaining type's version names are removed one
        // at a time.
        if (needDeleteSystemMap != null && !needDeleteSystemMap.isEmpty()) {
            needDeleteSystemMap.forEach((type, systemVersion) -> deleteSystemResources(type, systemVersion));
        }
        if (needDeleteVendorMap != null && !needDeleteVendorMap.isEmpty()) {
            needDeleteVendorMap.forEach((type, vendorVersion) -> deleteVendorResources(type, vendorVersion));
        }
    }

    /**
     * 删除系统分区中指定类型的指定版本文件夹
     *
     * @param type    资源类型
     * @param version 版本名
     */
    private static void deleteSystemResource(String type, String version) {
        // This deletes root/type/version, passing false as removePath's second argument, where
        // vendor deletion passes true.
        FileUtils.removePath(RES_PATH + type + File.separator + version, false);
    }

    /**
     * 删除系统分区中指定类型的多个版本文件夹
     *
     * @param type           资源类型
     * @param systemVersions 装机版本
     */
    private static void deleteSystemResources(String type, List<String> systemVersions) {
        systemVersions.forEach(version -> deleteSystemResource(type, version));
    }

    /**
     * 删除vendor分区中指定类型的指定版本文件夹
     *
     * @param type    资源类型
     * @param version 版本名
     */
    private static void deleteVendorResource(String type, String version) {
        FileUtils.removePath(VENDOR_RES_PATH + type + File.separator + version, true);
    }

    /**
     * 删除vendor分区中指定类型的多个版本文件夹
     *
     * @param type           资源类型
     * @param vendorVersions 装机版本
     */
    private static void deleteVendorResources(String type, List<String> vendorVersions) {
        vendorVersions.forEach(version -> deleteVendorResource(type, version));
    }

    /**
     * 获取资源大小
     *
     * @param path     路径
     * @param isVendor 是否是vendor分区
     * @return 资源大小
     */
    public static long getResourceSize(String path, boolean isVendor) {
        // An empty path reports size 0, as does a failed system read, and vendor sizes come from
        // the native bridge without this try/catch.
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        if (isVendor) {
            return TallaVexNativeBridge.queryVendorPathSize(path);
        }
        try {
            return FileUtils.getDirectorySize(Paths.get(path));
        } catch (IOException e) {
            LogUtil.logError("HnUpdateService", "get size from" + path + " error");
        }
        return 0;
    }

    /**
     * 获取资源大小
     *
     * @param isVendor 是否是vendor分区
     * @param type     类型
     * @param branch   系分支
     * @return 资源大小信息
     */
    public static long getResSize(boolean isVendor, String type, String branch) {
        // The path root/type/branch is built on the chosen partition and then measured.
        String realPath = isVendor ? (VENDOR_RES_PATH + type + File.separator + branch) : (RES_PATH + type + File.separator + branch);
        return getResourceSize(realPath, isVendor);
    }

    /**
     * 判断是否需要拷贝预置资源
     *
     * @param type        类型
     * @param branch      系分支
     * @param presetDir   预置路径
     * @param installPath 目标路径
     * @return 是否还需要拷贝
     */
    public static boolean isNeedCopy(String type, String branch, String presetDir, String installPath) {
        // Any empty argument means no copy is needed.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(branch) || TextUtils.isEmpty(presetDir) || TextUtils.isEmpty(installPath)) {
            LogUtil.logError("RES_OUC", "isNeedCopy false reason params is empty");
            return false;
        }
        // The partition is inferred from the install path's root instead of being passed in.
        boolean isVendor = installPath.startsWith(VENDOR_RES_PATH);
        Optional<String> presetVersionOpt = ResourceUpdateUtils.readPresetVersion(presetDir, isVendor);
        if (!presetVersionOpt.isPresent()) {
            return false;
        }
        if (TextUtils.isEmpty(presetVersionOpt.get())) {
            return false;
        }
        String prefix = type + DASH + branch + DASH + RSC_SUFFIX;
        // The preset name counts only if it contains the type-branch prefix, for example
        // font-cn-RSC for type font and branch cn, and otherwise copying is refused.
        String presetName = presetVersionOpt.get().contains(prefix) ? presetVersionOpt.get() : "";
        if (TextUtils.isEmpty(presetName)) {
            LogUtil.logError("RES_OUC", "isNeedCopy false reason presetVersion is null");
            return false;
        }
        String currentPath = findLatestResDir(type, branch, isVendor);
        // No installed version directory means the preset must be copied.
        if (TextUtils.isEmpty(currentPath)) {
            return true;
        }
        int pos = currentPath.lastIndexOf(File.separator);
        // The last path segment is taken as the installed directory name, and a path with no
        // separator past index 0 gives an empty name.
        String versionDirName = (pos > 0) ? currentPath.substring(pos + 1) : "";
        // A name lacking the prefix is treated like no installed version, so copying goes ahead.
        if (!versionDirName.startsWith(prefix)) {
            return true;
        }
        if (TextUtils.isEmpty(versionDirName)) {
            return true;
        }
        // Copying happens only when the preset is strictly newer, with equal numbers decided by
        // the M rule.
        return isNewerVersion(presetName, versionDirName);
    }

    /**
     * 提取路径中第一个四段式版本号
     *
     * @param path 路径
     * @return 版本号，未匹配返回空
     */
    private static String extractVersion(String path) {
        // Null or empty input yields an empty version, which versionToLong then scores 0.
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        Matcher matcher = VERSION_PATTERN.matcher(path);
        // Only the first match is used, so a path with several version-like runs is judged by the
        // leftmost one.
        return matcher.find() ? matcher.toMatchResult().group() : "";
    }

    /**
     * 判断预置是否较为新一些
     *
     * @param presetPath     预置路径
     * @param currentVersion 当前版本目录名
     * @return true 则比较新
     */
    private static boolean isNewerVersion(String presetPath, String currentVersion) {
        // Unlike compareVersions, this returns true only for a strict win, so equal versions with
        // matching M status are not newer and callers keep the installed copy.
        long presetVer = versionToLong(extractVersion(presetPath));
        long currentVer = versionToLong(extractVersion(currentVersion));
        if (presetVer > currentVer) {
            // 比较版本号
            return true;
        }
        if (presetVer == currentVer && !presetPath.endsWith("M") && currentVersion.endsWith("M")) {
            // 版本号相同时，不以M结尾的预置版本较新
            return true;
        }
        return false;
    }

    /**
     * 获取系统或者vendor路径的changelog
     *
     * @param isVendor 是否是vendor分区
     * @param type     类型
     * @param branch   系分支
     * @return changelog
     */
    public static Optional<String> getChangelog(boolean isVendor, String type, String branch) {
        Optional<String> changelog = Optional.empty();

        // The system file is read only when it exists and is otherwise reported as an empty
        // Optional, while the vendor read is handed to a helper without that check.
        if (isVendor) {
            String path = VENDOR_RES_PATH + type + File.separator + branch + File.separator + CHANGELOG_FILE;
            changelog = FileUtils.readVendorFileContent(path);
        } else {
            String path = RES_PATH + type + File.separator + branch + File.separator + CHANGELOG_FILE;
            File customInfo = new File(path);
            if (customInfo.exists()) {
                changelog = FileUtils.readFileContent(customInfo);
            }
        }
        return changelog;
    }

    /**
     * This is the same lookup as getChangelog, but for rescustominfo.xml inside the
     * root/type/branch directory.
     */
    public static Optional<String> getCustomInfo(boolean isVendor, String type, String branch) {
        Optional<String> customInfo = Optional.empty();

        if (isVendor) {
            String path = VENDOR_RES_PATH + type + File.separator + branch + File.separator + CUSTOM_INFO_FILE;
            customInfo = FileUtils.readVendorFileContent(path);
        } else {
            String path = RES_PATH + type + File.separator + branch + File.separator + CUSTOM_INFO_FILE;
            File customInfo2 = new File(path);
            if (customInfo2.exists()) {
                customInfo = FileUtils.readFileContent(customInfo2);
            }
        }
        return customInfo;
    }

    /**
     * 获取最新的资源路径或者进行对比获取最新的
     *
     * @param type      资源类型
     * @param branch    资源分支
     * @param presetDir 预置资源路径
     * @param isVendor  是否从vendor中获取
     * @return String[0]代表最新的版本 String[1] 代表真实路径
     */
    public static String[] resolveLatestResource(String type, String branch,
                                          String presetDir, boolean isVendor) {
        // With an empty type or branch, both slots of the returned array stay null.
        String[] arrString = new String[2];
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(branch)) {
            return arrString;
        }

        // 获取资源的名称
        Optional<String> presetVerOpt = ResourceUpdateUtils.readPresetVersion(presetDir, isVendor);
        String prefix = type + DASH + branch + DASH + RSC_SUFFIX;
        String presetVer = presetVerOpt.orElse("");
        // Here the preset name must start with the prefix, which is stricter than the contains
        // check in isNeedCopy, and otherwise it is treated as empty.
        presetVer = presetVer.startsWith(prefix) ? presetVer : "";
        String curPath = findLatestResDir(type, branch, isVendor);
        // With no installed directory the preset is returned, which may be an empty name paired
        // with presetDir.
        if (TextUtils.isEmpty(curPath)) {
            arrString[0] = presetVer;
            arrString[1] = presetDir;
            return arrString;
        }
        int pos = curPath.lastIndexOf(File.separator);
        String curVer = (pos > 0) ? curPath.substring(pos + 1) : "";
        if (!curVer.contains(prefix)) {
            arrString[0] = presetVer;
            arrString[1] = presetDir;
            return arrString;
        }

        // With no usable preset, the installed version wins.
        if (TextUtils.isEmpty(presetVer)) {
            arrString[0] = curVer;
            arrString[1] = curPath;
            return arrString;
        }
        // 判断谁更加新
        boolean flag = isNewerVersion(presetVer, curVer);
        arrString[0] = flag ? presetVer : curVer;
        arrString[1] = flag ? presetDir : curPath;

        return arrString;
    }
}
