/*
 * Holds 16-bit command codes, whose high byte (0x01 or 0x09) is what ServiceCommand.getHighByte
 * returns, plus single-byte subcodes. A numeric suffix in a code's name is that code's decimal
 * value, so CODE_2306 is 0x0902.
 */
package com.hihonor.accessory.install.messageparcel.command;

/**
 * Command codes supported by the protocol.
 */
public final class CommandCodes {

    public static final short CODE_263 = 0x0107;

    public static final short CODE_BATTERY_STATUS = 0x0901;

    public static final short CODE_2306 = 0x0902;

    public static final short CODE_2307 = (short) 0x0903;

    public static final short CODE_2308 = (short) 0x0904;

    public static final short CODE_2309 = (short) 0x0905;

    public static final short CODE_2310 = (short) 0x0906;

    public static final short CODE_ERROR = (short) 0x0907;

    public static final short CODE_2312 = (short) 0x0908;

    public static final short CODE_VALUE = (short) 0x0909;

    public static final short CODE_2314 = (short) 0x090A;

    public static final short CODE_2317 = (short) 0x090D;

    public static final byte SUBCODE_ONE = 0x01;

    public static final byte SUBCODE_SEVEN = 0x07;

    /**
     * Has the same value as SUBCODE_NINE_ALT, so the two cannot be told apart once compared.
     */
    public static final byte SUBCODE_NINE = 0x09;

    public static final byte SUBCODE_TEN = 0x0a;

    /**
     * subcode09
     */
    public static final byte SUBCODE_NINE_ALT = 0x09;


    /**
     * PrivateConstructors
     */
    private CommandCodes() {

    }
}
