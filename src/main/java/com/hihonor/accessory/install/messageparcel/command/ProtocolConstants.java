package com.hihonor.accessory.install.messageparcel.command;

/**
 * Protocol constants
 */
public final class ProtocolConstants {

    /**
     * The null flag body
     */
    public static final byte NULL_FLAG = 0;

    /**
     * The protocol flow limit is 100k
     */
    public static final int MAX_SIZE_LIMIT = 100 * 1000;

    /**
     * utf-8 encoding
     */
    public static final String UTF8_CHARSET_NAME = "UTF-8";

    /**
     * us-ascii encoding
     */
    public static final String US_ASCII_CHARSET_NAME = "US-ASCII";

    /**
     * byte max value
     */
    public static final int MAX_BYTE_VALUE = 255;

    /**
     * default version
     */
    public static final int DEFAULT_VERSION = 1;

    /**
     * Private constructor to prevent instantiation
     */
    private ProtocolConstants() {

    }

    /**
     * Current version number
     */
    public static final byte VERSION = DEFAULT_VERSION;
}
