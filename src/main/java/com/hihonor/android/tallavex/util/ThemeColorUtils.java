/*
 * Reads theme dimensions and colours for views that are built in code rather than from layouts.
 * Each call asks the context's resources or theme afresh and keeps no state. Missing dimensions
 * fall back to the default text size or to 0, and colours are available as an int or as a hex
 * string.
 */
package com.hihonor.android.tallavex.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Sizes and colours of the device theme for views built in code.
 */
public final class ThemeColorUtils {
    /**
     * Text size used when the theme has no dimension under the requested id.
     */
    private static final float DEFAULT_TEXT_SIZE_SP = 14f;

    private ThemeColorUtils() {
    }

    /**
     * A dimension of the theme in pixels; the ids are those of the vendor framework's resources,
     * and a missing one gives the default text size.
     */
    public static int getTextSizePx(Context context, int dimenId) {
        try {
            return context.getResources().getDimensionPixelSize(dimenId);
        } catch (Resources.NotFoundException e) {
            // Fallback: 14 sp converted through the display metrics and truncated by the cast;
            // with a scaled density of 2.0 this gives 28 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP,
                    context.getResources().getDisplayMetrics());
        }
    }

    /**
     * The colour a theme attribute (e.g. android.R.attr.textColorPrimary) resolves to.
     */
    public static int resolveTextColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[] {attr});
        try {
            // An attribute the theme does not resolve gives opaque black. The recycle in finally
            // returns the array even if getColor throws.
            return array.getColor(0, 0xff000000);
        } finally {
            array.recycle();
        }
    }

    /**
     * A dimension of the theme in whole pixels; 0 when the theme has none under the id.
     */
    public static int getPixelSize(Context context, int dimenId) {
        try {
            return context.getResources().getDimensionPixelSize(dimenId);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    /**
     * The colour a theme attribute resolves to, as "#RRGGBB".
     */
    public static String getTextColorHex(Context context, int attr) {
        // The mask drops the alpha byte, so 0xFF336699 becomes "#336699".
        return String.format("#%06X", resolveTextColor(context, attr) & 0xFFFFFF);
    }
}
