/*
 * Collects named integer status constants in one class that cannot be instantiated; each name
 * carries its own value, with negative values spelled NEG. All are compile-time constants, so the
 * compiler copies them into classes that use them, and changing a value means recompiling those
 * classes.
 */
package com.hihonor.accessory;

/**
 * StatusCodes
 *
 */
public class StatusCodes {
    /**
     * STATUS_301
     */
    public static final int STATUS_301 = 301;

    /**
     * STATUS_220
     */
    public static final int STATUS_220 = 220;

    /**
     * STATUS_230
     */
    public static final int STATUS_230 = 230;

    /**
     * STATUS_235
     */
    public static final int STATUS_235 = 235;

    /**
     * STATUS_240
     */
    public static final int STATUS_240 = 240;

    /**
     * STATUS_250
     */
    public static final int STATUS_250 = 250;

    /**
     * STATUS_260
     */
    public static final int STATUS_260 = 260;

    /**
     * STATUS_270
     */
    public static final int STATUS_270 = 270;

    /**
     * STATUS_280
     */
    public static final int STATUS_280 = 280;

    /**
     * STATUS_290
     */
    public static final int STATUS_290 = 290;

    /**
     * STATUS_300
     */
    public static final int STATUS_300 = 300;

    /**
     * STATUS_310
     */
    public static final int STATUS_310 = 310;

    /**
     * STATUS_320
     */
    public static final int STATUS_320 = 320;

    /**
     * STATUS_330
     */
    public static final int STATUS_330 = 330;

    /**
     * STATUS_302
     */
    public static final int STATUS_302 = 302;

    /**
     * STATUS_303
     */
    public static final int STATUS_303 = 303;

    /**
     * STATUS_NEG20
     */
    public static final int STATUS_NEG20 = -20;

    /**
     * STATUS_NEG10
     */
    public static final int STATUS_NEG10 = -10;

    /**
     * STATUS_NEG1
     */
    public static final int STATUS_NEG1 = -1;

    /**
     * STATUS_0
     */
    public static final int STATUS_0 = 0;

    /**
     * STATUS_10
     */
    public static final int STATUS_10 = 10;

    /**
     * STATUS_20
     */
    public static final int STATUS_20 = 20;

    /**
     * STATUS_30
     */
    public static final int STATUS_30 = 30;

    /**
     * STATUS_40
     */
    public static final int STATUS_40 = 40;

    /**
     * STATUS_50
     */
    public static final int STATUS_50 = 50;

    /**
     * STATUS_60
     */
    public static final int STATUS_60 = 60;

    /**
     * STATUS_70
     */
    public static final int STATUS_70 = 70;

    /**
     * STATUS_90
     */
    public static final int STATUS_90 = 90;

    /**
     * STATUS_100
     */
    public static final int STATUS_100 = 100;

    /**
     * STATUS_110
     */
    public static final int STATUS_110 = 110;

    /**
     * STATUS_120
     */
    public static final int STATUS_120 = 120;

    /**
     * STATUS_130
     */
    public static final int STATUS_130 = 130;

    /**
     * STATUS_140
     */
    public static final int STATUS_140 = 140;

    /**
     * STATUS_150
     */
    public static final int STATUS_150 = 150;

    /**
     * STATUS_160
     */
    public static final int STATUS_160 = 160;

    /**
     * STATUS_170
     */
    public static final int STATUS_170 = 170;

    /**
     * STATUS_175
     */
    public static final int STATUS_175 = 175;

    /**
     * STATUS_180
     */
    public static final int STATUS_180 = 180;

    /**
     * STATUS_185
     */
    public static final int STATUS_185 = 185;

    /**
     * STATUS_190
     */
    public static final int STATUS_190 = 190;

    /**
     * STATUS_200
     */
    public static final int STATUS_200 = 200;

    /**
     * STATUS_210
     */
    public static final int STATUS_210 = 210;

    /**
     * The private constructor prevents instances, so the class only holds the static constants.
     */
    private StatusCodes() {
    }
}
