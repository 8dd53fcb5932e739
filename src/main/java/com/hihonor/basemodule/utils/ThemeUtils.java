/*
 * Resolves theme attributes into colors, "#rrggbb" strings, pixel text sizes and font-family
 * strings for a given context. Color lookups fall back to a dark text color, or to a light one
 * when getDefaultTextColor finds a dark theme background. resolveTextColor computes that
 * background-based default first and keeps it if the attribute's color resource cannot be loaded.
 * getHexColor builds on resolveTextColor and pads each channel to two hex digits.
 */
package com.hihonor.basemodule.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.NonNull;

import com.hihonor.basemodule.log.LogUtil;

public class ThemeUtils {

    /**
     * Prefixed to single-digit hex channels by padHex and appended by toHexByte.
     */
    private static final String ZERO_DIGIT = "0";

    /**
     * ARGB black with alpha 0xE6, used when nothing better can be resolved.
     */
    private static int DARK_TEXT_COLOR = 0xE6000000;

    /**
     * ARGB white with alpha 0xA9, picked for dark theme backgrounds.
     */
    private static int LIGHT_TEXT_COLOR = 0xA9FFFFFF;

    /**
     * 获取颜色色值
     *
     * @param context Context
     * @param attrId int
     * @return int
     */
    public static int resolveThemeColor(Context context, int attrId) {
        // Returned unchanged when the context is null or the color resource cannot be loaded.
        int def = DARK_TEXT_COLOR;
        if (context == null) {
            LogUtil.logWarn("HnUpdateService", "getColor context is null");
            return def;
        }

        TypedValue typedValue = new TypedValue();
        try {
            // The color is loaded from the attribute's resourceId; when that is not a valid color
            // resource, getColor throws NotFoundException and the dark default is kept.
            context.getTheme().resolveAttribute(attrId, typedValue, true);
            def = context.getResources().getColor(typedValue.resourceId, context.getTheme());
            LogUtil.logDebug("HnUpdateService", "textColorId is " + def);
        } catch (Resources.NotFoundException e) {
            LogUtil.logError("HnUpdateService", "getTextColorId" + e.getMessage());
        }
        return def;
    }

    /**
     * 获取带#的色值
     *
     * @param context Context
     * @param id int
     * @return String
     */
    public static String getHexColor(Context context, int id) {
        // Alpha is dropped and only RGB is written; for example 0xE6000000 becomes "#000000".
        int textColor = resolveTextColor(context, id);
        StringBuffer sb = new StringBuffer();
        sb.append("#");
        // toHexString gives one digit for channels below 16, so padHex turns 10 ("a") into "0a";
        // output stays lowercase.
        sb.append(padHex(Integer.toHexString(Color.red(textColor))));
        sb.append(padHex(Integer.toHexString(Color.green(textColor))));
        sb.append(padHex(Integer.toHexString(Color.blue(textColor))));
        return sb.toString();
    }

    /**
     * 根据主题背景色获取默认文字颜色
     *
     * @param context Context
     * @return int
     */
    public static int getDefaultTextColor(Context context) {
        int def = DARK_TEXT_COLOR;
        // -1 marks "not resolved"; it is also opaque white, which therefore keeps the dark
        // default, the same result a white background would give.
        int defaultBackColor = -1;
        try {
            TypedValue value = new TypedValue();
            // With resolveRefs true, value.data holds the resolved ARGB color of the background
            // attribute.
            context.getTheme().resolveAttribute(android.R.attr.colorBackground, value, true);
            defaultBackColor = value.data;
        } catch (Resources.NotFoundException e) {
            LogUtil.logError("HnUpdateService", "getTextColorId" + e.getMessage());
        }
        if (defaultBackColor != -1) {
            // 判断背景是否为黑色
            boolean isBlackBg = Color.luminance(defaultBackColor) < 0.5;
            if (isBlackBg) {
                def = LIGHT_TEXT_COLOR;
            }
        }
        return def;
    }

    /**
     * getFontFamily
     *
     * @param context Context
     * @param fontStylePath int
     * @return String
     */
    public static String getFontFamily(@NonNull Context context, int fontStylePath) {
        TypedValue typedValue = new TypedValue();
        // NotFoundException is not caught here, so a missing string resource propagates to the
        // caller.
        context.getTheme().resolveAttribute(fontStylePath, typedValue, true);

        String fontFamily = context.getResources().getString(typedValue.resourceId);
        LogUtil.logInfo("HnUpdateService", "fontFamily is " + fontFamily);
        return context.getResources().getString(typedValue.resourceId);
    }

    /**
     * 获取颜色id
     *
     * @param context Context
     * @param attrId int
     * @return int
     */
    public static int resolveTextColor(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        if (context == null) {
            LogUtil.logWarn("HnUpdateService", "getTextColorId context is null");
            return DARK_TEXT_COLOR;
        }
        // The background-based default is computed before the try so it survives a failed color
        // lookup.
        int defaultColor = getDefaultTextColor(context);
        int textColorId = defaultColor;
        try {
            context.getTheme().resolveAttribute(attrId, typedValue, true);
            textColorId = context.getResources().getColor(typedValue.resourceId, context.getTheme());
            LogUtil.logDebug("HnUpdateService", "textColorId is " + textColorId);
        } catch (Resources.NotFoundException e) {
            LogUtil.logError("HnUpdateService", "getTextColorId" + e.getMessage());
        }
        return textColorId;
    }

    /**
     * 通过attr获取textSize
     *
     * @param context Context
     * @param attrId int
     * @return int
     */
    public static int getTextSizePx(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        int textSizePx = 0;
        try {
            context.getTheme().resolveAttribute(attrId, typedValue, true);
            // getDimensionPixelSize converts the dimension to whole pixels; 0 is returned if the
            // resource is missing.
            textSizePx = context.getResources().getDimensionPixelSize(typedValue.resourceId);
        } catch (Resources.NotFoundException e) {
            LogUtil.logError("HnUpdateService", "getTextSizeId" + e.getMessage());
        }
        return textSizePx;
    }

    private static String toHexByte(int b) {
        StringBuilder sb = new StringBuilder();
        // Masking keeps only the low byte, so -1 becomes 255, printed "ff" and upper-cased to
        // "FF".
        b = b & 0xff;
        sb.append(Integer.toHexString(b));
        while (sb.length() < 2) {
            sb.append(ZERO_DIGIT);
        }

        return sb.toString().toUpperCase();
    }

    private static String padHex(String hexStr) {
        // Empty input yields "00"; a single digit gets a leading zero and longer strings pass
        // through.
        if (TextUtils.isEmpty(hexStr)) {
            return "00";
        }

        return (hexStr.length() == 1) ? ZERO_DIGIT + hexStr : hexStr;
    }
}
