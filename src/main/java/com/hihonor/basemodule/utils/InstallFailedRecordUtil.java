/*
 * Keeps a set of install failure records as a JSON array in the secure setting
 * "INSTALL_FAILED_INFO". Every operation reads the string, parses it into a HashSet of FailedMode
 * through JsonUtils, then filters, adds or removes and writes the whole set back; the public
 * methods are static synchronized, so within one process these read-modify-write steps run one at
 * a time. A record is identified by type, branch and versionPackageType together: saving skips an
 * existing match, deleting removes every match, and the get methods filter on versionPackageType
 * alone.
 */
package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.reflect.TypeToken;
import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 安装失败记录
 */
public class InstallFailedRecordUtil {
    /**
     * Used as the versionPackageType filter value by getAllFailedModels, not as a limit on how
     * many records are stored.
     */
    public static final int MAX_RECORD_COUNT = 1000;

    /**
     * clear InstallFailedInfo
     */
    public static synchronized void clearInstallFailedInfo() {
        LogUtil.logDebug("HnUpdateService", "clear INSTALL_FAILED_INFO");
        // Stores an empty string rather than removing the setting; deleteInstallFailedModel and
        // saveInstallFailedModel both treat an empty string as no records.
        SettingsUtils.putSecureString("INSTALL_FAILED_INFO", "");
    }

    /**
     * 删除 Failed
     *
     * @param target failed
     */
    public static synchronized void deleteInstallFailedModel(FailedMode target) {
        if (target == null) {
            return;
        }
        String oldInfo = SettingsUtils.getSecureString("INSTALL_FAILED_INFO");
        LogUtil.logDebug("HnUpdateService", "deleteInstallFailModel old: " + oldInfo);
        if (TextUtils.isEmpty(oldInfo)) {
            return;
        }
        Set<FailedMode> fromJsonType =
                JsonUtils.fromJsonType(oldInfo, new TypeToken<HashSet<FailedMode>>() {
                }.getType());
        if (fromJsonType == null) {
            return;
        }
        // The size before removal tells whether anything matched, so the setting is rewritten only
        // on a change: a set of 3 with one match is saved with 2, and no match leaves the stored
        // string untouched.
        int size = fromJsonType.size();
        Iterator<FailedMode> iterator = fromJsonType.iterator();
        while (iterator.hasNext()) {
            FailedMode failedMode = iterator.next();
            // Null entries in the parsed set are skipped and kept.
            if (failedMode == null) {
                continue;
            }
            if (TextUtils.equals(FailedMode.getTypeOf(failedMode), FailedMode.getTypeOf(target))
                    && TextUtils.equals(FailedMode.getBranchOf(failedMode), FailedMode.getBranchOf(target))
                    && FailedMode.getVersionPackageTypeOf(failedMode) == FailedMode.getVersionPackageTypeOf(target)) {
                iterator.remove();
            }
        }
        if (fromJsonType.size() == size) {
            return;
        }
        String json = JsonUtils.toJson(fromJsonType);
        LogUtil.logDebug("HnUpdateService", "deleteInstallFailModel new: " + json);
        SettingsUtils.putSecureString("INSTALL_FAILED_INFO", json);
    }

    /**
     * 获取版本包类型为21的 Failed 模式
     *
     * @return Failed模式
     */
    public static synchronized List<FailedMode> getRecentFailedModels() {
        return queryFailedModels(21);
    }

    /**
     * 获取版本包类型为1000的 Failed 模式
     *
     * @return Failed
     */
    public static synchronized List<FailedMode> getAllFailedModels() {
        return queryFailedModels(MAX_RECORD_COUNT);
    }

