/*
 * Keeps two semicolon-separated lists of integer indexes in the nps_file2 preferences through
 * SpUtils: every index handed out by allocateNextIdx, and a second list that appendNpsIdx adds to
 * and containsNpsIdx searches. Each call reads the stored string, changes it and writes it back,
 * so the stored text is the only state.
 */
package com.hihonor.nps.util;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

/**
 * nps图标索引操作工具类
 *
 */
public class NpsIndexUtils {

    private static final String KEY_ALL_NPS_IDX = "all_nps_idx";

    private static final String KEY_NPS_IDX = "nps_idx";

    public static boolean containsNpsIdx(Context mContext, int idx) {
        String str = SpUtils.getString(mContext, "nps_file2", KEY_NPS_IDX, "");
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            // Tokens are compared as strings, so idx 1 does not match a stored 12.
            for (String loopStr : str.split(";")) {
                if (TextUtils.equals(String.valueOf(idx), loopStr)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            LogUtil.logError("NPS_OUC", "makeNpsInfoTag exception");
        }
        return false;
    }

    public static int allocateNextIdx(Context mContext) {
        // The next index is one more than the last stored entry, not the largest. Example: 0;1;2
        // gives 3 and stores 0;1;2;3, and an empty list gives 0 and stores 0.
        String str = SpUtils.getString(mContext, "nps_file2", KEY_ALL_NPS_IDX, "");
        int nextIdx = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                String[] arr = str.split(";");
                if (arr.length > 0) {
                    String lastIdx = arr[arr.length - 1];
                    nextIdx = Integer.parseInt(lastIdx) + 1;
                }
            } catch (NumberFormatException e) {
                // An unparseable last entry restarts at 0, and that 0 is still appended to the
                // list.
                nextIdx = 0;
                LogUtil.logError("NPS_OUC", e.getMessage());
            }
        }
        String resultStr = TextUtils.isEmpty(str) ? String.valueOf(nextIdx) : str + ";" + nextIdx;
        SpUtils.saveString(mContext, "nps_file2", KEY_ALL_NPS_IDX, resultStr);
        return nextIdx;
    }

    public static void appendNpsIdx(Context mContext, int idx) {
        String str = SpUtils.getString(mContext, "nps_file2", KEY_NPS_IDX, "");
        // There is no duplicate check, so the same index can be stored more than once;
        // containsNpsIdx still finds it.
        String resultIds = TextUtils.isEmpty(str) ? String.valueOf(idx) : str + ";" + idx;
        SpUtils.saveString(mContext, "nps_file2", KEY_NPS_IDX, resultIds);
    }
}
