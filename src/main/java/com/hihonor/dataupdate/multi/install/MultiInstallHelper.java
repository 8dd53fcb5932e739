/*
 * Static helpers for the multi-package install. They choose which requested versions can be
 * installed, estimate the space needed under /data/res/ and compare it with what is free, write a
 * config.json, and remove a component's files and database rows. buildInstallMap cleans up
 * versions that cannot go ahead as it finds them, so those are removed before any chain starts.
 * cleanInstall is the common cleanup for failures and cancels; only code 0 adds the success
 * notification and clears the failed-install record.
 */
package com.hihonor.dataupdate.multi.install;

import android.text.TextUtils;

import com.hihonor.basedata.bl.BaseComponent;
import com.hihonor.basedata.bl.MultiVersionComponent;
import com.hihonor.basedata.bl.NewVersionComponent;
import com.hihonor.basemodule.log.LogUtil;
import com.hihonor.basemodule.utils.FileUtils;
import com.hihonor.basemodule.utils.InstallFailedRecordUtil;
import com.hihonor.basemodule.utils.IoUtils;
import com.hihonor.basemodule.utils.StorageUtils;
import com.hihonor.dataupdate.db.MultiVersionDao;
import com.hihonor.dataupdate.db.VersionDao;
import com.hihonor.dataupdate.utils.ResourceUpdateUtils;
import com.hihonor.searchmodule.resource.SearchResourceManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import update.proxy.InstallCallbackProxy;

public class MultiInstallHelper {
    private static final String TAG = "MULTI_RES_OUC";

    public static Map<NewVersionComponent, List<MultiVersionComponent>> buildInstallMap(List<String> versionIds) {
        Map<NewVersionComponent, List<MultiVersionComponent>> map = new HashMap<>();
        // Collectors.toMap throws IllegalStateException if the query returns two rows with the
        // same versionId.
        Map<String, NewVersionComponent> resultMap = VersionDao.queryByVersionIds(
            versionIds).stream().collect(Collectors.toMap(BaseComponent::getVersionId, Function.identity()));
        // The loop walks the requested ids in order. Unknown ids and other package types are
        // skipped untouched, versions with no usable stored file are cleaned with -339, and
        // versions whose status does not allow install are skipped.
        for (String versionId : versionIds) {
            NewVersionComponent component = resultMap.get(versionId);
            if (component == null) {
                LogUtil.logWarn(TAG, "versionId is invalid: " + versionId);
                continue;
            }
            // Skipped without cleanup, so rows of other package types are left as they are.
            if (component.getVersionPackageType() != 50) {
                LogUtil.logWarn(TAG, "other packageType install: " + versionId);
                continue;
            }
            int status = component.getStatus();
            List<MultiVersionComponent> list =
                MultiVersionDao.queryByVersionId(component.getVersionId());
            if (!IoUtils.isListNotEmpty(list)) {
                cleanInstall(component, list, -339);
                LogUtil.logWarn(TAG, "multiVersionComponentList is null " + versionId);
                continue;
            }
            // Keeps only the multi-package rows whose store file exists on disk.
            List<MultiVersionComponent> collect = list.parallelStream()
                .filter(MultiInstallHelper::isStorePathReady).collect(Collectors.toList());

            if (!IoUtils.isListNotEmpty(collect)) {
                // The filtered list is empty here, so cleanInstall deletes no store dirs; it only
                // removes the version dir and the database rows.
                cleanInstall(component, collect, -339);
                continue;
            }
            if (!ResourceUpdateUtils.isInstallableStatus(status)) {
                LogUtil.logWarn(TAG, "versionId " + versionId +
                    " status cannot be install: " + status);
                if (ResourceUpdateUtils.isFailedStatus(status)) {
                    // Status 301 is cleaned with code 0, so the success-side work in cleanInstall
                    // runs; any other failed status is cleaned with -339.
                    int code = status == 301 ? 0 : -339;
                    cleanInstall(component, collect, code);
                }
                continue;
            }
            // Only components with an installable status and at least one stored file reach the
            // map, each paired with its filtered list.
            map.put(component, collect);
        }

        return map;
    }

