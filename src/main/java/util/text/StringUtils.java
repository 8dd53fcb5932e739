/*
 * Helpers for UTF-8 conversion, blank checks and character removal; none of them throws on null
 * input.
 */
package util.text;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 字符串工具类
 */
public class StringUtils {
    private StringUtils() {
    }

    @Nullable
    private static byte[] encode(String content, Charset charset) {
        if (TextUtils.isEmpty(content) || charset == null) {
            return null;
        }
        return content.getBytes(charset);
    }

    /**
     * 字符串转字节数组
     * @param content content
     * @return bytes
     */
    @Nullable
    public static byte[] toUtf8Bytes(String content) {
        // An empty string gives null rather than an empty array, so callers must handle null for
        // "".
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return encode(content, StandardCharsets.UTF_8);
    }

    /**
     * 判断字符串是否为空或仅包含空字符
     * @param value value
     * @return boolean
     */
    public static boolean isBlank(String value) {
        // trim drops characters up to U+0020, so " \t" counts as blank but a string of
        // non-breaking spaces does not.
        return value == null || value.trim().length() == 0;
    }

    @Nullable
    private static String decode(byte[] bytes, Charset charset) {
        if (charset == null) {
            return null;
        }
        return bytes != null ? new String(bytes, charset) : null;
    }

    /**
     * 字节数组转字符串
     * @param bytes bytes
     * @return str
     */
    @Nullable
    public static String toUtf8String(byte[] bytes) {
        // Unlike toUtf8Bytes, this decodes an empty array to an empty string, not null.
        if (bytes == null) {
            return null;
        }
        return decode(bytes, StandardCharsets.UTF_8);
    }

    /**
     * 去掉字符串中所有的指定字符
     * @param target 待处理的字符串
     * @param removeString 需要去掉的字符
     * @return String
     */
    public static String removeChar(String target, char removeString) {
        if (TextUtils.isEmpty(target)) {
            return target;
        }
        // Removes every occurrence: removeChar("a-b-c", '-') gives "abc".
        return target.replace(String.valueOf(removeString), "");
    }
}
