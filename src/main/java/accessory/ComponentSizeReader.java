/*
 * Derives a component length from the header of a transfer file. readComponentLength first rejects
 * null, missing or too-short files, then reads the first 16 bytes and passes them to
 * parseComponentSize. That method treats bytes 4 to 7 as a little-endian unsigned 32-bit count and
 * adds BLOCK_SIZE. Each failure path returns 0.
 */
package accessory;

import com.hihonor.basemodule.log.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ComponentSizeReader {

    private static final int HEADER_SIZE = 140;
    private static final int DATA_OFFSET = 36;
    private static final int LENGTH_FIELD_SIZE = 2;
    private static final int SIZE_FIELD_SIZE = 2;
    private static final int TRAILER_SIZE = 48;
    private static final int CHECK_SIZE = SIZE_FIELD_SIZE;
    private static final int BLOCK_SIZE = 256;

    public static long readComponentLength(File transferFile) {
        long fileSize = getFileSizeOrZero(transferFile);
        // Minimum accepted file size: 36 + 2 + 2 + 140 + 48 + 2 + 256 = 486 bytes.
        long length = DATA_OFFSET + LENGTH_FIELD_SIZE + SIZE_FIELD_SIZE + HEADER_SIZE + TRAILER_SIZE + CHECK_SIZE
                + BLOCK_SIZE;
        if (fileSize < length) {
            LogUtil.logError("ACC_OUC", "UnZipBinUtil getComponentLength error");
            return 0;
        }

        byte[] bytes = new byte[16];
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(transferFile, "r");
            randomAccessFile.read(bytes);
        } catch (IOException e) {
            LogUtil.logError("ACC_OUC", "UnZipBinUtil getComponentLength error");
            return 0;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long componentSize = parseComponentSize(bytes);
        LogUtil.logError("ACC_OUC", "componentSize length is: " + componentSize);
        return componentSize;
    }

    private static long parseComponentSize(byte[] bytes) {
        // Joins bytes 7, 6, 5 and 4 in that order, so byte 7 is the most significant. Example:
        // bytes 4 to 7 of 0x10, 0x00, 0x00, 0x00 give "00000010" = 16, plus 256 = 272. Eight hex
        // digits always fit in a long, so "ffffffff" parses without overflow.
        String componentSizeStr = toHexByte(bytes[7]) + toHexByte(bytes[6]) + toHexByte(bytes[5]) + toHexByte(bytes[4]);
        long componentSize = BLOCK_SIZE + Long.parseLong(componentSizeStr, 16);
        LogUtil.logError("ACC_OUC", "componentSizeStr is: " + componentSizeStr + "componentSize length is: " + componentSize);
        return componentSize;
    }

    private static long getFileSizeOrZero(File transferFile) {
        if (transferFile == null) {
            LogUtil.logError("ACC_OUC", "UnZipBinUtil transferFile is null.");
            return 0;
        }
        if (!transferFile.exists()) {
            LogUtil.logError("ACC_OUC", "UnZipBinUtil transferFile is not exists.");
            return 0;
        }
        return transferFile.length();
    }

    /**
     * Renders a byte as exactly two lowercase hex digits. A negative byte arrives sign-extended,
     * so -16 becomes "fffffff0" and only the last two characters, "f0", are kept.
     */
    private static String toHexByte(int byteValue) {
        if (byteValue >= 0) {
            if (byteValue < 16) {
                return "0" + Integer.toHexString(byteValue);
            }
            String hex = Integer.toHexString(byteValue);
            if (hex.length() % 2 != 0) {
                return "0" + hex;
            }
            return hex;
        }
        String hex = Integer.toHexString(byteValue);
        return hex.substring(hex.length() - 2, hex.length());
    }
}
