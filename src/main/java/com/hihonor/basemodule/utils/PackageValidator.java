/*
 * Converts between integers and hex text, and keeps no state. encodeVarint splits an int into
 * 7-bit groups, most significant first, and renders each group as two hex digits through
 * toHexByte. hexStringToInts and hexCharValue map hex characters back to digit values one
 * character at a time.
 */
package com.hihonor.basemodule.utils;

import android.text.TextUtils;

import com.hihonor.basemodule.log.LogUtil;

public class PackageValidator {
    private static final int BYTE_MASK = 0x7F;
    private static final int BYTE_SHIFT = 7;
    private static final int DECIMAL_RADIX = 10;
    private static final int HEX_DIGITS_PER_BYTE = 2;
    private static final int HEX_TWO_DIGIT_MIN = 0x10;
    private static final int INVALID_DIGIT = -1;
    private static final int OFFSET_128 = 0x80;
    private static final int SINGLE_BYTE_MAX = 0x7F;
    private static final String ZERO_PAD = "0";

    /**
     * Private, so the class is reached only through its static methods.
     */
    private PackageValidator() {
        LogUtil.logDebug("HnUpdateService", "HexUtil: ");
    }

    // Encodes the value in 7-bit groups as hex; every group except the last has the high bit set.
    public static String encodeVarint(int value) {
        // Take 300: low is 44 and high is 2, giving toHexByte(130) + toHexByte(44) = "822c". For
        // 20000, high is 156, which is above 127, so the result is "81" + "9c" + "20". Values up
        // to 127 become a single byte, so 5 gives "05".
        if (value > 127) {
            int low = value & 127;
            int high = value >> 7;
            if (high > 127) {
                return toHexByte((high >> 7) + 128) + toHexByte((high & 127) + 128) + toHexByte(low);
            }
            return toHexByte(high + 128) + toHexByte(low);
        }
        return toHexByte(value);
    }

    /**
     * Produces one value per character, not per byte pair, so "1aF" gives [1, 10, 15]. Null, empty
     * or non-hex input gives an empty array.
     */
    public static int[] hexStringToInts(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return new int[0];
        }
        if (!hex.matches("[0-9a-fA-F]+")) {
            return new int[0];
        }
        int[] digits = new int[hex.length()];
        for (int index = 0; index < hex.length(); index++) {
            digits[index] = hexCharValue(hex.charAt(index));
            if (digits[index] < 0) {
                return new int[0];
            }
        }
        return digits;
    }

    private static String toHexByte(int value) {
        if (value >= 0) {
            String hexString = Integer.toHexString(value);
            // Odd-length hex gets a leading zero, so 0x100 becomes "0100"; single digits are
            // padded below, so 5 becomes "05".
            if (value >= 16) {
                return hexString.length() % 2 != 0 ? "0" + hexString : hexString;
            }
            return "0" + hexString;
        }
        // Negative values keep only the lowest byte of their two's complement form.
        String fullHex = Integer.toHexString(value);
        return fullHex.substring(fullHex.length() - 2, fullHex.length());
    }

    /**
     * Maps 'c' or 'C' to 12 and any character outside 0-9, A-F and a-f to -1.
     */
    public static int hexCharValue(char ch) {
        if (ch >= '0' && ch <= '9') {
            return ch - '0';
        }
        if ((ch >= 'A' && ch <= 'F') || (ch >= 'a' && ch <= 'f')) {
            return (ch - (Character.isUpperCase(ch) ? 'A' : 'a')) + 10;
        }
        return -1;
    }
}
