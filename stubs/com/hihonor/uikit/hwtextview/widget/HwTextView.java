// Stand-in for the UI kit's text view (com.hihonor.uikit.hwtextview.widget.HwTextView), which the tree holds under no name:
// a plain android.widget.TextView so the screens that use it lay out and run.
package com.hihonor.uikit.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the UI kit's text view. */
public class HwTextView extends android.widget.TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the starting size of the auto-sized text. */
    public void setAutoTextSize(int unit, float size) {
        setTextSize(unit, size);
    }
}
