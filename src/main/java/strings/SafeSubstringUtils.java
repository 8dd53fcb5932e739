/*
 * Bounds-checked wrappers around String.substring.
 */
package strings;

/**
 * Substrings that never throw: out-of-range indexes give the fallback instead.
 */
public final class SafeSubstringUtils {
    private SafeSubstringUtils() {
    }

    public static String safeSubstring(String text, int begin, int end, String fallback) {
        // Example: ("abc", 1, 3) gives "bc" and ("abc", 2, 2) gives "", but an end of 4 gives the
        // fallback.
        if (text == null || begin < 0 || end > text.length() || begin > end) {
            return fallback;
        }
        return text.substring(begin, end);
    }

    public static String safeSubstringFrom(String text, int begin, String fallback) {
        // A begin equal to the length is allowed and gives "".
        if (text == null || begin < 0 || begin > text.length()) {
            return fallback;
        }
        return text.substring(begin);
    }
}
