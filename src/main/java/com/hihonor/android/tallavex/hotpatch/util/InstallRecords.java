/*
 * Keeps a text log of install steps for each patch type in one static map shared by every caller.
 * initRecords must run first: it creates an empty StringBuilder for each known hot-patch type that
 * HotPatchUtil.hasPatchBit matches in the given value, and appendRecord writes only to keys that
 * already exist. recordStep turns a PATCH_TYPE_* constant into its key and appends step "105".
 * getAndClearRecord returns a key's builder and drops it from the map.
 */
package com.hihonor.android.tallavex.hotpatch.util;

import java.util.HashMap;

import com.hihonor.android.tallavex.util.log.OucLog;

/**
 * 安装记录包装类
 */
public class InstallRecords {
    private static final String TAG = "P_OUC";
    /**
     * Keyed by patch type; a key with no entry means recording is off for that type, and appends
     * to it are ignored.
     */
    private static HashMap<Integer, StringBuilder> installRecords = new HashMap<>();

    /**
     * Returns null when the type was never initialised or was already taken; because of the
     * removal, a second call for the same type also returns null.
     */
    public static StringBuilder getAndClearRecord(int patchType) {
        StringBuilder installRecord = installRecords.get(patchType);
        installRecords.remove(patchType);
        OucLog.debug(TAG, "getAndClearInstallRecord patchType = " + patchType + ",installRecord = " + installRecord);
        return installRecord;
    }

    /**
     * 初始化安装记录
     *
     * @param patchType 补丁类型
     */
    public static void initRecords(int patchType) {
        int[] hotPatchTypes = HotPatchUtil.getHotPatchTypes();
        int length = hotPatchTypes.length;
        for (int i = 0; i < length; i++) {
            if (HotPatchUtil.hasPatchBit(patchType, hotPatchTypes[i])) {
                // Replaces any earlier builder for a matched type with an empty one; entries for
                // unmatched types stay as they were.
                installRecords.put(hotPatchTypes[i], new StringBuilder());
            }
        }
    }

    /**
     * 添加安装记录
     *
     * @param patchType 补丁类型
     */
    public static void recordStep(int patchType) {
        // Example: PATCH_TYPE_301 appends to key 2, so an initialised empty record becomes "105,"
        // and a second call makes it "105,105,"; any other value records nothing.
        switch (patchType) {
            case HotPatchConstants.PATCH_TYPE_201:
                appendRecord(1, "105");
                break;
            case HotPatchConstants.PATCH_TYPE_301:
                appendRecord(2, "105");
                break;
            case HotPatchConstants.PATCH_TYPE_501:
                appendRecord(64, "105");
                break;
            case HotPatchConstants.PATCH_TYPE_601:
                appendRecord(512, "105");
                break;
            default:
                break;
        }
    }

    /**
     * 添加安装记录
     *
     * @param patchType 补丁类型
     * @param record    步骤记录
     */
    public static void appendRecord(int patchType, String record) {
        StringBuilder installRecord = installRecords.get(patchType);
        if (installRecord != null) {
            installRecord.append(record);
            // Each entry ends with a comma, so the record is a comma-terminated list of steps.
            installRecord.append(",");
            OucLog.debug(TAG, "updateInstallRecord patchType = " + patchType + ",record = " + installRecord);
            installRecords.put(patchType, installRecord);
        }
    }

}
