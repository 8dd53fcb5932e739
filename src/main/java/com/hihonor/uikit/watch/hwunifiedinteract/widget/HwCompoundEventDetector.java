/*
 * Watch counterpart of the compound event detector; the constructor only passes the context to the
 * base class.
 */
package com.hihonor.uikit.watch.hwunifiedinteract.widget;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 手表HwCompoundEventDetector类，用于手表统一交互复合事件处理。
 */
public class HwCompoundEventDetector
        extends com.hihonor.uikit.hwunifiedinteract.widget.HwCompoundEventDetector {
    public HwCompoundEventDetector(@NonNull Context context) {
        super(context);
    }
}
