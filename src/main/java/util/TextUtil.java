/*
 * Bounds-checked substring that returns the caller's fallback where String.substring would throw.
 */
package util;

/**
 * Text helpers that give a fallback instead of throwing.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /**
     * text.substring(start, end), or the fallback when the bounds do not fit the text.
     */
    public static String substring(String text, int start, int end, String fallback) {
        // Example: substring("abc", 1, 5, "x") gives "x" because 5 > 3, and start == end gives an
        // empty string.
        if (text == null || start < 0 || end > text.length() || start > end) {
            return fallback;
        }
        return text.substring(start, end);
    }
}
