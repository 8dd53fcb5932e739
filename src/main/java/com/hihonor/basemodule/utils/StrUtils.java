/*
 * String helpers for parsing numbers with a -1 sentinel, testing for empty or "null" text,
 * splitting plugin script configuration into key/value maps, bounded substrings that fall back to
 * a default, truncation, and stripping separator characters. The stripping helper calls removeChar
 * once per character in the separator table.
 */
package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字符串工具类
 */
public class StrUtils {

    /**
     * Compared case-insensitively, so "null", "NULL" and "Null" all match.
     */
    private static final String NULL_STRING = "null";

    /**
     * Newlines, carriage returns, equals signs and colons are all removed by removeSpecialChar.
     */
    private static final char[] SEPARATORS_TO_STRIP = {'\n', '\r', '=', ':'};

    /**
     * 字符串转int
     *
     * @param num String
     * @return int
     */
    public static int convertStringToInt(String num) {
        // -1 stands for empty, null or unparsable input, so a literal "-1" cannot be told apart
        // from a failure.
        int result = -1;
        if (!TextUtils.isEmpty(num)) {
            try {
                // parseInt rejects whitespace, decimals and out-of-range values; for example
                // "2147483648" yields -1.
                result = Integer.parseInt(num);
            } catch (NumberFormatException error) {
                LogUtil.logError("HnUpdateService", "convertStringToInt NumberFormatException");
                result = -1;
            }
        }
        return result;
    }

    /**
     * 字符串转long
     *
     * @param num String
     * @return long
     */
    public static long convertStringToLong(String num) {
        long result = -1L;
        if (!TextUtils.isEmpty(num)) {
            try {
                // Same sentinel rule as the int version; for example "12.5" or " 7" yields -1L.
                result = Long.parseLong(num);
            } catch (NumberFormatException error) {
                LogUtil.logError("HnUpdateService", "convertStringToLong NumberFormatException");
                result = -1L;
            }
        }
        return result;
    }

    /**
     * 判断字符串是否为null or “null”
     *
     * @param str String
     * @return boolean
     */
    public static boolean isNullOrNullString(String str) {
        // True for null, "" and any case of "null".
        return TextUtils.isEmpty(str) || NULL_STRING.equalsIgnoreCase(str);
    }

    /**
     * 解析脚本配置
     *
     * @param pluginStr 参数
     * @return 解析结果
     */
    public static List<Map<String, String>> parsePluginScriptString(String pluginStr) {
        // "a:1,b:2;c:3" becomes [{a=1,b=2},{c=3}]; null or empty input returns an empty, non-null
        // list.
        List<Map<String, String>> pluginScriptList = new ArrayList<>();
        if (TextUtils.isEmpty(pluginStr)) {
            return pluginScriptList;
        }
        // String.split drops trailing empty strings, so "a:1;" yields one map rather than two.
        String[] plugList = pluginStr.split(";");
        for (String s : plugList) {
            Map<String, String> pluginScriptMap = new HashMap<>();
            // A segment with no valid pair still adds an empty map to the list.
            String[] pluginScriptItem = s.split(",");
            for (String str : pluginScriptItem) {
                String[] kv = str.split(":");
                // Items without exactly one colon are dropped: "a:" and "k:v:w" both split into a
                // length other than 2; a repeated key keeps its last value.
                if (kv.length == 2) {
                    pluginScriptMap.put(kv[0], kv[1]);
                }
            }
            pluginScriptList.add(pluginScriptMap);
        }
        return pluginScriptList;
    }

    /**
     * 移除字符
     *
     * @param src String
     * @param chr char
     * @return String
     */
    public static String removeChar(String src, char chr) {
        // Null and empty input come back unchanged, so null never reaches replace.
        if (TextUtils.isEmpty(src)) {
            return src;
        }
        String str = String.valueOf(chr);
        // replace removes every occurrence, not just the first.
        return src.replace(str, "");
    }

    /**
     * str.substring(start,end)，带有参数合法性检查
     *
     * @param str String
     * @param start int
     * @param end int
     * @param defalt String
     * @return String
     */
    public static String safeSubString(String str, int start, int end, String defalt) {
        if (TextUtils.isEmpty(str)) {
            return defalt;
        }
        // -1, which indexOf returns when nothing is found, maps straight to the default; other bad
        // indices reach substring and are caught below.
        if (start == -1 || end == -1) {
            return defalt;
        }

        String result = defalt;
        try {
            // substring throws when start < 0, end > length or start > end; the default is then
            // returned.
            result = str.substring(start, end);
        } catch (StringIndexOutOfBoundsException error) {
            LogUtil.logError("HnUpdateService",
                    "safeSubString StringIndexOutOfBoundsException is " + error.getMessage());
        }
        return result;
    }

    /**
     * 安全字段截取
     *
     * @param str String
     * @param start int
     * @param defalt String
     * @return String
     */
    public static String safeSubString(String str, int start, String defalt) {
        if (TextUtils.isEmpty(str)) {
            return defalt;
        }
        if (start == -1) {
            return defalt;
        }

        String result = defalt;
        try {
            // A start equal to the length returns "", while one beyond it throws and yields the
            // default.
            result = str.substring(start);
        } catch (StringIndexOutOfBoundsException error) {
            LogUtil.logError("HnUpdateService",
                    "safeSubString StringIndexOutOfBoundsException is " + error.getMessage());
        }
        return result;
    }

    /**
     * 如果文本长度大于指定值则截取文本
     *
     * @param str String
     * @param maxLength int
     * @return String
     */
    public static String truncate(String str, int maxLength) {
        // A negative maxLength returns the text unchanged; "abcdef" with 3 gives "abc".
        if (str == null || str.length() <= maxLength || maxLength < 0) {
            return str;
        }

        return str.substring(0, maxLength);
    }

    /**
     * 去除特殊换行符
     *
     * @param str String
     * @return String
     */
    public static String removeSpecialChar(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        String result = str;
        // Each separator is stripped in turn, so "a=b:c\r\n" becomes "abc".
        for (char chr : SEPARATORS_TO_STRIP) {
            result = removeChar(result, chr);
        }
        return result;
    }
}
