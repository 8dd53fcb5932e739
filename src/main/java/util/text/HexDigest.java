/*
 * Hashes text with a MessageDigest, SHA-256 unless another algorithm name is given, and renders
 * the hash as hex.
 */
package util.text;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 数据摘要
 */
public class HexDigest {
    private static final int BYTE_MASK = 0xFF;
    private static final int HASH_BUFFER_SIZE = 128;
    private static final String PAD_CHAR = "0";  //十六进制转换后补零的字符

    private HexDigest() {
    }
    /**
     * 字节数组转换为16进制字符串
     *
     * @param bytes 字节数组
     * @return 16进制字符串
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(HASH_BUFFER_SIZE);
        String tmp;
        // Masking with 0xFF maps the signed byte to 0 to 255, and padding keeps two digits per
        // byte: byte -1 gives ff, and byte 10 gives a, padded to 0a.
        for (byte oneByte : bytes) {
            tmp = Integer.toHexString(BYTE_MASK & oneByte);
            if (tmp.length() == 1) {
                sb.append(PAD_CHAR);
            }
            sb.append(tmp);
        }
        return sb.toString();
    }

    /**
     * 使用SHA256算法对文本信息进行摘要转换，并将结果转换成16进制字符串。
     *
     * @param text 需要转换的文本
     * @return 返回摘要后的字符串
     */
    public static String sha256(String text) {
        return digest(text, null);
    }

    @Nullable
    public static String digest(String text, String mDigest) {
        // Null or whitespace-only text yields null, as does an algorithm name the platform does
        // not know; SHA-256 output becomes 64 uppercase hex characters.
        if (text == null || "".equals(text.trim())) {
            return null;
        }
        MessageDigest algorithm;
        try {
            if (TextUtils.isEmpty(mDigest)) {
                algorithm = MessageDigest.getInstance("SHA-256");
            } else {
                algorithm = MessageDigest.getInstance(mDigest);
            }
            // Encodes as UTF-8 explicitly so the hash does not depend on the platform charset.
            byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
            algorithm.update(bytes);
            return toHex(algorithm.digest()).toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
