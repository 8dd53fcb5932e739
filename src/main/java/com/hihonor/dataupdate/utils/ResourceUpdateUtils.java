/*
 * Static helpers drive the resource-update flow for resource packages installed under the system
 * directory RES_DIR or the vendor directory VENDOR_RES_DIR. Version records come from VersionDao
 * and are checked for caller, status and free space before install. The helpers compute on-disk
 * version paths, clean package files and database rows after success or failure, and prune version
 * directories that are no longer kept. Client apps are found through receivers declared for
 * ACTION_RES_UPDATED and through their DataUpdateProvider, then notified with explicit broadcasts.
 * A pending-delete list is kept as a JSON array string in secure settings and shared by the add,
 * lookup and remove helpers.
 */
package com.hihonor.dataupdate.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.update.constants.ErrorCodes;
import app.update.model.BlVersionInfo;
import app.update3.ZipHelper;
import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basedata.bl.response.BlAdditionalInfo;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.EncryptUtils;
import com.hihonor.basemodule.utils.TallaVexNativeBridge;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.SettingsUtils;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.basemodule.utils.StringUtils;
import com.hihonor.basemodule.utils.SystemInfoUtils;
import com.hihonor.basemodule.utils.VendorFileUtils;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.db.VersionSQLiteHelper;
import com.hihonor.dataupdate.param.ParamUtils;
import ouc.update.UpdateServiceHelper;
import com.hihonor.searchmodule.resource.SearchResourceManager;
import update.proxy.InstallCallbackProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUpdateUtils {

    /**
     * Serves two roles: it is the action of the outgoing broadcasts, and getPackagesOfType uses it
     * to find registered client receivers.
     */
    public static final String ACTION_RES_UPDATED = "hihonor.android.tallavex.intent.action.RES_UPDATED";

    /**
     * Passed as the receiver permission to sendBroadcast, so only receivers holding it get the
     * update broadcasts.
     */
    public static final String PERMISSION_RECEIVE_OTA = "hihonor.permission.RECEIVE_CLOUD_OTA_UPDATA";

    /**
     * The trailing slash lets callers append a type directly, giving paths such as RES_DIR + type
     * + separator + version.
     */
    public static final String RES_DIR = "/data/res/";

    public static final String VENDOR_RES_DIR = "/data/vendor/res/";

    private static final String EXTRA_TYPE = "type";

    private static final String EXTRA_BRANCH = "branch";

    private static final String EXTRA_VERSION_ID = "versionId";

    private static final String EXTRA_UPDATE_VERSION = "updateVersion";

    private static final String EXTRA_UPDATE_VERSION_PATH = "updateVersionPath";

    /**
     * The same receiver class name is assumed in every target package; only the package part of
     * the ComponentName varies.
     */
    private static final String RECEIVER_CLASS_NAME = "com.hihonor.dataupdate.receiver.DataUpdateReceiver";

    /**
     * Provider class looked up inside each client package to find the meta-data with the query
     * URI.
     */
    private static final String PROVIDER_CLASS_NAME = "com.hihonor.dataupdate.provider.DataUpdateProvider";

    /**
     * Meta-data key whose value is a URI prefix; "resProvider" is appended to it before querying.
     */
    private static final String KEY_RES_INFO_URI = "resInfoUri";

    /**
     * Entry name inside a package zip whose trimmed content marks the package as incremental.
     */
    private static final String TAG_FILE_NAME = "RES_package_type.tag";

    private static final String INCREMENT_PACKAGE_TYPE = "RES_INCREMENT_PACKAGE";

    private static final String TEMP_DIR_NAME = "temp/";

    /**
     * Used as a config key passed to VendorFileUtils.getLongConfigValue when sizing step-60
     * installs, not as a directory name.
     */
    private static final String PACKAGE_DIR_NAME = "package/";

    private static final String CONFIG_FILE_NAME = "config.json";

    private static final String SEPARATOR_DASH = "-";

    private static final String RSC_SUFFIX = "RSC";

    /**
     * Secure-settings key holding the pending-delete list, stored as a JSON array of strings.
     */
    private static final String KEY_DELETE_ITEM = "RES_DELETE_ITEM";

    /**
     * Lists every vendor entry under VENDOR_RES_DIR/type, reduces each to its first-level
     * directory below the type base, keeps those matching the type and branch prefix, and drops
     * duplicates. Many files in one version directory therefore collapse to a single path. With a
     * null or empty branch, every directory starting with "type-" matches; clearVendorResVersions
     * relies on that.
     */
    public static List<String> getVendorVersionPaths(@NonNull String type, String branch) {
        String typeBasePath = VENDOR_RES_DIR + type;
        return VendorFileUtils.getVendorEntryList(typeBasePath).stream()
                .map(path -> getTypeDirPath(typeBasePath, path))
                .filter(path -> matchesVersionPath(typeBasePath, type, branch, path))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Exact string match on the package name; cleanVersionFiles compares against the same literal.
     */
    public static boolean isOucProcess(String packageName) {
        return "com.hihonor.ouc".equals(packageName);
    }

    /**
     * Returns true only when the zip opens, contains TAG_FILE_NAME, and that entry's content, with
     * line breaks removed, equals INCREMENT_PACKAGE_TYPE. Empty paths and unreadable zips give
     * false.
     */
    public static boolean isIncrementPackage(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        ZipHelper zipHelper = ZipHelper.open(path).orElse(null);
        if (zipHelper == null) {
            return false;
        }

        if (!zipHelper.hasFile(TAG_FILE_NAME)) {
            LogUtil.logWarn("HnUpdateService", "getTagInfo, not find tag file: " + TAG_FILE_NAME);
            // The helper is released on each path after a successful open, including this early
            // return.
            zipHelper.release();
            return false;
        }

        String tag = StringUtils.removeLineBreaks(zipHelper.getEntryContent(TAG_FILE_NAME));
        zipHelper.release();

        if (TextUtils.isEmpty(tag)) {
            LogUtil.logWarn("HnUpdateService", "getTagInfo, tag file is empty: " + TAG_FILE_NAME);
            return false;
        }

        return INCREMENT_PACKAGE_TYPE.equals(tag);
    }

    /**
     * Loads the components for the given ids and sums their remaining needs with
     * getNeedInstallSpace. The sum is always checked against free space in RES_DIR, whatever each
     * component's install location.
     */
    public static boolean hasEnoughInstallSpace(List<String> versionIds) {
        List<NewVersionComponent> components = VersionDao.queryByVersionIds(versionIds);
        return StorageUtils.isSpaceEnoughToInstall(getNeedInstallSpace(components), RES_DIR);
    }

    /**
     * Scans the pending-delete JSON array for an exact match. An empty id, an empty setting or
     * unparsable JSON all give false; a parse error is only logged.
     */
    public static boolean isInDeleteList(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return false;
        }
        String builderStr = SettingsUtils.getSecureString(KEY_DELETE_ITEM);
        if (TextUtils.isEmpty(builderStr)) {
            return false;
        }
        try {
            JSONArray json = new JSONArray(builderStr);
            for (int i = 0; i < json.length(); i++) {
                if (json.getString(i).equals(itemId)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", e.getMessage());
        }
        return false;
    }

    /**
     * True only when the preset config holds a non-empty version that differs from current. A
     * missing config, bad JSON or a matching version gives false. A null current with a readable
     * preset version counts as updated.
     */
    public static boolean isPresetVersionUpdated(String presetPath, String current, boolean isVendor) {
        String presetVersion = readPresetVersion(presetPath, isVendor).orElse(null);

        if (TextUtils.isEmpty(presetVersion) || TextUtils.equals(presetVersion, current)) {
            LogUtil.logWarn("HnUpdateService", "presetVersion is empty or not update");
            return false;
        }

        LogUtil.logInfo("HnUpdateService", "presetVersion updated");

        return true;
    }

    /**
     * A directory is unused when its name starts with "type-" and is not in the keep list.
     * Example: for type "font" and keep list ["font-2"], the entries "font-1", "font-2" and
     * "other" yield only "font-1"; "other" lacks the prefix, so it is never deleted.
     */
    private static boolean isUnusedVersionDir(String type, List versionList, File path) {
        String versionNumber = path.getName();
        return path.isDirectory()
                && versionNumber.startsWith(type + SEPARATOR_DASH)
                && !versionList.contains(versionNumber);
    }

    /**
     * System-side removal, done through VendorFileUtils with the vendor flag set to false.
     */
    private static void deleteOldPackageFile(File path) {
        LogUtil.logInfo("HnUpdateService", "delete old package: " + path.getPath());
        VendorFileUtils.removePath(path.getPath(), false);
    }

    private static String getVersionInfoOrNull(NewVersionComponent component) {
        return getVersionInfo(component).orElse(null);
    }

    /**
     * Strips "typeBasePath/" from a full vendor path so that only the version directory name is
     * compared with the keep list.
     */
    private static boolean isUnusedVendorPath(List versionList, String typeBasePath, String path) {
        return !versionList.contains(path.replace(typeBasePath + File.separator, ""));
    }

    /**
     * Vendor-side removal goes through the native bridge rather than java.io.File.
     */
    private static void deleteVendorPackage(String path) {
        LogUtil.logInfo("HnUpdateService", "delete old package: " + path);
        TallaVexNativeBridge.removeVendorDir(path);
    }

    /**
     * Truncates a vendor entry path to its first directory under the type base. Example: base
     * "/data/vendor/res/font" and entry "/data/vendor/res/font/v1/a/b.ttf" give
     * "/data/vendor/res/font/v1". When no further separator follows the directory name (index -1),
     * or when the path is no longer than base plus one, the path is returned unchanged.
     */
    private static String getTypeDirPath(String typeBasePath, String oldTypePath) {
        String newTypePath = oldTypePath;
        int length = typeBasePath.length() + 1;
        if (oldTypePath.length() > length) {
            int index = oldTypePath.substring(length).indexOf(File.separator);
            if (index > 0) {
                newTypePath = typeBasePath + File.separator + oldTypePath.substring(length, length + index);
            }
        }
        return newTypePath;
    }

    /**
     * Builds "base/type-" and, when a branch is given, narrows it to "base/type-branch-RSC".
     * Example: type "font", branch "cn" gives "/data/vendor/res/font/font-cn-RSC".
     */
    private static boolean matchesVersionPath(String typeBasePath, String type, String branch, String path) {
        String prefix = typeBasePath + File.separator + type + SEPARATOR_DASH;
        String matchPrefix = !TextUtils.isEmpty(branch) ? prefix + branch + SEPARATOR_DASH + RSC_SUFFIX : prefix;
        return path.startsWith(matchPrefix);
    }

    private static boolean isNotEmptyString(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column; that case is
     * turned into "" so that one missing column does not abort the row loop.
     */
    private static String getColumnString(Cursor cursor, String columnName) {
        String element;
        try {
            element = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
        } catch (IllegalArgumentException e) {
            LogUtil.logDebug("RES_OUC", "optDetailInfo err:" + e.getMessage());
            element = "";
        }
        return element;
    }

    /**
     * Gathers the packages registered for the component's type and adds the component's own apk
     * package if it is missing. getPackagesOfType returns a fresh ArrayList, so adding to it here
     * is allowed. The per-package maps are merged, and each map's only key is that package name.
     */
    public static Map<String, List<String>> readCurrentVersions(NewVersionComponent component) {
        String type = component.getType();
        List<String> registerPackage = getPackagesOfType(type);

        String required = component.getApkPackageName();
        if (!TextUtils.isEmpty(required) && !registerPackage.contains(required)) {
            registerPackage.add(required);
        }

        Map<String, List<String>> result = new HashMap<>();
        if (!SystemInfoUtils.isListNotEmpty(registerPackage)) {
            LogUtil.logWarn("RES_OUC", "readNewCurrentVersion, registerPackage is empty");
            return result;
        }

        for (String packageName : registerPackage) {
            result.putAll(readVersionsFromProvider(type, packageName));
        }

        return result;
    }

    public static Map<String, List<String>> readVersionsFromProvider(String type, String packageName) {
        Map<String, List<String>> result = new HashMap<>();
        Context context = UpdateServiceHelper.getApplication();
        PackageManager packageManager = context.getPackageManager();
        ComponentName resourceProvider = new ComponentName(packageName, PROVIDER_CLASS_NAME);

        Cursor responseCursor = null;
        try {
            ProviderInfo providerInfo = packageManager.getProviderInfo(resourceProvider,
                    PackageManager.ComponentInfoFlags.of(PackageManager.GET_META_DATA));
            Bundle metaData = providerInfo.metaData;
            if (metaData == null) {
                return result;
            }
            String infoUri = metaData.getString(KEY_RES_INFO_URI);
            LogUtil.logInfo("RES_OUC", "readNewCurrentVersion infoUri:" + infoUri);
            if (TextUtils.isEmpty(infoUri)) {
                return result;
            }
            Uri uri = Uri.parse(infoUri + "resProvider");
            responseCursor = context.getContentResolver().query(uri, null, null, null, null);
            // Columns come from the DownloadItemState keys: index 0 is the type column and index 3
            // is the version column, so at least four keys are required.
            String[] dataKeys = ParamUtils.optKeys(ParamUtils.DownloadItemState.class);
            if (dataKeys == null || dataKeys.length < 4) {
                return result;
            }
            if (responseCursor != null && responseCursor.moveToFirst()) {
                // The package entry is added as soon as a first row exists. A provider whose rows
                // match no type yields an empty list, while an empty cursor yields no entry at
                // all.
                List<String> versionList = new ArrayList<>();
                result.put(packageName, versionList);
                do {
                    String metaDataType = getColumnString(responseCursor, dataKeys[0]);
                    if (TextUtils.equals(type, metaDataType)) {
                        String currentVersion = getColumnString(responseCursor, dataKeys[3]);
                        LogUtil.logInfo("RES_OUC", "getPackagesOfType currentVersion: " + currentVersion);
                        if (!TextUtils.isEmpty(currentVersion)) {
                            versionList.add(currentVersion);
                        }
                        // In a do-while, continue jumps to the moveToNext condition, so it skips
                        // only the mismatch log and not the next row.
                        continue;
                    }
                    LogUtil.logInfo("RES_OUC", "getPackagesOfType metaDataType: " + metaDataType);
                } while (responseCursor.moveToNext());
                LogUtil.logInfo("RES_OUC", "readNewCurrentVersion package: " + packageName + ", result: " + result);
            } else {
                LogUtil.logWarn("RES_OUC", "readNewCurrentVersion cursor empty");
            }
        } catch (PackageManager.NameNotFoundException | IllegalArgumentException | SecurityException e) {
            LogUtil.logError("RES_OUC", "not fond resourceProvider packageName: " + packageName);
        } catch (Exception e) {
            LogUtil.logError("RES_OUC", "other exception  packageName: " + packageName + e.getMessage());
        } finally {
            SystemInfoUtils.closeCursor(responseCursor, "readNewCurrentVersion");
        }
        return result;
    }

    /**
     * Removes only the first matching entry and writes the array back only when a match was found.
     * Parse errors leave the stored value untouched.
     */
    public static void removeFromDeleteList(String itemId) {
        if (TextUtils.isEmpty(itemId)) {
            return;
        }
        String builderStr = SettingsUtils.getSecureString(KEY_DELETE_ITEM);
        if (TextUtils.isEmpty(builderStr)) {
            return;
        }
        try {
            JSONArray json = new JSONArray(builderStr);
            int pos = -1;
            for (int i = 0; i < json.length(); i++) {
                if (json.getString(i).equals(itemId)) {
                    pos = i;
                    break;
                }
            }
            if (pos != -1) {
                json.remove(pos);
                SettingsUtils.putSecureString(KEY_DELETE_ITEM, json.toString());
            }
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", e.getMessage());
        }
    }

    /**
     * The stored entry is built from the type and the segment that parseVersionFromBranch
     * extracts. An existing identical entry stops the method without a write. If the stored JSON
     * cannot be parsed, the exception is logged and nothing is written, so the setting is not
     * reset.
     */
    public static void addToDeleteList(String branch, String type) {
        String version = parseVersionFromBranch(branch, type);
        if (TextUtils.isEmpty(version)) {
            return;
        }
        String content = SystemInfoUtils.buildResourceName(type, version);

        JSONArray jsonArray;
        String builderStr = SettingsUtils.getSecureString(KEY_DELETE_ITEM);
        try {
            if (TextUtils.isEmpty(builderStr)) {
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(builderStr);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                if (Objects.equals(jsonArray.getString(i), content)) {
                    return;
                }
            }
            jsonArray.put(content);
            SettingsUtils.putSecureString(KEY_DELETE_ITEM, jsonArray.toString());
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", e.getMessage());
        }
    }

    /**
     * Sends an explicit broadcast to the receiver in the component's apk package. The path extra
     * is the plain, unhashed version directory. A missing target version leaves both the version
     * and path extras as "".
     */
    public static void sendResUpdatedBroadcast(NewVersionComponent component) {
        Intent intent = new Intent(ACTION_RES_UPDATED);
        intent.setComponent(new ComponentName(component.getApkPackageName(), RECEIVER_CLASS_NAME));
        intent.putExtra(EXTRA_TYPE, component.getType());
        intent.putExtra(EXTRA_BRANCH, component.getBranch());
        intent.putExtra(EXTRA_VERSION_ID, component.getLocalVersionId());
        intent.putExtra(EXTRA_UPDATE_VERSION, getVersionInfo(component).orElse(""));
        intent.putExtra(EXTRA_UPDATE_VERSION_PATH, getVersionDirPath(component, false).orElse(""));
        UpdateServiceHelper.getApplication().sendBroadcast(intent, ResourceUpdateUtils.PERMISSION_RECEIVE_OTA);
    }

    /**
     * Targets only the first non-empty package registered for the type, not all of them. The
     * branch extra carries the parsed segment rather than the raw branch, and the id, version and
     * path extras are sent empty. An unparsable branch or no registered package sends nothing.
     */
    public static void sendTypeUpdatedBroadcast(String branch, String type) {
        String bid = parseVersionFromBranch(branch, type);
        if (TextUtils.isEmpty(bid)) {
            return;
        }
        Intent intent = new Intent(ACTION_RES_UPDATED);
        List<String> registerPackages = getPackagesOfType(type);
        if (!SystemInfoUtils.isListNotEmpty(registerPackages)) {
            return;
        }
        Optional<String> first = registerPackages.stream().filter(ResourceUpdateUtils::isNotEmptyString).findFirst();
        if (!first.isPresent()) {
            return;
        }
        intent.setComponent(new ComponentName(first.get(), RECEIVER_CLASS_NAME));
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_BRANCH, bid);
        intent.putExtra(EXTRA_VERSION_ID, "");
        intent.putExtra(EXTRA_UPDATE_VERSION, "");
        intent.putExtra(EXTRA_UPDATE_VERSION_PATH, "");
        UpdateServiceHelper.getApplication().sendBroadcast(intent, ResourceUpdateUtils.PERMISSION_RECEIVE_OTA);
    }

    /**
     * Delegates to VendorFileUtils with fixed mode arguments and nulls for the last two
     * parameters; the result is that call's success flag.
     */
    public static boolean setFilePermissions(File file) {
        return VendorFileUtils.setModeOwnerAndGroup(file, 493, 420, null, null);
    }

    /**
     * Updates the in-memory status first, then writes only the status column of the row keyed by
     * versionId.
     */
    public static void updateVersionStatus(NewVersionComponent component, int status) {
        component.setStatus(status);
        ContentValues contentValues = new ContentValues();
        contentValues.put(VersionSQLiteHelper.CourseColumn.VERSION_STATUS.getValue(), status);
        VersionDao.updateByVersionId(contentValues, component.getVersionId());
    }

    /**
     * Joins with a bare comma and no spaces; an empty list gives "".
     */
    public static String joinWithComma(List<String> list) {
        return String.join(",", list);
    }

    /**
     * Output follows the order of versionIds, not the database order. Ids that are unknown, that
     * belong to another caller process, or that are in a non-installable state are skipped. Failed
     * records are cleaned up on the way, so a later call will not find them. An id repeated in the
     * input is looked up and added again.
     */
    public static List<NewVersionComponent> getInstallableComponents(String callProcessName, List<String> versionIds) {
        List<NewVersionComponent> installableComponents = new ArrayList<>();
        // Collectors.toMap throws IllegalStateException on a duplicate key, so this relies on the
        // query returning at most one component per versionId.
        Map<String, NewVersionComponent> componentMap = VersionDao.queryByVersionIds(versionIds).stream()
                .collect(Collectors.toMap(BaseComponent::getVersionId, Function.identity()));

        for (String versionId : versionIds) {
            NewVersionComponent component = componentMap.get(versionId);
            if (component == null) {
                LogUtil.logWarn("HnUpdateService", "versionId is invalid: " + versionId);
                continue;
            }
            if (!TextUtils.equals(component.getCallProcessName(), callProcessName)) {
                LogUtil.logWarn("HnUpdateService", "versionId other application install: " + versionId);
                continue;
            }

            int status = component.getStatus();
            if (!isInstallableStatus(status)) {
                LogUtil.logWarn("HnUpdateService", "versionId " + versionId + " status cannot be install: " + status);
                if (isFailedStatus(status)) {
                    // Status 301 is cleaned with code 0, which takes the success branch of
                    // cleanPackageAndDb; status 302 uses -339.
                    cleanPackageAndDb(component, status == 301 ? 0 : -339);
                }
                continue;
            }

            installableComponents.add(component);
        }

        return installableComponents;
    }

    /**
     * Computes the need once and, when it exceeds free space in RES_DIR, reports both the required
     * size and the usable size to the callback before returning false. The callback is only
     * touched in that case.
     */
    public static boolean ensureInstallSpace(List<NewVersionComponent> components,
                                             InstallCallbackProxy callbackProxy) {
        long requiredSpace = getNeedInstallSpace(components);
        boolean isEnough = StorageUtils.isSpaceEnoughToInstall(requiredSpace, ResourceUpdateUtils.RES_DIR);
        if (!isEnough) {
            long usableSpace = StorageUtils.getAvailableSize(ResourceUpdateUtils.RES_DIR);
            callbackProxy.onSpaceNotEnough(requiredSpace, usableSpace);
        }
        return isEnough;
    }

    /**
     * Error code 0 reports success and drops any install-failure record. Any other code reports
     * failure (except -342) and records a retryable failure when the code is in RETRY_ERROR_CODES.
     * Then, for every code, the item leaves the delete list, the package and its parent directory
     * are deleted, and the database row and change log are cleared.
     */
    public static void cleanPackageAndDb(NewVersionComponent component, int errorCode) {
        LogUtil.logInfo("RES_OUC", "cleanPackageAndDb version: " + component.getVersionId() + ":" + errorCode);
        if (errorCode == 0) {
            SearchResourceManager.onParaInstallSuccess(component.getBlAdditionalInfo(), component.getItemId());
            InstallFailedRecordUtil.deleteInstallFailedModel(new InstallFailedRecordUtil.FailedMode(component.getType(),
                    component.getBranch(), component.getVersionPackageType()));
        } else {
            if (errorCode != -342) {
                SearchResourceManager.onParaInstallFailed(component.getBlAdditionalInfo(), component.getItemId());
            }
            if (ErrorCodes.RETRY_ERROR_CODES.contains(errorCode)) {
                InstallFailedRecordUtil.saveInstallFailedModel(new InstallFailedRecordUtil.FailedMode(component.getType(),
                        component.getBranch(), component.getVersionPackageType()));
            }
        }
        removeFromDeleteList(component.getItemId());
        String storePath = component.getStorePath();
        VendorFileUtils.deleteRecursively(storePath, true, null);
        // Deletes the parent too, so the whole per-version download directory goes, not just the
        // package file.
        VendorFileUtils.deleteRecursively(new File(storePath).getParent(), true, null);
        VersionDao.deleteByVersionId(component.getVersionId());
        ChangeLogPolicyUtil.clearChangeLog(component);
    }

    /**
     * Removes the installed files of a version in three steps: the sha256-named install directory,
     * then the plain-named directory when the target differs from the current version, then the
     * download directory. The row is then reset or deleted.
     */
    public static void cleanVersionFiles(NewVersionComponent component, boolean forceDel) {
        // Boolean.parseBoolean is true only for a case-insensitive "true"; any other value,
        // including null, means a system install.
        boolean isVendor = Boolean.parseBoolean(component.getInstallLocation());
        String installPath = getVersionDirPath(component, true).orElse(null);
        if (!TextUtils.isEmpty(installPath)) {
            VendorFileUtils.removePath(installPath, isVendor);
        }

        String newVersion = getVersionInfo(component).orElse("");
        // When the target equals the current version, the plain-named directory is the live
        // install and is kept. With no target version, newVersion is "" and the path lookup yields
        // nothing to remove.
        if (!newVersion.equals(component.getCurrentVersion())) {
            String currentPath = getVersionDirPath(component, false).orElse("");
            if (!TextUtils.isEmpty(currentPath)) {
                VendorFileUtils.removePath(currentPath, isVendor);
            }
        }

        String storePath = component.getStorePath();
        if (!TextUtils.isEmpty(storePath)) {
            VendorFileUtils.deleteRecursively(new File(storePath).getParent(), true, null);
        }

        // For the OUC caller without forceDel, the row is reset and kept for a later retry. Every
        // other case deletes it together with its change log.
        if ("com.hihonor.ouc".equals(component.getCallProcessName()) && !forceDel) {
            VersionDao.resetVersions(Collections.singletonList(component.getVersionId()));
        } else {
            VersionDao.deleteByVersionId(component.getVersionId());
            ChangeLogPolicyUtil.clearChangeLog(component);
        }
    }

    /**
     * Lists RES_DIR/type and deletes each "type-" prefixed directory that is absent from
     * versionList. A missing directory or a failed listing (null) returns without deleting
     * anything.
     */
    private static void clearSystemResVersions(String type, List<String> versionList) {
        File typeBasePath = new File(ResourceUpdateUtils.RES_DIR + type);
        if (!typeBasePath.isDirectory() || !typeBasePath.exists()) {
            LogUtil.logWarn("HnUpdateService", "clearSystemResVersion, typeBasePath not exists");
            return;
        }

        File[] versionNumberFiles = typeBasePath.listFiles();
        if (versionNumberFiles == null) {
            LogUtil.logWarn("HnUpdateService", "clearSystemResVersion, versionNumberFiles is empty");
            return;
        }

        LogUtil.logInfo("HnUpdateService", "clearSystemResVersion, version file length: " + versionNumberFiles.length);

        Arrays.stream(versionNumberFiles)
                .filter(path -> isUnusedVersionDir(type, versionList, path))
                .forEach(ResourceUpdateUtils::deleteOldPackageFile);
    }

    /**
     * Extends the caller's keep list with the target versions of same-type records found by the
     * two status queries, then prunes either the vendor or the system tree based on install
     * location. versionList is modified in place and must be mutable; a record with no target
     * version adds null.
     */
    public static void clearUnusedVersions(NewVersionComponent component, List<String> versionList) {
        if (component == null || !SystemInfoUtils.isListNotEmpty(versionList)) {
            LogUtil.logWarn("HnUpdateService", "clearUnusedVersions, input params invalid");
            return;
        }

        List<NewVersionComponent> componentList = VersionDao.queryVersionsByTypeAndStatus(18,
                component.getType(), 300);
        componentList.addAll(VersionDao.queryVersionsByTypeAndStatus(50,
                component.getType(), 300));
        if (SystemInfoUtils.isListNotEmpty(componentList)) {
            versionList.addAll(componentList.stream().map(ResourceUpdateUtils::getVersionInfoOrNull)
                    .collect(Collectors.toList()));
        }

        LogUtil.logInfo("HnUpdateService", "clearUnusedVersions, versions: " + versionList);

        if (Boolean.parseBoolean(component.getInstallLocation())) {
            clearVendorResVersions(component.getType(), versionList);
        } else {
            clearSystemResVersions(component.getType(), versionList);
        }
    }

    /**
     * Works through the native bridge. getVendorVersionPaths is called with a null branch, so
     * every "type-" directory is a candidate, and each one whose name is not in versionList is
     * removed.
     */
    private static void clearVendorResVersions(String type, List<String> versionList) {
        String typeBasePath = VENDOR_RES_DIR + type;
        if (!TallaVexNativeBridge.isVendorPathExist(typeBasePath)) {
            LogUtil.logWarn("HnUpdateService", "clearVendorResVersion, typeBasePath not exists");
            return;
        }

        List<String> vendorResVersionsPaths = ResourceUpdateUtils.getVendorVersionPaths(type, null);
        if (!SystemInfoUtils.isListNotEmpty(vendorResVersionsPaths)) {
            LogUtil.logWarn("HnUpdateService", "clearVendorResVersion, vendorResVersionsPaths is empty");
            return;
        }

        LogUtil.logInfo("HnUpdateService", "clearVendorResVersion, version file length: " + vendorResVersionsPaths.size());

        vendorResVersionsPaths.stream()
                .filter(path -> isUnusedVendorPath(versionList, typeBasePath, path))
                .forEach(ResourceUpdateUtils::deleteVendorPackage);
    }

    /**
     * Accepts only a branch of exactly two space-separated parts that starts with type and whose
     * first part ends with "RSC". It returns that first part with "type-" and "-RSC" removed, and
     * "" otherwise. Example: type "font", branch "font-cn-RSC 2" gives "cn". replace removes every
     * occurrence, not only the prefix and suffix.
     */
    private static String parseVersionFromBranch(String branch, String type) {
        String version = "";
        if (!TextUtils.isEmpty(branch) && !TextUtils.isEmpty(type)) {
            String[] splits = branch.split(" ");
            if (branch.startsWith(type) && splits.length == 2
                    && splits[0].endsWith(RSC_SUFFIX)) {
                version = splits[0]
                        .replace(type + SEPARATOR_DASH, "")
                        .replace(SEPARATOR_DASH + RSC_SUFFIX, "");
            }
        }
        return version;
    }

    // Preset space only counts for vendor incremental packages installed over the preset dir.
    private static long getPresetInstallSpace(NewVersionComponent component) {
        // The zip is opened only after the location and directory checks pass; the size comes from
        // the native bridge.
        if (!Boolean.parseBoolean(component.getInstallLocation())) {
            return 0;
        }
        if (!TextUtils.equals(getCurrentInstallDir(component), component.getPresetDir())) {
            return 0;
        }
        if (!isIncrementPackage(component.getStorePath())) {
            return 0;
        }
        return TallaVexNativeBridge.queryVendorPathSize(component.getPresetDir());
    }

    /**
     * Returns the installed directory for the current version when it exists and is not empty;
     * otherwise it falls back to the preset directory. An empty type or an empty current version
     * also gives the preset directory. The version name is used unhashed here, unlike
     * getVersionDirPath with toSha256.
     */
    public static String getCurrentInstallDir(NewVersionComponent component) {
        String presetPath = component.getPresetDir();
        String type = component.getType();
        if (TextUtils.isEmpty(type)) {
            LogUtil.logWarn("HnUpdateService", "getCurrentInstallDir, type is empty");
            return presetPath;
        }

        String versionNumber = component.getCurrentVersion();
        if (TextUtils.isEmpty(versionNumber)) {
            LogUtil.logWarn("HnUpdateService", "getCurrentInstallDir, versionNumber is empty");
            return presetPath;
        }

        if (Boolean.parseBoolean(component.getInstallLocation())) {
            String vendorInstallPath = VENDOR_RES_DIR + type + File.separator + versionNumber;
            List<String> vendorEntryList = VendorFileUtils.getVendorEntryList(vendorInstallPath);
            if (SystemInfoUtils.isListNotEmpty(vendorEntryList)) {
                return vendorInstallPath;
            }
        } else {
            String systemInstallPath = RES_DIR + type + File.separator + versionNumber;
            File systemInstallPathFile = new File(systemInstallPath);
            if (systemInstallPathFile.isDirectory() && systemInstallPathFile.length() > 0) {
                return systemInstallPath;
            }
        }

        LogUtil.logInfo("HnUpdateService", "getCurrentInstallDir, is preset, type: " + type);
        return presetPath;
    }

    /**
     * Adds the preset space to the declared install space, then subtracts bytes already present in
     * the install temp file, never going below 0. Example: 100 + 20 = 120 needed; a 50-byte temp
     * file leaves 70, and a 150-byte temp file gives 0.
     */
    private static long getRequiredInstallSpace(NewVersionComponent component) {
        long versionInstallSpace = component.getInstallSpace();
        long presetInstallSpace = getPresetInstallSpace(component);
        long spaceToInstall = versionInstallSpace + presetInstallSpace;

        String tempFilePath = component.getInstallTempFilePath();
        if (TextUtils.isEmpty(tempFilePath)) {
            return spaceToInstall;
        }

        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            return spaceToInstall;
        }

        long length = tempFile.length();
        if (length >= spaceToInstall) {
            return 0;
        } else {
            return spaceToInstall - length;
        }
    }

    /**
     * Sums the remaining need per component by install step. Steps up to 50 use
     * getRequiredInstallSpace. Step 60 adds only the part of the install space not covered by the
     * package size from config. Every other step adds a fixed 2097152. Components whose declared
     * space is at most 0 add nothing. Example: step 40 needing 100, step 60 needing 300 with a
     * package of 200, and step 80 together give 100 + 100 + 2097152.
     */
    private static long getNeedInstallSpace(List<NewVersionComponent> components) {
        long needInstallSpace = 0;
        for (NewVersionComponent component : components) {
            long versionInstallSpace = component.getInstallSpace() + getPresetInstallSpace(component);
            if (versionInstallSpace <= 0) {
                continue;
            }
            if (component.getInstallStep() <= InstallStep.INSTALL_STEP_50) {
                needInstallSpace += getRequiredInstallSpace(component);
            } else if (component.getInstallStep() == InstallStep.INSTALL_STEP_60) {
                long packageSpace = VendorFileUtils.getLongConfigValue(component.getStorePath(), PACKAGE_DIR_NAME);
                if (versionInstallSpace > packageSpace) {
                    needInstallSpace += versionInstallSpace - packageSpace;
                }
            } else {
                needInstallSpace += 2097152L;
            }
        }
        LogUtil.logInfo("HnUpdateService", "getNeedInstallSpace, needInstallSpace: " + needInstallSpace);
        return needInstallSpace;
    }

    /**
     * Finds receivers for ACTION_RES_UPDATED and reads, from each one's meta-data, the value under
     * the first DownloadItemState key as the handled type. That value is either one type or a
     * comma-separated list; list items are compared without trimming. Example: "font,theme"
     * matches type "theme", but "font, theme" does not. A package with several matching receivers
     * is added once per receiver.
     */
    private static List<String> getPackagesOfType(String type) {
        List<String> registerPackage = new ArrayList<>();
        String[] dataKeys = ParamUtils.optKeys(ParamUtils.DownloadItemState.class);
        if (dataKeys == null || dataKeys.length == 0) {
            return registerPackage;
        }
        Intent intent = new Intent(ACTION_RES_UPDATED);
        Context context = UpdateServiceHelper.getApplication();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryBroadcastReceivers(intent,
                PackageManager.GET_META_DATA);

        for (ResolveInfo resolveInfo : resolveInfos) {
            Bundle metaData = resolveInfo.activityInfo.metaData;
            if (metaData == null) {
                continue;
            }
            String typeValue = metaData.getString(dataKeys[0]);
            if (TextUtils.isEmpty(typeValue)) {
                LogUtil.logInfo("RES_OUC", "getPackagesOfType type value is empty");
                continue;
            }
            if (typeValue.contains(",")) {
                List<String> typeList = Arrays.asList(typeValue.split(","));
                if (typeList.contains(type)) {
                    registerPackage.add(resolveInfo.activityInfo.packageName);
                }
                continue;
            }
            if (TextUtils.equals(type, typeValue)) {
                registerPackage.add(resolveInfo.activityInfo.packageName);
            }
        }

        LogUtil.logInfo("RES_OUC", "getPackagesOfType result: " + registerPackage);
        return registerPackage;
    }

    /**
     * Vendor presets are read through VendorFileUtils.readConfigJson; system presets are read from
     * presetPath/config.json. The "version" field is returned. org.json getString coerces a
     * numeric value to a string and throws when the key is absent, which ends in Optional.empty
     * along with invalid JSON.
     */
    public static Optional<String> readPresetVersion(String presetPath, boolean isVendor) {
        if (TextUtils.isEmpty(presetPath)) {
            LogUtil.logWarn("HnUpdateService", "presetPath is empty");
            return Optional.empty();
        }

        String json;
        if (isVendor) {
            json = VendorFileUtils.readConfigJson(presetPath);
        } else {
            File configJsonFile = new File(presetPath, CONFIG_FILE_NAME);
            if (!configJsonFile.exists()) {
                LogUtil.logWarn("HnUpdateService", "config json file not exist");
                return Optional.empty();
            }
            json = VendorFileUtils.readFileContent(configJsonFile).orElse("");
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            String presetVersion = jsonObject.getString("version");
            return Optional.of(presetVersion);
        } catch (JSONException e) {
            LogUtil.logError("HnUpdateService", "get presetVersion JSONException");
        }
        return Optional.empty();
    }

    /**
     * Builds root + type + separator + version, choosing VENDOR_RES_DIR or RES_DIR by install
     * location and hashing the version with EncryptUtils.sha256 when toSha256 is set. Example: a
     * vendor install with type "font", version "1.0" and no hashing gives
     * "/data/vendor/res/font/1.0". An empty type or version gives empty.
     */
    public static Optional<String> getVersionDirPath(NewVersionComponent component, boolean toSha256) {
        String type = component.getType();
        if (TextUtils.isEmpty(type)) {
            LogUtil.logWarn("HnUpdateService", "getCurrentInstallDir, type is empty");
            return Optional.empty();
        }

        String versionNumber = getVersionInfo(component).orElse(null);
        if (TextUtils.isEmpty(versionNumber)) {
            LogUtil.logWarn("HnUpdateService", "getCurrentInstallDir, versionNumber is empty");
            return Optional.empty();
        }

        String newTargetVersion = toSha256 ? EncryptUtils.sha256(versionNumber) : versionNumber;
        boolean isInstallVendor = Boolean.parseBoolean(component.getInstallLocation());
        String versionDirPath = (isInstallVendor ? VENDOR_RES_DIR : RES_DIR) + type + File.separator + newTargetVersion;
        return Optional.of(versionDirPath);
    }

    /**
     * Each map step turns a null link into empty, so a component without additional info, version
     * info or target number yields Optional.empty.
     */
    public static Optional<String> getVersionInfo(NewVersionComponent component) {
        return Optional.of(component).map(NewVersionComponent::getBlAdditionalInfo)
                .map(BlAdditionalInfo::getBlVersionInfo).map(BlVersionInfo::getTargetVersionNumber);
    }

    /**
     * With toSha256, the temp directory sits beside the destination. java.io.File drops the
     * trailing slash, so "/data/res/font/abc" gives "/data/res/font/temp". Otherwise the given
     * default is returned unchanged.
     */
    public static String getTempPathOrDefault(boolean toSha256, String destinationPath, String defaultTempPath) {
        if (toSha256) {
            File file = new File(destinationPath);
            return new File(file.getParent(), TEMP_DIR_NAME).getPath();
        }
        return defaultTempPath;
    }

    /**
     * Only 212, 300 and 303 pass; getInstallableComponents skips every other status.
     */
    public static boolean isInstallableStatus(int status) {
        return status == 212
                || status == 300
                || status == 303;
    }

    /**
     * Only 301 and 302 count; getInstallableComponents cleans these up instead of installing them.
     */
    public static boolean isFailedStatus(int status) {
        return status == 301
                || status == 302;
    }

    /**
     * True only for -310 and -311.
     */
    public static boolean isDownloadErrorCode(int errorCode) {
        return errorCode == -310
                || errorCode == -311;
    }

    /**
     * getNeedInstallSpace compares steps with <= and ==, so these values must keep their ascending
     * numeric order.
     */
    public static class InstallStep {
        public static final int INSTALL_STEP_10 = 10;

        public static final int INSTALL_STEP_20 = 20;

        public static final int INSTALL_STEP_30 = 30;

        public static final int INSTALL_STEP_40 = 40;

        public static final int INSTALL_STEP_50 = 50;

        public static final int INSTALL_STEP_60 = 60;

        public static final int INSTALL_STEP_70 = 70;

        public static final int INSTALL_STEP_80 = 80;
    }

}