    public static void saveConfigJson(String dir, NewVersionComponent component) {
        if (TextUtils.isEmpty(dir) || component == null) {
            return;
        }
        // Only "true", in any case, selects the vendor descriptor path; any other value, including
        // null, writes an ordinary file.
        boolean isVendor = Boolean.parseBoolean(component.getInstallLocation());
        FileOutputStream os = null;
        try {
            String jsonString = buildConfigJson(component);
            if (!TextUtils.isEmpty(jsonString)) {
                String filePath = dir + File.separator + "config.json";
                FileDescriptor fd;
                if (isVendor) {
                    fd = FileUtils.getVendorFileDescriptor(filePath);
                    os = new FileOutputStream(fd);
                } else {
                    FileUtils.createFileIfAbsent(filePath);
                    File file = new File(filePath);
                    os = new FileOutputStream(file);
                }
                os.write(jsonString.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IOException e) {
            LogUtil.logInfo(TAG, "saveConfigJson error:" + e.getMessage());
        } finally {
            IoUtils.closeStream(os, "saveConfigJson error");
        }
    }

    /**
     * Subtracts the bytes already in the temp file; e.g. a need of 100 with a 30-byte temp file
     * gives 70, and a temp file of 100 bytes or more gives 0.
     */
    private static long getRequiredSpace(MultiVersionComponent component) {
        long neededSpace =  component.getInstallSpace();
        String path = component.getInstallTempPath();
        if (TextUtils.isEmpty(path)) {
            return neededSpace;
        }
        File file = new File(path);
        if (!file.exists()) {
            return neededSpace;
        }
        if (file.length() < neededSpace) {
            return neededSpace - file.length();
        }
        return 0;
    }

    /**
     * When the need is larger than the free space, the callback gets the needed and the available
     * size and false is returned, so the caller just stops.
     */
    public static boolean checkSpace(Map<NewVersionComponent, List<MultiVersionComponent>> map,
        InstallCallbackProxy callback) {
        long space = totalSpace( map);
        boolean isEnough = StorageUtils.isSpaceEnoughToInstall(space, "/data/res/");

        if (!isEnough) {
            long total = StorageUtils.getAvailableSize("/data/res/");
            callback.onSpaceNotEnough(space, total);
        }
        return isEnough;
    }

    private static long totalSpace(Map<NewVersionComponent, List<MultiVersionComponent>> map) {
        long needInstallSpace = map.entrySet().stream().mapToLong(en -> {
            NewVersionComponent component = en.getKey();
            List<MultiVersionComponent> multiComponents = en.getValue();
            // A component with no multi-package rows adds 0 to the total.
            if (!IoUtils.isListNotEmpty(multiComponents)) {
                return 0;
            }
            return multiComponents.parallelStream()
                .mapToLong(m -> spaceNeeded(component, m))
                .sum();
        }).sum();
        LogUtil.logInfo(TAG, "getNeedInstallSpace, needInstallSpace: "
            + needInstallSpace);
        return needInstallSpace;
    }

    /**
     * 清除multiple包的文件, Db
     *
     * @param component 包信息
     * @param list Multi包信息
     * @param code 错误码
     */
    public static void cleanInstall(NewVersionComponent component,
        List<MultiVersionComponent> list, int code) {
        LogUtil.logInfo(TAG, "cleanMultiPackageAndDb" +
            " version: " + component.getVersionId() + ":" + code);
        // Only code 0 notifies the search resource manager and deletes the failed-install record;
        // every code goes on to the file and database cleanup below.
        if (code == 0) {
            SearchResourceManager.onParaInstallSuccess(
                component.getBlAdditionalInfo(), component.getItemId());
            InstallFailedRecordUtil.deleteInstallFailedModel(
                new InstallFailedRecordUtil.FailedMode(component.getType(),
                component.getBranch(), component.getVersionPackageType()));
        }
        ResourceUpdateUtils.removeFromDeleteList(component.getItemId());

        // 清空store目录和解压目录
        list.forEach(MultiInstallHelper::deleteStoreDir);
        // The version dir is looked up with true as the second argument and is deleted only if it
        // exists, in vendor or ordinary storage as installLocation says.
        String dirPath = ResourceUpdateUtils.getVersionDirPath(component, true).orElse("");
        boolean isVendor = Boolean.parseBoolean(component.getInstallLocation());
        if (FileUtils.existsPath(dirPath, isVendor)) {
            FileUtils.removePath(dirPath, isVendor);
        }
        // db
        VersionDao.deleteByVersionId(component.getVersionId());
        MultiVersionDao.deleteByVersionIds(Collections.singletonList(component.getVersionId()));
    }

    private static boolean isStorePathReady(MultiVersionComponent component) {
        return FileUtils.existsFile(component.getStorePath());
    }

    private static void deleteStoreDir(MultiVersionComponent component) {
        // Deletes the parent of the store file's directory; e.g. store path /a/b/c/f.bin gives
        // /a/b/c as storeDir, and /a/b is deleted.
        String storeDir = new File(component.getStorePath()).getParent();
        if (TextUtils.isEmpty(storeDir)) {
            return;
        }
        // 删除存储文件所在目录的上级目录
        FileUtils.deleteFileAndSubFolder(new File(storeDir).getParent(), true, null);
    }

    /**
     * A package with install space 0 or less needs nothing. A saved install step of 50 or less
     * means the full remaining size; above 50, a fixed 2097152 bytes is counted for each package.
     */
    private static long spaceNeeded(NewVersionComponent vc, MultiVersionComponent v) {
        if (v.getInstallSpace() <= 0) {
            return 0;
        }
        if (vc.getInstallStep() <= 50) {
            return getRequiredSpace(v);
        }
       return 2097152L;
    }

    /**
     * Only the two version fields are written, under the keys "version" and "displayversion".
     */
    private static String buildConfigJson(NewVersionComponent component) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("version", component.getVersionNumber());
        json.put("displayversion", component.getDisplayVersionNumber());
        return json.toString();
    }

}
