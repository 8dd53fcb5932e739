/*
 * Resolves a theme attribute to the dimension resource it points at and returns that size in
 * pixels, or 0 on failure.
 */
package com.hihonor.nps.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.hihonor.basemodule.log.LogUtil;

public class DimenUtils {
    public static int getDimenSize(Context context, int dimenAttr) {
        try {
            TypedValue expandArrow = new TypedValue();
            // An attribute absent from the theme leaves resourceId 0, which getDimensionPixelSize
            // rejects, so the method returns 0.
            context.getTheme().resolveAttribute(dimenAttr, expandArrow, true);
            int expandArrowId = expandArrow.resourceId;
            return context.getResources().getDimensionPixelSize(expandArrowId);
        } catch (Resources.NotFoundException e) {
            LogUtil.logError("HnUpdateService", "getDimenSize" + e.getMessage());
            return 0;
        }
    }
}
