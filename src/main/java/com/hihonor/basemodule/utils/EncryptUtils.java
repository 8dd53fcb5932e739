/*
 * Digest and masking helpers: SHA-256 of text as Base64 or uppercase hex, hex digests of a file
 * opened by path or through TallaVexNativeBridge, tail masking, and a character check. Both file
 * methods hand their stream to digestStream, which reads it in 4096-byte blocks, closes it, and
 * turns failures or empty input into an empty string; toHexString is the shared hex encoder.
 */
package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.basemodule.log.LogUtil;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Optional;

public class EncryptUtils {
    /**
     * EncryptMode
     */
    public enum EncryptMode {
        SHA256("SHA-256");

        private final String name;

        EncryptMode(String name) {
            this.name = name;
        }

        /**
         * Returns the algorithm name that MessageDigest.getInstance expects, "SHA-256" for SHA256.
         */
        static String getAlgorithm(EncryptMode encryptMode) {
            return encryptMode.name;
        }
    }

    /**
     * Number of trailing characters maskValue hides.
     */
    public static final int MASK_TAIL_LENGTH = 6;

    /**
     * 缓存大小
     */
    private static final int BUFFER_SIZE = 4096;

    private static String toHexString(byte[] buf, int offset, int len) {
        char[] hexChars =
                {'0', '1', '2', '3', '4', '5',
                        '6', '7', '8', '9', 'A', 'B',
                        'C', 'D', 'E', 'F'};

        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < offset + len; i++) {
            byte value = buf[i];
            // The mask is needed because the byte is sign-extended to int: for 0xAB (-85), >>> 4
            // gives 0x0FFFFFFA and & 0x0f leaves 0xA, so the pair becomes "AB"; output is
            // uppercase, two characters per byte.
            builder.append(hexChars[(value >>> 4) & 0x0f]);
            builder.append(hexChars[value & 0x0f]);
        }
        return builder.toString();
    }

    /**
     * 先对UTF-8字节进行SHA-256摘要，然后进行Base64编码。
     *
     * @param version version值
     * @return 加密后的String
     */
    public static String encryptBase64Sha256(String version) {
        // Null or empty input gives "" rather than the digest of an empty string.
        if (TextUtils.isEmpty(version)) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] sha256Hash = digest.digest(version.getBytes(StandardCharsets.UTF_8));
            // A 32-byte SHA-256 digest encodes to 44 Base64 characters, the last being "="
            // padding.
            return Base64.getEncoder().encodeToString(sha256Hash);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.logError("ACC_OUC", "encryptAndEncode: NoSuchAlgorithmException");
        }
        return "";
    }

    /**
     * 计算文件摘要，返回十六进制字符串
     *
     * @param filePath 文件路径
     * @param mode 加密方式
     * @return 加密的to hexString
     */
    public static String encryptFile(String filePath, String mode) {
        // mode goes straight to MessageDigest.getInstance, so it must be an algorithm name such as
        // "SHA-256"; a missing file, a denied read or an unknown name all yield "".
        String encryptHex = "";
        try {
            // The stream is not closed here; digestStream closes it in its finally block.
            FileInputStream stream = new FileInputStream(filePath);
            encryptHex = digestStream(stream, mode);
        } catch (FileNotFoundException fileNotFoundException) {
            LogUtil.logError("HnUpdateService", "encryptFile FileNotFoundException");
        } catch (SecurityException securityException) {
            LogUtil.logError("HnUpdateService", "encryptFile SecurityException");
        }
        LogUtil.logDebug("HnUpdateService",
                "encryptFile filePath=" + filePath + ", encryptHex=" + encryptHex);
        return encryptHex;
    }

    /**
     * 加密message
     *
     * @param message 加密message
     * @param encryptMode 加密方式
     * @return 字符串
     */
    @Nullable
    public static String encryptMessage(String message, EncryptMode encryptMode) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(EncryptMode.getAlgorithm(encryptMode));
            // For SHA256 the result is 64 uppercase hex characters; null input or a lookup failure
            // gives null instead.
            if (message == null) {
                return null;
            }
            byte[] digest = messageDigest.digest(message.getBytes("UTF-8"));
            messageDigest.reset();
            return toHexString(digest, 0, digest.length);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            LogUtil.logError("HnUpdateService", "encryptMessage exception=" + e.getMessage());
            return null;
        }
    }

    /**
     * 脱敏操作，将末尾6位替换为*
     *
     * @param value 输入字符
     * @return 输出脱敏后的字符
     */
    public static String maskValue(String value) {
        if (TextUtils.isEmpty(value)) {
            LogUtil.logDebug("ACC_OUC", "encryptValue()-- value is empty");
            return value;
        }
        String maskValue = "******";
        int valueLength = value.length();
        // Values longer than six keep their head, so "ABCDEFGHIJ" becomes "ABCD******"; six or
        // fewer characters, such as "ABC", become exactly "******", so the output length no longer
        // matches the input.
        if (valueLength > MASK_TAIL_LENGTH) {
            maskValue =
                    value.subSequence(0, valueLength - MASK_TAIL_LENGTH).toString()
                            + "******";
        }
        return maskValue;
    }

    /**
     * 加密文件，返回加密字符串
     *
     * @param filePath 加密文件路径
     * @param mode 加密模式
     * @return 字符串
     */
    public static String encryptVendorFile(String filePath, String mode) {
        String encryptHex = "";
        Optional<FileDescriptor> fileDescriptor = TallaVexNativeBridge.openVendorFile(filePath);
        FileDescriptor fd = fileDescriptor.orElse(null);
        // An empty Optional from the bridge returns "" without hashing.
        if (fd == null) {
            return encryptHex;
        }
        try {
            // Only SecurityException is caught here; read errors and unknown algorithms are
            // handled inside digestStream.
            FileInputStream stream = new FileInputStream(fd);
            encryptHex = digestStream(stream, mode);
        } catch (SecurityException securityException) {
            LogUtil.logError("HnUpdateService", "encryptVendorFile SecurityException");
        }
        LogUtil.logDebug("HnUpdateService",
                "encryptVendorFile filePath=" + filePath + ", encryptHex=" + encryptHex);
        return encryptHex;
    }

    /**
     * sha256
     *
     * @param message message
     * @return sha256
     */
    public static String sha256(@NonNull String message) {
        // Null or empty input is returned unchanged, so "" maps to "" and null to null despite the
        // @NonNull mark; otherwise the result is encryptMessage's uppercase hex.
        if (!TextUtils.isEmpty(message)) {
            return encryptMessage(message, EncryptUtils.EncryptMode.SHA256);
        }
        return message;
    }

    /**
     * 加密流信息
     *
     * @param inputStream 输入流
     * @param mode 加密方式
     * @return 字符串
     */
    private static String digestStream(FileInputStream inputStream, String mode) {
        String encryptHex = "";
        FileInputStream fis = inputStream;
        try {
            MessageDigest sha256 = MessageDigest.getInstance(mode);
            byte[] buffer = new byte[BUFFER_SIZE];
            int size = 0;
            boolean isEmpty = true;
            // Reading stops at end of stream, when read returns -1.
            while ((size = fis.read(buffer)) > 0) {
                isEmpty = false;
                sha256.update(buffer, 0, size);
            }
            // A zero-length input leaves isEmpty true and returns "" instead of the digest of no
            // bytes, so callers cannot tell an empty file from a failed read.
            if (!isEmpty) {
                byte[] digest = sha256.digest();
                encryptHex = toHexString(digest, 0, digest.length);
            }
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            LogUtil.logError(
                    "HnUpdateService",
                    "handlerEncryptFile NoSuchAlgorithmException is " + noSuchAlgorithmException.getMessage());
        } catch (IOException ioException) {
            LogUtil.logError("HnUpdateService", "handlerEncryptFile IOException");
        } finally {
            // Runs on every path, so both public file methods rely on this to release the stream.
            SystemInfoUtils.closeStream(fis, "handlerEncryptFile fis colse IOException is ");
        }
        return encryptHex;
    }

    /**
     * 检查输入参数仅由字母、数字、'-'或':'组成
     *
     * @param msg 输入
     * @return true代表符合条件
     */
    public static boolean isAlphanumeric(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return false;
        }
        // matches needs the whole string to fit, so "ab_1" fails on the underscore.
        return msg.matches("^[a-z0-9A-Z-:]+$");
    }
}
