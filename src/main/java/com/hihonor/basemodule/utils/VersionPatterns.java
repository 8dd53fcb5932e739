package com.hihonor.basemodule.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * regular matching format
 */
public class VersionPatterns {
    /**
     * Matches leading or trailing newlines and bullet characters with their surrounding spaces.
     */
    public static final Pattern BULLET_PATTERN = Pattern.compile("(^\\n+|\\n+$|\\s*\u2022\\s*)");

    private static final Pattern VERSION_PATTERN_SHORT = Pattern.compile("\\d+(\\.\\d+)");

    private static final Pattern VERSION_PATTERN_FULL = Pattern.compile("\\d+(\\.\\d+)+");

    /**
     * Extract Short Version Numbers
     *
     * @param content content
     * @return String
     */
    public static String extractShortVersion(String content) {
        Matcher matcher = VERSION_PATTERN_SHORT.matcher(content);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    /**
     * Extract Full Version Numbers
     *
     * @param content content
     * @return String
     */
    public static String extractFullVersion(String content) {
        Matcher matcher = VERSION_PATTERN_FULL.matcher(content);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }
}