    /**
     * Returns a new list on every call, empty when nothing is stored or parsed; its order follows
     * HashSet iteration, which is not defined, so callers should not rely on it.
     */
    private static synchronized List<FailedMode> queryFailedModels(int type) {
        String info = SettingsUtils.getSecureString("INSTALL_FAILED_INFO");
        LogUtil.logDebug("HnUpdateService", "getInstallFailedModel: " + info);
        Set<FailedMode> fromJsonType =
                JsonUtils.fromJsonType(info, new TypeToken<HashSet<FailedMode>>() {
                }.getType());
        if (fromJsonType == null || fromJsonType.isEmpty()) {
            return new ArrayList<>();
        }
        return fromJsonType.stream()
                .filter(failedMode -> matchesVersionPackageType(type, failedMode))
                .collect(Collectors.toList());
    }

    /**
     * 获取 Failed 模式 19
     *
     * @return Failed模式
     */
    public static synchronized List<FailedMode> getFailedModelsType19() {
        return queryFailedModels(19);
    }

    /**
     * 获取 Failed 模式 18
     *
     * @return Failed模式
     */
    public static synchronized List<FailedMode> getFailedModelsType18() {
        return queryFailedModels(18);
    }

    /**
     * 相匹配的版本包类型
     *
     * @param type 类型
     * @param failedMode failedMode
     * @return boolean
     */
    private static boolean matchesVersionPackageType(int type, FailedMode failedMode) {
        return FailedMode.getVersionPackageTypeOf(failedMode) == type;
    }

    /**
     * 保存 Failed 模式
     *
     * @param failedMode failedMode
     */
    public static synchronized void saveInstallFailedModel(FailedMode failedMode) {
        if (failedMode == null) {
            return;
        }
        String oldInfo = SettingsUtils.getSecureString("INSTALL_FAILED_INFO");
        LogUtil.logDebug("HnUpdateService", "saveInstallFailedModel old: " + oldInfo);
        Set<FailedMode> fromJsonType = null;
        if (!TextUtils.isEmpty(oldInfo)) {
            fromJsonType = JsonUtils.fromJsonType(oldInfo, new TypeToken<HashSet<FailedMode>>() {
            }.getType());
        }
        // When nothing is stored or the string does not parse, a fresh set is used, and the write
        // below replaces the old string with a set holding only this record.
        if (fromJsonType == null) {
            fromJsonType = new HashSet<>();
        }
        // FailedMode does not override equals or hashCode, so the HashSet alone would not merge
        // identical records; this loop compares the three fields and returns without writing on a
        // match.
        for (FailedMode existing : fromJsonType) {
            if (TextUtils.equals(failedMode.getType(), existing.getType())
                    && TextUtils.equals(failedMode.getBranch(), existing.getBranch())
                    && failedMode.getVersionPackageType() == existing.getVersionPackageType()) {
                return;
            }
        }
        fromJsonType.add(failedMode);
        String json = JsonUtils.toJson(fromJsonType);
        LogUtil.logDebug("HnUpdateService", "saveInstallFailedModel new: " + json);
        SettingsUtils.putSecureString("INSTALL_FAILED_INFO", json);
    }

    /**
     * 失败的记录
     */
    @Keep
    public static class FailedMode {
        private String type;

        private String branch;

        private int versionPackageType;

        /**
         * Fields are set as given; null type or branch values are allowed and compare equal to
         * each other under TextUtils.equals.
         */
        public FailedMode(String type, String branch, int versionPackageType) {
            this.type = type;
            this.branch = branch;
            this.versionPackageType = versionPackageType;
        }

        public String getBranch() {
            return branch;
        }

        public String getType() {
            return type;
        }

        public int getVersionPackageType() {
            return versionPackageType;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVersionPackageType(int versionPackageType) {
            this.versionPackageType = versionPackageType;
        }

        /**
         * Package-level accessors that read the fields directly; deleteInstallFailedModel and
         * matchesVersionPackageType use them, while saveInstallFailedModel uses the public
         * getters.
         */
        static String getBranchOf(FailedMode failedMode) {
            return failedMode.branch;
        }

        static String getTypeOf(FailedMode failedMode) {
            return failedMode.type;
        }

        static int getVersionPackageTypeOf(FailedMode failedMode) {
            return failedMode.versionPackageType;
        }
    }
}
