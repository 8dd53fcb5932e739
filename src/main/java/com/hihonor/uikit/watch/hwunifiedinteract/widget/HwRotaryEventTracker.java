/*
 * Rotary tracker created by the watch generic event detector; the constructor only passes the
 * context to the base class.
 */
package com.hihonor.uikit.watch.hwunifiedinteract.widget;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 手表HwRotaryEventTracker类，用于手表统一交互旋转事件处理。
 */
public class HwRotaryEventTracker
        extends com.hihonor.uikit.hwunifiedinteract.widget.HwRotaryEventTracker {
    public HwRotaryEventTracker(@NonNull Context context) {
        super(context);
    }
}
