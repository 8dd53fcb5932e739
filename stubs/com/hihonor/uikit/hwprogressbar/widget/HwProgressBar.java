// Stand-in for the UI kit's progress bar (com.hihonor.uikit.hwprogressbar.widget.HwProgressBar), which the tree holds under no name:
// a plain android.widget.ProgressBar so the screens that use it lay out and run.
package com.hihonor.uikit.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's progress bar. */
public class HwProgressBar extends android.widget.ProgressBar {
    public HwProgressBar(Context context) {
        super(context);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The widget's class name, as the kit reports it. */
    public String getHonorWidgetName() {
        return HwProgressBar.class.getName();
    }
}
