/*
 * Watch counterpart of the key event detector; the constructor only passes the context to the base
 * class.
 */
package com.hihonor.uikit.watch.hwunifiedinteract.widget;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 手表HwKeyEventDetector类，用于手表统一交互按键事件处理。
 */
public class HwKeyEventDetector extends com.hihonor.uikit.hwunifiedinteract.widget.HwKeyEventDetector {
    public HwKeyEventDetector(@NonNull Context context) {
        super(context);
    }
}
