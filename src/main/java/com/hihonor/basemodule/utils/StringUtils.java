/*
 * Gives StrUtils helpers the names callers use, and every method forwards its arguments unchanged.
 */
package com.hihonor.basemodule.utils;

/**
 * String helpers under the names most callers use; the work is done by StrUtils.
 */
public class StringUtils extends StrUtils {
    public static String safeSubstring(String str, int start, int end, String defalt) {
        return safeSubString(str, start, end, defalt);
    }

    public static String safeSubstringFrom(String str, int start, String defalt) {
        return safeSubString(str, start, defalt);
    }

    /** Parses an int; -1 when empty or not a number. */
    public static int parseIntOrDefault(String num) {
        return convertStringToInt(num);
    }

    /** Parses a long; -1 when empty or not a number. */
    public static long parseLongOrDefault(String num) {
        return convertStringToLong(num);
    }

    /**
     * Makes the same call as parseLongOrDefault, so empty or non-numeric text gives the same
     * result.
     */
    public static long parseLong(String num) {
        return convertStringToLong(num);
    }

    public static String removeLineBreaks(String str) {
        return removeSpecialChar(str);
    }
}
