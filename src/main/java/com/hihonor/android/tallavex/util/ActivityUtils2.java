package com.hihonor.android.tallavex.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowInsets;

/**
 * Window set-up of the dialog screens: no background of their own, and content kept clear of the
 * system bars.
 */
public final class ActivityUtils2 {
    private ActivityUtils2() {
    }

    public static void applyWindowStyle(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static void applyInsets(Activity activity, View view) {
        view.setOnApplyWindowInsetsListener((target, insets) -> {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            target.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
    }
}
