// Stand-in for the UI kit's column relative layout (com.hihonor.uikit.hwcolumnlayout.widget.HwColumnRelativeLayout), which the tree holds under no name:
// a plain android.widget.RelativeLayout so the screens that use it lay out and run.
package com.hihonor.uikit.hwcolumnlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's column relative layout. */
public class HwColumnRelativeLayout extends android.widget.RelativeLayout {
    public HwColumnRelativeLayout(Context context) {
        super(context);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwColumnRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
