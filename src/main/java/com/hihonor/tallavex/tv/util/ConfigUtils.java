/*
 * Holds fixed text styling values for the TV screens as constants, plus a bold face built on
 * request.
 */
package com.hihonor.tallavex.tv.util;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Fonts and text colours of the TV update screens.
 */
public final class ConfigUtils {
    /**
     * Alpha 153 of 255 gives white at 60 percent opacity.
     */
    private static final int SECONDARY_TEXT_COLOR = Color.argb(153, 255, 255, 255);

    /**
     * Fully opaque, since rgb sets alpha to 255.
     */
    private static final int WARNING_COLOR = Color.rgb(250, 42, 45);

    private ConfigUtils() {
    }

    /**
     * The bold face used for highlighted subtitles.
     */
    public static Typeface boldTypeface1() {
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    }

    public static int secondaryTextColor() {
        return SECONDARY_TEXT_COLOR;
    }

    public static int warningColor() {
        return WARNING_COLOR;
    }
}
